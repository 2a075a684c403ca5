/*
 * Shows per-city resource download counts fetched from the server. onCreate registers with the
 * default EventBus and binds the adapter to the shared resourceUsageList. It then starts an
 * asynchronous GET whose callbacks do no work themselves: they only post a RegulationEvents of
 * type 504 carrying the body text, or 505 on failure. onEventMainThread receives that event on the
 * main thread, parses it through getModels and appends the rows, or shows a toast. Registration
 * must precede the request so the posted event has a receiver, and onDestroy unregisters.
 */
package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.ResourceStatAdapter;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.UrlConfig;
import com.iflytek.jiangxiyun.events.RegulationEvents;
import com.iflytek.jiangxiyun.models.RegulationModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源使用统计：各地市的资源下载量
 */
public class ResourceUsageView extends BaseActivity implements View.OnClickListener {

	private EduApplication app;
	private AsyncHttpClient client;
	private TextView ruv_tv_back;
	private ListView ruv_lv_usageList;
	/**
	 * The adapter holds this same list instance, so rows are appended to it in place and
	 * notifyDataSetChanged is what makes them appear.
	 */
	private List<RegulationModel> resourceUsageList = new ArrayList<RegulationModel>();
	private ResourceStatAdapter resourceStatAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		app = (EduApplication) getApplicationContext();
		client = app.getClient();
		setContentView(R.layout.resource_usage_view);
		ruv_tv_back = (TextView) findViewById(R.id.ruv_tv_back);
		ruv_tv_back.setOnClickListener(this);
		ruv_lv_usageList = (ListView) findViewById(R.id.ruv_lv_usageList);
		resourceStatAdapter = new ResourceStatAdapter(this, resourceUsageList);
		ruv_lv_usageList.setAdapter(resourceStatAdapter);
		client.get(this, UrlConfig.RESOURCE_USAGE_URL, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// The body is decoded with the platform default charset; type 504 is the only
				// event whose payload is read as a String.
				EventBus.getDefault().post(new RegulationEvents(504, new String(response)));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				EventBus.getDefault().post(new RegulationEvents(505, null));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ruv_tv_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(RegulationEvents event) {
		// Event types other than 504 and 505 fall through the switch and are ignored.
		switch (event.getType()) {
		case 504:
			// A parse error does not clear what was read: getModels returns the rows built before
			// the failing element. For example, with three elements where the second lacks "num",
			// only the first city is added.
			resourceUsageList.addAll(getModels((String) event.getObject()));
			resourceStatAdapter.notifyDataSetChanged();
			break;
		case 505:
			Toast.makeText(this, "获取资源使用统计失败", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 解析 [{"city":"南昌市","num":"12"}]
	 */
	private List<RegulationModel> getModels(String json) {
		// The try wraps the whole loop, so the first malformed element ends parsing. Invalid JSON
		// or an empty body gives an empty list rather than an exception.
		List<RegulationModel> models = new ArrayList<RegulationModel>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				RegulationModel model = new RegulationModel();
				model.setCityName(jsonObject.getString("city"));
				model.setNum(jsonObject.getString("num"));
				models.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return models;
	}
}
