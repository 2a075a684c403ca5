/*
 * Shows one resource, identified by the resId and login intent extras, and lets the user act on
 * it: download, keep a local favourite, save to the net disk, rate, comment, preview and share.
 * Every HTTP call goes through httpGet, which posts the response body or a failure as a
 * ResourceEvents with an integer type code. onEventMainThread then switches on that code to update
 * the UI. mResourceInfo stays null until the detail response (405) is parsed, and most actions
 * check it first. The download runs on its own thread, reports to mHandler and stops when ondown
 * is cleared.
 */
package com.iflytek.jiangxiyun.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.ResourceCommentAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.jiangxiyun.db.ResDBManager;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.models.ResCommentModel;
import com.iflytek.jiangxiyun.models.ResourceInfo;
import com.iflytek.jiangxiyun.ui.SharePopWindow;
import com.iflytek.jiangxiyun.utilities.FilterEmojiUtil;
import com.iflytek.jiangxiyun.utilities.ResourceJsonUtil;
import com.iflytek.jiangxiyun.utilities.SetListViewHeight;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.HttpRequest;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.scansdcard.CardType;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request this screen makes is matched to its result only through the pair of event codes
 * passed to httpGet, so a new request needs its own unused pair and a case in onEventMainThread.
 */
public class ResourceDetailActivity extends BaseActivity {

	private EduApplication app;
	/**
	 * Shared client from the application; the loading dialogs cancel through cancelAllRequests,
	 * which cancels every pending request of this client, not only the one the dialog was opened
	 * for.
	 */
	private AsyncHttpClient client;

	private TextView top_button_left;
	private DialogUtil netDialog;// 网络加载框
	/**
	 * Set to resName + "." + extension when the details arrive. It names the file inside
	 * CloudClient/Download and is also used for the MIME lookup when the file is opened.
	 */
	private String fileName = "";// 要下载的文件的名字

	private ImageView ico;
	private TextView share_text;
	private ImageView view_img;
	private ProgressDialog pBar;
	private Dialog downloadDialog;
	/**
	 * Written by the UI thread (the cancel button and startDownload) and read by the download
	 * thread after every chunk; volatile makes the cancel visible to that thread.
	 */
	private volatile boolean ondown = false;
	private TextView title;
	private TextView size;
	private TextView description;
	private PullToRefreshScrollView rdv_scroll;
	private RatingBar ratting;
	private ImageView icon_collect;
	private TextView res_comment;
	private TextView res_viewcount;
	private TextView format;

	private LinearLayout bottom_operate;// 底部的操作按钮
	private LinearLayout bottom_comment;// 底部的评论区
	private EditText bottom_edit_comment;// 底部评论的编辑框
	private Button bottom_send_comment;// 确认评论

	private ListView rdv_lv_commentList;
	private List<ResCommentModel> commentList = new ArrayList<ResCommentModel>();
	private ResourceCommentAdapter resourceCommentAdapter;

	/**
	 * True while the comment editor replaces the bottom action bar; onKeyDown uses it to make Back
	 * close the editor instead of the screen.
	 */
	private boolean inputIsShow = false;// 底部的评论窗是否显示隐藏键盘
	private ProgressBar drd_pb_downloadProgress;
	private TextView drd_tv_progressData;

	private View myView = null;
	private FrameLayout frameLayout = null;
	private WebChromeClient chromeClient = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private ConnectivityManager conMan;

	private String resId = "";// 资源ID
	private String login;// 用户id
	/**
	 * 分享框
	 */
	private SharePopWindow menuWindow;// 分享框
	/**
	 * 评论请求的页码、条目参数
	 */
	private int commentPage = 1;
	/**
	 * commentPage is the next page to request. It advances only when a response brings at least
	 * one comment, and it is reset to 1 after a comment is posted.
	 */
	private int commentLimit = 10;
	private ResourceInfo mResourceInfo;

