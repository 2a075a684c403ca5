package com.iflytek.androidsdk.util;

import java.util.ArrayList;
import java.util.Locale;

import unic.props.pinyin.HanziToPinyin;

/**
 * 拼音工具
 */
public class PYUtil {

    /**
     * 取字符串的拼音首字母串: 每个汉字取其拼音的首字母, 其他字符原样保留
     *
     * @param str     字符串
     * @param bUpCase true 为大写, false 为小写
     */
    public static String getPYIndexStr(String str, boolean bUpCase) {
        StringBuilder sb = new StringBuilder();
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().getTokens(str);
        for (HanziToPinyin.Token token : tokens) {
            if (token.type == HanziToPinyin.Token.PINYIN) {
                sb.append(token.target.charAt(0));
            } else {
                sb.append(token.source);
            }
        }
        String index = sb.toString();
        return bUpCase ? index.toUpperCase(Locale.ENGLISH) : index.toLowerCase(Locale.ENGLISH);
    }
}
