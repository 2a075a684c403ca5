/*
 * Lets the user pick a grade for a subject chosen on the previous screen and saves the pair to the
 * server. The grade labels and codes come from static lists that setListGrade must fill before
 * this activity starts. Tapping a row marks it, sends a GET with the user id, the subject code and
 * that row's grade code, and shows a cancellable loading dialog. On a true status the screen
 * closes and the cached user's subject and grade are updated. Otherwise an error toast appears.
 */
package com.iflytek.jiangxiyun.views.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.GradeAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeActivity extends BaseActivity {

	private ListView listView;
	private GradeAdapter adapter;
	private EduApplication app;
	private UserInfo userInfo;
	private AsyncHttpClient client;
	private DialogUtil dialog;
	/**
	 * Both values come from intent extras. The code is sent to the server, and the label is stored
	 * on the user after a successful save.
	 */
	private String subject;
	private String subjectCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.grade_layout);

		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		client = app.getClient();
		subject = getIntent().getStringExtra("subject");
		subjectCode = getIntent().getStringExtra("subjectcode");

		init();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		dialog = new DialogUtil();
		listView = (ListView) findViewById(R.id.grade_list);
		// Requires setListGrade to have run already, since listGrade is dereferenced here. If the
		// user's current grade is not in the list, indexOf gives -1 as the initial selection.
		adapter = new GradeAdapter(this, listGrade,
				listGrade.indexOf(userInfo.getGrade()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The row is marked right away, before the server answers, and stays marked even
				// if the save fails.
				adapter.setCurrent(position);
				adapter.notifyDataSetChanged();
				ModifyInfo(position);
				// Cancelling the dialog cancels every request on the client obtained from the
				// application, not only this save.
				dialog.showLoadingDialog(GradeActivity.this,
						new OnCancelRequest() {
							@Override
							public void cancelRequest() {
								client.cancelAllRequests(true);
							}
						});
			}
		});
	}

	/**
	 * These are parallel lists: index i holds a grade label in listGrade and its code in
	 * listGradeCode. They are static, so all instances share whatever setListGrade last stored.
	 */
	private static List<String> listGrade;
	private static List<String> listGradeCode;

	public static void setListGrade(List<String> grade,List<String> code) {
		listGrade = grade;
		listGradeCode = code;
	}

	/* 使用get方式进行网络请求，修改学科和年级 */
	private void ModifyInfo(final int position) {
		RequestParams params = new RequestParams();
		params.put("uid", userInfo.getUid());
		params.put("subject", subjectCode);
		// For example, tapping row 2 sends listGradeCode.get(2), and on success stores
		// listGrade.get(2) as the user's grade.
		params.put("grade", listGradeCode.get(position));
		client.get("http://www.cloud-platform.example/EduSNS/doSaveProfile", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						if (result.startsWith("\ufeff")) {// 去除BOM头，解決json解析后產生\ufeff字符
							result = result.substring(1);
						}
						Log.e("MODIFY_INFO", result);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result);
							// getBoolean throws when status is missing or not a boolean, which
							// lands in the catch and shows the same failure toast.
							if (jsonObject.getBoolean("status")) {
								dialog.cancleLoadingDialog();
								// On success SubjectActivity.kill() and finish() both run. The
								// user object from GlobalInfoCache then gets the subject label and
								// the grade label, which InfoActivity reads back in onResume.
								SubjectActivity.kill();
								finish();
								userInfo.setSubject(subject);
								userInfo.setGrade(listGrade.get(position));
							} else {
								new ToastUtil().showErrorToast(GradeActivity.this,
										"修改失败");
								dialog.cancleLoadingDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							new ToastUtil().showErrorToast(GradeActivity.this,
									"修改失败");
							dialog.cancleLoadingDialog();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network or HTTP failure: the same toast as a rejected save, and the
						// dialog is dismissed.
						new ToastUtil().showErrorToast(GradeActivity.this,
								"修改失败");
						dialog.cancleLoadingDialog();
					}
				});
	}
}
