/*
 * Edits the user's self-introduction and saves it to the profile service. onCreate fills an
 * EditText from the "resume" intent extra, and Save sends that text as the "intro" field through
 * ModifyInfo. The HTTP callback posts a BaseEvents of type 3075 on success, or 3076 with a message
 * on failure. onEventMainThread is registered on the default EventBus in onCreate and unregistered
 * in onDestroy. It receives that event, closes the loading dialog, and then either finishes and
 * updates the cached UserInfo or shows an error toast.
 */
package com.iflytek.jiangxiyun.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeActivity extends BaseActivity {
	
	private EditText editText;
	private DialogUtil netDialog;
	private EduApplication app;
	private AsyncHttpClient client;
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_layout);
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		client = app.getClient();
		netDialog = new DialogUtil();
		
		editText = (EditText) findViewById(R.id.edit_resume);
		String resume = getIntent().getStringExtra("resume");
		editText.setText(resume);
		// Places the cursor after the existing text; the extra must be present because its length
		// is read.
		editText.setSelection(resume.length());
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// An empty field only shows a notice toast and no request is sent.
				if(editText.getText().toString().length() <= 0) {
					new ToastUtil().showNoticeToast(ResumeActivity.this,"请输入内容");
				} else {
					// The request starts before the loading dialog appears; cancelling the dialog
					// cancels every pending request on the application's client.
					ModifyInfo("intro");
					netDialog.showLoadingDialog(ResumeActivity.this, new OnCancelRequest() {

						@Override
						public void cancelRequest() {
							client.cancelAllRequests(true);
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
	public void onEventMainThread(BaseEvents event)  {
		switch (event.getType()) {
		case 3075:
			netDialog.cancleLoadingDialog();
			finish();
			// The field is read after finish() has been called, so the cache gets the editor's
			// text as it stands when the event arrives.
			userInfo.setIntro(editText.getText().toString());
			break;
		case 3076:
			netDialog.cancleLoadingDialog();
			new ToastUtil().showErrorToast(ResumeActivity.this, (String) event.getData());
			break;
		}
	}
	
	private void ModifyInfo(final String updateLabel) {
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put(updateLabel, editText.getText().toString());
		// Sends uid and the given field name with the text as GET parameters; the outcome is
		// posted as an event, not handled here, so onEventMainThread reacts on the main thread.
		client.get("http://www.edu-portal.example/EduSNS/doSaveProfile", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						// strip the UTF-8 byte order mark
						if(json.startsWith("\ufeff"))
							json = json.substring(1);
						Log.e("MODIFY_INFO", json);
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resultmsg = jsonObj.optString("msg");
							// getBoolean throws when "status" is missing or not a boolean, which
							// ends in the catch with the generic failure text; optString yields an
							// empty message when "msg" is absent.
							boolean status = jsonObj.getBoolean("status");
							if(status) 
								EventBus.getDefault().post(new BaseEvents(3075));
							else
								EventBus.getDefault().post(new BaseEvents(3076, resultmsg));
						} catch (JSONException e) {
							e.printStackTrace();
						    EventBus.getDefault().post(new BaseEvents(3076, "保存失败!"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,  Throwable error) {
						EventBus.getDefault().post(new BaseEvents(3076, "保存失败!"));
					}
				});
	}
}
