/*
 * Tests whether a char falls in one fixed block of ideograph code points.
 */
package com.iflytek.androidsdk.util;

public class CharUtil {

    /**
     * @return 是否为汉字(CJK 统一汉字 \u4E00-\u9FA5)
     */
    public static boolean isChinese(char c) {
        return c >= '\u4E00' && c <= '\u9FA5';
    }
}
