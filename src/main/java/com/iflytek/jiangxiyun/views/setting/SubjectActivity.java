/*
 * Shows the subjects loaded from the server and opens GradeActivity for the one tapped. init
 * builds an adapter over an empty subject list and shows the current subject and grade.
 * HttpGetSubject fills the subject and grade lists from one response, resets the adapter's
 * highlighted row, and passes the grade lists to GradeActivity. The static intance field lets
 * kill() finish the live instance from outside.
 */
package com.iflytek.jiangxiyun.views.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.SubjectAdapter;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectActivity extends BaseActivity {

	private EduApplication app;
	private UserInfo userInfo;
	private AsyncHttpClient client;
	/**
	 * Each name list and its code list are filled in the same loop pass, so index i of both
	 * describes the same entry.
	 */
	private List<String> listSubject, listGrade;
	private List<String> listSubjectCode, listGradeCode;
	private ListView listView;
	private SubjectAdapter adapter;
	private TextView tvCurrent;
	/**
	 * Set in onCreate, and cleared in onDestroy only while it still refers to this instance, so a
	 * newer instance that replaced it is kept.
	 */
	public static SubjectActivity intance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subject_layout);
		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		client = app.getClient();
		intance = this;

		init();

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						finish();
					}
				});

		HttpGetSubject();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.subject_list);
		tvCurrent = (TextView) findViewById(R.id.subject_current);

		// For example, subject "Math" and grade "7" show as "Math-7".
		tvCurrent.setText(userInfo.getSubject() + "-" + userInfo.getGrade());

		listSubject = new ArrayList<String>();
		listSubjectCode = new ArrayList<String>();
		listGrade = new ArrayList<String>();
		listGradeCode = new ArrayList<String>();
		// The list is still empty here, so indexOf gives -1. The highlighted row is recomputed
		// once the response has filled the list.
		adapter = new SubjectAdapter(this, listSubject,
				listSubject.indexOf(userInfo.getSubject()));
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// Marks the tapped row, then passes the subject name and the code at the same
				// position to GradeActivity.
				SubjectActivity.this.adapter.setCurrent(position);
				SubjectActivity.this.adapter.notifyDataSetChanged();
				Intent intent = new Intent(SubjectActivity.this,
						GradeActivity.class);
				intent.putExtra("subject", listSubject.get(position));
				intent.putExtra("subjectcode", listSubjectCode.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (intance == this) {
			intance = null;
		}
		super.onDestroy();
	}

	public static void kill() {
		if (intance != null) {
			intance.finish();
		}
	}

	private void HttpGetSubject() {
		client.get("http://www.edu-portal.example/EduSNS/getGradeSubjectList", null,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String json = new String(responseBody);
						// strip any leading UTF-8 byte order marks
						while(json.startsWith("\ufeff"))
							json = json.substring(1);
						Log.e("SUBJECT_GRADE", json);
						try {
							JSONObject jsonOBJ = new JSONObject(json);
							JSONArray jsonSubject = jsonOBJ
									.getJSONArray("subjects");
							JSONArray jsonGrade = jsonOBJ.getJSONArray("grades");
							for (int i = 0; i < jsonSubject.length(); i++) {
								listSubject.add(jsonSubject.getJSONObject(i)
										.getString("name"));
								listSubjectCode.add(jsonSubject.getJSONObject(i)
										.getString("code"));
							}
							for (int j = 0; j < jsonGrade.length(); j++) {
								listGrade.add(jsonGrade.getJSONObject(j)
										.getString("name"));
								listGradeCode.add(jsonGrade.getJSONObject(j)
										.getString("code"));
							}
							// The adapter was built over this same list object, which has been
							// filled in place, so notifyDataSetChanged makes the new rows appear.
							adapter.setCurrent(listSubject.indexOf(userInfo.getSubject()));
							adapter.notifyDataSetChanged();
							// Grades are not shown on this screen; they are handed to
							// GradeActivity through a static setter.
							GradeActivity.setListGrade(listGrade, listGradeCode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request changes nothing, so the list stays empty and no message
					// appears.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});

	}
}
