/*
 * Uploads a local image file as the user's new avatar. On success it submits a SetMyDetail task
 * whose photo value is the file's MD5, so the result reaches the caller's Handler.Callback through
 * that task. upload() first checks that the path is non-empty and names an existing regular file;
 * otherwise it shows a toast and starts no transfer. A failed transfer shows a toast posted to the
 * main thread.
 */
package com.iflytek.im.taskLoader.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.staff.transmit.UploadTransmitter;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.vo.UserDetailVO;

import java.io.File;

import unic.cicoco.transfer.transmit.IStatusCallback;
import unic.cicoco.transfer.transmit.TransmitterOptions;

public class UploadAvatar {
	private Context mContext;
	private Handler.Callback mCallback;
	private String mJid;

	public UploadAvatar(Context context,String jid, Handler.Callback callback) {
		this.mContext = context;
		this.mJid = jid;
		this.mCallback = callback;
	}
	
	
	/**
	 * 上传头像
	 * @param path
	 */
    public void upload(String path) {
		// An empty path and a missing or non-regular file both end with the same toast, and the
		// callback is never invoked.
		if(TextUtils.isEmpty(path)) {
            BaseToast.showToastNotRepeat(mContext, R.string.save_picture_fail, 2000);
            return;
		}

        File file = new File(path);
        if(!file.exists() || !file.isFile()) {
            BaseToast.showToastNotRepeat(mContext, R.string.save_picture_fail, 2000);
            return;
        }
        
        TransferItem transferItem = new TransferItem();
        transferItem.LocalPath = path;
        transferItem.MimeType = 1;
        transferItem.Type = 1;
        transferItem.Mode = 2;
        transferItem.FileLength = file.length();
        // The MD5 computed here also becomes the avatar identifier handed to StatusCallback and
        // later sent as the photo value.
        transferItem.MD5 = FileUtils.getFileMD5(file);
        
        IStatusCallback callback = new StatusCallback(transferItem.MD5);
        TransmitterOptions options = new TransmitterOptions.Builder().setStatusCallback(callback).build();
        UploadTransmitter transmitter = new UploadTransmitter(transferItem, options);
        transmitter.start();
	}
	
	
	/**
	 * Receives transfer events for one upload. Only onSuccess and onFailed act, and onProgress
	 * just logs.
	 */
	private class StatusCallback implements IStatusCallback{
		private String mAvataId;
		
		public StatusCallback(String logId){
			this.mAvataId = logId;
		}

		@Override
		public void onSuccess() {
			UserDetailVO userDetailVO = new UserDetailVO();
			// Only the photo is set, so SetMyDetail.run() takes its photo branch, which it reaches
			// when nick and acceptAsk are null.
			userDetailVO.setPhoto(mAvataId);
			
			// The profile update runs on the executor pool and not inside this transfer callback.
			UnicExecutorPool.getInstance().submit(
					new SetMyDetail(mContext, mJid, userDetailVO, mCallback));

		}

		@Override
		public void onFailed(int wantStatus) {
			Log.d("uploader", "wantStatus:"+wantStatus);
			// toast() posts to the main looper, so this works on whichever thread reports the
			// failure.
			toast(mContext.getString(R.string.upload_picture_fail));
		}

		@Override
		public void onProgress(float percent, int position) {
			Log.d("uploader", "percent:"+percent+",offset:"+position);
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onPause() {
		}

        @Override
        public void onPending() {
        }
	}
	
	/**
	 * A new main-looper Handler is created for each call, and the toast is shown when the posted
	 * Runnable runs.
	 */
	private void toast(final String text) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
