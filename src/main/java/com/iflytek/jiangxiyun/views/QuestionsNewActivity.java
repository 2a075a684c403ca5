/*
 * Lets the user write a question with a title, a tag and content, and publish it to the server.
 * onCreate registers with the default EventBus and takes the application's HTTP client and the
 * cached user. The publish button turns on once the title reaches five characters, and a tap on it
 * asks for confirmation before HttpPostQuestionPublish sends the fields. The response handler
 * turns the outcome into a QuestionsEvents of type 2313 or 2320. onEventMainThread receives that
 * event, closes the loading dialog, and then either finishes with result code 1 or shows an error
 * toast.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.events.QuestionsEvents;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答模块：创建新问题
 */
public class QuestionsNewActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvBack, tvPublish;
	private EditText editTitle, editTag, editContent;
	private DialogUtil netDialog;
	private EduApplication app;
	private AsyncHttpClient client;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive the QuestionsEvents posted from the response
		// handler; onDestroy undoes it.
		EventBus.getDefault().register(this);
		app = (EduApplication) this.getApplicationContext();
		// The user is read once here, and HttpPostQuestionPublish later calls getUid on it, so a
		// cached user must exist before publishing.
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		client = app.getClient();
		init();
	}

	/**
	 * 视图控制类实例化，绑定控件，设置监听事件
	 */
	private void init() {
		setContentView(R.layout.questions_new);
		netDialog = new DialogUtil();
		tvBack = (TextView) findViewById(R.id.questions_new_back);
		tvPublish = (TextView) findViewById(R.id.questions_new_publish);
		editTitle = (EditText) findViewById(R.id.questions_new_title);
		editTag = (EditText) findViewById(R.id.questions_new_tag);
		editContent = (EditText) findViewById(R.id.questions_new_content);
		tvBack.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
		editTitle.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String input = editTitle.getText().toString();
				// The threshold is five characters: a four-character title keeps publish off and a
				// fifth character turns it on. Spaces count toward the length, so the click
				// handler checks separately for a title made only of spaces.
				if(input.length() >= 5) {
					tvPublish.setEnabled(true);
				} else {
					tvPublish.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 接受异步数据回传
	 */
	public void onEventAsync(BaseEvents event) throws IOException {
		switch (event.getType()) {
		
		}
	}

	/**
	 * 接受同步数据回传
	 */
	public void onEventMainThread(QuestionsEvents event) {
		// Type 2313 is posted only when the server status is "200". Type 2320 is posted for any
		// other status, for a JSON parse error and for a network failure. Both types close the
		// loading dialog.
		switch (event.getType()) {
		case 2320:
			netDialog.cancleLoadingDialog();
			new ToastUtil().showErrorToast(QuestionsNewActivity.this, "问题发布失败");
			break;
		case 2313:
			netDialog.cancleLoadingDialog();
			// The calling activity receives result code 1 only on this success path.
			setResult(1);
			finish();
			break;
		}
	}
	
	private void sendRefreshBroadCast() {
		Intent intent = new Intent("com.iflytek.jiangxiyun.refresh.questions");
		sendBroadcast(intent);
	}

	/**
	 * 提交新建问题
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.questions_new_back:
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		// 提交新问题
		case R.id.questions_new_publish:
			String title = editTitle.getText().toString();
			// Only plain spaces are removed, so a title such as "   " becomes empty and is
			// rejected before any dialog opens; tabs and other whitespace are not removed.
			String title_empty = title.replace(" ", "");
			if(title_empty.equals("")) {
				new ToastUtil().showNoticeToast(QuestionsNewActivity.this, "问题不能全为空格");
				break;
			}
			// The request is sent only from the confirm listener; the cancel listener just closes
			// the choice dialog.
			netDialog.showChooseDialog(QuestionsNewActivity.this, "确认发布？", "取消", "确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					netDialog.cancleChooseDialog(QuestionsNewActivity.this);
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//发送网络请求
					HttpPostQuestionPublish();
					// The request is already in flight when the loading dialog appears, so a fast
					// reply can arrive while the dialog is still opening.
					netDialog.cancleChooseDialog(QuestionsNewActivity.this);
					//显示提示对话框
					netDialog.showLoadingDialog(QuestionsNewActivity.this, new OnCancelRequest() {
						
						@Override
						public void cancelRequest() {
							// This cancels only the requests sent for this screen on the client
							// taken from the application.
							client.cancelRequests(QuestionsNewActivity.this, true);
						}
					});
				}});
			break;
		default:
			break;
		}

	}
	
	public void HttpPostQuestionPublish() {
		// Every field is sent exactly as typed, untrimmed, and tag_ids takes the raw tag text;
		// client.get sends the parameters as a query string.
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put("title", editTitle.getText().toString());
		params.put("content", editContent.getText().toString());
		params.put("tag_ids", editTag.getText().toString());
		client.get(QuestionsNewActivity.this, "http://www.learning-portal.example/onlineAnswer/publishQuestion", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result;
				try {
					result = new String(responseBody);
					// A leading byte-order mark would make JSONObject reject the text, so it is
					// stripped before parsing.
					if(result.startsWith("\uFEFF")) {
						result = result.substring(1);
					}
					Log.e("QUESTIONS_PUBLISH", result);
					JSONObject jObject = new JSONObject(result);
					// getString throws JSONException when status is missing, and the catch below
					// reports that as a failed publish.
					String status = jObject.getString("status");
					if(status.equals("200")) {
						//发布成功
						EventBus.getDefault().post(new QuestionsEvents(2313));
					} else {
						EventBus.getDefault().post(new QuestionsEvents(2320));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new QuestionsEvents(2320));
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network errors and non-2xx responses arrive here and are reported with the same
				// type, 2320, as a rejected publish.
				EventBus.getDefault().post(new QuestionsEvents(2320));
				
			}
		});
	}
}
