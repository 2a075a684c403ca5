/*
 * Turns a byte count into display text using the largest unit that fits, with two decimals.
 */
package com.iflytek.jiangxiyun.file;

import java.text.DecimalFormat;

public class FileSizeUtil {

    /**
     * 字节数转换为 B / KB / MB / GB 的显示文字, 如 "1.20MB"
     */
    public static String formetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Below 1024 the raw count is shown, so 1023 gives "1023B". Above that it is divided, so
        // 1536 gives 1536/1024, shown as "1.50KB".
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1024L * 1024) {
            return df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1024L * 1024 * 1024) {
            return df.format((double) fileS / (1024 * 1024)) + "MB";
        } else {
            return df.format((double) fileS / (1024L * 1024 * 1024)) + "GB";
        }
    }
}
