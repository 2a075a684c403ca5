package com.iflytek.androidsdk.util;

public class StringUtil {

    /**
     * @return 为 null 或空串时为 true
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 可比较 null 的相等判断: 两个都为 null 时相同
     */
    public static boolean isSameString(String str1, String str2) {
        if (str1 == null) {
            return str2 == null;
        }
        return str1.equals(str2);
    }
}
