/*
 * Shows a searchable list of the users the current user follows and returns the picked name to the
 * caller. onCreate gathers the shared HTTP client and the cached user, then init builds the views
 * and starts GetFriends. The GetFriends response fills two lists: the full set and a filtered set
 * that the adapter renders. Typing in the search box rebuilds the filtered set from the full one.
 * Tapping a row finishes with result code 2 and the name under the "name" extra, while the back
 * view finishes with code 0.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.AtAdapter;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.models.AtModel;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtActivity extends BaseActivity{
	private AsyncHttpClient client;
	private EduApplication app;
	private UserInfo userInfo;

	private static InputMethodManager imm;

	/**
	 * Every friend loaded from the server; the search filter only reads from it and never changes
	 * it.
	 */
	private List<AtModel> listFriends;
	/**
	 * Rows currently displayed. The adapter holds this same list object, so it is cleared and
	 * refilled in place rather than replaced; assigning a new list would leave the adapter showing
	 * stale rows.
	 */
	private List<AtModel> listFriendsCur;

	private AtAdapter atAdapter;
	private ListView listView;
	private EditText editSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (EduApplication) getApplicationContext();
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		
		client = app.getClient();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		init();
	}

	private void init() {
		setContentView(R.layout.at_layout);
		editSearch = (EditText) findViewById(R.id.at_search);
		listView = (ListView) findViewById(R.id.at_friends_list);

		listFriends = new ArrayList<AtModel>();
		listFriendsCur = new ArrayList<AtModel>();

		atAdapter = new AtAdapter(this, listFriendsCur);
		listView.setAdapter(atAdapter);

		GetFriends();
		findViewById(R.id.at_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(editSearch.getWindowToken(),0);
				finish();
				AtActivity.this.setResult(0);
			}
		});


		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent();
				// position indexes the filtered list, which is the list the adapter shows, so the
				// returned name matches the tapped row.
				intent.putExtra("name", listFriendsCur.get(position).getName());
				
				AtActivity.this.setResult(2, intent);
				finish();
			}
			
		});

		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Case-sensitive substring match on the name. An empty query matches every friend
				// because contains("") is true, so clearing the box restores the full list.
				String t = editSearch.getText().toString();

				listFriendsCur.clear();

				for (AtModel a : listFriends) {
					if (a.getName().contains(t)) {
						listFriendsCur.add(a);

					}
				}
				
				atAdapter.notifyDataSetChanged();
			}
		});
	}

	private void GetFriends( ){
		RequestParams params = new RequestParams();
		// Asks for up to 1000 followed users in one request, so there is no paging.
		params.put("limit", 1000);
		params.put("mid", userInfo.getUid());

		client.get("http://sns.example/EduSNS/getMyFollowing", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String str = new String(responseBody);
						// strip leading byte order marks
						while(str.startsWith("\uFEFF")){  
							str = str.substring(1);
			       }  
						Log.e("MY_FRIENDS", str + "");
						try {
							JSONObject j = new JSONObject(str);
							JSONArray jay = j.getJSONArray("data");
							
							// Each entry needs "avatar_middle" and "uname". A missing key throws
							// JSONException, which ends the loop with the earlier entries kept;
							// the catch only prints the trace.
							for(int i = 0 ; i < jay.length(); i++){
								AtModel a = new AtModel();
								a.setHead(jay.getJSONObject(i).getString("avatar_middle"));
								a.setName(jay.getJSONObject(i).getString("uname"));
								listFriends.add(a);
								listFriendsCur.add(a);
							}
						
							atAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						new ToastUtil().showErrorToast(AtActivity.this, "获取列表失败");
					}
				});
		
	}

	
}
