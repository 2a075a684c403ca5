/*
 * Shows the application page: role-dependent shortcut icons plus a grid of apps that mixes
 * built-in entries with a list fetched from the server, and either launches the tapped app or
 * downloads it and hands it to the installer. onCreateView reads the user role, builds views
 * through init and requests the list. The HTTP callbacks fill appinfolist and post EventBus events
 * that refresh the adapter on the main thread. Tapping an uninstalled app starts a myThread worker
 * that streams the APK to external storage and reports through numbered mHandler messages. The
 * shared ondown field marks which grid position is downloading and is reset to -1 to cancel; when
 * the stream ends, alert opens the installer.
 */
package com.iflytek.jiangxiyun.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.AppAdapter;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.models.AppInfoModel;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.views.NetPanView;
import com.iflytek.jiangxiyun.views.OnlineAnswerActivity;
import com.iflytek.jiangxiyun.views.RegulationStatView;
import com.iflytek.jiangxiyun.views.ShareNetPanListView;
import com.iflytek.jiangxiyun.views.TeachingNotificationView;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.utils.IoUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationFragment extends Fragment {
	private static String TAG = ApplicationFragment.class.getSimpleName();
	private View fragmentview;
	private ImageView fragment_app_jgtj, fragment_app_share_net_pan, fragment_app_my_net_pan, fragment_app_jytg;
	private RelativeLayout fragment_app_line;
	private AsyncHttpClient client;
	private EduApplication app;
	private AppAdapter appAdapter;
	private ArrayList<AppInfoModel> appinfolist = new ArrayList<AppInfoModel>();
	private MyGridView grid;
	private Context context;
	private LinearLayout ll_container;
	private UserInfo userInfo;
	private DialogUtil netDialog;
	private ProgressBar app_bar;
	private TextView app_text;
	/**
	 * ondown is -1 when no download runs, otherwise the grid position being downloaded; nowSize is
	 * the running byte count and max the expected total. They are volatile because both the worker
	 * thread and the main-thread handler read and write them.
	 */
	private volatile int ondown = -1, nowSize, max;
	/**
	 * url, fileName and itemtitle are set by the click handler before a worker starts, and the
	 * worker and alert read them afterwards.
	 */
	private String url = "",itemtitle;
	private String fileName = "";
	private ConnectivityManager conMan;
	private TextView grid_hint;
	/**
	 * Defaults to 0, so a null user or an unmatched role string gets the same built-in grid
	 * entries as the first role.
	 */
	private int role = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentview = inflater.inflate(R.layout.fragment_application, container, false);
		context = inflater.getContext();
		app = (EduApplication) context.getApplicationContext();
		// Guarded because onCreateView can run again on the same instance, while only onDestroy
		// unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);// 注册事件
		}
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		netDialog = new DialogUtil();
		init(fragmentview);
		client = app.getClient();
		conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The first role shows the statistics icon; the other two hide the shortcut row and
		// container, and each sets role for initAppData.
		if (userInfo != null) {
			if ("教研员".equals(userInfo.getRole())) {
				fragment_app_jgtj.setVisibility(View.VISIBLE);
				role = 0;
			} else if("老师".equals(userInfo.getRole())){
				fragment_app_line.setVisibility(View.GONE);
				ll_container.setVisibility(View.GONE);
				role = 1;
			} else if("学生".equals(userInfo.getRole())){
				fragment_app_line.setVisibility(View.GONE);
				ll_container.setVisibility(View.GONE);
				role = 2;
			}
		}

		// Runs after init and after role is set, because the callbacks rebuild the list from role
		// and the posted events refresh appAdapter.
		getAppInfo();

		return fragmentview;
	}

	public void init(View fragment) {
		grid = (MyGridView) fragment.findViewById(R.id.grid);
		appAdapter = new AppAdapter(context, appinfolist);
		grid.setAdapter(appAdapter);
		grid.setOnItemClickListener(gridItemClickListener);

		fragment_app_jgtj = (ImageView) fragment.findViewById(R.id.fragment_app_jgtj);
		fragment_app_jgtj.setOnClickListener(buttonClick);
		fragment_app_share_net_pan = (ImageView) fragment.findViewById(R.id.fragment_app_share_net_pan);
		fragment_app_share_net_pan.setOnClickListener(buttonClick);
		fragment_app_my_net_pan = (ImageView) fragment.findViewById(R.id.fragment_app_my_net_pan);
		fragment_app_my_net_pan.setOnClickListener(buttonClick);
		ll_container = (LinearLayout) fragment.findViewById(R.id.ll_container);
		fragment_app_jytg = (ImageView) fragment.findViewById(R.id.fragment_app_jytg);
		fragment_app_jytg.setOnClickListener(buttonClick);

		fragment_app_line = (RelativeLayout) fragment.findViewById(R.id.fragment_app_line);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);// 解注册事件
	}

	/**
	 * Delivered by EventBus on a background thread; it reads the type but does nothing with it.
	 */
	public void onEventAsync(BaseEvents event) throws IOException {
		event.getType();
	}

	/**
	 * Delivered on the main thread: 257 is posted after a successful parse and 258 after a failed
	 * request or bad JSON, and both only redraw the grid.
	 */
	public void onEventMainThread(BaseEvents event) {
		switch (event.getType()) {
		case 257:
			appAdapter.notifyDataSetChanged();
			break;
		case 258:
			appAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	public void getAppInfo() {
		// Without a network nothing is requested and initAppData is never called, so the grid
		// stays empty, built-in entries included.
		if (Util.isWithNet(context)) {
			String url = "http://www.edu-cloud.example/EduSNS/getAppList";
			app.getClient().get(url, null, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					initAppData();
					EventBus.getDefault().post(new BaseEvents(258));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String jsonStr) {
					try {
						// Clears and re-adds the built-in entries first, so repeated calls do not
						// duplicate items and server apps follow the built-ins.
						initAppData();
						// getString throws on a missing key; entries parsed before the failing one
						// stay in the list and 258 is posted instead of 257.
						JSONArray array = new JSONArray(jsonStr);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							AppInfoModel appinfo = new AppInfoModel();
							appinfo.setIconURL(jo.getString("app_icon"));
							appinfo.setCompPKG(jo.getString("compPKG"));
							appinfo.setAppName(jo.getString("app_name"));
							appinfo.setDownloadURL(jo.getString("download_url"));
							appinfo.setCompCLS(jo.getString("compCLS"));
							appinfolist.add(appinfo);
						}
						EventBus.getDefault().post(new BaseEvents(257));
					} catch (Exception e) {
						Log.e("Tag", "获取推荐应用数据格式错误");
						EventBus.getDefault().post(new BaseEvents(258));
					}
				}
			});
		}
	}

	/**
	 * Role 2 matches neither branch, so it gets no built-in entries at all.
	 */
	private void initAppData() {
		appinfolist.clear();
		if(role == 0) {
			AppInfoModel appinfo1 = new AppInfoModel();
			appinfo1.setAppName("在线答疑");
			appinfolist.add(appinfo1);

			AppInfoModel appinfo2 = new AppInfoModel();
			appinfo2.setAppName("在线网盘");
			appinfolist.add(appinfo2);

			AppInfoModel appinfo3 = new AppInfoModel();
			appinfo3.setAppName("教研管理");
			appinfolist.add(appinfo3);
		}else if(role == 1){
			AppInfoModel appinfo1 = new AppInfoModel();
			appinfo1.setAppName("在线答疑");
			appinfolist.add(appinfo1);

			AppInfoModel appinfo2 = new AppInfoModel();
			appinfo2.setAppName("在线网盘");
			appinfolist.add(appinfo2);
		}

	}

	private View.OnClickListener buttonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_app_jgtj:
				Intent intent = new Intent(context, RegulationStatView.class);
				context.startActivity(intent);
				break;
			case R.id.fragment_app_jytg:
				Intent intent_jygl = new Intent(context, TeachingNotificationView.class);
				context.startActivity(intent_jygl);
				break;
			case R.id.fragment_app_share_net_pan:
				Intent intent2 = new Intent(context, ShareNetPanListView.class);
				context.startActivity(intent2);
				break;
			case R.id.fragment_app_my_net_pan:
				Intent intent3 = new Intent(context, NetPanView.class);
				// Opens the personal drive rather than the shared one.
				intent3.putExtra("IsShareNetPan", false);
				context.startActivity(intent3);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 应用列表的点击监听方法
	 */
	private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			// Built-in entries carry only a name, so they are matched by display name before any
			// package lookup.
			if (StringUtil.isSameString(appinfolist.get(position).getAppName(), "在线答疑")) {
				Intent intent = new Intent(getActivity(), OnlineAnswerActivity.class);
				startActivity(intent);
			} else if (StringUtil.isSameString(appinfolist.get(position).getAppName(), "在线网盘")) {
				Intent intent = new Intent(getActivity(), ShareNetPanListView.class);
				startActivity(intent);
			} else if (StringUtil.isSameString(appinfolist.get(position).getAppName(), "教研管理")) {
				Intent intent = new Intent(getActivity(), RegulationStatView.class);
				startActivity(intent);

			} else if (isAvilible(context, appinfolist.get(position).getCompPKG())) {
				try {
					Intent i = new Intent();
					i.setComponent(new ComponentName(appinfolist.get(position).getCompPKG(), appinfolist.get(position).getCompCLS()));
					startActivity(i);
				} catch (Exception e) {
					new ToastUtil().showNoticeToast(context, "启动应用失败\n请尝试重新安装");
					e.printStackTrace();
				}
			} else if (ondown == -1) {
				netDialog.showChooseDialog(context, "您还没有安装此应用哦~\n快点击下载吧", "取消", "下载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						netDialog.cancleChooseDialog(context);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						netDialog.cancleChooseDialog(context);
						// Downloads at once on Wi-Fi that is connected or connecting; on any other
						// network, or with no Wi-Fi info, it first asks about data charges.
						NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						NetworkInfo.State mobile = wifiInfo != null ? wifiInfo.getState() : null;
						if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
							// ondown must be set before the worker starts, or the read loop would
							// see -1 and stop after the first read.
							ondown = position;
							url = appinfolist.get(position).getDownloadURL();
							fileName = "/" + appinfolist.get(position).getAppName() + ".apk";
							// Keeps the tapped cell's views so the handler can swap its title for
							// the progress bar and restore it later.
							app_text = (TextView) view.findViewById(R.id.text);
							app_bar = (ProgressBar) view.findViewById(R.id.progress);
							itemtitle = app_text.getText().toString();
							new myThread().start();
						} else {
							netDialog.showChooseDialog(context, "在当前网络环境下下载可能会产生流量费用哦，确定继续吗？", "取消下载", "继续下载", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									netDialog.cancleChooseDialog(context);
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									netDialog.cancleChooseDialog(context);
									ondown = position;
									url = appinfolist.get(position).getDownloadURL();
									fileName = "/" + appinfolist.get(position).getAppName() + ".apk";
									app_text = (TextView) view.findViewById(R.id.text);
									app_bar = (ProgressBar) view.findViewById(R.id.progress);
									itemtitle = app_text.getText().toString();
									new myThread().start();
								}
							});
						}
					}
				});
			} else if (ondown == position) {
				netDialog.showChooseDialog(context, "应用下载中，您确定要停止下载么？", "停止下载", "继续下载", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						netDialog.cancleChooseDialog(context);
						Message end = new Message();
						end.what = 8;
						mHandler.sendMessage(end);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						netDialog.cancleChooseDialog(context);
					}
				});
			} else {
				new ToastUtil().showNoticeToast(context, "另一个任务正在下载中\n请等待其下载完成");

			}
		}
	};

	/**
	 * 判断是否安装指定应用
	 */
	private boolean isAvilible(Context ctx, String pkgName) {
		final PackageManager packageManager = ctx.getPackageManager();
		// Collects every installed package name; the tapped entry counts as installed only if its
		// package name is in that list.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(pkgName);
	}

	/**
	 * Message codes: 0 progress with known length, 1 and 3 completion, 2 start with unknown
	 * length, 4 and 5 size text, 7 hide the bar, 8 user cancel, 9 failure; nothing is updated
	 * until app_bar has been set by a download.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (app_bar != null) {
				// Takes max from arg1 on every message, which for code 0 is the content length.
				max = msg.arg1;
				app_bar.setMax(max);
				// Adds each chunk's byte count to nowSize; a 1 MiB file read in 128 KiB chunks
				// reaches 1048576 after eight messages.
				if (msg.what == 0) {
					if (ondown > -1) {
						app_text.setVisibility(View.GONE);
						app_bar.setVisibility(View.VISIBLE);
						nowSize = nowSize + msg.arg2;
						app_bar.setProgress(nowSize);
					} else {
						Message end = new Message();
						end.what = 7;
						mHandler.sendMessage(end);
					}
				} else if (msg.what == 1) {
					ondown = -1;
					alert();
					nowSize = 0;
				} else if (msg.what == 2) {
					if (ondown > -1) {
						app_bar.setVisibility(View.GONE);
						app_text.setVisibility(View.VISIBLE);
						app_text.setText("正在下载");
					} else {
						Message end = new Message();
						end.what = 7;
						mHandler.sendMessage(end);
					}
				} else if (msg.what == 3) {
					app_text.setText(itemtitle);
					ondown = -1;
					alert();
					nowSize = 0;
				} else if (msg.what == 4) {
					if (ondown > -1) {
						app_text.setText("下载" + msg.arg1 + "M");
					} else {
						Message end = new Message();
						end.what = 7;
						mHandler.sendMessage(end);
					}
				} else if (msg.what == 5) {
					if (ondown > -1) {
						app_text.setText("下载" + (msg.arg1 / 10.0f) + "M");
					} else {
						Message end = new Message();
						end.what = 7;
						mHandler.sendMessage(end);
					}
				} else if (msg.what == 7) {
					ondown = -1;
					app_text.setVisibility(View.VISIBLE);
					app_bar.setVisibility(View.GONE);
				} else if (msg.what == 8) {
					new ToastUtil().showNoticeToast(context, "您已取消下载");
					ondown = -1;
					app_text.setVisibility(View.VISIBLE);
					app_bar.setVisibility(View.GONE);
					nowSize = 0;
				} else if (msg.what == 9) {
					new ToastUtil().showErrorToast(context, "下载应用失败\n请尝试重新下载");
					ondown = -1;
					app_text.setVisibility(View.VISIBLE);
					app_bar.setVisibility(View.GONE);
					nowSize = 0;
				}
			}
			super.handleMessage(msg);
		}
	};

	public class myThread extends Thread {

		@SuppressWarnings("resource")
		@Override
		public void run() {
			// Each level is created separately because mkdir makes only one directory.
			File rootFile = new File(Environment.getExternalStorageDirectory(), "/iflytek");
			if (!rootFile.exists()) {
				if (!rootFile.isDirectory()) {
					rootFile.mkdir();
				}
			}
			rootFile = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud");
			if (!rootFile.exists()) {
				if (!rootFile.isDirectory()) {
					rootFile.mkdir();
				}
			}
			rootFile = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks");
			if (!rootFile.exists()) {
				if (!rootFile.isDirectory()) {
					rootFile.mkdir();
				}
			}
			File dowloadFile;
			dowloadFile = new File(Environment.getExternalStorageDirectory() + "/iflytek/EduCloud/DownloadApks/" + fileName);
			// Rejects a file name from the server that resolves outside DownloadApks, for example
			// one containing "..", by sending code 9.
			if (!isInsideFolder(rootFile, dowloadFile)) {
				Message dowm = new Message();
				dowm.what = 9;
				mHandler.sendMessage(dowm);
				return;
			}
			// Removes a leftover file so the new download starts at offset zero.
			if (dowloadFile.exists()) {
				dowloadFile.delete();
			}
			InputStream is = null;
			RandomAccessFile file = null;
			try {
				URL myUrl = new URL(url);
				URLConnection conn = myUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.connect();
				is = conn.getInputStream();
				int linght = conn.getContentLength();
				// Mode "rwd" makes each write of file content go to storage synchronously.
				file = new RandomAccessFile(Environment.getExternalStorageDirectory() + "/iflytek/EduCloud/DownloadApks/" + fileName, "rwd");
				byte[] bs = new byte[128 * 1024];
				int num;
				// getContentLength returns -1 when the server sends no length, which selects the
				// text-only branch.
				if (linght > 0) {
					while ((num = is.read(bs)) != -1) {
						// Checked before every write so a cancel stops the loop within one chunk.
						if (ondown == -1) {
							break;
						}
						file.write(bs, 0, num);
						Message temp = new Message();
						temp.arg1 = linght;
						temp.what = 0;
						temp.arg2 = num;
						mHandler.sendMessage(temp);
					}
					// Only reports completion when not cancelled, so a stopped download never
					// opens the installer.
					if (ondown > -1) {
						Message end = new Message();
						end.what = 1;
						mHandler.sendMessage(end);
					}
				} else {
					Message temp1 = new Message();
					temp1.what = 2;
					mHandler.sendMessage(temp1);
					while ((num = is.read(bs)) != -1) {
						if (ondown == -1) {
							break;
						}
						file.write(bs, 0, num);
						// In this branch the worker itself advances nowSize, since code 0 messages
						// are not sent.
						nowSize = nowSize + num;

						Message temp = new Message();
						// At 3145728 bytes 3145728/104857 gives 30, shown as 3.0M; past 10 MiB,
						// 15728640 bytes gives 15, shown as 15M.
						if (nowSize > 1024 * 1024 * 10) {
							int intsize = nowSize / (1024 * 1024);
							temp.what = 4;
							temp.arg1 = intsize;
						} else {
							// size in tenths of a megabyte
							int intsize = nowSize / 104857;
							temp.what = 5;
							temp.arg1 = intsize;
						}
						mHandler.sendMessage(temp);
					}
					if (ondown > -1) {
						Message end = new Message();
						end.what = 3;
						mHandler.sendMessage(end);
					}
				}
				is.close();
				file.close();
			} catch (Exception e1) {
				Message dowm = new Message();
				dowm.what = 9;
				mHandler.sendMessage(dowm);
			} finally {
				// Closes the streams here as well, since an exception skips the explicit closes.
				IoUtils.closeSilently(is);
				IoUtils.closeSilently(file);
			}
		}
	}

	private boolean isInsideFolder(File folder, File file) {
		try {
			// The trailing separator keeps a sibling such as DownloadApksX from passing the prefix
			// test.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 下载完成
	 */
	public void alert() {
		// Resets the download state so another grid item can start downloading.
		ondown = -1;
		nowSize = 0;
		max = 0;
		app_text.setVisibility(View.VISIBLE);
		app_bar.setVisibility(View.GONE);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), "/iflytek/EduCloud/DownloadApks/" + fileName);
		// The package-archive MIME type makes the system offer its installer for the saved file.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
