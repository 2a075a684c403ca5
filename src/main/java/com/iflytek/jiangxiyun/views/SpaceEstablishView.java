/*
 * Lists per-city figures for space construction and activity. onCreate registers with EventBus,
 * binds the list adapter to spaceEstablishModels, and then sends the GET request. The HTTP
 * callback posts a RegulationEvents with code 506 on success or 507 on failure. onEventMainThread
 * handles that event on the UI thread: it parses the JSON into models and refreshes the list, or
 * it shows a failure toast. Events are received between registration in onCreate and
 * unregistration in onDestroy.
 */
package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.SpaceEstablishAdapter;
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
import org.json.JSONObject;

/**
 * 空间建设调整
 */
public class SpaceEstablishView extends BaseActivity implements View.OnClickListener {

    private TextView sev_tv_back;
    private ListView sev_lv_cityList;

    private SpaceEstablishAdapter spaceEstablishAdapter;

    /**
     * Backing list shared with the adapter. It is changed in place, so the adapter sees new rows
     * after notifyDataSetChanged.
     */
    private List<RegulationModel> spaceEstablishModels = new ArrayList<RegulationModel>();

    private EduApplication app;
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the request below so the reply event has a subscriber; EventBus drops
        // non-sticky events that have none.
        EventBus.getDefault().register(this);

        app = (EduApplication) this.getApplicationContext();
        client = app.getClient();

        setContentView(R.layout.space_establish_view);
        initView();

        // No query parameters are sent; 506 and 507 are the success and failure codes that
        // onEventMainThread switches on.
        httpGet(null, "http://www.jxeduyun.com/Admin.RRTTrack/index.php?m=Home&c=Space&a=getMTeacher", 506, 507);
    }

    private void initView() {
        sev_tv_back = (TextView) findViewById(R.id.sev_tv_back);
        sev_tv_back.setOnClickListener(this);

        sev_lv_cityList = (ListView) findViewById(R.id.sev_lv_cityList);
        spaceEstablishAdapter = new SpaceEstablishAdapter(this, spaceEstablishModels);
        sev_lv_cityList.setAdapter(spaceEstablishAdapter);
    }

    /**
     * Turns the asynchronous HTTP result into a RegulationEvents carrying the given code, so the
     * response is handled in onEventMainThread. The body is decoded with the platform default
     * charset, and failures carry a null payload.
     */
    private void httpGet(RequestParams params, String pathStr, final int success, final int failure) {
        client.get(this, pathStr, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String json = new String(arg2);
                EventBus.getDefault().post(new RegulationEvents(success, json));
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                EventBus.getDefault().post(new RegulationEvents(failure, null));
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sev_tv_back:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
            default:
                break;
        }
        // After finish(), the key event is still passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Background-thread subscriber for the same events; it only reads the type.
     */
    public void onEventAsync(RegulationEvents events) {
        events.getType();
    }

    public void onEventMainThread(RegulationEvents events) {
        switch (events.getType()) {
            case 506:
                String json = (String) events.getObject();
                // addAll appends, so each successful response adds rows after any already shown.
                // If parsing fails, only the models built before the error are added.
                spaceEstablishModels.addAll(getModels(json));
                spaceEstablishAdapter.notifyDataSetChanged();
                break;
            case 507:
                Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Builds one model per entry of the "cat" array and pairs it by index with "data" (establish
     * rate) and "online" (active rate). When those arrays are shorter, the missing rates become 0.
     * For example, 3 city names with 2 data values give the third city an establish rate of 0. A
     * JSON error, such as a missing key, stops the loop, shows a toast and returns whatever models
     * were added before it.
     */
    private List<RegulationModel> getModels(String json) {
        List<RegulationModel> models = new ArrayList<RegulationModel>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray catJSONArray = jsonObject.getJSONArray("cat");
            JSONArray dataJSONArray = jsonObject.getJSONArray("data");
            JSONArray onlineJSONArray = jsonObject.getJSONArray("online");
            for (int i = 0; i < catJSONArray.length(); i++) {
                RegulationModel model = new RegulationModel();
                model.setCityName(catJSONArray.getString(i));
                if (dataJSONArray.length() > i) {
                    model.setEstablishRate(dataJSONArray.getDouble(i));
                } else {
                    model.setEstablishRate(0);
                }
                if (onlineJSONArray.length() > i) {
                    model.setActiveRate(onlineJSONArray.getDouble(i));
                } else {
                    model.setActiveRate(0);
                }
                models.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
        }
        return models;
    }
}
