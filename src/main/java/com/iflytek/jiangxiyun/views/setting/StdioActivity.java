/*
 * Edits one of three text fields of the user's profile, chosen by the "from" intent extra.
 * onCreate sets the title and the note's visibility for that field and fills the editor from the
 * "string" extra. Save shows a cancellable loading dialog and calls ModifyInfo with the server
 * field name for the same value. The HTTP callback posts a BaseEvents of type 3073 on success, or
 * 3074 with a message on failure. onEventMainThread is registered on the default EventBus between
 * onCreate and onDestroy and turns that event into either a cache update and finish or a notice
 * toast.
 */
package com.iflytek.jiangxiyun.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class StdioActivity extends BaseActivity {
	
	private EditText editText;
	private TextView tvNote, title;
	private Button btnSave;
	private UserInfo userInfo;
	private DialogUtil netDialog;
	// 1: studio name, 2: position, 3: title
	private int from;
	private EduApplication app;
	private AsyncHttpClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stdio_layout);
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		client = app.getClient();
		netDialog = new DialogUtil();
		
		// Defaults to 1 when the extra is absent. The same value later picks both the server field
		// name and the UserInfo setter, so the three switches must stay aligned.
		from = getIntent().getIntExtra("from", 1);
		
		editText = (EditText) findViewById(R.id.edit_stdio);
		btnSave = (Button) findViewById(R.id.save);
		title = (TextView) findViewById(R.id.layout_title);
		tvNote = (TextView) findViewById(R.id.note);
		String str = getIntent().getStringExtra("string");
		editText.setText(str);
		// The "string" extra must be present because its length is read to place the cursor at the
		// end.
		editText.setSelection(str.length());
		switch (from) {
		case 1:
			title.setText("工作室名称");
			// Only the first field shows the note below the editor.
			tvNote.setVisibility(View.VISIBLE);
			break;
		case 2:
			title.setText("职位");
			tvNote.setVisibility(View.GONE);
			break;
		case 3:
			title.setText("职称");
			tvNote.setVisibility(View.GONE);
			break;
		}
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(editText.getText().toString().length() <= 0) {
					new ToastUtil().showNoticeToast(StdioActivity.this,"请输入内容");
				} else {
					// Here the dialog is shown before the request starts; its cancel action
					// cancels every pending request on the application's client.
					netDialog.showLoadingDialog(StdioActivity.this, new OnCancelRequest() {
						
						@Override
						public void cancelRequest() {
							client.cancelAllRequests(true);
						}
					});
					// For example, from = 2 sends the text under "user_position", and on success
					// onEventMainThread stores it with setUser_position.
					switch (from) {
					case 1:
						ModifyInfo("space_name");
						break;
					case 2:
						ModifyInfo("user_position");
						break;
					case 3:
						ModifyInfo("user_title");
						break;
					}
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
		case 3073:
			// The text comes from the editor when the success event arrives, not from the request
			// parameters.
			switch (from) {
			case 1:
				userInfo.setSpace_name(editText.getText().toString());
				break;
			case 2:
				userInfo.setUser_position(editText.getText().toString());
				break;
			case 3:
				userInfo.setUser_title(editText.getText().toString());
				break;
			}
			netDialog.cancleLoadingDialog();
			finish();
			break;
		case 3074:
			netDialog.cancleLoadingDialog();
			String msg = (String) event.getData();
			new ToastUtil().showNoticeToast(StdioActivity.this, msg);
			break;
		}
	}
	
	private void ModifyInfo(final String updateLabel) {
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put(updateLabel, editText.getText().toString());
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
							// optBoolean returns false when "status" is missing, so such a reply
							// counts as a failure. An empty or absent "msg" is replaced by the
							// generic failure text before posting.
							String resultmsg = jsonObj.optString("msg", "");
							boolean status = jsonObj.optBoolean("status");
							if(status) 
								EventBus.getDefault().post(new BaseEvents(3073));
							else {
								if("".equals(resultmsg)) {
									resultmsg = "保存失败!";
								}
								EventBus.getDefault().post(new BaseEvents(3074, resultmsg));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						    EventBus.getDefault().post(new BaseEvents(3074, "保存失败!"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,  Throwable error) {
						EventBus.getDefault().post(new BaseEvents(3074, "保存失败!"));
					}
				});
	}
}
