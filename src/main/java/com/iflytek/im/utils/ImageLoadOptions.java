/*
 * Builds one shared DisplayImageOptions for chat images on first use. The method is synchronized,
 * so calls racing on the first use still build only one.
 */
package com.iflytek.im.utils;

import android.graphics.Bitmap;

import com.iflytek.im.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 聊天图片的 UIL 显示参数：内存和磁盘缓存，加载中/失败时的占位图。
 */
public class ImageLoadOptions {
	private static DisplayImageOptions sOptions;

	public static synchronized DisplayImageOptions getOptions() {
		if (sOptions == null) {
			// RGB_565 uses two bytes per pixel instead of four and has no alpha, which halves the
			// memory of decoded bitmaps.
			sOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_loading)
					.showImageOnFail(R.drawable.image_failed)
					.showImageForEmptyUri(R.drawable.image_failed)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return sOptions;
	}
}
