/*
 * File helpers for taking and picking photos. It checks for a camera, builds a timestamped jpg
 * path under the user's image directory, and writes a Bitmap to a path as a JPEG.
 */
package com.iflytek.im.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.iflytek.im.core.config.UserConfig;

import org.jivesoftware.smack.UnicLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、选图用的图片文件工具。
 */
public class ImageUtil {
	private static final String TAG = ImageUtil.class.getSimpleName();

	/**
	 * 设备是否有相机
	 */
	public static boolean hasCarema(Context context) {
		return context != null
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * 在用户图片目录下新建一个以时间命名的 jpg 文件路径（目录不存在时先建立）
	 */
	public static File createPictureFile() {
		File dir = new File(UserConfig.getImageDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond timestamp keeps names apart unless two calls fall in the same
		// millisecond.
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 把图片以 jpg 写入 path，成功返回 path，失败返回 null
	 */
	public static String saveNewPicture(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// Creates missing parent directories, so a path in a new folder can still be written.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Quality 90 on JPEG's 0 to 100 scale. If compress returns false, the method returns
			// null, and the stream is still closed in finally.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
			return path;
		} catch (IOException e) {
			UnicLog.e(TAG, e.getMessage(), e);
			return null;
		} finally {
			// Close runs on every path, the early returns included. A failed close is only logged
			// and does not change the result.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					UnicLog.e(TAG, e.getMessage(), e);
				}
			}
		}
	}
}
