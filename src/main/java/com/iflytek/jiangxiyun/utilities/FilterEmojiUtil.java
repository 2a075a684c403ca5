/*
 * Detects and strips characters counted as emoji by testing each UTF-16 char on its own with
 * isEmojiCharacter.
 */
package com.iflytek.jiangxiyun.utilities;

/**
 * 过滤输入中的emoji表情字符（输入法自带的表情，服务器不支持）
 */
public class FilterEmojiUtil {

    /**
     * 是否含有emoji字符
     */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); i++) {
            if (isEmojiCharacter(source.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 去掉字符串中的emoji字符
     */
    public static String filterEmoji(String source) {
        if (source == null || !containsEmoji(source)) {
            // Returns the same instance when nothing matches, which spares a copy.
            return source;
        }
        StringBuilder buf = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (!isEmojiCharacter(c)) {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * 非emoji的字符：基本平面内除符号区以外的字符；代理对（辅助平面，emoji所在）及杂项符号算作emoji
     */
    private static boolean isEmojiCharacter(char c) {
        if (Character.isSurrogate(c)) {
            // Both halves of every surrogate pair match, so any character outside the Basic
            // Multilingual Plane is removed whole, whether it is an emoji or not.
            return true;
        }
        // Covers U+2600 to U+27BF (Miscellaneous Symbols and Dingbats), plus the variation
        // selector U+FE0F and the zero-width joiner U+200D used inside emoji sequences.
        return (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D;
    }
}
