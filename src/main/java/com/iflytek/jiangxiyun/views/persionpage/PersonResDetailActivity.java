/*
 * Shows the details of one personal network-disk resource and lets the user share it, collect it
 * into their own disk, download it or preview it. onCreate builds the views through init,
 * registers with EventBus and fetches the details. The parsed NetDiskResDetailInfo is kept in
 * resDetailInfo, fills the views and gates every button action. Downloads run on a worker thread
 * in downloadFile, which reports progress and outcome to mHandler on the main thread with message
 * codes 0 to 3, while the shared ondown flag lets the dialog's cancel button stop the loop. For
 * previews, onEventAsync queries the server off the main thread and posts ResourceEvents that
 * onEventMainThread turns into a player screen or a notice.
 */
package com.iflytek.jiangxiyun.views.persionpage;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.androidsdk.util.AttachPreUtil;
import com.iflytek.androidsdk.util.TimeUtil;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.file.FileSizeUtil;
import com.iflytek.jiangxiyun.models.NetDiskResDetailInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.CommonInputDialog;
import com.iflytek.jiangxiyun.utilities.NetDiskResJsonUtil;
import com.iflytek.jiangxiyun.views.FlashPlayerView;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.HttpRequest;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonResDetailActivity extends BaseActivity {
	private AsyncHttpClient client;
	private DialogUtil netDialog;
	private EduApplication app;
	private ImageView ico, view_img;
	private TextView title, size, upload_time, format, top_button_left;
	private boolean ondown = false;
	private String fileName = "";
	private String login;
	private String resId = "";
	private String uid = "";
	private NetDiskResDetailInfo resDetailInfo;
	private Dialog downloadDialog;
	private ProgressBar drd_pb_downloadProgress;
	private TextView drd_tv_progressData;
	private CommonInputDialog inputDialog;
	private boolean isCollect = false;
	private UserInfo userInfo;
	/**
	 * The Handler is created when the activity is constructed, so handleMessage runs on the main
	 * thread and can touch the dialog views that the download thread cannot. what selects the
	 * case: progress (0), complete (1), stopped short (2) or an exception (3). arg1 always resets
	 * the bar's maximum.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int max = msg.arg1;
			drd_pb_downloadProgress.setMax(max);
			switch (msg.what) {
			case 0:
				int downloadSize = msg.arg2;
				drd_pb_downloadProgress.setProgress(downloadSize);
				// The percentage uses double arithmetic, so downloadSize*100 cannot overflow int;
				// e.g. 512 of 2048 bytes gives 25. The clamp matters when max came from the detail
				// length and more bytes than that arrived.
				int percent = (int) ((downloadSize * 100.0) / max);
				if (percent > 100)
					percent = 100;
				String s = "正在下载中(" + percent + "%)......";
				drd_tv_progressData.setText(s);
				break;
			case 1:
				downloadDialog.dismiss();
				drd_pb_downloadProgress.setProgress(0);
				drd_tv_progressData.setText("正在下载中(0%)......");
				// The dialog is reset for the next run before the saved file is opened.
				alert();
				break;
			case 2:
				new ToastUtil().showNoticeToast(PersonResDetailActivity.this, "下载失败");
				downloadDialog.dismiss();
				// Only code 2 deletes the partial file, using the same path that downloadFile
				// wrote; code 3 leaves whatever was written.
				String path = Environment.getExternalStorageDirectory() + "/" + "CloudClient/"+"Download/"+fileName;                
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				drd_pb_downloadProgress.setProgress(0);
				drd_tv_progressData.setText("正在下载中(0%)......");
				break;
			case 3:
				new ToastUtil().showNoticeToast(PersonResDetailActivity.this, "下载失败");
				downloadDialog.dismiss();
				drd_pb_downloadProgress.setProgress(0);
				drd_tv_progressData.setText("正在下载中(0%)......");
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		login = userInfo.getLogin();
		// init must run before httpGetResDetail because it creates netDialog, which the request
		// uses for its loading dialog. Registering before the request lets this object receive
		// ResourceEvents.
		init();
		resId = getIntent().getStringExtra("resId");
		uid = getIntent().getStringExtra("uid");
		EventBus.getDefault().register(this);
		httpGetResDetail(resId, uid);
	}

	/**
	 * 获取资源详情信息
	 * 
	 * @param fid
	 * @param uid
	 */
	private void httpGetResDetail(String fid, String uid) {
		netDialog.showLoadingDialog(PersonResDetailActivity.this, new OnCancelRequest() {
			public void cancelRequest() {
				client.cancelAllRequests(true);
			}
		});
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("uid", uid);
		client.get(PersonResDetailActivity.this, "http://www.edu-cloud.example/pan/getFileByUidAndFid", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						netDialog.cancleLoadingDialog();
						String result = new String(responseBody);
						// A null parse result counts as failure and leaves resDetailInfo null, so
						// buttonClick keeps refusing every action.
						resDetailInfo = NetDiskResJsonUtil.parseResourceDetailInfo(result);
						if (resDetailInfo == null) {
							new ToastUtil().showErrorToast(PersonResDetailActivity.this, "获取资源详情失败");
						} else {
							isCollect = resDetailInfo.isCollect();
							// Passing the name through File.getName drops any directory part, so
							// name "a/b" with extension "pdf" becomes "b.pdf". testIsDown,
							// downloadFile, handler case 2 and alert all build their paths from
							// this name.
							fileName = new File(resDetailInfo.getName() + "." + resDetailInfo.getExtension()).getName();
							setResDetailInfo(resDetailInfo);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						netDialog.cancleLoadingDialog();
						new ToastUtil().showErrorToast(PersonResDetailActivity.this, "获取资源详情失败");
					}
				});
	}

	public final void init() {
		setContentView(R.layout.person_resource_detail_view);
		netDialog = new DialogUtil();
		ico = (ImageView) findViewById(R.id.ico);
		view_img = (ImageView) findViewById(R.id.view_img);
		view_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The resource URL is passed as both arguments of onlinePreview; until the details
				// have loaded, a notice is shown instead.
				if (resDetailInfo != null) {
					AttachPreUtil.onlinePreview(PersonResDetailActivity.this, resDetailInfo.getUrl(),
							resDetailInfo.getUrl());
				} else {
					new ToastUtil().showNoticeToast(PersonResDetailActivity.this, "该资源无法预览");
				}

			}
		});
		title = (TextView) findViewById(R.id.title);
		size = (TextView) findViewById(R.id.size);
		upload_time = (TextView) findViewById(R.id.upload_time);
		format = (TextView) findViewById(R.id.format);
		top_button_left = (TextView) findViewById(R.id.top_button_left);
		top_button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initDownloadDialog();
		// CloudClient is created before CloudClient/Download because mkdir creates only one level
		// and fails when the parent is missing.
		File root = new File(Environment.getExternalStorageDirectory(), "/CloudClient/");
		if (!root.exists() && !root.isDirectory()) {
			root.mkdir();
		}
		File root1 = new File(Environment.getExternalStorageDirectory(), "/CloudClient/" + "Download/");
		if (!root1.exists() && !root1.isDirectory()) {
			root1.mkdir();
		}
	}

	/**
	 * A generic GET that reports through EventBus. Success posts a ResourceEvents of type success
	 * carrying the body text; failure posts type failure with null, so subscribers branch on the
	 * type alone.
	 */
	private void httpGet(RequestParams params, String url, final int success, final int failure) {
		client.get(this, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				EventBus.getDefault().post(new ResourceEvents(success, result));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				EventBus.getDefault().post(new ResourceEvents(failure, null));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so events posted after destruction no longer
		// reach this activity.
		EventBus.getDefault().unregister(this);
	}

	public final void leftClick(View v) {
		finish();
	}

	public void buttonClick(View v) {
		// Every action needs resDetailInfo, which is set only after the detail request succeeds.
		if (resDetailInfo == null) {
			new ToastUtil().showNoticeToast(this, "未获取到资源详情！");
		} else {
			switch (v.getId()) {
			case R.id.lk_share: {
				final String resId = resDetailInfo.getFid();
				inputDialog = new CommonInputDialog(this, R.style.InputStyle, new CommonInputDialog.DoSendCallback() {
					@Override
					public void onDone(String str) {
						// onDone reads the edit text again instead of using str; blank input sends
						// nothing.
						String temp = inputDialog.editText.getText().toString();
						if (!TextUtils.isEmpty(temp)) {
							sendFeed(inputDialog.editText.getText().toString(), resId);
						}
					}
				});
				inputDialog.show();
				setKeyboardFocus(inputDialog.editText);
				inputDialog.editText.setHint("分享");
				inputDialog.button.setText("发布");
				break;
			}
			case R.id.lk_download:
				// A complete copy already on disk is opened directly. A shorter copy is deleted by
				// testIsDown, so startDownload writes a fresh file.
				if (testIsDown(fileName))
					alert();
				else {
					if (resDetailInfo != null) {
						startDownload();
					}
				}
				break;
			case R.id.lk_save_to_netpan: {
				String resId = resDetailInfo.getFid();
				// isCollect starts from the server's detail and becomes true after a successful
				// save2NetPan, so a later tap only shows a notice and sends no request.
				if (isCollect) {
					new ToastUtil().showHookToast(PersonResDetailActivity.this, "该资源已收藏！");
				} else
					save2NetPan(resId);
				break;
			}

			}
		}

	}

	private void setKeyboardFocus(final EditText primaryTextField) {
		// Runs on the main looper 100 ms later, after inputDialog.show() has returned. A synthetic
		// down/up pair at (0,0) focuses the field as a tap would, then the caret moves to the end
		// of any text.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
				primaryTextField.setSelection(primaryTextField.getText().length());
			}
		}, 100);
	}

	private void sendFeed(String content, String fid) {
		netDialog.showLoadingDialog(PersonResDetailActivity.this, "正在分享...", new OnCancelRequest() {
			public void cancelRequest() {
				client.cancelAllRequests(true);
			}
		});
		RequestParams params = new RequestParams();
		// Sharing identifies the user by getCyuid, while save2NetPan sends getUid.
		params.put("uid", userInfo.getCyuid());
		params.put("fid", fid);
		params.put("content", content);
		client.get("http://www.edu-cloud.example/EduSNS/sharePersonalResource", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						netDialog.cancleLoadingDialog();
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							// Success needs a boolean "success" field set to true. A missing or
							// non-boolean field throws JSONException, which is reported as
							// failure. On success a DynamicEvents is also posted for other
							// subscribers.
							if (json.getBoolean("success")) {
								EventBus.getDefault().post(new DynamicEvents(3334));
								new ToastUtil().showHookToast(PersonResDetailActivity.this, "发布成功");
							} else {
								new ToastUtil().showErrorToast(PersonResDetailActivity.this, "发布失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							new ToastUtil().showErrorToast(PersonResDetailActivity.this, "发布失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						new ToastUtil().showErrorToast(PersonResDetailActivity.this, "连接服务异常，请检查网络...");
						netDialog.cancleLoadingDialog();
					}
				});
	}

	/**
	 * 保存资源到个人网盘
	 * 
	 * @param resId
	 */
	private void save2NetPan(String resId) {
		netDialog.showLoadingDialog(PersonResDetailActivity.this, "正在保存...", new OnCancelRequest() {
			public void cancelRequest() {
				client.cancelAllRequests(true);
			}
		});
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put("fileIds", resId);
		client.get("http://www.edu-cloud.example/resorceCenter/collectToNetDisk", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						netDialog.cancleLoadingDialog();
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							// Only a true "return" field marks the resource as collected; false or
							// a parse error shows the failure toast.
							if (json.getBoolean("return")) {
								new ToastUtil().showHookToast(PersonResDetailActivity.this, "收藏成功！");
								isCollect = true;
							} else
								new ToastUtil().showErrorToast(PersonResDetailActivity.this, "收藏失败！");
						} catch (JSONException e) {
							e.printStackTrace();
							new ToastUtil().showErrorToast(PersonResDetailActivity.this, "收藏失败！");
							netDialog.cancleLoadingDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						new ToastUtil().showErrorToast(PersonResDetailActivity.this, "连接服务异常，请检查网络...");
						netDialog.cancleLoadingDialog();
					}
				});
	}

	private void initDownloadDialog() {
		downloadDialog = new Dialog(this, R.style.TANCStyle);
		downloadDialog.setContentView(R.layout.dialog_resource_download);
		downloadDialog.setCanceledOnTouchOutside(true);
		// Only this button clears ondown. downloadFile checks the flag after each read and leaves
		// the loop below the full size, which leads to code 2 and deletion of the partial file.
		downloadDialog.findViewById(R.id.drd_btn_cancelDownload).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadDialog.cancel();
				ondown = false;
			}
		});
		downloadDialog.setCancelable(false);
		drd_pb_downloadProgress = (ProgressBar) downloadDialog.findViewById(R.id.drd_pb_downloadProgress);
		drd_tv_progressData = (TextView) downloadDialog.findViewById(R.id.drd_tv_progressData);
	}

	private void startDownload() {
		// Set before the thread starts so that a cancel issued earlier does not stop this run.
		ondown = true;
		downloadDialog.show();

		new Thread(new Runnable() {
			public void run() {
				downloadFile();
			}
		}).start();
	}

	public void downloadFile() {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL myURL = new URL(resDetailInfo.getUrl());

			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length; the code then falls
			// back to the length from the detail info.
			int fileSize = conn.getContentLength();
			if (fileSize <= 0) {
				fileSize = (int) resDetailInfo.getLength();
			}
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			String path = Environment.getExternalStorageDirectory() + "/" + "CloudClient/"+"Download/"+fileName;                
			// Both paths are made canonical, and the target must sit directly inside the download
			// folder. Otherwise an IOException produces code 3 and nothing is written.
			File downloadDir = new File(Environment.getExternalStorageDirectory(), "CloudClient/Download").getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			if (!downloadDir.equals(target.getParentFile())) {
				is.close();
				throw new IOException("invalid file name");
			}
			fos = new FileOutputStream(path);
			byte buf[] = new byte[1024];
			long downLoadFileSize = 0;
			int lastProgress = 0;
			do {
				int numread = is.read(buf);
				if (numread == -1 || !ondown)
					break;
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				// Long arithmetic; a message is sent only when the whole percentage rises. E.g.
				// with fileSize 200000 the first message comes at 2048 bytes (1%), so roughly one
				// message per percent reaches the handler.
				int nowProgress = (int) (100 * downLoadFileSize / fileSize);
				if (nowProgress > lastProgress) {
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.arg1 = fileSize;
					msg.arg2 = (int) downLoadFileSize;
					mHandler.sendMessage(msg);
					lastProgress = nowProgress;
				}
			} while (true);
			// Reaching the expected size counts as complete. A cancelled loop or a stream that
			// ends early stays below it and gets code 2.
			if (downLoadFileSize >= fileSize) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = fileSize;
				msg.obj = path;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = fileSize;
				msg.obj = path;
				mHandler.sendMessage(msg);
			}
			fos.close();
			is.close();

		} catch (MalformedURLException e) {
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (IOException e) {
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		} catch (Exception e) {
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			mHandler.sendMessage(msg);

		} finally {
			// Closes both streams on every exit, including the exception paths where the explicit
			// close calls were skipped.
			IoUtils.closeSilently(fos);
			IoUtils.closeSilently(is);
		}

	}

	public void alert() {

		if ("*/*".equals(SDCardOperateUtil.getMIMEType(fileName))) {
			Toast a = Toast.makeText(this, "没有找到合适的工具打开文件，请至\n" + "CloudClient/Download/下自行查看", Toast.LENGTH_LONG);
			a.show();
		} else {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" +Environment.getExternalStorageDirectory()+ "/CloudClient/"+"Download/"+fileName);
			intent.setDataAndType(uri, SDCardOperateUtil.getMIMEType(fileName));
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast a = Toast.makeText(this, "没有找到合适的工具打开文件，请至\n" + "CloudClient/Download/下自行查看", Toast.LENGTH_LONG);
				a.show();
			}
		}
	}

	/**
	 * The folders are created first, as in init. An existing file whose length is at least
	 * resDetailInfo.getLength returns true; a shorter one is deleted and false is returned; a
	 * missing file returns false.
	 */
	public boolean testIsDown(String filename) {
		File root = new File(Environment.getExternalStorageDirectory(), "/" + "CloudClient");
		if (!root.exists() && !root.isDirectory()) {
			root.mkdir();
		}
		File root1 = new File(Environment.getExternalStorageDirectory(), "/" + "CloudClient"+"/Download");
		if (!root1.exists() && !root1.isDirectory()) {
			root1.mkdir();
		}
		String path = Environment.getExternalStorageDirectory() + "/" + "CloudClient/"+"Download/"+filename;                
		File file = new File(path);
		if (file.exists()) {
			if (file.length() >= resDetailInfo.getLength())
				return true;
			else
				file.delete();
			return false;
		}
		return false;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * EventBus calls onEventAsync on a background thread, so the blocking sendGet does not hold
	 * the UI. Only type 427 is handled. The reply must have a url that is non-empty and not the
	 * literal "null" to post 428 with that url; every other outcome, including bad JSON or an
	 * empty reply, posts 429.
	 */
	public void onEventAsync(ResourceEvents event) {
		switch (event.getType()) {
		case 427:
			String result = HttpRequest.sendGet("http://www.edu-cloud.example/resorceCenter/previewing", "resId="
					+ resDetailInfo.getFid());
			if (result != null && !"".equals(result)) {
				try {
					JSONObject json = new JSONObject(result);
					if (json != null && json.has("url") && !"".equals(json.optString("url"))
							&& !"null".equals(json.optString("url"))) {
						String previewUrl = json.optString("url");
						EventBus.getDefault().post(
								new ResourceEvents(428, previewUrl));
					} else {
						EventBus.getDefault().post(new ResourceEvents(429));
					}
				} catch (JSONException e) {
					EventBus.getDefault().post(new ResourceEvents(429));
				}
			} else {
				EventBus.getDefault().post(new ResourceEvents(429));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus回调，更新UI交互
	 * 
	 * @param event
	 */
	public void onEventMainThread(ResourceEvents event) {
		// Receives the 428 and 429 events posted by onEventAsync; other types, 427 included, fall
		// to default. Both handled cases close netDialog; 428 opens FlashPlayerView with the url
		// in the "previewUrl" extra.
		switch (event.getType()) {
		case 428:
			netDialog.cancleLoadingDialog();
			Intent intent = new Intent(this, FlashPlayerView.class);
			intent.putExtra("previewUrl", (String) event.getObject());
			startActivity(intent);
			break;
		case 429:
			netDialog.cancleLoadingDialog();
			new ToastUtil().showNoticeToast(PersonResDetailActivity.this, "该资源不支持预览");
			break;
		default:
			break;
		}
	}

	public void setResDetailInfo(NetDiskResDetailInfo resDetailInfo) {
		SDCardOperateUtil.setResTypeIcon(resDetailInfo.getExtension(), ico);
		title.setText(resDetailInfo.getName());
		size.setText(FileSizeUtil.formetFileSize(resDetailInfo.getLength()));
		upload_time.setText(TimeUtil.formatTime("yyyy-MM-dd", resDetailInfo.getCreatetime()));
		format.setText(resDetailInfo.getExtension());
		// The last thumbnail is used, prefixed with the user's image prefix URL; e.g. with three
		// thumbnails, index 2. With none, view_img is left as it is.
		int imgCount = resDetailInfo.getThumbnails().size();
		String imgUrl;
		if (imgCount > 0) {
			imgUrl = userInfo.getImgPrefixUrl() + (String) resDetailInfo.getThumbnails().get(imgCount - 1);
			ImageLoader.getInstance().displayImage(imgUrl, view_img, EduApplication.getOptionsForFail());
		}
	}

}
