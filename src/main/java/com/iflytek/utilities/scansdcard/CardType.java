/*
 * Maps a file extension to a category name by a linear scan of TYPES and returns "other" when
 * nothing matches.
 */
package com.iflytek.utilities.scansdcard;

import java.util.Locale;

/**
 * 按扩展名把文件分类: img / audio / video / doc / excel / ppt / pdf / txt / zip / apk / swf, 其他为 other
 */
public class CardType {

    /**
     * Column 0 of each row is the category name and the rest are extensions; the first row
     * containing the extension wins.
     */
    private static final String[][] TYPES = {
            {"img", "jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"audio", "mp3", "wav", "wma", "amr", "aac", "ogg", "m4a", "mid", "midi"},
            {"video", "mp4", "3gp", "avi", "rmvb", "rm", "mkv", "wmv", "flv", "mov", "mpg", "mpeg", "asf"},
            {"doc", "doc", "docx", "wps", "rtf"},
            {"excel", "xls", "xlsx", "et"},
            {"ppt", "ppt", "pptx", "pps", "dps"},
            {"pdf", "pdf"},
            {"txt", "txt"},
            {"zip", "zip", "rar", "7z"},
            {"apk", "apk"},
            {"swf", "swf"},
    };

    /**
     * @param suffix 扩展名(可带前面的点, 不分大小写)
     */
    public static String getFileType(String suffix) {
        if (suffix == null) {
            return "other";
        }
        // Only one leading dot is removed, and the English locale keeps lowercasing independent of
        // the device language. For example, ".PDF" becomes "pdf" and maps to pdf.
        String ext = suffix.startsWith(".") ? suffix.substring(1) : suffix;
        ext = ext.toLowerCase(Locale.ENGLISH);
        for (String[] type : TYPES) {
            // Matching starts at index 1, so a category name matches only if it is also listed as
            // an extension: "img" gives other, while "doc" gives doc.
            for (int i = 1; i < type.length; i++) {
                if (type[i].equals(ext)) {
                    return type[0];
                }
            }
        }
        // Null, an empty string and unknown extensions all end here.
        return "other";
    }
}
