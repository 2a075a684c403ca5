/*
 * Login screen that fills its fields from the saved username and password in ServerConfig and the
 * XMPP and download hosts in AppConfig. On a button press it checks the credentials, saves any
 * changed host, puts the login info on the shared MyConnectionConfiguration and submits a Login
 * task to UnicExecutorPool. The task reports back through MyCallback, where message 5 opens
 * MainActivity and closes this screen.
 */
package com.iflytek.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.config.ServerConfig;
import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Login;

import java.lang.ref.WeakReference;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();

	private EditText mUserNameEdit;
	private EditText mPasswordEdit;
	private EditText mServerEdit;
	private EditText mFileEdit;
	private Button mLoginView;

	public static void launch(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		mUserNameEdit.setText(ServerConfig.getUserName());
		mPasswordEdit.setText(ServerConfig.getPassword());
		mServerEdit.setText(AppConfig.getXMPPHost());
		mFileEdit.setText(AppConfig.getDownloadHost());
	}

	private void initView() {
		mUserNameEdit = (EditText) findViewById(R.id.login_name_edit);
		mPasswordEdit = (EditText) findViewById(R.id.login_pwd_edit);
		mServerEdit = (EditText) findViewById(R.id.server_settin);
		mFileEdit = (EditText) findViewById(R.id.file_settin);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	/**
	 * Holds the context weakly, so a late message after the activity is gone does nothing; it
	 * returns false, so the Handler's own handling still runs.
	 */
	private class MyCallback implements Handler.Callback {
		private WeakReference<Context> mContextRef;

		public MyCallback(Context context) {
			mContextRef = new WeakReference<Context>(context);
		}

		@Override
		public boolean handleMessage(Message msg) {
			Context context = mContextRef.get();
			if (context != null) {
				switch (msg.what) {
				// Only what 5 is acted on: it starts MainActivity, and finish() closes this
				// enclosing LoginActivity; any other value is ignored.
				case 5:
					context.startActivity(new Intent(context, MainActivity.class));
					finish();
					break;

				default:
					break;
				}
			}
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_btn) {
			String username_string = mUserNameEdit.getText().toString().trim();
			String password_string = mPasswordEdit.getText().toString().trim();
			// Both values are trimmed first, so a field of only spaces counts as empty and stops
			// the login.
			if (TextUtils.isEmpty(username_string) || TextUtils.isEmpty(password_string)) {
				Toast.makeText(this, R.string.username_password_cannot_null, Toast.LENGTH_SHORT).show();
				return;// 密码或用户名为空
			}

			String settingServer = mServerEdit.getText().toString().trim();
			// An empty server field keeps the stored XMPP host; a new value is written only when
			// it differs.
			if (!TextUtils.isEmpty(settingServer)) {
				String curServer = AppConfig.getXMPPHost();
				if (!settingServer.equals(curServer)) {
					AppConfig.setXMPPHost(settingServer);
				}
			}

			String fileHost = mFileEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(fileHost)) {
				String curFileHost = AppConfig.getDownloadHost();
				if (!fileHost.equals(curFileHost)) {
					// The single file-host field sets both the download and the upload host.
					AppConfig.setDownloadHost(fileHost);
					AppConfig.setUploadHost(fileHost);
				}
			}
			// Login info must be on the singleton before the task is submitted, because the Login
			// task is handed that same instance.
			MyConnectionConfiguration.getInstance().setLoginInfo(username_string, password_string, null, null);
			UnicExecutorPool.getInstance().submit(
					new Login(this, MyConnectionConfiguration.getInstance(), true, new MyCallback(this)));
		}
	}

}
