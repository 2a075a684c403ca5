package com.iflytek.androidsdk.util;

import java.util.Locale;

import unic.props.ChineseHelper;

/**
 * 拼音工具。
 */
public class PYUtil {

    /**
     * 拼音首字母串（简拼），例如"张三"得"ZS"；非汉字原样保留。
     *
     * @param str      原文
     * @param bigCase  true 为大写，false 为小写
     */
    public static String getPYIndexStr(String str, boolean bigCase) {
        String jianPin = ChineseHelper.hanziToJianPin(str);
        return bigCase ? jianPin.toUpperCase(Locale.ENGLISH) : jianPin.toLowerCase(Locale.ENGLISH);
    }
}
