/*
 * Scans the running app processes for one named exactly like the package and running at foreground
 * importance.
 */
package com.iflytek.im.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * 本应用的进程是否在前台
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The system can return null here, and that is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only an exact name match counts, so a second process named package:suffix is
            // ignored.
            if (info.processName.equals(packageName)
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
