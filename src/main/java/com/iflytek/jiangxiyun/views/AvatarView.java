/*
 * Lets the user crop an image file into a new avatar and upload it. onCreate decodes the file
 * named by the "url" extra at a reduced sample size, rotates it by its recorded angle and hands it
 * to the crop view. The save click clips the cropped region, shows it, writes it to a temporary
 * JPEG and uploads that file on a background thread. The thread reports back through mHandler. On
 * success it updates the cached user's avatar, posts an EventBus event and finishes; on failure it
 * re-enables save.
 */
package com.iflytek.jiangxiyun.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.utilities.ClipImageView;
import com.iflytek.utilities.ClipView;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class AvatarView extends BaseActivity {

	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAILURE = 1;
	private final String TAG = "AvatarView";

	private ClipImageView src_pic;
	private ClipView clipview;
	private int from = 0;
	private String filepath = "";

	private ImageView avatar;
	private TextView save;
	/**
	 * The clipped result from the save click; kept in a field so uploadAvatar can compress it and
	 * onDestroy can recycle it.
	 */
	private Bitmap bitmap = null;

	private Thread postThread;

	private EduApplication app;
	private UserInfo userInfo;
	private AsyncHttpClient client;

	private DialogUtil dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_view);
		app = (EduApplication) getApplicationContext();
		EventBus.getDefault().register(this);

		client = app.getClient();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();

		
		filepath = this.getIntent().getStringExtra("url");
		
		save = (TextView) findViewById(R.id.save);
		avatar = (ImageView) findViewById(R.id.avatar);
		
		dialog = new DialogUtil();
		
		clipview = (ClipView) findViewById(R.id.clipview);
		src_pic = (ClipImageView) findViewById(R.id.src_pic);

		try {
			from = getIntent().getIntExtra("from", 0);

		} catch (Exception e) {

		}
		try {
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			Bitmap bitmap = getBitMapFromPath(filepath.toString(), bmpFactoryOptions); // 根据路径获取高效的

			// 对位图进行旋转
			int rotate = Util.getBitmapDegree(filepath.toString());
			// Only positive angles are applied, and the unrotated bitmap is recycled only after
			// createBitmap has returned the new one.
			if (rotate > 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotate);
				Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, matrix, true);
				if (rotateBitmap != null) {
					bitmap.recycle();
					bitmap = rotateBitmap;

				}
			}

			// Any failure while decoding or rotating is only logged, which leaves the crop view
			// without an image.
			clipview.setStart(1);
			src_pic.setImageBitmap(bitmap);
		} catch (Exception e) {
			Log.e(TAG, "获取bitmap失败");
		}
	}

	private Bitmap getBitMapFromPath(String imageFilePath, BitmapFactory.Options bmpFactoryOptions) {
		// 解码图像大小而不将其加载到内存中以获得边界信息
		// 首先让factory解码器来决定获取原图的长宽
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);

		// Caps the decoded size near two million pixels by sampling. A 4000 x 3000 image has
		// 12,000,000 pixels, giving inSampleSize ceil(12,000,000 / 2,000,000) = 6, while a 1600 x
		// 1200 image (1,920,000 pixels) keeps 1.
		if (bmpFactoryOptions.outHeight * bmpFactoryOptions.outWidth > 2000000) {
			// 设置缩小的比例
			bmpFactoryOptions.inSampleSize = (int) Math.ceil(bmpFactoryOptions.outHeight
					* bmpFactoryOptions.outWidth / 2000000f);

		} else {

			bmpFactoryOptions.inSampleSize = 1;
		}
		// inSampleSize=2表示返回图片高宽为原图1/2
		bmpFactoryOptions.inJustDecodeBounds = false;
		// 重新读入图片,获取图片高宽
		Bitmap bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
		return bmp;
	}

	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			// Disabled so repeated taps cannot start several uploads; only the failure paths turn
			// it back on.
			save.setEnabled(false);
			
			bitmap = src_pic.clip();

			avatar.setVisibility(View.VISIBLE);
			src_pic.setVisibility(View.GONE);
			clipview.setVisibility(View.GONE);

			avatar.setImageBitmap(bitmap);

			uploadAvatar();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		try {
			// The field is still null when save was never pressed; the exception that recycle then
			// throws is swallowed.
			bitmap.recycle();
		} catch (Exception e) {

		}
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	
	/**
	 * EventBus register in onCreate expects the subscriber to declare an onEvent-style method;
	 * this one handles no event types.
	 */
	public void onEventMainThread(BaseEvents events){
		switch(events.getType()){
		
			
		}
			
	}

	private void uploadAvatar() {
		File t = new File(Environment.getExternalStorageDirectory(),
				"/iflytek/EduCloud/temp/");
		if (!t.exists() && !t.isDirectory()) { // 检查临时目录，不存在则创建

			t.mkdirs();
		}

		final File myCaptureFile = new File(Environment.getExternalStorageDirectory(),
				"/iflytek/EduCloud/temp/temp.jpg");
		// A directory occupying the file's path is removed, so createNewFile and the stream can
		// use that path as a file.
		if (myCaptureFile.exists() && myCaptureFile.isDirectory()) {

			myCaptureFile.delete();
		}
		try {
			myCaptureFile.createNewFile();
		} catch (Exception e) {

		}

		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// compress reports failure by returning false rather than throwing. That case is
			// turned into an exception so it shares the catch that restores the save view and
			// shows the error toast.
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			if (!written) {
				throw new java.io.IOException("compress failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
			save.setEnabled(true);
			new ToastUtil().showErrorToast(this, "头像修改失败");
			return;
		}

		dialog.showLoadingDialog(this, "正在修改", new OnCancelRequest() {

			@Override
			public void cancelRequest() {
				// Cancelling the loading dialog cancels every pending request on the shared
				// client.
				client.cancelAllRequests(true);
			}
		});

		postThread = new Thread(new Runnable() {

			@Override
			public void run() {

				 String url ="http://sns.example/EduSNS/doSaveAvatar";
				String s = Util.uploadAvatar( GlobalInfoCache.getInstance().getUserInfo().getUid(), url, new File(myCaptureFile.getPath()));
				try {
					// An empty response makes this constructor throw, so it reaches the catch and
					// reports failure the same way as a status other than 1.
					JSONObject json = new JSONObject(s);
					if (s.equals("") || json.getInt("status") !=1) {
						mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
					} else {
						// The cached user's avatar URL is updated on the upload thread, before the
						// success message is sent.
						userInfo.setAvatar_middle(json.getJSONObject("data").getString("middle"));
						mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();

					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.obtainMessage(MSG_FAILURE).sendToTarget();

				}
			}
		});
		postThread.start();

	}

	/**
	 * Created on the main thread with the no-argument constructor, so messages sent from the
	 * upload thread are handled on the main thread, where dialogs and views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_SUCCESS:

				dialog.cancleLoadingDialog();
				new ToastUtil().showHookToast(AvatarView.this, "修改头像成功");

				try{
					// If posting the event throws, the image loader's memory and disk caches are
					// cleared before the same event is posted again.
					EventBus.getDefault().post(new BaseEvents(2721));
				}catch(Exception e){
					
					ImageLoader.getInstance().clearMemoryCache();
					ImageLoader.getInstance().clearDiskCache();

					 EventBus.getDefault().post(new BaseEvents(2721));
					e.printStackTrace();
				}
				
				finish();
				
				break;

			case MSG_FAILURE:
				save.setEnabled(true);
				dialog.cancleLoadingDialog();
				new ToastUtil().showErrorToast(AvatarView.this, "头像修改失败");
				break;
			}
		}
	};
}
