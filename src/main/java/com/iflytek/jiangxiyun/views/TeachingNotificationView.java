/*
 * Shows the top three entries of four rankings for the last 30 days. onCreate registers with
 * EventBus, binds the back button and the twelve rank labels, and calls initMonthData.
 * initMonthData builds a date range from getLastMonth and sends the request, and the reply comes
 * back as a RegulationEvents with code 510 or 511. onEventMainThread then parses the four JSON
 * arrays into model lists with setModels and fills the labels through setText. On failure it shows
 * a toast instead.
 */
package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.events.RegulationEvents;
import com.iflytek.jiangxiyun.models.RegulationModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学通知书
 */
public class TeachingNotificationView extends BaseActivity implements View.OnClickListener {

    private TextView tnv_tv_back;
    private TextView tnv_tv_contributionNo1;
    private TextView tnv_tv_contributionNo2;
    private TextView tnv_tv_contributionNo3;
    private TextView tnv_tv_usageNo1;
    private TextView tnv_tv_usageNo2;
    private TextView tnv_tv_usageNo3;
    private TextView tnv_tv_establishNo1;
    private TextView tnv_tv_establishNo2;
    private TextView tnv_tv_establishNo3;
    private TextView tnv_tv_facilityNo1;
    private TextView tnv_tv_facilityNo2;
    private TextView tnv_tv_facilityNo3;
    private EduApplication app;
    private AsyncHttpClient client;

    /**
     * One list per JSON array (zygx, zysy, kjks, sbsy). Only the city-name field of
     * RegulationModel is used; depending on the list it holds a city, subject, plain string or
     * type.
     */
    private List<RegulationModel> zygxModels = new ArrayList<RegulationModel>();
    private List<RegulationModel> zysyModels = new ArrayList<RegulationModel>();
    private List<RegulationModel> kjksModels = new ArrayList<RegulationModel>();
    private List<RegulationModel> sbsyModels = new ArrayList<RegulationModel>();
    /**
     * Thirty yyyyMMdd dates from getLastMonth, newest first.
     */
    private String[] lastMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        app = (EduApplication) this.getApplicationContext();
        client = app.getClient();

