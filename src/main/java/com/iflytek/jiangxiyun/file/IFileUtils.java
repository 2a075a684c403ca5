/*
 * Classifies a path as image or video by its extension.
 */
package com.iflytek.jiangxiyun.file;

import java.util.Locale;

public class IFileUtils {

    private static final String[] IMAGE_EXTS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXTS = {"mp4", "3gp", "avi", "rmvb", "rm", "mkv", "wmv", "flv", "mov", "mpg", "mpeg"};

    public static boolean checkIsImage(String path) {
        return hasExtension(path, IMAGE_EXTS);
    }

    public static boolean checkIsVideo(String path) {
        return hasExtension(path, VIDEO_EXTS);
    }

    private static boolean hasExtension(String path, String[] exts) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // The text after the last dot is lower-cased and must match exactly. So "a.JPG" is an
        // image, and "a.tar.gz" yields "gz". A path without a dot, or a null path, matches
        // nothing.
        String ext = path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
