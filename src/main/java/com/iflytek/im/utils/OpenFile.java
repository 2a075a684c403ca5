/*
 * Maps a file name's extension to a MIME type for a view Intent and to a list icon. Both checks
 * lowercase the name, so .PDF and .pdf match the same way.
 */
package com.iflytek.im.utils;

import android.content.Intent;
import android.net.Uri;

import com.iflytek.im.R;

import java.io.File;

/**
 * 按扩展名打开文件、选文件图标（聊天里能收发的是 pdf、doc、docx、xls、xlsx、txt）
 */
public class OpenFile {

    /** 查看该文件的 Intent；文件不存在时返回 null */
    public static Intent getFileIntent(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(path));
        return intent;
    }

    /** 文件类型图标 */
    public static int getFileIcon(String fileName) {
        // A null name becomes empty and falls through to the generic icon.
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".pdf")) {
            return R.drawable.res_type_pdf;
        } else if (name.endsWith(".doc") || name.endsWith(".docx") || name.endsWith(".txt")) {
            return R.drawable.res_type_doc;
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            return R.drawable.res_type_excel;
        }
        return R.drawable.res_type_other;
    }

    private static String getMimeType(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".pdf")) {
            return "application/pdf";
        } else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            return "application/msword";
        } else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            return "application/vnd.ms-excel";
        } else if (name.endsWith(".txt")) {
            return "text/plain";
        }
        return "*/*";
    }
}
