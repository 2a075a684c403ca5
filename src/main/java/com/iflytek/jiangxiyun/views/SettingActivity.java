/*
 * Builds the settings screen. It shows the cached user's name and avatar, and routes taps to the
 * profile, password and about screens, to cache clearing, to an update check and to logout. The
 * update check fetches version JSON, compares it with the installed version code, and opens a
 * reusable dialog in forced or optional mode. Accepting the update starts myThread, which streams
 * the APK to external storage and posts progress messages to mHandler on the main thread; mHandler
 * finally launches the package installer. The shared UpdateModel carries the download URL and the
 * running byte counts between these steps.
 */
package com.iflytek.jiangxiyun.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.androidsdk.common.PreferenceHelper;
import com.iflytek.im.config.ServerConfig;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Logout;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduMainService;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.UpdateModel;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.views.setting.AboutActivity;
import com.iflytek.jiangxiyun.views.setting.InfoActivity;
import com.iflytek.jiangxiyun.views.setting.PasswordActivity;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	private Button banck;
	private RelativeLayout layoutAbout, layoutInfo, layoutPassword, layoutLogout, layoutClearCache, layoutUpdate;
	private ImageView imgHead;
	private TextView tvName, tvCache;
	private AsyncHttpClient client;
	private EduApplication app;
	/**
	 * Filled by the update check's response handler, then read by the download thread and by
	 * mHandler; nowSize holds the running total of downloaded bytes.
	 */
	private UpdateModel update;
	private DialogUtil netDialog;
	private UserInfo userInfo;
	private ScrollView sv_scrollview;
	
	/*升级提示界面*/
	private Dialog uploadDialog;
	/*弹出升级提示框里面的布局*/
	private LinearLayout uploadLayoutButton, uploadLayoutProgress;
	/*标题,内容,百分比*/
	private TextView uploadTitle, uploadContent, uploadPercent;
	/*确定和取消按钮*/
	private Button uploadButtonLeft, uploadButtonRight;
	/*进度条*/
	private ProgressBar uploadProgress;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		app = (EduApplication) getApplicationContext();
		// Fetched once here. init reads the name straight away, so this line must stay ahead of
		// init().
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		netDialog = new DialogUtil();
		init();
		// Only the update click handler reads the client, and that handler cannot run before
		// onCreate returns.
		client = app.getClient();
	}
	
	private void init(){
		banck = (Button) findViewById(R.id.setting_btn_back);
		layoutAbout = (RelativeLayout) findViewById(R.id.setting_about);
		layoutInfo = (RelativeLayout) findViewById(R.id.setting_info);
		layoutPassword = (RelativeLayout) findViewById(R.id.setting_password);
		layoutLogout = (RelativeLayout) findViewById(R.id.setting_logout);
		layoutClearCache = (RelativeLayout) findViewById(R.id.setting_clear_cache);
		layoutUpdate = (RelativeLayout) findViewById(R.id.check_update);
		imgHead = (ImageView) findViewById(R.id.setting_head);
		tvName = (TextView) findViewById(R.id.setting_name);
		tvCache = (TextView) findViewById(R.id.setting_cache);
		
		tvName.setText(userInfo.getUname());
		
		banck.setOnClickListener(this);
		layoutAbout.setOnClickListener(this);
		layoutInfo.setOnClickListener(this);
		layoutPassword.setOnClickListener(this);
		layoutLogout.setOnClickListener(this);
		layoutClearCache.setOnClickListener(this);
		layoutUpdate.setOnClickListener(this);
		
		// The update dialog is built once and reused across checks, and each check re-sets its
		// texts and listeners. It opens in button mode with the progress area hidden, and touches
		// outside it do not close it.
		uploadDialog = new Dialog(this, R.style.DialogUtil);
		uploadDialog.setContentView(R.layout.dialog_check);
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadLayoutButton = (LinearLayout) uploadDialog.findViewById(R.id.buttonlayout);
		uploadLayoutProgress = (LinearLayout) uploadDialog.findViewById(R.id.progresslayout);
		uploadTitle = (TextView) uploadDialog.findViewById(R.id.title);
		uploadContent = (TextView) uploadDialog.findViewById(R.id.content);
		uploadButtonLeft = (Button) uploadDialog.findViewById(R.id.no);
		uploadButtonRight = (Button) uploadDialog.findViewById(R.id.yes);
		uploadProgress = (ProgressBar) uploadDialog.findViewById(R.id.progress);
		uploadPercent = (TextView) uploadDialog.findViewById(R.id.percent);
		uploadLayoutButton.setVisibility(View.VISIBLE);
		uploadLayoutProgress.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer())
		.build();
		// Runs on every resume, so the avatar is loaded again each time the screen comes back. The
		// memory and disk caches let repeat loads skip the network, and the circle displayer draws
		// the image round.
		ImageLoader.getInstance().displayImage(userInfo.getAvatar_middle(), imgHead, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_btn_back:
				finish();
				break;
			case R.id.setting_info:
				Intent intentInfo = new Intent(SettingActivity.this, InfoActivity.class);
				Bundle bundle2 = new Bundle();
				// Passes the whole cached UserInfo as a Serializable extra under the key userInfo.
				bundle2.putSerializable("userInfo", userInfo);
				intentInfo.putExtras(bundle2);
				startActivity(intentInfo);
				break;
			case R.id.setting_password:
				Intent intentPassword = new Intent(SettingActivity.this, PasswordActivity.class);
				startActivity(intentPassword);
				break;
			case R.id.setting_clear_cache:
				clearCache();
				break;
			case R.id.setting_about:
				Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.check_update:
				// 新升级更新
				update = new UpdateModel();
				netDialog.showLoadingDialog(SettingActivity.this,null);
				client.get("http://updates.example/configure/getVersion", null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						try {
							// The loading dialog is closed first, so it goes away even when the
							// parsing below throws.
							netDialog.cancleLoadingDialog();
							JSONObject json = new JSONObject(new String(bytes));
							Log.d("updateJson", new String(bytes));
							update.setUrl(json.getString("Url"));
							update.setMustUpdate(json.getInt("MustUpdate"));
							update.setVersionName(json.getString("VersionName"));
							update.setVersionCode(json.getInt("VersionCode"));
							try {
								update.setLocalVersionCode(getPackageManager().getPackageInfo("com.iflytek.jiangxiyun",0).versionCode);
							} catch (PackageManager.NameNotFoundException e) {
								Log.e("获取versionCode失败", e.getMessage());
							}
							try {
								update.setLocalVersionName(getPackageManager().getPackageInfo("com.iflytek.jiangxiyun",0).versionName);
							} catch (PackageManager.NameNotFoundException e) {
								Log.e("获取versionName失败", e.getMessage());
							}
							// Example: remote VersionCode 12, installed 11 and MustUpdate 1 gives
							// the forced dialog, and MustUpdate 0 gives the optional one. Any
							// other MustUpdate value, or a remote code that is not above the
							// installed one, falls through to the already-latest notice.
							if (update.getVersionCode() > update.getLocalVersionCode()  && update.getMustUpdate() == 1) {
								// Puts the reused dialog back into button mode, in case an earlier
								// download left it showing progress.
								uploadLayoutButton.setVisibility(View.VISIBLE);
								uploadLayoutProgress.setVisibility(View.GONE);
								doNewVersionUpdate(true);
							} else if (update.getVersionCode() > update.getLocalVersionCode() && update.getMustUpdate() == 0) {
								uploadLayoutButton.setVisibility(View.VISIBLE);
								uploadLayoutProgress.setVisibility(View.GONE);
								doNewVersionUpdate(false);
							} else {
								new ToastUtil().showNoticeToast(SettingActivity.this, "您已经是最新版本");
							}
						} catch (Exception e1) {
							// Any parse failure, such as a missing key or a body that is not JSON,
							// ends up here and shows the update-check failure toast.
							Log.e("登录结果解析异常", e1.toString());
							new ToastUtil().showErrorToast(SettingActivity.this, "检查更新失败");
						}

					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes,Throwable throwable) {
						netDialog.cancleLoadingDialog();
						new ToastUtil().showErrorToast(SettingActivity.this, "检查更新失败");
					}
				});
				break;
			case R.id.setting_logout:
				// Logout runs on the shared executor and reports back through this callback. Only
				// message code 168 leads to the login screen, and every code returns false.
				UnicExecutorPool.getInstance().submit(new Logout(SettingActivity.this, new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
						// 注销成功
						case 168:
							// Starts the login screen, clears the stored login flag and user name,
							// then stops the main service and closes the open activities.
							Intent intentLogout = new Intent(SettingActivity.this, LoginActivity.class);
							startActivity(intentLogout);
							resetLoginInfo();
							EduMainService.exitApp(SettingActivity.this);
							killAllActivity();
							break;
						default:
							break;
						}
						return false;
					}
				}));
				break;
			default:
				break;
		}
	}
	
	private void resetLoginInfo(){
		// Clears the hasLogined flag in the LoginInfo preferences and blanks the server user name,
		// so the stored state no longer marks the user as logged in.
		PreferenceHelper mPreferenceHelper = new PreferenceHelper(this, "LoginInfo");
		mPreferenceHelper.putBoolean("hasLogined", false);
		ServerConfig.setUserName("");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and still passes the key on to the superclass; other keys go
		// only to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void clearCache(){
		// Nothing is deleted until the user confirms, and the left button's handler is empty.
		final ConfirmDialog confirm = ConfirmDialog.newInstance(getResources().getString(R.string.confirm_clear_cache));
		confirm.setOnClickListener(new ConfirmDialog.OnClickListener(){
			
			@Override
			public void onLeftClick(View v) {
			}

			@Override
			public void onRightClick(View v) {
				// Clearing the caches and deleting folders is file I/O, so it runs on the executor
				// rather than on the UI thread.
				UnicExecutorPool.getInstance().submit(new Runnable(){

					@Override
					public void run() {
						ImageLoader.getInstance().clearDiskCache();
						ImageLoader.getInstance().clearMemoryCache();
						
						// Both APK folders are cleared; the second is the one myThread downloads
						// into.
						File apkFile =  new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks/");
	        			delete(apkFile);
	        			delete(new File(Environment.getExternalStorageDirectory(), "/iflytek/Apks/"));
	        			
						// The toast has to be shown from the UI thread, so it is posted back once
						// the work finishes.
						SettingActivity.this.runOnUiThread(new Runnable(){
							
							@Override
							public void run() {
								BaseToast.showToastNotRepeat(SettingActivity.this, R.string.clear_cache_success, 2000);
							}
						});
					}
					
				});
			}
			
		});
		confirm.show(getSupportFragmentManager(), "clear_cache");
	}
	
	/**
	 * Deletes a file, or a directory tree depth-first. File.delete fails on a non-empty directory,
	 * so children are removed before their parent. Example: Apks/ holding a.apk and sub/b.apk
	 * deletes a.apk, then b.apk, then sub, then Apks. A path that does not exist is neither a file
	 * nor a directory, so nothing happens, and failed deletes are not reported.
	 */
	public static void delete(File file){  
	    if(file.isFile()){  
	        file.delete();  
	        return;  
	    }     
	    if(file.isDirectory()){  
	        File[] childFiles = file.listFiles();  
	        // listFiles returns null when the directory cannot be read, and that case is handled
	        // like an empty directory.
	        if(childFiles == null || childFiles.length == 0){  
	            file.delete();  
	            return;  
	        } 
	        for(int i = 0; i < childFiles.length; i++){  
	            delete(childFiles[i]);  
	        }  
	        file.delete();  
	    }  
	}	
	
	/**
	 * Sets up the reused dialog for a forced or optional update and shows it. Listeners are
	 * assigned on every call, replacing those from an earlier check. In both modes the right
	 * button starts the download. In forced mode, cancelling or pressing the left button finishes
	 * this activity; in optional mode the left button only closes the dialog.
	 */
	private void doNewVersionUpdate(final boolean MustUpdate) {
		StringBuffer sb = new StringBuffer();
		if (MustUpdate) {
			uploadDialog.setCancelable(true);
			uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			uploadButtonLeft.setText("退出应用");
			uploadButtonRight.setText("现在更新");
			uploadButtonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The counters are reset before the thread starts because mHandler adds each
					// chunk to nowSize; without the reset, a second download would count on from
					// the previous total.
					uploadPercent.setText("0%");
					update.nowSize = 0;
					uploadProgress.setProgress(0);
					uploadLayoutButton.setVisibility(View.GONE);
					uploadLayoutProgress.setVisibility(View.VISIBLE);
					new myThread().start();
				}
			});
			uploadButtonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			uploadDialog.show();
		} else {
			uploadDialog.setCancelable(true);
			uploadButtonLeft.setText("暂不更新");
			uploadButtonRight.setText("立即更新");
			uploadButtonRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadPercent.setText("0%");
					update.nowSize = 0;
					uploadProgress.setProgress(0);
					uploadLayoutButton.setVisibility(View.GONE);
					uploadLayoutProgress.setVisibility(View.VISIBLE);
					new myThread().start();
				}
			});
			uploadButtonLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadDialog.dismiss();
				}
			});
			uploadDialog.show();
		}
	}

	/**
	 * Downloads the APK at update.getUrl() on its own thread and reports to mHandler. It sends
	 * what 0 for each chunk, with arg1 as the content length and arg2 as the chunk size, what 1
	 * when the stream ends, and what 2 on any exception.
	 */
	public class myThread extends Thread {
		@Override
		public void run() {
			InputStream is = null;
			RandomAccessFile out = null;
			try {
				// 新建URL地址
				URL myUrl = new URL(update.getUrl());
				// 建立连接
				URLConnection conn = myUrl.openConnection();
				conn.connect();
				// 下载数据流
				is = conn.getInputStream();
				// 获取的apk大小
				int len = conn.getContentLength();
				if (is != null) {
					// mkdir creates only one level, so the iflytek folder is made before the Apks
					// folder inside it.
					File rootFile = new File(Environment.getExternalStorageDirectory(),"/iflytek");
					if (!rootFile.exists() && !rootFile.isDirectory()) {
						rootFile.mkdir();
					}
					File apkFile = new File(Environment.getExternalStorageDirectory(), "/iflytek/Apks/");
					if (!apkFile.exists() && !apkFile.isDirectory()) {
						apkFile.mkdir();
					}
					File file = new File(Environment.getExternalStorageDirectory()+ "/iflytek/Apks/EduCloudClient.apk");
					// The old APK is removed because RandomAccessFile does not truncate: writing a
					// shorter file over a longer one would leave stale bytes at the end.
					if (file.exists()){
						file.delete();
					}
				}
				// Mode rwd writes content updates synchronously to the storage device.
				out = new RandomAccessFile(
						Environment.getExternalStorageDirectory()
								+ "/iflytek/Apks/EduCloudClient.apk", "rwd");
				// 缓存字节数组
				byte[] buf = new byte[4096];
				int ch = 0;
				Message msg;
				// Reads up to 4096 bytes per pass and posts one message per chunk, so a 1 MB file
				// sends about 256 progress messages.
				while ((ch = is.read(buf)) != -1) {
					out.write(buf, 0, ch);
					msg = new Message();
					msg.arg1 = len;
					msg.what = 0;
					msg.arg2 = ch;
					// 向主线程发送消息，更新进程
					mHandler.sendMessage(msg);
				}
				// 向主线程发送消息，下载完成
				msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
				is.close();
				out.close();
			} catch (Exception e) {
				Log.e("down", e.toString());
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			} finally {
				// The streams are closed again here so they are released on the exception path
				// too. Any exception from closing is ignored.
				try { if (is != null) is.close(); } catch (Exception e) {}
				try { if (out != null) out.close(); } catch (Exception e) {}
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread and can touch the
	 * dialog views that myThread cannot.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (null != uploadProgress) {
				// Every message sets the bar's maximum from arg1, the content length.
				update.maxSize = msg.arg1;
				uploadProgress.setMax(update.maxSize);
				if (msg.what == 0) {
					update.nowSize += msg.arg2;
					uploadProgress.setProgress(update.nowSize);
					// The percentage uses long arithmetic because nowSize times 100 would overflow
					// an int past about 21 MB. Example: 2048 of 8192 bytes gives 204800 / 8192 =
					// 25%.
					uploadPercent.setText(String.valueOf(update.nowSize * 100L/ update.maxSize) + "%");
				} else if (msg.what == 1) {
					// The end of the stream hands the file to the installer.
					updateApk();
				} else if (msg.what == 2) {
					uploadDialog.dismiss();
					new ToastUtil().showErrorToast(SettingActivity.this, "下载更新包失败");
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Opens the downloaded file with the APK MIME type through an ACTION_VIEW intent, leaving the
	 * install to whichever app handles that type.
	 */
	void updateApk(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/iflytek/Apks/EduCloudClient.apk")), "application/vnd.android.package-archive");
		startActivity(intent);
	}

}
