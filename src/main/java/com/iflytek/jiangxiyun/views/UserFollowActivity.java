/*
 * Loads and shows either the following list or the follower list for one user. The intent's type
 * picks both the title and the request URL. The uid comes from the serialized userInfo when
 * present, otherwise from the plain "uid" extra, and that userInfo, possibly null, is also handed
 * to the adapter. getFollowList shows a cancellable loading dialog and issues one GET. On success
 * it replaces the shared list's contents and toggles the empty-state label; on failure it shows an
 * error toast.
 */
package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.UserFollowAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.UrlConfig;
import com.iflytek.jiangxiyun.models.UserFollowingInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 关注列表（type为"following"）或粉丝列表（type为"follower"）。
 * 从动态、我的页面进入时带当前用户userInfo，可加关注、取消关注；从个人主页进入时只带uid，只能查看
 */
public class UserFollowActivity extends BaseActivity {

    private AsyncHttpClient client;
    private DialogUtil netDialog;
    /**
     * Any value other than "following", including null, is treated as the follower list for both
     * title and URL.
     */
    private String type;
    private UserInfo userInfo;
    /**
     * Shared with the adapter; it is refilled in place and never reassigned.
     */
    private ArrayList<UserFollowingInfo> list = new ArrayList<UserFollowingInfo>();
    private UserFollowAdapter adapter;
    private TextView noData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_follow_layout);
        client = ((EduApplication) getApplicationContext()).getClient();
        netDialog = new DialogUtil();

        type = getIntent().getStringExtra("type");
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        // The serialized userInfo wins over the plain uid extra when both are present.
        String uid = userInfo != null ? userInfo.getUid() : getIntent().getStringExtra("uid");

        ((TextView) findViewById(R.id.follow_title)).setText("following".equals(type) ? "关注" : "粉丝");
        findViewById(R.id.follow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noData = (TextView) findViewById(R.id.follow_no_data);
        ListView listView = (ListView) findViewById(R.id.follow_list);
        adapter = new UserFollowAdapter(this, list, type, userInfo);
        listView.setAdapter(adapter);

        getFollowList(uid);
    }

    private void getFollowList(String uid) {
        RequestParams params = new RequestParams();
        params.put("mid", uid);
        // At most 1000 entries are requested in a single call, and no further pages are fetched.
        params.put("limit", 1000);
        String url = "following".equals(type) ? UrlConfig.GET_FOLLOWING_LIST_URL : UrlConfig.GET_FOLLOWER_LIST_URL;
        netDialog.showLoadingDialog(this, new OnCancelRequest() {
            @Override
            public void cancelRequest() {
                // Cancelling the dialog cancels every request running on this client, not only the
                // list request.
                client.cancelAllRequests(true);
            }
        });
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                netDialog.cancleLoadingDialog();
                String result = new String(responseBody);
                while (result.startsWith("\uFEFF")) {
                    result = result.substring(1);
                }
                // The list is cleared first, so a repeated load replaces entries instead of
                // duplicating them.
                list.clear();
                list.addAll(JsonUtil.getUserFollowInfo(result));
                adapter.notifyDataSetChanged();
                // The empty-state label is shown only after a successful load that returned no
                // entries; a failure leaves it untouched.
                noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                netDialog.cancleLoadingDialog();
                new ToastUtil().showErrorToast(UserFollowActivity.this, "获取列表失败");
            }
        });
    }
}
