/*
 * Checks the device's SDK level against API 16 (Jelly Bean) and API 18 (Jelly Bean MR2).
 */
package com.iflytek.im.utils;

import android.os.Build;

public class AndroidVersion {

    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMr2OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
