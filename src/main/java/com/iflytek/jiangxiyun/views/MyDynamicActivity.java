/*
 * Shows a paged, pull-to-refresh list of one user's feed posts and lets the user comment on them.
 * onCreate resolves whose feed to load: an explicit uid first, then the uid from a passed
 * UserInfo, and the logged-in user only if no login name was given either. getFeeds fetches one
 * page of LIST_LIMIT items, by uid or otherwise by login name. Pulling down resets to page 1 and
 * replaces the list; pulling up increments page and appends, and the counter rolls back if nothing
 * new arrives or the request fails. Bus events redraw the list, reload it, open the comment dialog
 * for a post, or submit the dialog's text; commenting, toUid and atPerson carry state between
 * those steps.
 */
package com.iflytek.jiangxiyun.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.UserDynamicAdapter;
import com.iflytek.jiangxiyun.callback.SupportAtCommentCallback;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.common.UrlConfig;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.models.UserDynamicInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.DynamicComment;
import com.iflytek.utilities.JsonUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某个用户自己发的动态：type "me"（我的动态，带userInfo）、"person"（个人主页，带uid）；
 * 从IM打开好友动态时只带登录名key_user_account
 */
public class MyDynamicActivity extends BaseActivity implements SupportAtCommentCallback {

    private static final int LIST_LIMIT = 10;

    private AsyncHttpClient client;
    private PullToRefreshListView listView;
    private TextView noData;
    private ArrayList<UserDynamicInfo> list = new ArrayList<UserDynamicInfo>();
    private UserDynamicAdapter adapter;
    private String uid;
    private String account;
    /**
     * One-based number of the last page requested. It is bumped before a pull-up and rolled back
     * after an empty or failed one.
     */
    private int page = 1;
    /** 本页的评论框，正在评论的动态，回复对象的id和前缀 */
    private DynamicComment commentDialog;
    private UserDynamicInfo commenting;
    private String toUid = "";
    private String atPerson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dynamic_layout);
        client = ((EduApplication) getApplicationContext()).getClient();
        EventBus.getDefault().register(this);

        String type = getIntent().getStringExtra("type");
        UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        uid = getIntent().getStringExtra("uid");
        account = getIntent().getStringExtra("key_user_account");
        // Precedence: the explicit "uid" extra wins, and the uid inside userInfo is used only when
        // that extra is absent.
        if (uid == null && userInfo != null) {
            uid = userInfo.getUid();
        }
        // Falls back to the logged-in user only when neither a uid nor a login name was given.
        // With only an account, uid stays null and requests use "login" instead.
        if (uid == null && account == null) {
            uid = GlobalInfoCache.getInstance().getUserInfo().getUid();
        }

        ((TextView) findViewById(R.id.my_dynamic_title)).setText("me".equals(type) ? "我的动态" : "动态");
        findViewById(R.id.my_dynamic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        noData = (TextView) findViewById(R.id.my_dynamic_no_data);
        listView = (PullToRefreshListView) findViewById(R.id.my_dynamic_list);
        adapter = new UserDynamicAdapter(this, list, type);
        adapter.setCallback(this);
        listView.setAdapter(adapter);
        commentDialog = new DynamicComment(this, R.style.InputStyle, 1);
        // BOTH enables pull-down for refresh and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                getFeeds();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                getFeeds();
            }
        });
        getFeeds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getFeeds() {
        RequestParams params = new RequestParams();
        // The uid takes precedence over the login name when both exist.
        if (uid != null) {
            params.put("uid", uid);
        } else {
            params.put("login", account);
        }
        params.put("page", page);
        params.put("limit", LIST_LIMIT);
        // Captures the page number at send time, so the handler knows whether the response is a
        // refresh or a next page even if page changes before it arrives.
        final int loading = page;
        client.get(UrlConfig.GET_SELF_FEED_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A first-page response replaces the list, and later pages append to it.
                if (loading == 1) {
                    list.clear();
                }
                int before = list.size();
                JsonUtil.getDynamicInfo(new String(responseBody), list);
                // If a later page adds nothing, page steps back so the next pull-up asks for the
                // same page again. For example, an empty page 3 sets page back to 2, and the next
                // pull-up requests 3 again.
                if (loading > 1 && list.size() <= before) {
                    page--;
                }
                adapter.notifyDataSetChanged();
                noData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed next-page request also rolls page back. A failed refresh leaves the
                // current list untouched.
                if (loading > 1) {
                    page--;
                }
                listView.onRefreshComplete();
                new ToastUtil().showErrorToast(MyDynamicActivity.this, "获取失败");
            }
        });
    }

    /** 评论、点赞后刷新列表；发了新动态后重新加载；评论框在本页弹出并提交 */
    public void onEventMainThread(DynamicEvents event) {
        switch (event.getType()) {
            // Event 3335 must come before 3336, because addComment reads the post that 3335 stores
            // in commenting.
            case 3333:
                adapter.notifyDataSetChanged();
                break;
            case 3334:
                page = 1;
                getFeeds();
                break;
            case 3335:
                commenting = (UserDynamicInfo) event.getObject();
                // Empty strings clear any earlier reply target, so the text becomes a plain
                // comment on the post.
                onCommentByUser("", "");
                break;
            case 3336:
                addComment((String) event.getObject());
                break;
            default:
                break;
        }
    }

    /** 评论（atUname为空）或回复某人 */
    @Override
    public void onCommentByUser(String atUid, String atUname) {
        toUid = atUid;
        // The prefix is prepended to the submitted text. For example, atUname "X" sends "回复@X ："
        // followed by the typed content, with toUid set to X's id.
        atPerson = atUname.isEmpty() ? "" : "回复@" + atUname + " ：";
        commentDialog.show();
        commentDialog.editText.setHint(atUname.isEmpty() ? "评论" : "回复@" + atUname + ":");
    }

    private void addComment(String content) {
        // Copies the post stored by the last 3335 event into a final local, so the response
        // updates that post even if another comment starts in the meantime.
        final UserDynamicInfo info = commenting;
        String me = GlobalInfoCache.getInstance().getUserInfo().getUid();
        RequestParams params = new RequestParams();
        params.put("row_id", info.getFeed_id());
        params.put("mid", info.getUid());
        params.put("app_uid", me);
        // The sent content includes the reply prefix when replying to someone.
        params.put("content", atPerson + content);
        params.put("uid", me);
        params.put("to_uid", toUid);
        client.get(UrlConfig.DYNAMIC_ADD_COMMENT, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Strips a byte-order mark before parsing, and only status 1 counts as
                    // success.
                    if (new JSONObject(new String(responseBody).replace("\uFEFF", "")).getInt("status") == 1) {
                        // The count is stored as a string, so it is parsed, incremented and stored
                        // back; "4" becomes "5". The adapter then reloads the comments for that
                        // post.
                        info.setComment_all_count("" + (Integer.parseInt(info.getComment_all_count()) + 1));
                        adapter.HttpGetComment(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                new ToastUtil().showErrorToast(MyDynamicActivity.this, "评论失败");
            }
        });
    }
}