        setContentView(R.layout.teaching_notification_view);
        initView();
        initMonthData();
    }

    private void initView() {
        tnv_tv_back = (TextView) findViewById(R.id.tnv_tv_back);
        tnv_tv_back.setOnClickListener(this);

        tnv_tv_contributionNo1 = (TextView) findViewById(R.id.tnv_tv_contributionNo1);
        tnv_tv_contributionNo2 = (TextView) findViewById(R.id.tnv_tv_contributionNo2);
        tnv_tv_contributionNo3 = (TextView) findViewById(R.id.tnv_tv_contributionNo3);

        tnv_tv_usageNo1 = (TextView) findViewById(R.id.tnv_tv_usageNo1);
        tnv_tv_usageNo2 = (TextView) findViewById(R.id.tnv_tv_usageNo2);
        tnv_tv_usageNo3 = (TextView) findViewById(R.id.tnv_tv_usageNo3);

        tnv_tv_establishNo1 = (TextView) findViewById(R.id.tnv_tv_establishNo1);
        tnv_tv_establishNo2 = (TextView) findViewById(R.id.tnv_tv_establishNo2);
        tnv_tv_establishNo3 = (TextView) findViewById(R.id.tnv_tv_establishNo3);

        tnv_tv_facilityNo1 = (TextView) findViewById(R.id.tnv_tv_facilityNo1);
        tnv_tv_facilityNo2 = (TextView) findViewById(R.id.tnv_tv_facilityNo2);
        tnv_tv_facilityNo3 = (TextView) findViewById(R.id.tnv_tv_facilityNo3);
    }

    private void initMonthData() {
        lastMonth = getLastMonth();
        RequestParams requestParams = new RequestParams();
        // The array runs newest first, so the last element (29 days before today) is the start and
        // element 0 (today) is the end.
        requestParams.put("timeStart",lastMonth[lastMonth.length - 1]);
        requestParams.put("timeEnd",lastMonth[0]);
        httpGet(requestParams, "http://www.jxeduyun.com/track/index.php?m=Home&c=ResourceRadar&a=topList", 510, 511);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tnv_tv_back:
                this.finish();
                break;
        }
    }

    /**
     * Wraps the asynchronous GET so the result arrives as a RegulationEvents with the given code.
     * The body is decoded with the platform default charset, and failures carry a null payload.
     */
    private void httpGet(RequestParams params, String pathStr, final int success, final int failure) {
        client.get(this, pathStr, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String json = new String(arg2);
                EventBus.getDefault().post(new RegulationEvents(success, json));
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                EventBus.getDefault().post(new RegulationEvents(failure, null));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Background-thread subscriber for BaseEvents; it only reads the type.
     */
    public void onEventAsync(BaseEvents basEvents) throws IOException {
        basEvents.getType();
    }

    public void onEventMainThread(RegulationEvents events) {
        switch (events.getType()) {
            case 510:
                String json = (String) events.getObject();
                // setModels appends to the lists and setText reads their first entries, so the
                // labels reflect the first three items parsed.
                setModels(json);

                setText();
                break;
            case 511:
                Toast.makeText(this, "获取教研通告失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Each ranking fills as many of its three labels as it has entries, in list order. For
     * example, two entries set NO.1 and NO.2 and leave NO.3 as the layout defines it, and an empty
     * list changes nothing. Rank comes only from position, so the server's order decides it.
     */
    private void setText() {
        if (zygxModels.size() >= 3) {
            tnv_tv_contributionNo1.setText("NO.1 " + zygxModels.get(0).getCityName());
            tnv_tv_contributionNo2.setText("NO.2 " + zygxModels.get(1).getCityName());
            tnv_tv_contributionNo3.setText("NO.3 " + zygxModels.get(2).getCityName());
        } else if (zygxModels.size() == 2) {
            tnv_tv_contributionNo1.setText("NO.1 " + zygxModels.get(0).getCityName());
            tnv_tv_contributionNo2.setText("NO.2 " + zygxModels.get(1).getCityName());
        } else if (zygxModels.size() == 1) {
            tnv_tv_contributionNo1.setText("NO.1 " + zygxModels.get(0).getCityName());
        }

        if (zysyModels.size() >= 3) {
            tnv_tv_usageNo1.setText("NO.1 " + zysyModels.get(0).getCityName());
            tnv_tv_usageNo2.setText("NO.2 " + zysyModels.get(1).getCityName());
            tnv_tv_usageNo3.setText("NO.3 " + zysyModels.get(2).getCityName());
        } else if (zysyModels.size() == 2) {
            tnv_tv_usageNo1.setText("NO.1 " + zysyModels.get(0).getCityName());
            tnv_tv_usageNo2.setText("NO.2 " + zysyModels.get(1).getCityName());
        } else if (zysyModels.size() == 1) {
            tnv_tv_usageNo1.setText("NO.1 " + zysyModels.get(0).getCityName());
        }

        if (kjksModels.size() >= 3) {
            tnv_tv_establishNo1.setText("NO.1 " + kjksModels.get(0).getCityName());
            tnv_tv_establishNo2.setText("NO.2 " + kjksModels.get(1).getCityName());
            tnv_tv_establishNo3.setText("NO.3 " + kjksModels.get(2).getCityName());
        } else if (kjksModels.size() == 2) {
            tnv_tv_establishNo1.setText("NO.1 " + kjksModels.get(0).getCityName());
            tnv_tv_establishNo2.setText("NO.2 " + kjksModels.get(1).getCityName());
        } else if (kjksModels.size() == 1) {
            tnv_tv_establishNo1.setText("NO.1 " + kjksModels.get(0).getCityName());
        }

        if (sbsyModels.size() >= 3) {
            tnv_tv_facilityNo1.setText("NO.1 " + sbsyModels.get(0).getCityName());
            tnv_tv_facilityNo2.setText("NO.2 " + sbsyModels.get(1).getCityName());
            tnv_tv_facilityNo3.setText("NO.3 " + sbsyModels.get(2).getCityName());
        } else if (sbsyModels.size() == 2) {
            tnv_tv_facilityNo1.setText("NO.1 " + sbsyModels.get(0).getCityName());
            tnv_tv_facilityNo2.setText("NO.2 " + sbsyModels.get(1).getCityName());
        } else if (sbsyModels.size() == 1) {
            tnv_tv_facilityNo1.setText("NO.1 " + sbsyModels.get(0).getCityName());
        }
    }

    /**
     * Reads the four arrays in a fixed order. zygx items give their "city" field, kjks items are
     * plain strings, zysy items give "subject", and sbsy items give "type". optString returns an
     * empty name when the field is absent. A missing array key throws JSONException, which ends
     * parsing there: lists filled earlier keep their entries and later ones stay empty.
     */
    private void setModels(String json) {
        try {
            JSONObject allJSONObject = new JSONObject(json);
            JSONArray zygxJSONArray = allJSONObject.getJSONArray("zygx");
            for (int i = 0; i < zygxJSONArray.length(); i++) {
                RegulationModel model = new RegulationModel();
                model.setCityName(zygxJSONArray.optJSONObject(i).optString("city"));
                zygxModels.add(model);
            }

            JSONArray kjksJSONArray = allJSONObject.getJSONArray("kjks");
            for (int i = 0; i < kjksJSONArray.length(); i++) {
                RegulationModel model = new RegulationModel();
                model.setCityName(kjksJSONArray.optString(i));
                kjksModels.add(model);
            }

            JSONArray zysyJSONArray = allJSONObject.getJSONArray("zysy");
            for (int i = 0; i < zysyJSONArray.length(); i++) {
                RegulationModel model = new RegulationModel();
                model.setCityName(zysyJSONArray.optJSONObject(i).optString("subject"));
                zysyModels.add(model);
            }

            JSONArray sbsyJSONArray = allJSONObject.getJSONArray("sbsy");
            for (int i = 0; i < sbsyJSONArray.length(); i++) {
                RegulationModel model = new RegulationModel();
                model.setCityName(sbsyJSONArray.optJSONObject(i).optString("type"));
                sbsyModels.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 30 yyyyMMdd strings, stepping back one day from today: index 0 is today and index 29
     * is 29 days earlier. Calendar.add carries across month and year boundaries.
     */
    public String[] getLastMonth() {
        Calendar calendar = Calendar.getInstance();
        String lastMonth[] = new String[30];
        for (int i = 0; i < 30; i++) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyyMMdd");
            lastMonth[i] = dateFormat.format(new Date(calendar
                    .getTimeInMillis()));
            calendar.add(Calendar.DATE, -1);
        }
        return lastMonth;
    }
}
