/*
 * Drives the login screen: it fills the account and password fields from users stored in the local
 * database, lets the user pick or delete a stored account from a drop-down list, and sends the
 * credentials to the login service over the shared HTTP client. The network callback stores the
 * parsed result in fields and posts GET_LOGIN_INFO to the activity's own Handler, so handleMessage
 * decides on the main thread what happens next. Students go straight to the home page; other roles
 * start the instant-messaging login task, which is handed the same handler. The name field's
 * watcher clears the password on every change, so code that fills both fields must set the name
 * first.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.androidsdk.common.PreferenceHelper;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.LoginUserListAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.db.DBUserManager;
import com.iflytek.jiangxiyun.models.LoginInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.EduLogin;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.MyListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {

	private EditText name, passwd;
	private Button loginBtn;

	/**
	 * Written by the HTTP success callback and read later in handleMessage; it stays null until
	 * the first response parses.
	 */
	private LoginInfo loginInfo;
	private Handler handler;
	private InputMethodManager manager;// 软键盘管理器
	private DialogUtil netDialog;// 有网请求对话框
	private ImageView passwdDelete, nameDelete;
	private CheckBox showList;
	private MyListView listView;
	/**
	 * Shared by the list adapter, the delete callback and the item click handler, so positions in
	 * the adapter are indexes into this list.
	 */
	private List<UserInfo> userList = new ArrayList<UserInfo>();
	private LoginUserListAdapter adapter;
	private TextView textView;
	private AsyncHttpClient client;
	private UserInfo userInfo;
	private EduApplication app;
	private ScrollView sv_scrollview;
	public static interface deleteListener {
		public void delete(int position);
	}

	// 沃操页面
	private RelativeLayout layoutWocao;
	
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		viewInit();
		netDialog = new DialogUtil();
		app = (EduApplication) getApplicationContext();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		client = app.getClient();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
