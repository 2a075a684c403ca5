/*
 * Holds the per-user storage directory template, built once from external storage when the class
 * loads.
 */
package com.iflytek.im.core.constants;

import android.os.Environment;

public class IFlyIMConstant {

    /**
     * 用户文件目录，%s 为用户配置名（host_user），以 / 结尾。
     */
    public static final String USER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/iflytek/im/%s/";
}
