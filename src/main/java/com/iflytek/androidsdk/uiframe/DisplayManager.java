/*
 * Reads the screen size from the system display metrics and scales lengths from a 720 x 1280 pixel
 * design to this screen by simple proportion.
 */
package com.iflytek.androidsdk.uiframe;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸, 以及按设计稿(720 x 1280 像素)换算到本机屏幕的尺寸
 */
public class DisplayManager {

    private static final int DESIGN_WIDTH = 720;
    private static final int DESIGN_HEIGHT = 1280;

    /**
     * Metrics come from the system Resources and are read again on every call.
     */
    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getDisplayWidth() {
        return metrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return metrics().heightPixels;
    }

    /**
     * @param designWidth 设计稿上的宽度(像素)
     * @return 本机屏幕上对应的宽度(像素)
     */
    public static int getRealWidth(int designWidth) {
        // The math is done in float before rounding so the fraction is kept. For example, on a
        // 1080-pixel-wide screen, 100 design pixels become round(100 * 1080 / 720) = 150.
        return Math.round((float) designWidth * getDisplayWidth() / DESIGN_WIDTH);
    }

    /**
     * @param designHeight 设计稿上的高度(像素)
     * @return 本机屏幕上对应的高度(像素)
     */
    public static int getRealHeight(int designHeight) {
        return Math.round((float) designHeight * getDisplayHeight() / DESIGN_HEIGHT);
    }
}
