/*
 * Derives a lower-cased extension from a file path, then maps it either to a MIME type through a
 * fixed table or to a type icon through the category CardType.getFileType gives. getMIMEType
 * extracts the extension itself, so it takes a whole path, while getFileType and setResTypeIcon
 * take an extension already extracted. All members are static, and the constant table is the only
 * state.
 */
package com.iflytek.utilities.scansdcard;

import android.widget.ImageView;

import com.iflytek.jiangxiyun.R;

import java.util.Locale;

/**
 * 本地文件的扩展名、类型、MIME 类型与类型图标
 */
public class SDCardOperateUtil {

    /**
     * Pairs of lower-case extension and MIME type, searched in order. Only the first element of a
     * pair is compared, by exact equality, so an entry must be lower case to match. Several
     * extensions share one type: jpg and jpeg both give image/jpeg, and rm and rmvb both give the
     * wildcard video type.
     */
    private static final String[][] MIME_TYPES = {
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"webp", "image/webp"},
            {"mp3", "audio/mpeg"}, {"wav", "audio/x-wav"}, {"wma", "audio/x-ms-wma"}, {"amr", "audio/amr"},
            {"aac", "audio/aac"}, {"ogg", "audio/ogg"}, {"m4a", "audio/mp4a-latm"}, {"mid", "audio/midi"},
            {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"}, {"rmvb", "video/*"},
            {"rm", "video/*"}, {"mkv", "video/x-matroska"}, {"wmv", "video/x-ms-wmv"}, {"flv", "video/x-flv"},
            {"mov", "video/quicktime"}, {"mpg", "video/mpeg"}, {"mpeg", "video/mpeg"}, {"asf", "video/x-ms-asf"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"},
            {"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
            {"apk", "application/vnd.android.package-archive"}, {"swf", "application/x-shockwave-flash"},
    };

    /**
     * @return 路径最后一个点之后的扩展名(小写), 没有点时为 ""
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory name, so "/sd/a.b/readme" gives "". A
        // path with no dot at all also gives "".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        // Everything after the last dot, lowered with an English locale so the result does not
        // depend on the device language: "/sd/Photo.JPG" gives "jpg", and "name." gives "".
        return path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * 同 CardType.getFileType
     */
    public static String getFileType(String extension) {
        return CardType.getFileType(extension);
    }

    /**
     * @return 文件的 MIME 类型, 不认识的扩展名为任意类型(星号/星号)
     */
    public static String getMIMEType(String path) {
        String ext = getFileExtension(path);
        // Linear search over the table; a null path becomes "", which matches no entry.
        for (String[] pair : MIME_TYPES) {
            if (pair[0].equals(ext)) {
                return pair[1];
            }
        }
        // Unknown and missing extensions fall back to the wildcard type.
        return "*/*";
    }

    /**
     * 按扩展名显示文件类型图标
     */
    public static void setResTypeIcon(String extension, ImageView imageView) {
        String type = CardType.getFileType(extension);
        int res;
        if ("img".equals(type)) {
            res = R.drawable.res_type_img;
        } else if ("audio".equals(type)) {
            res = R.drawable.res_type_audio;
        } else if ("video".equals(type)) {
            res = R.drawable.res_type_video;
        } else if ("doc".equals(type)) {
            res = R.drawable.res_type_doc;
        } else if ("excel".equals(type)) {
            res = R.drawable.res_type_excel;
        } else if ("ppt".equals(type)) {
            res = R.drawable.res_type_ppt;
        } else if ("pdf".equals(type)) {
            res = R.drawable.res_type_pdf;
        } else {
            // Any category other than the seven tested above, including null, gets this icon.
            res = R.drawable.res_type_other;
        }
        imageView.setImageResource(res);
    }
}
