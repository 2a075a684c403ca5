/*
 * Lists the resources a user has shared, ten per page, with pull-down to reload and pull-up to
 * load the next page. Loading takes two steps: getUserInfo turns the uid from the intent into a
 * login name, and getResourceByUid then fetches a page by that login, which later refreshes reuse.
 * The page field tracks the last requested page. Page 1 replaces resList and later pages are
 * appended to it, and the adapter shows that same list. Tapping an item opens
 * PersonResDetailActivity for that resource.
 */
package com.iflytek.jiangxiyun.views.persionpage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.NetDiskResAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.models.UserShareInfo;
import com.iflytek.jiangxiyun.utilities.NetDiskResJsonUtil;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资源
 */
public class ResourceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ResourceActivity";
    private TextView txtBack;
    private PullToRefreshListView resourceList;
    private NetDiskResAdapter mResourceAdapter;
    /**
     * Items requested per page.
     */
    private int limit = 10;
    /**
     * Last requested page, starting at 1; pull-up increments it and a failed request may move it
     * back.
     */
    private int page = 1;
    private TextView txtNoData;
    private List<UserShareInfo> resList;
    private DialogUtil netDialog;
    /**
     * Null until getUserInfo succeeds; a refresh before then stops at the empty-login check in
     * getResourceByUid.
     */
    private String login;
    private String uid;
    private AsyncHttpClient client;
    private EduApplication app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource);
        // initView must create the list view before listeners are attached and before initData
        // sets its adapter and starts loading.
        initView();
        setWidgetListener();
        initData();
    }

    private void initData() {
        netDialog = new DialogUtil();
        uid = getIntent().getStringExtra("uid");
        app = (EduApplication) getApplicationContext();
        client = app.getClient();
        resList = new ArrayList<UserShareInfo>();
        txtNoData = (TextView) findViewById(R.id.txt_no_data);
        mResourceAdapter = new NetDiskResAdapter(this, resList);
        resourceList.setAdapter(mResourceAdapter);
        // Cancelling the dialog cancels every request on the shared client.
        netDialog.showLoadingDialog(this, "正在加载，请稍候", new OnCancelRequest() {
            @Override
            public void cancelRequest() {
                client.cancelAllRequests(true);
            }
        });
        getUserInfo();
    }

    private void getUserInfo() {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        client.get(this, "http://www.school-cloud.example/EduSNS/getUserInfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                netDialog.cancleLoadingDialog();
                String json = new String(responseBody);
                JSONObject object;
                try {
                    object = new JSONObject(json);
                    // getString throws when "login" is missing, which goes to the catch and shows
                    // the failure toast.
                    login = object.getString("login");
                    // The first load always uses page, which is still 1 here.
                    getResourceByUid(page, login);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new ToastUtil().showErrorToast(ResourceActivity.this, "获取资源失败！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                netDialog.cancleLoadingDialog();
                resourceList.onRefreshComplete();
                // Clears the list on a first-page failure.
                if (page == 1) {
                    resList.clear();
                }
                new ToastUtil().showErrorToast(ResourceActivity.this, "连接服务异常，请检查网络!");
                mResourceAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getResourceByUid(final int page, String login) {
        // Without a login no request is sent; the spinner is still stopped so the pull gesture
        // does not hang.
        if (TextUtils.isEmpty(login)) {
            new ToastUtil().showErrorToast(ResourceActivity.this, "获取资源失败！");
            resourceList.onRefreshComplete();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", limit);
        params.put("login", login);
        client.get(this, "http://www.school-cloud.example/EduSNS/getUserShareListByLoginName", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                netDialog.cancleLoadingDialog();
                resourceList.onRefreshComplete();
                // The page parameter is the value captured for this request, not the field; page 1
                // replaces the list, while page 3, for example, appends up to ten more items.
                if (page == 1) {
                    resList.clear();
                }
                String result = new String(responseBody);
                // This local list shadows the resourceList view field inside the callback.
                List<UserShareInfo> resourceList = NetDiskResJsonUtil.getResourceList(result);
                // A null result counts as a failure and adds no items.
                if (resourceList == null) {
                    new ToastUtil().showErrorToast(ResourceActivity.this, "获取资源失败！");
                    mResourceAdapter.notifyDataSetChanged();
                } else {
                    resList.addAll(resourceList);
                    // The empty-state text depends on the total list, not on this page alone.
                    if (resList.size() == 0) {
                        txtNoData.setVisibility(View.VISIBLE);
                    } else {
                        txtNoData.setVisibility(View.GONE);
                    }
                    mResourceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                netDialog.cancleLoadingDialog();
                resourceList.onRefreshComplete();
                if (page == 1) {
                    resList.clear();
                } else if (ResourceActivity.this.page == page) {
                    ResourceActivity.this.page--;
                }
                new ToastUtil().showErrorToast(ResourceActivity.this, "连接服务异常，请检查网络!");
                mResourceAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setWidgetListener() {
        txtBack.setOnClickListener(this);
        resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带下拉刷新头部，位置需减一
                UserShareInfo userShareInfo = resList.get(position - 1);
                Intent intent = new Intent(ResourceActivity.this, PersonResDetailActivity.class);
                // The detail page receives the resource id and the sharer's uid.
                intent.putExtra("resId", userShareInfo.getResourceinfo().getId());
                intent.putExtra("uid", userShareInfo.getUid());
                startActivity(intent);
            }
        });
    }

    private void initView() {
        txtBack = (TextView) findViewById(R.id.txt_back);
        resourceList = (PullToRefreshListView) findViewById(R.id.list_resource);
        // BOTH enables pull-down and pull-up, which route to the two callbacks below.
        resourceList.setMode(PullToRefreshBase.Mode.BOTH);
        resourceList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, which makes the success handler replace the
                // list.
                page = 1;
                getResourceByUid(page, login);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up moves on to the next page before the request is sent, and the page
                // number is moved back if the request fails.
                page++;
                getResourceByUid(page, login);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            default:
                break;
        }
    }
}
