/*
 * Shows one album photo with its comments, loaded from the server and reloaded by pulling down,
 * and lets the user post a comment or reply to one. Network callbacks never touch the adapter
 * directly: HttpGetComment refills the shared list and posts a success or failure DynamicEvents,
 * and onEventMainThread ends the refresh spinner and notifies the adapter on the main thread. The
 * text typed in the comment dialog also arrives as an event, which triggers HttpAddComment and, on
 * success, another HttpGetComment. Reply state is kept in toUid and atPerson, set when the dialog
 * opens and read when the comment is sent.
 */
package com.iflytek.jiangxiyun.views.persionpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.DynamicCommentDetailAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.common.ListViewForScrollView;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.models.DynamicCommentModel;
import com.iflytek.jiangxiyun.models.PhotoInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.DynamicComment;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空间中的相册详情页面
 */
public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshScrollView scrollView;
    private ListViewForScrollView listViewForScrollView;
    private ImageView photo;
    private EduApplication app;
    private TextView txtNoData;
    private DialogUtil netDialog;
    /**
     * Photo owner's uid from the intent, sent as "mid" when commenting.
     */
    private String uid;
    /**
     * Uid of the comment author being replied to; empty for a top-level comment.
     */
    private String toUid = "";
    /**
     * Prefix added to the comment text when replying; empty for a top-level comment.
     */
    private String atPerson = "";
    private UserInfo userInfo;
    /**
     * Appended to the add-comment URL; the shown code only ever sets it to an empty string.
     */
    private String toComment = "";
    private DynamicComment dynamicCommentDialog;
    private AsyncHttpClient client;
    private PhotoInfo photoInfo;
    /**
     * Shared with the adapter; HttpGetComment clears and refills it in place, so the adapter must
     * be notified afterwards.
     */
    private List<DynamicCommentModel> list;
    private DynamicCommentDetailAdapter adapter;
    private LinearLayout layoutComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        // Needed so onEventMainThread receives the dialog's submit events and this class's own
        // refresh events; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        app = (EduApplication) getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        // The client must exist before initView, because the adapter is constructed with it.
        client = app.getClient();
        dynamicCommentDialog = new DynamicComment(this, R.style.InputStyle);
        // initView must come first: initData loads the image into the photo view and creates
        // netDialog, which is used just below.
        initView();
        initData();
        setWidgetListener();
        // Cancelling the loading dialog cancels every request on the app-wide client, not only
        // this page's.
        netDialog.showLoadingDialog(this, "正在加载，请稍候", new OnCancelRequest() {
            @Override
            public void cancelRequest() {
                client.cancelAllRequests(true);
            }
        });
        HttpGetComment();
    }

    private void setWidgetListener() {
        listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header here, so the click position indexes the list directly;
                // tapping a comment starts a reply to its author.
                DynamicCommentModel dynamicCommentModel = list.get(position);
                commentByUser(dynamicCommentModel.getUid(), dynamicCommentModel.getUname());
            }
        });
    }

    private void initData() {
        netDialog = new DialogUtil();
        // Every request reads the photo id from this object, so the intent must carry "PhotoInfo".
        photoInfo = (PhotoInfo) getIntent().getSerializableExtra("PhotoInfo");
        uid = getIntent().getStringExtra("uid");
        ImageLoader.getInstance().displayImage(photoInfo.getSavepath(), photo, app.getOptionsForThumb());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the EventBus would keep a reference to the finished activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        txtNoData = (TextView) findViewById(R.id.txt_no_data);
        layoutComment = (LinearLayout) findViewById(R.id.photo_detail_comment);
        listViewForScrollView = (ListViewForScrollView) findViewById(R.id.photo_detail_comment_list);
        photo = (ImageView) findViewById(R.id.photo);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.photo_detail_layout);
        list = new ArrayList<DynamicCommentModel>();
        adapter = new DynamicCommentDetailAdapter(this, list, client);
        listViewForScrollView.setAdapter(adapter);
        layoutComment.setOnClickListener(this);

        findViewById(R.id.dynamic_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down always reloads the whole list from page 1.
                HttpGetComment();
            }
        });
    }


    /**
     * 发表评论
     *
     * @param content
     * @param toUid
     */
    private void HttpAddComment(String content, String toUid) {
        // row_id is the photo, mid its owner, and uid and app_uid are both the signed-in user;
        // to_uid is empty for a top-level comment.
        RequestParams params = new RequestParams();
        params.put("row_id", photoInfo.getId());
        params.put("mid", uid);// 被评的人
        params.put("uid", userInfo.getUid());// 评论人
        params.put("to_uid", toUid);
        params.put("app_uid", userInfo.getUid());
        // When replying to a user named A, the sent content becomes "回复@A ：" followed by the typed
        // text.
        params.put("content", atPerson + content);
        params.put("table_name", "photo");
        client.get("http://www.school-cloud.example/EduSNS/addComment?clientType=2" + toComment, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // Strips any leading byte-order-mark characters, which would otherwise make the
                // JSON parse throw.
                while (result.startsWith("\ufeff")) {
                    result = result.substring(1);
                }
                Log.e("COMMENT_DYNAMIC", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only status 1 counts as success; the list is then reloaded so the new
                    // comment appears.
                    if (jsonObject.getInt("status") == 1) {
                        new ToastUtil().showHookToast(PhotoDetailActivity.this, "评论成功");
                        HttpGetComment();
                    } else {
                        new ToastUtil().showErrorToast(PhotoDetailActivity.this, "评论失败！");
                    }
                } catch (JSONException e) {
                    // An unparsable response is reported the same way as a rejected comment.
                    new ToastUtil().showErrorToast(PhotoDetailActivity.this, "评论失败！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                new ToastUtil().showErrorToast(PhotoDetailActivity.this, "请求失败，请检查网络！");
            }
        });
    }


    /**
     * 获取某个相册的评论
     */
    private void HttpGetComment() {
        // Requests page 1 with a limit of 400, so up to 400 comments arrive in one response and
        // there is no paging.
        RequestParams params = new RequestParams();
        params.put("rowId", photoInfo.getId());
        params.put("page", 1);
        params.put("limit", 400);
        client.get("http://www.school-cloud.example/EduSNS/getCommentList?table=photo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed on both success and failure, ending the loading dialog shown in
                // onCreate.
                netDialog.cancleLoadingDialog();
                String result = new String(responseBody);
                while (result.startsWith("\ufeff")) {
                    result = result.substring(1);
                }
                Log.e("SHARE_DYNAMIC", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt yields 0 when "status" is missing, so such a response takes the
                    // failure branch.
                    if (jsonObject.optInt("status") == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Cleared before refilling, so a refresh replaces the comments instead of
                        // appending duplicates.
                        list.clear();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object = jsonArray.getJSONObject(j);
                            DynamicCommentModel commentModel = new DynamicCommentModel();
                            // getString and getLong throw if a field is missing, which jumps to
                            // the catch; the failure event then clears any partly filled list.
                            commentModel.setUid(object.getString("uid"));
                            commentModel.setContent(object.getString("content"));
                            commentModel.setCtime(object.getLong("ctime"));
                            commentModel.setToUid(object.getString("to_uid"));
                            commentModel.setComment_id(object.getString("comment_id"));
                            commentModel.setUname(object.getJSONObject("user_info").getString("uname"));
                            commentModel.setAvatar_middle(object.getJSONObject("user_info").getString("avatar_middle"));
                            list.add(commentModel);
                        }
                        // Shows the empty-state text when the server returned no comments.
                        if (list.size() == 0) {
                            txtNoData.setVisibility(View.VISIBLE);
                        } else {
                            txtNoData.setVisibility(View.GONE);
                        }
                        // 刷新成功
                        EventBus.getDefault().post(new DynamicEvents(3332));
                    } else {
                        // 刷新失败
                        EventBus.getDefault().post(new DynamicEvents(3588));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new DynamicEvents(3588));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                netDialog.cancleLoadingDialog();
                EventBus.getDefault().post(new DynamicEvents(3588));
            }
        });
    }

    /**
     * 获取用户姓名
     */
    public void setUNameByUid(String uid, final TextView txtView) {
        // Looks up a user by uid and writes their userName into the given TextView once the
        // response arrives; the signed-in user's login is sent as "account", and failures leave
        // the view unchanged.
        RequestParams params = new RequestParams();
        String login = GlobalInfoCache.getInstance().getUserInfo().getLogin();
        params.put("account", login);
        params.put("uid", uid);
        client.get(this, "http://www.school-cloud.example/EduSNS/getUserInfoForIm", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                JSONObject object;
                try {
                    object = new JSONObject(json);
                    JSONObject data = object.getJSONObject("data");
                    String userName = data.getJSONObject("cyuser").getString("userName");
                    txtView.setText(userName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_detail_comment:
                // The bar opens a top-level comment; the empty name makes showCommentDialog clear
                // toUid and atPerson.
                toComment = "";
                showCommentDialog("");
                break;
        }
    }

    private void showCommentDialog(String userName) {
        dynamicCommentDialog.show();
        // With a name this is a reply; toUid was already set by commentByUser and is kept.
        if (!TextUtils.isEmpty(userName)) {
            String hint = "回复@" + userName + ":";
            atPerson = "回复@" + userName + " ：";
            dynamicCommentDialog.editText.setHint(hint);
        } else {
            toUid = "";
            atPerson = "";
            dynamicCommentDialog.editText.setHint("评论");
        }
        setKeyboardFocus(dynamicCommentDialog.editText);
    }


    /**
     * 处理发表评论及刷新评论列表的事件
     *
     * @param events
     */
    public void onEventMainThread(DynamicEvents events) {
        switch (events.getType()) {
            // 发表评论
            case 3331:
                // The event object is the typed text; toUid is read now, so it is whatever the
                // last opened dialog set.
                HttpAddComment((String) events.getObject(), toUid);
                break;
            // 刷新成功
            case 3332:

                scrollView.onRefreshComplete();
                // Shows the list that HttpGetComment refilled.
                adapter.notifyDataSetChanged();
                break;
            // 刷新失败
            case 3588:
                scrollView.onRefreshComplete();
                // On failure the list is emptied so stale comments are not shown.
                list.clear();
                adapter.notifyDataSetChanged();
                new ToastUtil().showErrorToast(this, "获取评论列表失败!");
                break;

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void setKeyboardFocus(final EditText primaryTextField) {
        // The 100 ms delay lets the dialog appear first; a synthetic tap, down then up, focuses
        // the field and raises the keyboard. The KeyEvent action constants equal the MotionEvent
        // ones, 0 and 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, 0, 0, 0));
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, 0, 0, 0));
                // Puts the cursor after any text already present.
                primaryTextField.setSelection(primaryTextField.getText().length());
            }
        }, 100);
    }

    public void commentByUser(String uid, String uName) {
        // Set before showCommentDialog, which keeps it only when uName is non-empty; an empty name
        // clears it again.
        toUid = uid;
        showCommentDialog(uName);
    }


}