	private String strTitle;// 资源名称
	/**
	 * Built on the first rating click and reused afterwards.
	 */
	private Dialog evaluateDialog;// 评分对话框

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EduApplication) getApplicationContext();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		client = app.getClient();
		/**
		 * 初始化资源ID以及用户id
		 */
		resId = getIntent().getStringExtra("resId");
		login = getIntent().getStringExtra("login");

		/**
		 * 初始化界面
		 */
		init();
		// Registration happens before the two requests are started, so their responses, posted
		// through EventBus, find this subscriber.
		EventBus.getDefault().register(this);

		/**
		 * 请求资源详情
		 */
		RequestParams params = new RequestParams();
		params.put("resId", resId);
		params.put("loginName", login);
		// Detail request: success arrives as event 405 with the JSON body, failure as 406; both
		// are handled in onEventMainThread.
		httpGet(params, "http://www.resources.example/resorceCenter/preview", 405,
				406);

		/**
		 * 请求评论
		 */
		RequestParams commentParams = new RequestParams();
		commentParams.put("resId", resId);
		commentParams.put("page", commentPage);
		commentParams.put("limit", commentLimit);
		// First comment page: 407 on success, 408 on failure. The pull-up refresh uses the same
		// endpoint with codes 425/426, so its handler appends instead of replacing.
		httpGet(commentParams, "http://www.resources.example/resorceCenter/getComment",
				407, 408);

	}

	/**
	 * 界面初始化
	 */
	public final void init() {
		// Must run before any findViewById below. It also creates the download dialog and the
		// favourites database, so every button handler depends on init() having run.
		setContentView(R.layout.resource_detail_view);
		/**
		 * 初始化网络加载框
		 */
		netDialog = new DialogUtil();
		/**
		 * 初始化图标、分享按钮、视图缩略图
		 */
		ico = (ImageView) findViewById(R.id.ico);
		share_text = (TextView) findViewById(R.id.share_text);
		share_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs strTitle, which is only set once the details have loaded.
				if (mResourceInfo == null) {
					new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
							"未获取到资源详情！");
				} else {
					showSharePopupWindow();
				}
			}
		});
		view_img = (ImageView) findViewById(R.id.view_img);
		view_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mResourceInfo != null) {
					intentResPreviewView();
				} else {
					new ToastUtil()
							.showNoticeToast(ResourceDetailActivity.this, "该资源无法预览");
				}

			}
		});

		/**
		 * 初始化标题
		 */
		title = (TextView) findViewById(R.id.title);
		size = (TextView) findViewById(R.id.size);
		description = (TextView) findViewById(R.id.description);

		rdv_scroll = (PullToRefreshScrollView) findViewById(R.id.rdv_scroll);
		ratting = (RatingBar) findViewById(R.id.ratting);
		format = (TextView) findViewById(R.id.format);
		res_comment = (TextView) findViewById(R.id.res_comment);
		res_viewcount = (TextView) findViewById(R.id.res_viewcount);
		frameLayout = (FrameLayout) findViewById(R.id.framelayout);
		top_button_left = (TextView) findViewById(R.id.top_button_left);
		top_button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		icon_collect = (ImageView) findViewById(R.id.icon_collect);
		/**
		 * 初始化本地收藏数据库
		 */
		dbManager = new ResDBManager(ResourceDetailActivity.this);

		// Only pulling up from the bottom triggers a refresh, which here loads the next page of
		// comments.
		rdv_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		/**
		 * 上拉刷新评论
		 */
		rdv_scroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						/**
						 * 请求评论
						 */
						RequestParams commentParams = new RequestParams();
						commentParams.put("resId", resId);
						commentParams.put("page", commentPage);
						commentParams.put("limit", commentLimit);
						// Codes 425/426 make onEventMainThread append this page to the list
						// instead of clearing it.
						httpGet(commentParams, "http://www.resources.example/resorceCenter/getComment",
								425, 426);

					}
				});

		rdv_lv_commentList = (ListView) findViewById(R.id.rdv_lv_commentList);
		resourceCommentAdapter = new ResourceCommentAdapter(this, commentList);

		rdv_lv_commentList.setAdapter(resourceCommentAdapter);
		initDownloadDialog();
		/**
		 * 本地存放路径初始化
		 */
		File creatFile = new File(Environment.getExternalStorageDirectory(),
				"/CloudClient/");
		// The folders are created one level at a time, because File.mkdir does not create missing
		// parents; CloudClient must exist before CloudClient/Download.
		if (!creatFile.exists() && !creatFile.isDirectory()) {
			creatFile.mkdir();
		}

		File creatFile2 = new File(Environment.getExternalStorageDirectory(),
				"/CloudClient/Download/");
		if (!creatFile2.exists() && !creatFile2.isDirectory()) {
			creatFile2.mkdir();
		}

		bottom_operate = (LinearLayout) findViewById(R.id.bottom_operate);
		bottom_comment = (LinearLayout) findViewById(R.id.bottom_comment);
		bottom_edit_comment = (EditText) findViewById(R.id.bottom_edit_comment);
		bottom_edit_comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When containsEmoji reports an emoji, the field is replaced with the filtered
				// text. That setText re-enters this watcher with the new text.
				String content_edit = FilterEmojiUtil.filterEmoji(s.toString());
				if (FilterEmojiUtil.containsEmoji(s.toString() + "")) {
					Toast.makeText(ResourceDetailActivity.this, "暂不支持输入表情元素",
							Toast.LENGTH_SHORT).show();
					bottom_edit_comment.setText(content_edit + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		bottom_send_comment = (Button) findViewById(R.id.bottom_send_comment);
		bottom_send_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String commentContent = bottom_edit_comment.getText()
						.toString() + "";
				// Only a completely empty field is rejected; text made of spaces alone is sent as
				// it is.
				if ("".equals(commentContent)) {
					new ToastUtil().showNoticeToast(
							ResourceDetailActivity.this, "请输入评论内容");
				} else {
					netDialog.showLoadingDialog(ResourceDetailActivity.this,
							"正在提交评论", new OnCancelRequest() {
								@Override
								public void cancelRequest() {
									client.cancelAllRequests(true);
								}
							});
					RequestParams params = new RequestParams();
					params.put("loginName", login);
					params.put("resId", resId);
					params.put("content", commentContent);
					// A posted comment reports 423 on success and 424 on failure; the 423 handler
					// closes the editor and reloads the first comment page.
					httpGet(params, "http://www.resources.example/resorceCenter/comment",
							423,
							424);
				}
			}
		});
	}

	/**
	 * Sends a GET through the shared client and turns the outcome into an EventBus event. On
	 * success it carries the caller's success code and the body decoded as a String in the
	 * platform default charset. On failure it carries the failure code and a null payload, so
	 * failure handlers must not read the event object.
	 */
	private void httpGet(RequestParams params, String url, final int success,
						 final int failure) {
		client.get(ResourceDetailActivity.this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						String json = new String(bytes);
						EventBus.getDefault().post(
								new ResourceEvents(success, json));
					}

					@Override
					public void onFailure(int i, Header[] headers,
										  byte[] bytes, Throwable throwable) {
						EventBus.getDefault()
								.post(new ResourceEvents(failure, null));

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once unregistered, events from requests still in flight are no longer delivered to this
		// finished activity.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Finishes the screen, the same as the top left button listener set in init().
	 */
	public final void leftClick(View v) {
		finish();
	}

	/**
	 * Dispatches the bottom action buttons by view id. Every action needs the parsed details, so
	 * before event 405 has set mResourceInfo each one only shows a notice.
	 */
	public void buttonClick(View v) {
		if (mResourceInfo == null) {
			new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
					"未获取到资源详情！");
			return;
		}
		switch (v.getId()) {
			// testIsDown deletes a partial copy and returns false for it, so a complete copy is
			// opened at once and anything else starts a fresh download.
			case R.id.lk_download:
				/**
				 * 下载操作
				 */
				if (testIsDown(fileName)) {
					alert();

				} else {
					startDownload();// 开始下载
				}
				break;
			case R.id.lk_collect:
				/**
				 * 收藏操作
				 */
				collect2Local(mResourceInfo);
				// Toggles the local favourite only; this is separate from the server-side net-disk
				// save below.
				break;
			case R.id.lk_save_to_netpan:
				/**
				 * 转存到网盘
				 */
				if (!mResourceInfo.isCollect()) {
					netDialog.showLoadingDialog(this, "正在保存...",
							new OnCancelRequest() {
								@Override
								public void cancelRequest() {
									client.cancelAllRequests(true);
								}
							});
					RequestParams params = new RequestParams();
					params.put("resId", mResourceInfo.getResId());
					params.put("loginName", login);
					httpGet(params, "http://www.resources.example/resorceCenter/collect",
							417,
							418);
				} else {
					new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
							"该资源已收藏");
				}
				break;
			case R.id.lk_comment:
				/**
				 * 将底部操作按钮的布局隐藏，显示评论的编辑框，优化编辑效果。点击笔记按钮时自动弹出输入法
				 */
				bottom_operate.setVisibility(View.GONE);
				bottom_comment.setVisibility(View.VISIBLE);
				inputIsShow = true;
				setKeyboardFocus(bottom_edit_comment);
				break;
			case R.id.lk_pencil:
				/**
				 * 资源评分
				 */
				if (mResourceInfo.isEvaluate()) {
					new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
							"已评分该资源");
					return;
				}
				if (evaluateDialog == null) {
					evaluateDialog = new Dialog(this, R.style.TANCStyle);
					evaluateDialog
							.setContentView(R.layout.dialog_resource_evaluate);
					evaluateDialog.setCanceledOnTouchOutside(true);
					evaluateDialog.findViewById(R.id.ok).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									RatingBar ratting = (RatingBar) evaluateDialog
											.findViewById(R.id.star_ratting);
									evaluateDialog.cancel();
									RequestParams params = new RequestParams();
									params.put("resId",
											mResourceInfo.getResId());
									params.put("loginName", login);
									// The star rating is truncated to an int before sending; for
									// example, 3.5 stars is sent as 3.
									params.put("score", (int) ratting
											.getRating());
									httpGet(params, "http://www.resources.example/resorceCenter/addScore",
											421,
											422);
									// The loading dialog opens after the request has started; its
									// cancel callback cancels every pending request of the client.
									netDialog.showLoadingDialog(
											ResourceDetailActivity.this, "正在提交评分",
											new OnCancelRequest() {
												@Override
												public void cancelRequest() {
													client.cancelAllRequests(true);
												}
											});
								}
							});
					evaluateDialog.findViewById(R.id.cancel).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									evaluateDialog.dismiss();
								}
							});
				}
				evaluateDialog.show();
				break;

		}

	}

	/**
	 * Keyed by resource id and login: an existing row is deleted, otherwise the whole ResourceInfo
	 * is stored, so each click flips the state.
	 */
	private void collect2Local(ResourceInfo data) {
		if (dbManager.isExist(data.getResId(), login)) {
			dbManager.deleteByResId(data.getResId(), login);
			new ToastUtil().showHookToast(ResourceDetailActivity.this, "取消收藏！");
		} else {
			dbManager.addResInfo(data, login);
			new ToastUtil().showHookToast(ResourceDetailActivity.this, "收藏成功！");
		}

	}

	/**
	 * Back first closes an open comment editor and consumes the key; otherwise the default
	 * handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (inputIsShow) {
					bottom_operate.setVisibility(View.VISIBLE);
					bottom_comment.setVisibility(View.GONE);
					inputIsShow = false;
					return true;
				}
				break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Built once in init(). setCancelable(false) means Back does not dismiss it, so the cancel
	 * button is the way to stop a download.
	 */
	private void initDownloadDialog() {
		downloadDialog = new Dialog(this, R.style.TANCStyle);
		downloadDialog.setContentView(R.layout.dialog_resource_download);
		downloadDialog.setCanceledOnTouchOutside(true);
		downloadDialog.findViewById(R.id.drd_btn_cancelDownload)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						downloadDialog.cancel();
						// Clearing the flag makes the download loop stop after its current read.
						// The byte count then falls short, so message 2 is sent and the partial
						// file is deleted.
						ondown = false;
					}
				});
		downloadDialog.setCancelable(false);
		drd_pb_downloadProgress = (ProgressBar) downloadDialog
				.findViewById(R.id.drd_pb_downloadProgress);
		drd_tv_progressData = (TextView) downloadDialog
				.findViewById(R.id.drd_tv_progressData);
	}

	private void startDownload() {
		/**
		 * 显示Dialog
		 */
		downloadDialog.show();
		// Set before the thread starts, so its first loop iteration sees it as true.
		ondown = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				downloadFile();
			}
		}).start();
	}

	/**
	 * Created on the UI thread, so messages sent from the download thread are handled there and
	 * may update views. The what codes are: 0 progress, 1 finished, 2 stopped short, 3 exception.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the total size and becomes the bar's maximum. Messages with code 3
			// never set arg1, so it stays 0.
			int size = msg.arg1;
			drd_pb_downloadProgress.setMax(size);
			switch (msg.what) {
				case 0:
					int progress = msg.arg2;
					drd_pb_downloadProgress.setProgress(progress);
					// Computed in double and capped at 100 in case more bytes arrive than the
					// expected size; for example, 2048 of 8192 bytes shows 25%.
					int p = (int) ((progress * 100.0) / size);
					if (p > 100)
						p = 100;

					drd_tv_progressData.setText("正在下载中(" + p + "%)......");
					break;
				case 1:
					downloadDialog.dismiss();
					drd_pb_downloadProgress.setProgress(0);
					drd_tv_progressData.setText("正在下载中(0%)......");
					// The bar is reset before opening so the dialog starts at 0% on the next
					// download.
					alert();
					break;
				case 2:
					new ToastUtil().showNoticeToast(
							ResourceDetailActivity.this, "下载失败");
					downloadDialog.dismiss();
					/**
					 * 删除下载失败资源
					 */
					try {
						// Only code 2 removes the partial file; the name goes through
						// resolveDownloadFile again, so the same path check applies.
						File delfile = resolveDownloadFile(fileName);
						if (delfile.exists()) {
							delfile.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					drd_pb_downloadProgress.setProgress(0);
					drd_tv_progressData.setText("正在下载中(0%)......");
					break;
				// Exception case: the dialog is dismissed and reset, without touching any file
				// left on disk.
				case 3:

					new ToastUtil().showNoticeToast(
							ResourceDetailActivity.this, "下载失败");
					downloadDialog.dismiss();
					drd_pb_downloadProgress.setProgress(0);
					drd_tv_progressData.setText("正在下载中(0%)......");
					break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Runs on the background thread started by startDownload. It streams resUrl into the download
	 * folder in 1 KB chunks and reports only through mHandler, never touching views itself.
	 */
	public void downloadFile() {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL myURL = new URL(mResourceInfo.getResUrl());
			URLConnection conn = myURL.openConnection();
			conn.connect();
			is = conn.getInputStream();
			// getContentLength returns -1 when the length is unknown; the size from the details is
			// then used as the total.
			int fileSize = conn.getContentLength();// 根据响应获取文件大小
			if (fileSize <= 0) {
				fileSize = (int) mResourceInfo.getResLength();
			}
			if (is == null) {
				// A RuntimeException falls into the generic catch below, which reports code 3.
				throw new RuntimeException("stream is null");
			}
			// resolveDownloadFile throws IOException for a name that would land outside the
			// download folder, which ends in code 3 before any file is opened.
			String filePath = resolveDownloadFile(fileName).getPath();
			fos = new FileOutputStream(filePath);
			byte buf[] = new byte[1024];
			long downLoadFileSize = 0;// 累计下载的文件大小
			int pre = 0;// 上次通知的下载比例
			while (true) {
				int numread = is.read(buf);
				// 读完或取消下载时结束
				if (numread == -1 || !ondown) {
					break;
				}
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				// Integer percent, and a message goes out only when it rises. For example, with
				// fileSize 10000, the first 1024 bytes give 10, so one message is sent and pre
				// becomes 10. arg2 carries bytes, not percent.
				int progress = (int) ((downLoadFileSize * 100) / fileSize);
				// 根据当前的下载进度发送消息给Handler对象
				if (progress > pre) {
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.arg1 = fileSize;
					msg.arg2 = (int) downLoadFileSize;
					mHandler.sendMessage(msg);
					pre = progress;
				}

			}
			// Success is judged by byte count against the expected total, so a cancelled or short
			// stream gives code 2, whose handler deletes the file.
			if (downLoadFileSize >= fileSize) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.arg1 = fileSize;
				msg.obj = filePath;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.arg1 = fileSize;
				msg.obj = filePath;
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
			// Runs on every path, so the streams are closed even after an exception thrown
			// mid-copy.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 打开声音，图片，视频，文字等素材主要方法
	 */
	public void alert() {
		if ("*/*".equals(SDCardOperateUtil.getMIMEType(fileName))) {
			Toast.makeText(
					this,
					"没有找到合适的工具打开文件，请至\nCloudClient/Download/下自行查看",
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.parse("file://"
							+ Environment.getExternalStorageDirectory()
							+ "/CloudClient/Download/" + fileName),
					SDCardOperateUtil.getMIMEType(fileName));
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(
						this,
						"没有找到合适的工具打开文件，请至\nCloudClient/Download/下自行查看",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/*
	 * 判断文件是否已下载。 true则表示文件已存在
	 */
	public boolean testIsDown(String filename) {
		// Recreates the folders, then reports whether the target already holds at least the
		// expected number of bytes. A name rejected by resolveDownloadFile counts as not
		// downloaded.
		File creatFile = new File(Environment.getExternalStorageDirectory(),
				"/CloudClient");
		if (!creatFile.exists() && !creatFile.isDirectory()) {
			creatFile.mkdir();
		}
		File creatFile2 = new File(Environment.getExternalStorageDirectory(),
				"/CloudClient/Download");
		if (!creatFile2.exists() && !creatFile2.isDirectory()) {
			creatFile2.mkdir();
		}
		File file;
		try {
			file = resolveDownloadFile(filename);
		} catch (IOException e) {
			return false;
		}
		if (file.exists()) {
			// For example, with resLength 5000, a 3000-byte file is deleted and false is returned,
			// so a new download starts.
			if (file.length() >= mResourceInfo.getResLength()) {
				return true;
			} else {
				/**
				 * 不完整就删除
				 */
				file.delete();
				return false;
			}

		}
		return false;
	}

	/**
	 * Canonicalizes both the base folder and base plus name, which resolves ".." and symbolic
	 * links, and accepts only results strictly inside the base. For example, "a.pdf" passes, while
	 * "../Download2/x" resolves to CloudClient/Download2/x. Because the check appends a separator,
	 * that sibling path is rejected even though it shares the base's text prefix.
	 */
	private static File resolveDownloadFile(String name) throws IOException {
		File base = new File(Environment.getExternalStorageDirectory(),
				"/CloudClient/Download/").getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}

	/**
	 * Posted with a 100 ms delay on the calling thread's Looper, so it runs after the current
	 * click handling has returned. A synthetic down-then-up touch makes the field react as if
	 * tapped.
	 */
	private static void setKeyboardFocus(final EditText primaryTextField) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
						0, 0, 0));
				primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0,
						0, 0));
			}
		}, 100);
	}

	/**
	 * 预览
	 */
	private void intentResPreviewView() {
		// Chooses a preview by the category of the extension. Images open ShowPictureActivity,
		// audio and video hand the preview URL to an external viewer, and doc/excel/ppt open
		// OfficePreviewActivity with resUrl. Anything else asks the server for a preview URL
		// through events 427, 428 and 429.
		if ("img"
				.equals(CardType.getFileType(mResourceInfo.getExtension()))) {// 图片

			// A preview URL counts as absent when it is null, empty or the literal text "null". In
			// that case the resource URL is passed under a different extra key.
			if (mResourceInfo.getPreviewUrl() != null
					&& !"null".equals(mResourceInfo.getPreviewUrl())
					&& !"".equals(mResourceInfo.getPreviewUrl())) {
				Intent intent = new Intent(ResourceDetailActivity.this,
						ShowPictureActivity.class);
				intent.putExtra("path", mResourceInfo.getPreviewUrl());
				startActivity(intent);
			} else {
				Intent intent = new Intent(ResourceDetailActivity.this,
						ShowPictureActivity.class);
				intent.putExtra("resId", mResourceInfo.getResUrl());
				startActivity(intent);
			}

		} else if ("audio".equals(SDCardOperateUtil.getFileType(mResourceInfo
				.getExtension()))) {// 音频
			if (mResourceInfo.getPreviewUrl() == null
					|| "".equals(mResourceInfo.getPreviewUrl())
					|| "null".equals(mResourceInfo.getPreviewUrl())) {
				new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
						"该资源无法预览");

			} else {
				String url = mResourceInfo.getPreviewUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri,
						SDCardOperateUtil.getMIMEType(mResourceInfo
								.getPreviewUrl()));
				startActivity(intent);
			}

		} else if ("video".equals(SDCardOperateUtil.getFileType(mResourceInfo
				.getExtension()))) {// 视频
			if (mResourceInfo.getPreviewUrl() == null
					|| "".equals(mResourceInfo.getPreviewUrl())
					|| "null".equals(mResourceInfo.getPreviewUrl())) {
				new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
						"该资源无法预览");
			} else {
				String url = mResourceInfo.getPreviewUrl();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri,
						SDCardOperateUtil.getMIMEType(mResourceInfo
								.getPreviewUrl()));
				startActivity(intent);
			}
		} else if ("doc".equals(SDCardOperateUtil.getFileType(mResourceInfo
				.getExtension()))
				|| "excel".equals(SDCardOperateUtil.getFileType(mResourceInfo
				.getExtension()))
				|| "ppt".equals(SDCardOperateUtil.getFileType(mResourceInfo
				.getExtension()))) {
			Intent intent = new Intent(this, OfficePreviewActivity.class);
			String previewUrl = mResourceInfo.getResUrl();
			intent.putExtra("previewUrl", previewUrl);
			startActivity(intent);
		} else {

			/**
			 * 预览
			 */
			netDialog.showLoadingDialog(ResourceDetailActivity.this, "请稍候", null);
			// The server lookup blocks, so it is posted as event 427 and run by onEventAsync on a
			// background thread; the dialog is closed by the 428 or 429 handler.
			EventBus.getDefault().post(new ResourceEvents(427));

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * EventBus runs this on a background thread, so the blocking sendGet is allowed here. Every
	 * ResourceEvents posted reaches this method, but only 427 is acted on. Results go back as 428
	 * with the URL or as 429.
	 */
	public void onEventAsync(ResourceEvents event) {
		switch (event.getType()) {
			case 427:
				String path = HttpRequest.sendGet("http://www.resources.example/resorceCenter/previewing", "resId="
						+ mResourceInfo.getResId());
				if (path != null && !"".equals(path)) {
					try {
						JSONObject json = new JSONObject(path);
						// A missing, empty or literal "null" url, like a body that is not JSON,
						// ends in 429.
						if (json != null && json.has("url")
								&& !"".equals(json.optString("url"))
								&& !"null".equals(json.optString("url"))) {
							String previewUrl = json.optString("url");
							EventBus.getDefault().post(
									new ResourceEvents(
											428, previewUrl));
						} else {
							EventBus.getDefault().post(
									new ResourceEvents(429));
						}
					} catch (JSONException e) {
						EventBus.getDefault().post(
								new ResourceEvents(429));
					}
				} else {
					EventBus.getDefault().post(
							new ResourceEvents(429));
				}
				break;


		}
	}

	/**
	 * Handles every ResourceEvents on the UI thread, keyed by type. 405/406 are details, 407/408
	 * the first comment page, 425/426 the next page, 417/418 the net-disk save, 421/422 rating,
	 * 423/424 posting a comment, and 428/429 the preview lookup. Event 427 also arrives here but
	 * has no case.
	 */
	public void onEventMainThread(ResourceEvents event) {
		switch (event.getType()) {
			case 405:
				// A body that cannot be parsed into details is treated like 406: a notice is shown
				// and the screen closes.
				mResourceInfo = ResourceJsonUtil.getResourceInfo((String) event
						.getObject());

				if (mResourceInfo != null) {

					SDCardOperateUtil.setResTypeIcon(
							mResourceInfo.getExtension(), ico);
					strTitle = mResourceInfo.getResName();
					title.setText(strTitle);
					size.setText(mResourceInfo.getResSize());
					description
							.setText(mResourceInfo.getResDescription());
					format.setText(mResourceInfo.getExtension());
					res_viewcount.setText("浏览量（"
							+ mResourceInfo.getViewCount() + "）");
					// The score is divided by 20 to get stars; for example, a score of 70 shows
					// 3.5.
					ratting.setRating(mResourceInfo.getScoreCount() / 20.0F);
					// Set here, so downloading and opening the file only work once the details
					// have loaded.
					fileName = mResourceInfo.getResName() + "."
							+ mResourceInfo.getExtension();
					ImageLoader.getInstance().displayImage(
							mResourceInfo.getThumbUrl(), view_img,
							EduApplication.getOptionsForFail());
				} else {
					new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
							"该资源正在审核");
					finish();
				}

				break;
			case 406:
				new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
						"该资源正在审核");
				finish();
				break;
			case 407:
				String data_succ = (String) event.getObject();
				List<ResCommentModel> list = ResourceJsonUtil
						.getResCommentList(data_succ);
				// Replaces the whole list, which makes this the reload path after posting too. For
				// example, page 1 with 10 items makes the next pull ask for page 2.
				commentList.clear();
				if (list.size() > 0) {
					// The total comment count is read from the first item of the page.
					res_comment
							.setText("评论（" + list.get(0).getCommentCount() + "）");
					commentPage++;
				}
				commentList.addAll(list);
				resourceCommentAdapter.notifyDataSetChanged();
				SetListViewHeight.setListViewHeightBasedOnChildren(rdv_lv_commentList);
				break;
			case 408:

				break;
			case 417:
				netDialog.cancleLoadingDialog();
				String json = (String) event.getObject();
				// A body that is not JSON leaves status 0 and an empty message, so the flag stays
				// false and an empty notice appears.
				int status = 0;
				String msg = "";
				try {
					JSONObject object = new JSONObject(json);
					msg = object.optString("message");
					status = object.optInt("status", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
						msg);
				if (status == 200) {
					mResourceInfo.setCollect(true);
				}
				break;
			case 418:
				netDialog.cancleLoadingDialog();
				new ToastUtil()
						.showErrorToast(ResourceDetailActivity.this, "收藏失败！");
				break;
			case 421:
				String score = (String) event.getObject();
				status = 0;
				msg = "";
				try {
					JSONObject jSON = new JSONObject(score);
					// Rating uses status 1 for success and reads "msg", while the save response
					// uses 200 and "message".
					status = jSON.optInt("status");
					msg = jSON.optString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				netDialog.cancleLoadingDialog();
				if (status == 1) {
					mResourceInfo.setEvaluate(true);
					new ToastUtil().showHookToast(
							ResourceDetailActivity.this, "评分成功！");
				} else {
					new ToastUtil().showNoticeToast(
							ResourceDetailActivity.this, msg);
				}
				break;
			case 422:
				netDialog.cancleLoadingDialog();
				new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
						"评分失败！");
				break;
			case 423:
				netDialog.cancleLoadingDialog();
				bottom_operate.setVisibility(View.VISIBLE);
				bottom_comment.setVisibility(View.GONE);
				inputIsShow = false;
				new ToastUtil().showHookToast(ResourceDetailActivity.this,
						"评论成功！");
				/**
				 * 评论成功 评论数量+1
				 */
				mResourceInfo.setCommentCount(mResourceInfo.getCommentCount() + 1);
				res_comment
						.setText("评论（" + mResourceInfo.getCommentCount() + "）");
				/**
				 * 重新获取评论列表
				 */
				RequestParams commentParams = new RequestParams();
				// Resetting to page 1 with codes 407/408 replaces the list, so the new comment
				// appears in the server's order.
				commentPage = 1;
				commentParams.put("resId", resId);
				commentParams.put("page", commentPage);
				commentParams.put("limit", commentLimit);
				httpGet(commentParams, "http://www.resources.example/resorceCenter/getComment",
						407, 408);
				// Clearing the field runs the emoji watcher once with empty text.
				bottom_edit_comment.setText("");
				break;
			case 424:
				netDialog.cancleLoadingDialog();
				new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
						"评论失败！");
				break;
			case 428:
				netDialog.cancleLoadingDialog();
				Intent intent = new Intent(ResourceDetailActivity.this,
						FlashPlayerView.class);
				// The event object is the preview URL found by onEventAsync.
				intent.putExtra("previewUrl", (String) event.getObject());
				startActivity(intent);
				break;
			case 429:
				netDialog.cancleLoadingDialog();
				new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
						"该资源不支持预览");
				break;
			case 425:
				/**
				 * 滑动结束
				 */
				rdv_scroll.onRefreshComplete();
				String moreCommentJSON = (String) event.getObject();
				List<ResCommentModel> more = ResourceJsonUtil
						.getResCommentList(moreCommentJSON);
				// An empty page leaves commentPage unchanged, so the next pull asks for the same
				// page again.
				if (more.size() > 0) {
					commentPage++;
					commentList.addAll(more);
					resourceCommentAdapter.notifyDataSetChanged();
					SetListViewHeight.setListViewHeightBasedOnChildren(rdv_lv_commentList);
				} else {
					new ToastUtil().showNoticeToast(ResourceDetailActivity.this,
							"已加载全部评论");
				}

				break;
			case 426:
				/**
				 * 滑动结束
				 */
				rdv_scroll.onRefreshComplete();
				break;
		}

	}

	/**
	 * 底部分享框方法函数
	 */
	@SuppressWarnings("deprecation")
	public void showSharePopupWindow() {
		// A new popup is created on each call. Its listener dismisses it first, then do1 shares to
		// friends and do2 to groups, both through PickMemberActivity.
		menuWindow = new SharePopWindow(this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				switch (v.getId()) {
					case R.id.do1:
						share2Friends();
						break;
					case R.id.do2:
						share2Groups();
						break;
				}
			}

		});

		// Anchored to the root view and shown at the bottom, centred horizontally.
		menuWindow.showAtLocation((View) findViewById(R.id.rdv_rl_view),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Uses the same extras as share2Friends except extra_share_type, which is 1 here and 0 there.
	 */
	private void share2Groups() {
		/**
		 * 分享给群组
		 */
		Intent shareIntent = new Intent(ResourceDetailActivity.this,
				PickMemberActivity.class);

		shareIntent.putExtra("extra_pick_for", 4);
		shareIntent.putExtra("extra_pick_mode", true);
		shareIntent.putExtra("extra_share_type", 1);
		shareIntent.putExtra("title", strTitle);
		shareIntent.putExtra("resId", resId);
		startActivity(shareIntent);
	}

	private void share2Friends() {
		/**
		 * 分享给好友
		 */
		Intent shareIntent = new Intent(ResourceDetailActivity.this,
				PickMemberActivity.class);
		// The title extra comes from strTitle, which the share button only allows once the details
		// have loaded.
		shareIntent.putExtra("extra_pick_for", 4);
		shareIntent.putExtra("extra_pick_mode", true);
		shareIntent.putExtra("extra_share_type", 0);
		shareIntent.putExtra("title", strTitle);
		shareIntent.putExtra("resId", resId);
		startActivity(shareIntent);

	}

	/**
	 * 本地收藏数据
	 */
	private ResDBManager dbManager = null;

}
