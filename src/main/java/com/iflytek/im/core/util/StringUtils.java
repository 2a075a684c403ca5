package com.iflytek.im.core.util;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {

    /**
     * 是否全为数字（空串不算）
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 未命名群的默认名称，由成员数得出
     */
    public static String defaultGroupName(int memberCount) {
        return "群聊(" + memberCount + "人)";
    }

    /**
     * 同上，成员数以文本给出（例如会话列表里的 member_count 列）
     */
    public static String defaultGroupName(String memberCount) {
        int count = isNumeric(memberCount) ? Integer.parseInt(memberCount) : 0;
        return defaultGroupName(count);
    }

    public static String toLowerCase(String str) {
        return str == null ? null : str.toLowerCase(Locale.getDefault());
    }
}