//		初始化控件缓存数据
		if("".equals(name.getText().toString())){
			nameDelete.setVisibility(View.GONE);
		}else{
			nameDelete.setVisibility(View.VISIBLE);
		}
		
		if("".equals(passwd.getText().toString())){
			passwdDelete.setVisibility(View.GONE);
		}else{
			passwdDelete.setVisibility(View.VISIBLE);
		}
		
		getUserList();
		// The adapter is built only when stored users exist; with an empty list the drop-down
		// toggle shows the "no users" text instead and never sets an adapter.
		if (userList.size() > 0) {
			adapter = new LoginUserListAdapter(LoginActivity.this, userList);
			adapter.setDeleteListener(new deleteListener() {

				@Override
				public void delete(int position) {
					// The row leaves the list only if the database delete reports success, so list
					// and database stay in step.
					boolean flag = DBUserManager.getInstance().delete(userList.get(position));
					if (flag) {
						// Clearing the name also clears the password through the name watcher, so
						// a deleted account leaves no credentials in the form.
						if (userList.get(position).getLogin().equals(name.getText().toString())) {
							name.setText("");
						}
						userList.remove(position);
						adapter.notifyDataSetChanged();
						if (userList.size() == 0) {
							listView.setVisibility(View.GONE);
							showList.setChecked(false);
						}
					}
				}
			});
			// The name is set before the password because setting the name fires the watcher that
			// empties the password field.
			name.setText(userList.get(0).getLogin());
			passwd.setText(userList.get(0).getPassword());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * @功能描述 : 初始化视图
	 */
	private void viewInit() {

		sv_scrollview = (ScrollView)findViewById(R.id.sv_scrollview);
		sv_scrollview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// When the soft keyboard opens, the window shrinks the scroll view, so root height
				// minus scroll view height grows; a gap above 100 pixels is taken as the keyboard
				// being shown. For example, a 1920-pixel root with a 1100-pixel scroll view gives
				// 820 and scrolls the view down by 820.
				final int heightDiff = sv_scrollview.getRootView().getHeight()
						- sv_scrollview.getHeight();
				if (heightDiff > 100) {
					// Posting defers the scroll until the current layout pass ends; handler is
					// assigned further down in this method, before any layout happens.
					handler.post(new Runnable() {
						@Override
						public void run() {
							sv_scrollview.scrollTo(0, heightDiff);
						}
					});
				}
			}
		});
		loginBtn = (Button) findViewById(R.id.login_button_login);

		loginBtn.setOnClickListener(this);

		showList = (CheckBox) findViewById(R.id.login_editext_check_more);
		showList.setOnClickListener(this);
		name = (EditText) findViewById(R.id.login_editext_name);

		passwd = (EditText) findViewById(R.id.login_editext_passwd);

		handler = new Handler(this);

		passwdDelete = (ImageView) findViewById(R.id.login_passwd_image_delete);
		passwdDelete.setOnClickListener(this);
		nameDelete = (ImageView) findViewById(R.id.login_image_delete);
		nameDelete.setOnClickListener(this);
		listView = (MyListView) findViewById(R.id.login_list_name);
		textView = (TextView) findViewById(R.id.login_text_no);
		
		// 沃操
		layoutWocao = (RelativeLayout) findViewById(R.id.login_wocao);
		layoutWocao.setOnClickListener(this);

		name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")) {
					if (nameDelete.getVisibility() == View.VISIBLE) {
						nameDelete.setVisibility(View.GONE);
					}

				} else {
					if (nameDelete.getVisibility() == View.GONE) {
						nameDelete.setVisibility(View.VISIBLE);
					}

				}
				// Any edit to the account name invalidates the remembered password, so it is
				// emptied every time.
				passwd.setText("");

			}
		});

		passwd.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (s.toString().equals("")) {
					if (passwdDelete.getVisibility() == View.VISIBLE) {
						passwdDelete.setVisibility(View.GONE);
					}

				} else {
					if (passwdDelete.getVisibility() == View.GONE) {
						passwdDelete.setVisibility(View.VISIBLE);
					}

				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Name before password for the same reason as in onCreate: the name watcher would
				// otherwise wipe the chosen password.
				name.setText(userList.get(position).getLogin());
				passwd.setText(userList.get(position).getPassword());
				listView.setVisibility(View.GONE);
				showList.setChecked(false);

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//沃操
		case R.id.login_wocao:
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
				showList.setChecked(false);
			}
			//隐藏输入法
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0);   
			imm.hideSoftInputFromWindow(passwd.getWindowToken(), 0);
			break;
		case R.id.login_editext_check_more:
			// The checkbox state has already flipped when this runs, so checked means the user has
			// just asked to open the list.
			if (showList.isChecked()) {
				if (userList.size() != 0) {
					if (listView.getVisibility() == View.GONE) {
						listView.setVisibility(View.VISIBLE);
						listView.setAnimation(AnimationUtils.loadAnimation(
								this, R.anim.login_userlist_show));

						// The adapter is attached lazily on first open; later openings reuse it.
						if (listView.getAdapter() == null) {
							listView.setAdapter(adapter);
						}
					}

				} else {
					textView.setVisibility(View.VISIBLE);
				}
			} else {
				textView.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
			}
			break;
		case R.id.login_image_delete:
			name.setText("");
			break;
		case R.id.login_passwd_image_delete:
			passwd.setText("");
			
			break;
		case R.id.login_button_login:
			if(name.getText().toString().equals("") || passwd.getText().toString().equals("")){
				Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Cancelling the dialog re-enables the button and aborts every request on the shared
			// client, not only this login request.
			netDialog.showLoadingDialog(LoginActivity.this,
					new OnCancelRequest() {

						@Override
						public void cancelRequest() {
							loginBtn.setEnabled(true);
							client.cancelAllRequests(true);
						}
					});
			// Disabling the button blocks a second tap from starting a parallel login while one is
			// in progress.
			loginBtn.setEnabled(false);
			getLoginInfo();
			break;
		}

	}

	private final static int GET_LOGIN_INFO = 1;
	private final static int AUTO_LOGIN = 10;

	private final static String DES_KEY = "DES_KEY_PLACEHOLDER";

	/**
	 * Sends the current field contents as a GET request; the result comes back through the
	 * callbacks below, on either the success or the failure path.
	 */
	private void getLoginInfo() {
		RequestParams params = new RequestParams();
		params.put("account", name.getText().toString());
		params.put("password",passwd.getText().toString());
		client.get(this, "http://www.login-service.example/EduSNS/login?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String json = new String(responseBody, "utf-8");
					// GET_LOGIN_INFO is posted whether or not the message is "success", so
					// handleMessage also handles server-side rejections.
					loginInfo = JsonUtil.login(json);
					if("success".equals(loginInfo.getMsg())){
						userInfo = JsonUtil.getUserInfo(loginInfo.getData());
						// The stored password comes from the field, so it is the one the user
						// typed, and saveInfo later writes it to the database.
						userInfo.setPassword(passwd.getText().toString());
						GlobalInfoCache.getInstance().setUserInfo(userInfo);
					}
					handler.sendEmptyMessage(GET_LOGIN_INFO);
				} catch (Exception e) {
					loginBtn.setEnabled(true);
					Toast.makeText(LoginActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
					netDialog.cancleLoadingDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				loginBtn.setEnabled(true);
				Toast.makeText(LoginActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
				netDialog.cancleLoadingDialog();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Message codes 17 and 18 only close the loading dialog.
		case 17:
			netDialog.cancleLoadingDialog();
			break;
		// 处理登录结果
		case GET_LOGIN_INFO:
			loginBtn.setEnabled(true);
			if (loginInfo != null) {
				// Both the "success" message and status 200 are needed; anything else shows the
				// server's message as a toast.
				if ("success".equals(loginInfo.getMsg()) && loginInfo.getStatus() == 200) {
					saveInfo();
					Intent intent = new Intent();
					// Only the "学生" role marks the login in preferences and opens the home page
					// here; for other roles the dialog stays open while IMInit runs.
					if(userInfo.getRole().equals("学生")){
						PreferenceHelper ph = new PreferenceHelper(this, "LoginInfo");
						ph.putBoolean("hasLogined", true);
						netDialog.cancleLoadingDialog();
						intent.setClass(this, HomepageView2.class);
						Bundle b = new Bundle();
						intent.putExtras(b);
						startActivity(intent);
						finish();
					}else{
						IMInit();
					}
				} else {
					netDialog.cancleLoadingDialog();
					Toast.makeText(this, loginInfo.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			break;

		// 自动登录
		case AUTO_LOGIN:
			netDialog.showLoadingDialog(LoginActivity.this,
					new OnCancelRequest() {
						@Override
						public void cancelRequest() {
							loginBtn.setEnabled(true);
							client.cancelAllRequests(true);
						}
					});
			loginBtn.setEnabled(false);
			getLoginInfo();
			break;
		case 18:
			netDialog.cancleLoadingDialog();
			break;
		}

		// Returning false lets the Handler's own handleMessage run too after this callback.
		return false;
	}
	private void saveInfo(){
		// Persists the logged-in user, including the typed password, so it appears in the stored
		// list next time.
		DBUserManager.getInstance().update(userInfo);
	}
	/**
	 * @功能描述 :获取Sqlite 中的用户信息列表
	 */
	private void getUserList() {
		// Cleared first so repeated calls don't duplicate entries; the order returned by query
		// decides which user pre-fills the form.
		userList.clear();
		List<UserInfo> listItem = DBUserManager.getInstance().query();
		userList.addAll(listItem);
	}

	/**
	 * 触摸系统外部消失软键盘
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// The activity only receives touches that no child view consumed, so this hides the
		// keyboard when the user taps outside the inputs.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 即时通讯初始化
	 * */
	public void IMInit() {
		// Each block reads a value from AppConfig and writes it back only when it is non-empty and
		// differs from what AppConfig returns; the ports are turned into strings first and must be
		// numeric.
		String imHost = AppConfig.getXMPPHost();
		if(!TextUtils.isEmpty(imHost)){
			if(!imHost.equals(AppConfig.getXMPPHost())){
				AppConfig.setXMPPHost(imHost);
			}
 		}
		String dhost = AppConfig.getDownloadHost();
		if(!TextUtils.isEmpty(dhost)){
			if(!dhost.equals(AppConfig.getDownloadHost())){
				AppConfig.setDownloadHost(dhost);
				AppConfig.setUploadHost(dhost);
			}
		}
		String xport = String.valueOf(AppConfig.getXMPPPort());
		if(!TextUtils.isEmpty(xport)){
			if(!xport.equals(AppConfig.getXMPPPort()) && StringUtils.isNumeric(xport)){
				AppConfig.setXMPPPort(Integer.parseInt(xport));
			}
		}
		String aport = String.valueOf(AppConfig.getAuthPort());
		if(!TextUtils.isEmpty(aport)){
			if(!aport.equals(AppConfig.getAuthPort()) && StringUtils.isNumeric(aport)){
				AppConfig.setAuthPort(Integer.parseInt(aport));
			}
		}
		// The login task runs on the shared executor with the logged-in user's credentials and is
		// given this activity's handler.
		UnicExecutorPool.getInstance().submit(new EduLogin(this, userInfo.getLogin(), userInfo.getPassword(), false, handler));
	}
}
