/*
 * Loads per-city resource contribution counts from the server once and shows them in a list.
 * onCreate registers with the default EventBus, binds the list to an adapter over
 * resourceContributionList, and then posts an empty request through httpPost. The handler turns
 * the reply into a RegulationEvents of type 502 carrying the body text, or of type 503 on failure.
 * onEventMainThread parses the JSON array into RegulationModel rows, appends them to the shared
 * list and notifies the adapter.
 */
package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.ResourceStatAdapter;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.events.RegulationEvents;
import com.iflytek.jiangxiyun.models.RegulationModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceContributionView extends BaseActivity implements
		View.OnClickListener {

	private EduApplication app;
	private AsyncHttpClient client;
	private TextView rcv_tv_back;
	private ListView rcv_lv_contributionList;
	/**
	 * The adapter holds this same list instance, so rows are added to it in place rather than by
	 * replacing the field.
	 */
	private List<RegulationModel> resourceContributionList = new ArrayList<RegulationModel>();
	private ResourceStatAdapter resourceStatAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		app = (EduApplication) ResourceContributionView.this
				.getApplicationContext();
		client = app.getClient();
		setContentView(R.layout.resource_contribution_view);
		initView();
		// initView has already run at this point, so the adapter exists when the success event
		// arrives.
		RequestParams params = new RequestParams();
		httpPost(params, "http://www.learning-portal.example/Admin.RRTTrack/index.php?m=Home&c=ResourceRadar&a=getUGCCityData",
				502,
				503);
	}

	private void initView() {
		rcv_tv_back = (TextView) findViewById(R.id.rcv_tv_back);
		rcv_tv_back.setOnClickListener(this);
		rcv_lv_contributionList = (ListView) findViewById(R.id.rcv_lv_contributionList);
		resourceStatAdapter = new ResourceStatAdapter(this,
				resourceContributionList);
		rcv_lv_contributionList.setAdapter(resourceStatAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rcv_tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void httpPost(RequestParams params, String url,
			final int successType, final int failType) {
		client.post(ResourceContributionView.this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// The body is decoded with the platform default charset and passed on
						// unparsed; parsing happens later on the main thread.
						String regulationJson = new String(response);
						EventBus.getDefault().post(
								new RegulationEvents(successType,
										regulationJson));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] response, Throwable error) {
						// The failure event carries no object; only its type is read.
						EventBus.getDefault().post(
								new RegulationEvents(failType, null));
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventAsync(RegulationEvents event) {
		switch (event.getType()) {
		}
	}

	public void onEventMainThread(RegulationEvents event) {
		switch (event.getType()) {
		case 502:
			String regulationJson = (String) event.getObject();
			List<RegulationModel> contributionList = getModels(regulationJson);
			// Rows are appended, not replaced, so each 502 event makes the list longer.
			resourceContributionList.addAll(contributionList);
			resourceStatAdapter.notifyDataSetChanged();
			break;
		case 503:
			Toast.makeText(ResourceContributionView.this,
					"获取资源贡献统计失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private List<RegulationModel> getModels(String json) {
		List<RegulationModel> models = new ArrayList<RegulationModel>();
		JSONArray jsonArray;
		try {
			// Expects a top-level array such as [{"city":"A","num":"12"}], where each element
			// yields one model with city and num kept as strings. A parse error part way through
			// returns the rows built before it, and a body that is not an array gives an empty
			// list.
			jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				RegulationModel model = new RegulationModel();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String cityName = jsonObject.getString("city");
				String num = jsonObject.getString("num");
				model.setCityName(cityName);
				model.setNum(num);
				models.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}
}
