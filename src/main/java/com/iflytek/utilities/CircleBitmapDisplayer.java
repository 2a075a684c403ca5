/*
 * Adds nothing to Universal-Image-Loader's circular displayer, so callers in this package can use
 * it under a local name.
 */
package com.iflytek.utilities;

/**
 * 圆形头像的显示方式, 用 Universal-Image-Loader 自带的圆形显示
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

    public CircleBitmapDisplayer() {
        super();
    }
}
