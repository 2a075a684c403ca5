/*
 * Opens a preview for an attached resource, chosen by the category that CardType.getFileType gives
 * for the resource path's extension. Images go to ShowPictureActivity, using the local file when
 * one is given and the remote path otherwise. Audio and video go to a system viewer and need a
 * local file. Word, Excel and PowerPoint files always open OfficePreviewActivity with the remote
 * path, and every other category gets a notice toast.
 */
package com.iflytek.androidsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.jiangxiyun.views.OfficePreviewActivity;
import com.iflytek.jiangxiyun.views.ShowPictureActivity;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.scansdcard.CardType;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

public class AttachPreUtil {
	/**
	 * resPath names the remote resource and decides the file category; localPath is an optional
	 * downloaded copy, and the text "null" counts as absent.
	 */
	public static void onlinePreview(Context mActivity, String resPath,
			String localPath) {
		if (TextUtils.isEmpty(resPath)) {
			ToastUtil toastUtil = new ToastUtil();
			toastUtil.showNoticeToast(mActivity, "未找到要预览资源!");
			return;
		}
		// Takes the text after the last dot, so "dir/report.docx" gives "docx"; with no dot,
		// lastIndexOf returns -1 and the whole path becomes the suffix.
		String sufFix = resPath.substring(resPath.lastIndexOf(".") + 1);
		String type = CardType.getFileType(sufFix);
		// For images, a usable local path is sent as "path"; otherwise the remote resPath is sent
		// as "resId".
		if ("img".equals(type)) {
			// 优先使用本地预览功能
			if (localPath != null && !"null".equals(localPath)
					&& !"".equals(localPath)) {
				Intent intent = new Intent(mActivity,
						ShowPictureActivity.class);
				intent.putExtra("path", localPath);
				mActivity.startActivity(intent);
			} else {
				Intent intent = new Intent(mActivity,
						ShowPictureActivity.class);
				intent.putExtra("resId", resPath);
				mActivity.startActivity(intent);
			}
		} else if ("audio".equals(type) || "video".equals(type)) {
			// Audio and video have no remote fallback, so without a local copy the user only sees
			// the notice.
			if (localPath == null || "".equals(localPath)
					|| "null".equals(localPath)) {
				ToastUtil toastUtil = new ToastUtil();
				toastUtil.showNoticeToast(mActivity, "该资源无法预览");
			} else {
				String localFilePath = localPath;
				// An implicit ACTION_VIEW lets the system pick a player, with the MIME type taken
				// from the local file name.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Uri videoUri = Uri.parse(localFilePath);
				intent.setDataAndType(videoUri,
						SDCardOperateUtil.getMIMEType(localPath));

				mActivity.startActivity(intent);
			}
		} else if ("doc".equals(type) || "excel".equals(type)
				|| "ppt".equals(type)) {
			// 使用在线预览方式
			Intent intent = new Intent(mActivity, OfficePreviewActivity.class);
			// Office files ignore localPath and always preview from the remote path.
			intent.putExtra("previewUrl", resPath);
			mActivity.startActivity(intent);
		} else {
			ToastUtil toastUtil = new ToastUtil();
			toastUtil.showNoticeToast(mActivity, "该资源无法预览");
		}
	}
}
