package com.iflytek.im.utils;

import android.content.Context;

import org.jivesoftware.smack.UnicLog;

import java.lang.reflect.Field;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    /**
     * 通过反射取资源 id，例如 ("com.iflytek.im.R$drawable", "thumb_smile")；找不到时返回 0。
     */
    public static int reflectGetResouceId(String className, String field) {
        try {
            Class<?> clazz = Class.forName(className);
            Field f = clazz.getField(field);
            return f.getInt(null);
        } catch (Exception e) {
            UnicLog.e(TAG, e.getMessage(), e);
            return 0;
        }
    }

    public static int dipToPixel(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
