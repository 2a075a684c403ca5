package com.iflytek.im.core.util;

import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.im.core.config.UserConfig;

import java.io.File;

import org.jivesoftware.smack.UnicLog;

/**
 * 文件消息工具，用于处理文件消息内容。
 */
public class NonTextUtils {

    private final static String TAG = NonTextUtils.class.getSimpleName();

    /**
     * 根据msgContent内容，解析成带下载主机的路径(http://{downloadHost}/group1/M00/00/CA/wKhYHFV4P4aATGndAAGgwzGfYJQ775.log)。
     * @param msgContent
     * @return - if NULL, please handle it!
     */
    public static String requestFileUri(String msgContent) {
        if (TextUtils.isEmpty(msgContent)) {
            UnicLog.cat("requestFileUri Get nil");
            return null;
        }

        if (!msgContent.startsWith("http://")) {
            return "http://" + UserConfig.getDownloadHost() + "/" + msgContent;
        }
        return msgContent;
    }

    /**
     * 根据文件路径，解析成带"file:///"路径(file:///mnt/sdcard/1234.jpg)。
     * @param msgContent
     * @return - if NULL, please handle it!
     */
    public static String requestLocalUri(String msgContent) {
        if (TextUtils.isEmpty(msgContent)) {
            UnicLog.cat("requestLocalUri Get nil");
            return null;
        }

        // Returns a URI only for a file that exists; decoding turns percent escapes from
        // Uri.fromFile back into plain characters.
        File file = new File(msgContent);
        if (file.exists()) {
            String uriString = Uri.fromFile(file).toString();
            return Uri.decode(uriString);
        }
        return null;
    }

    /**
     * 返回上传地址的基础部分，即http://{uploadHost}/file-web/rest/file/。
     * @return
     */
    public static StringBuilder baseUpUri () {
        // A new builder on each call, so callers can append without affecting one another.
        return new StringBuilder("http://" + UserConfig.getUploadHost() + "/file-web/rest/file/");
    }

    /**
     * 解析成非thumbnail和非middle格式
     * @param fileName AAA_thumbnail.BBB
     * @return AAA.BBB
     */
    public static String parseHDUri(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            UnicLog.w(TAG, "parseHDUri but uri is nil.");
            return fileName;
        }

        final int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            UnicLog.w(TAG, "parseHDUri but index not fixed:" + fileName);
            return fileName;
        }

        String xx_thumbnail = fileName.substring(0, dotIndex);
        // String.replace acts on every occurrence in the whole name: "a_thumbnail.jpg" gives
        // "a.jpg", and "a_middle.jpg" likewise gives "a.jpg".
        if (xx_thumbnail.endsWith("_thumbnail")) {
            return fileName.replace("_thumbnail", "");
        } else if (xx_thumbnail.endsWith("_middle")) {
            return fileName.replace("_middle", "");
        }

        return fileName;
    }

    /**
     * 解析成middle格式
     * @param fileName AAA_thumbnail.BBB
     * @return AAA_middle.BBB
     */
    public static String parseMDUri(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            UnicLog.w(TAG, "parseMDUri but uri is nil.");
            return fileName;
        }

        final int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex < 0) {
            UnicLog.w(TAG, "parseMDUri but index not fixed:" + fileName);
            return fileName;
        }

        String xx_thumbnail = fileName.substring(0, dotIndex);
        // "a_thumbnail.jpg" gives "a_middle.jpg", "a.jpg" gives "a_middle.jpg", and a name already
        // ending in "_middle" comes back unchanged.
        if (xx_thumbnail.endsWith("_thumbnail")) {
            return fileName.replace("_thumbnail", "_middle");
        } else if (!xx_thumbnail.endsWith("_middle")) {
            return fileName.replace(xx_thumbnail, xx_thumbnail + "_middle");
        }

        return fileName;
    }

}
