/*
 * Changes the logged-in user's password. The form is checked locally, then a GET with the user id
 * and all three password fields is sent while a cancellable loading dialog shows. When the server
 * reports success, this and every other activity tracked by BaseActivity's killAllActivity are
 * closed and the login screen is opened. Otherwise the server's message or a generic error is
 * shown as a toast and the dialog is dismissed.
 */
package com.iflytek.jiangxiyun.views.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.views.LoginActivity;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity {

	private EduApplication app;
	private Button btnSure;
	private EditText pswOld;
	private EditText pswNew;
	private EditText pswReNew;
	private AsyncHttpClient client;
	/**
	 * Shown while the request runs. Its cancel callback cancels every request on the shared
	 * client.
	 */
	private DialogUtil netDialog;// 网络连接提示
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_layout);

		app = (EduApplication) getApplicationContext();
		userInfo=GlobalInfoCache.getInstance().getUserInfo();
		client=app.getClient();
		netDialog=new DialogUtil();
		init();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		btnSure=(Button) findViewById(R.id.password_sure);
		pswOld=(EditText) findViewById(R.id.password_old);
		pswNew=(EditText) findViewById(R.id.password_new);
		pswReNew=(EditText) findViewById(R.id.password_renew);
		// Checks run in a fixed order and only the first failure is reported. For example, old
		// "abc123" and new "abc12" stop at the minimum-length check before the repeat or match
		// checks run.
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pswOld.getText().toString().length() <= 0) {
					new ToastUtil().showNoticeToast(PasswordActivity.this,
							"请输入原始密码");
				} else if (pswNew.getText().toString().length() < 6) {
					new ToastUtil().showNoticeToast(PasswordActivity.this,
							"密码最少为6位");
				} else if (pswReNew.getText().toString().length() < 6) {
					new ToastUtil().showNoticeToast(PasswordActivity.this,
							"请重复新密码");
				}else if (!pswReNew.getText().toString().equals(pswNew.getText().toString())) {
					new ToastUtil().showNoticeToast(PasswordActivity.this,
							"两次输入的密码不匹配");
				} else if (pswOld.getText().toString().equals(pswNew.getText().toString())) {
					new ToastUtil().showNoticeToast(PasswordActivity.this,
							"新密码不能与旧密码相同");
				}else{
					// The request is sent before the dialog is shown. Both run on the main thread,
					// and the response is handled later on it.
					ModifyPassword();
					netDialog.showLoadingDialog(PasswordActivity.this,
							new OnCancelRequest() {

								@Override
								public void cancelRequest() {
									client.cancelAllRequests(true);
								}
							});
				}

			}
		});
	}

	/* 使用get方式进行网络请求，密码修改 */
	private void ModifyPassword() {
		RequestParams params = new RequestParams();
		params.put("mid", userInfo.getUid());
		params.put("oldpassword", pswOld.getText().toString());
		params.put("password", pswNew.getText().toString());
		params.put("repassword", pswReNew.getText().toString());
		client.get("http://www.cloud-platform.example/EduSNS/doModifyPassword", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result=new String(responseBody);
						try {
							JSONObject jsonObject=new JSONObject(result);
							// optBoolean gives false when status is absent, which leads to the
							// message branch. There, getString throws if message is missing, which
							// falls into the catch and shows 失败.
							if(jsonObject.optBoolean("status")){
								// On success the user is sent back to the login screen with the
								// other tracked activities closed.
								finish();
								killAllActivity();
								startActivity(new Intent(PasswordActivity.this,LoginActivity.class));
							}else{
								netDialog.cancleLoadingDialog();
								new ToastUtil().showErrorToast(PasswordActivity.this,
										jsonObject.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							netDialog.cancleLoadingDialog();
							new ToastUtil().showErrorToast(PasswordActivity.this,
									"失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						netDialog.cancleLoadingDialog();
						new ToastUtil().showErrorToast(PasswordActivity.this,
								"网络连接错误");
					}
				});
	}
}
