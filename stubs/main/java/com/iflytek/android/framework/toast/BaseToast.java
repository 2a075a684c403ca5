/*
 * Stand-in for com.iflytek.android.framework.toast.BaseToast from iFlytek's in-house Android
 * framework jar (not served on Maven Central). Only the members the code calls.
 */
package com.iflytek.android.framework.toast;

import android.content.Context;
import android.widget.Toast;

public class BaseToast {

    private static Toast sToast;
    private static int sLastResId;
    private static String sLastText;
    private static long sLastTime;

    /**
     * Shows a toast, but not the same text again while the previous one is still showing.
     */
    public static void showToastNotRepeat(Context context, int resId, int durationMs) {
        long now = System.currentTimeMillis();
        if (sToast != null && resId == sLastResId && now - sLastTime < durationMs) {
            return;
        }
        sLastResId = resId;
        sLastTime = now;
        sToast = Toast.makeText(context.getApplicationContext(), resId,
                durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        sToast.show();
    }

    /**
     * The same for a text.
     */
    public static void showToastNotRepeat(Context context, String text, int durationMs) {
        long now = System.currentTimeMillis();
        if (sToast != null && text.equals(sLastText) && now - sLastTime < durationMs) {
            return;
        }
        sLastText = text;
        sLastTime = now;
        sToast = Toast.makeText(context.getApplicationContext(), text,
                durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        sToast.show();
    }
}
