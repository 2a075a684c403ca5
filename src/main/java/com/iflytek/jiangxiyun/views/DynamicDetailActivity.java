/*
 * Shows one feed post in detail: its author, time, HTML text, an optional attachment grid, the
 * names of users who liked it and its comment list. From here the user can like, share or comment
 * on the post, or reply to a comment. The post arrives through the static userDynamicInfo, which
 * must be set with setUserDynamicInfo before the activity starts. Requests go through the
 * application's shared AsyncHttpClient. Comment-list results are posted as DynamicEvents on
 * EventBus and applied in onEventMainThread, which also receives type 3331 carrying the text to
 * submit. Replies depend on the toUid and atPerson fields: they are set when the dialog opens and
 * read when the comment is sent.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.DynamicCommentDetailAdapter;
import com.iflytek.jiangxiyun.adapter.UserDynamicAttachAdapter;
import com.iflytek.jiangxiyun.callback.SupportAtCommentCallback;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.common.ListViewForScrollView;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.jiangxiyun.events.DynamicEvents;
import com.iflytek.jiangxiyun.models.DynamicCommentModel;
import com.iflytek.jiangxiyun.models.UserDynamicInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.DynamicComment;
import com.iflytek.jiangxiyun.utilities.InputDialogShare;
import com.iflytek.jiangxiyun.utilities.superEdit.SpanTextView;
import com.iflytek.utilities.CircleBitmapDisplayer;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailActivity extends BaseActivity implements View.OnClickListener, SupportAtCommentCallback {

    private ImageView heardimage;
    private TextView name;
    private TextView publishtime;
    private SpanTextView content;
    private ListViewForScrollView listViewForScrollView;
    private PullToRefreshScrollView scrollView;
    private NoScrollGridView noScrollGridView;
    /**
     * Static, so it outlives any one instance and is shared by all of them. The comment count and
     * comment list are written back into this same object.
     */
    private static UserDynamicInfo userDynamicInfo;
    private Button btnComment, btnTransmit, btnLike;
    private LinearLayout layoutComment, layoutLikeList;
    private TextView tvLike;
    /**
     * toComment is appended to the addComment URL and is reset to "" on each plain comment click.
     * toUid is the reply target passed as to_uid, and is cleared whenever the dialog opens without
     * a name.
     */
    private String toComment = "", toUid = "";
    private AsyncHttpClient client;
    private EduApplication app;
    private DynamicCommentDetailAdapter adapter;
    private List<DynamicCommentModel> list;
    private static InputMethodManager imm;
    private com.iflytek.jiangxiyun.utilities.DynamicComment dynamicCommentDialog;
    private InputDialogShare inputDialogShare;
    private UserInfo userInfo;
    /**
     * Like names shown under the post. The user's own name is added as soon as they click, and
     * removed again if the like request fails.
     */
    ArrayList<String> likeList;
    /**
     * Prefix put before the typed text in HttpAddComment; it is empty for a plain comment.
     */
    private String atPerson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step dereferences userDynamicInfo, so without a post the activity closes
        // before inflating its layout or registering with EventBus.
        if (userDynamicInfo == null) {
            finish();
            return;
        }

        app = (EduApplication) getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        client = app.getClient();

        // Registered before HttpGetComment is first called, so its result events reach
        // onEventMainThread. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        dynamicCommentDialog = new DynamicComment(this, R.style.InputStyle);
        inputDialogShare = new InputDialogShare(this, R.style.InputStyle);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        init();
        // Must run after init. init installs an empty item listener on the same list, and this
        // call replaces it; in the reverse order, taps on comments would do nothing.
        setWidgetListener();

        // 根据ID获取评论列表
        HttpGetComment();
    }

    private void setWidgetListener() {
        listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes list directly, which is the same object the adapter shows.
                // Tapping a comment opens a reply to that comment's author.
                DynamicCommentModel model = list.get(i);
                onCommentByUser(model.getUid(),model.getUname());
            }
        });
    }

    public static void setUserDynamicInfo(UserDynamicInfo info) {
        userDynamicInfo = info;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        this.setContentView(R.layout.dynamic_detail_layout);
        name = (TextView) findViewById(R.id.dynamic_detail_name);
        publishtime = (TextView) findViewById(R.id.dynamic_detail_time);
        heardimage = (ImageView) findViewById(R.id.dynamic_detail_heard_image);
        content = (SpanTextView) findViewById(R.id.dynamic_detail_count);
        noScrollGridView = (NoScrollGridView) findViewById(R.id.dynamic_detail_image_gridview);

        btnTransmit = (Button) findViewById(R.id.dynamic_btn_transmit);
        btnLike = (Button) findViewById(R.id.dynamic_btn_like);
        btnComment = (Button) findViewById(R.id.dynamic_btn_comment);

        layoutComment = (LinearLayout) findViewById(R.id.dynamic_detail_comment);
        listViewForScrollView = (ListViewForScrollView) findViewById(R.id.dynamic_detail_comment_list);
        layoutLikeList = (LinearLayout) findViewById(R.id.layout_like_list);
        tvLike = (TextView) findViewById(R.id.dynamic_detail_like_list);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.dynamic_detail_layout);

        name.setText(userDynamicInfo.getUname());
        publishtime.setText(userDynamicInfo.getPublish_time());
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        ImageLoader.getInstance().displayImage(userDynamicInfo.getAvatar_middle(),heardimage,options);

        likeList = userDynamicInfo.getDiggList();
        showLikeList();

        // Only the exact string "1" shows the attachment grid. Any other value, null included,
        // hides it. Both branches show the text.
        if ("1".equals(userDynamicInfo.getHas_attach())) {
            noScrollGridView.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            UserDynamicAttachAdapter userDynamicAttachAdapter = new UserDynamicAttachAdapter(this, userDynamicInfo.getAttach());
            noScrollGridView.setAdapter(userDynamicAttachAdapter);
            content.setHtmlText(userDynamicInfo.getFeed_content());
        } else {
            noScrollGridView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setHtmlText(userDynamicInfo.getFeed_content());
        }

        // The adapter keeps this exact list. HttpGetComment clears and refills it in place, so
        // notifyDataSetChanged is enough to redraw, and the field must never be reassigned.
        list = new ArrayList<DynamicCommentModel>();
        adapter = new DynamicCommentDetailAdapter(this, list, client);
        listViewForScrollView.setAdapter(adapter);

        //设置监听
        btnTransmit.setOnClickListener(this);
        btnLike.setOnClickListener(this);
        btnComment.setOnClickListener(this);
        layoutComment.setOnClickListener(this);
        findViewById(R.id.dynamic_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Placeholder only; setWidgetListener replaces it right after init returns.
        listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        // Pull-to-refresh refetches the whole list. The spinner is stopped in onEventMainThread,
        // on both the success event and the failure event.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                HttpGetComment();
            }
        });
    }

    /**
     * The parameters content and toUid shadow the fields of the same names. On status 1 the stored
     * count string must parse as an int; for example "4" becomes "5". The list is then refetched
     * instead of having the new comment inserted locally. A status other than 1 shows nothing; the
     * error toast appears only when the HTTP request itself fails.
     */
    private void HttpAddComment(String content,String toUid) {
        String url = "http://www.sns-service.example/EduSNS/addComment?clientType=2" + toComment ;
        RequestParams params = new RequestParams();
        params.put("row_id",userDynamicInfo.getFeed_id());
        params.put("mid", userDynamicInfo.getUid());
        params.put("uid",userInfo.getUid());
        params.put("to_uid",toUid);
        params.put("app_uid",userInfo.getUid());
        // For example, replying to A with "hi" sends "回复@A ：hi", while a plain comment sends just
        // "hi".
        params.put("content",atPerson + content);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                // Drops leading byte-order-mark characters so that the text handed to JSONObject
                // starts with the JSON itself.
                while (result.startsWith("\uFEFF")) {
                    result = result.substring(1);
                }
                Log.e("COMMENT_DYNAMIC", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        int commentNumsInt = Integer.parseInt(userDynamicInfo.getComment_all_count());
                        userDynamicInfo.setComment_all_count(commentNumsInt + 1 + "");
                        // Type 3333 goes to other subscribers; this activity's handler ignores it.
                        EventBus.getDefault().post(new DynamicEvents(3333));
                        HttpGetComment();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                new ToastUtil().showErrorToast(DynamicDetailActivity.this, "评论失败!");
            }
        });

    }

    /**
     * Here mid is the current user's uid, whereas addComment sends the author's uid as mid. On
     * success the response is logged without its status being checked.
     */
    private void HttpLike(String feed_id) {
        String url = "http://www.sns-service.example/EduSNS/addDigg" ;
        RequestParams params = new RequestParams();
        params.put("feed_id",feed_id);
        params.put("mid", userInfo.getUid());

        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                while (result.startsWith("\uFEFF")) {
                    result = result.substring(1);
                }
                Log.e("DYNAMIC_LIKE", result);
                EventBus.getDefault().post(new DynamicEvents(3333));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // onClick added the name before sending the request, so a failure undoes that
                // optimistic change. remove drops the first matching entry.
                likeList.remove(userInfo.getUname());
                showLikeList();
            }
        });
    }

    /**
     * For example, ["A","B"] builds "A,B," in the loop, the trailing comma is cut to give "A,B",
     * then a grey "共2人" is appended. The size check also ensures there is a comma to cut. An empty
     * list hides the whole row.
     */
    private void showLikeList() {
        if (likeList.size() > 0) {
            String like = "";
            for (int i = 0 ; i < likeList.size() ;i ++) {
                like += likeList.get(i) + ",";
            }
            like = like.substring(0,like.length()-1);
            like += "<font color=#999999>共" + likeList.size() +"人</font>";
            layoutLikeList.setVisibility(View.VISIBLE);
            tvLike.setText(Html.fromHtml(like));
        } else {
            layoutLikeList.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for page 1 with a limit of 400, so only the first 400 comments are ever loaded. Results
     * reach the UI only through events: 3332 on success, and 3588 on a bad status, a parse error
     * or an HTTP failure.
     */
    private void HttpGetComment() {
        String url = "http://www.sns-service.example/EduSNS/getCommentList?app=public&table=feed" ;
        RequestParams params = new RequestParams();
        params.put("rowId",userDynamicInfo.getFeed_id());
        params.put("page",1);
        params.put("limit", 400);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                while (result.startsWith("\uFEFF")) {
                    result = result.substring(1);
                }
                Log.e("SHARE_DYNAMIC", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // The list is cleared before parsing. If a row lacks a required key,
                        // getString throws part-way through, and the 3588 handler then clears the
                        // partly filled list. A missing "data" array leaves the list empty.
                        list.clear();
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject subJsonObject = jsonArray.getJSONObject(i);
                            DynamicCommentModel commentModel = new DynamicCommentModel();
                            commentModel.setUid(subJsonObject.getString("uid"));
                            commentModel.setContent(subJsonObject.getString("content"));
                            commentModel.setCtime(subJsonObject.getLong("ctime"));
                            commentModel.setToUid(subJsonObject.getString("to_uid"));
                            commentModel.setComment_id(subJsonObject.getString("comment_id"));
                            commentModel.setUname(subJsonObject.getJSONObject("user_info").getString("uname"));
                            commentModel.setAvatar_middle(subJsonObject.getJSONObject("user_info").getString("avatar_middle"));
                            list.add(commentModel);
                        }
                        // Stores the same list instance the adapter uses on the post object.
                        userDynamicInfo.setCommentModelList(list);
                        EventBus.getDefault().post(new DynamicEvents(3332));
                    } else{
                        EventBus.getDefault().post(new DynamicEvents(3588));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new DynamicEvents(3588));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                EventBus.getDefault().post(new DynamicEvents(3588));
            }
        });
    }

    /**
     * Fetches a user's display name from data.cyuser.userName and writes it into txtView. Unlike
     * the other requests, this one strips no byte-order mark. On an HTTP or parse failure the view
     * keeps its current text. The context overload ties the request to this activity.
     */
    public void setUNameByUid(String uId,final TextView txtView) {
        String url = "http://www.sns-service.example/EduSNS/getUserInfoForIm";

        RequestParams params = new RequestParams();
        String account = GlobalInfoCache.getInstance().getUserInfo().getLogin();
        params.put("account", account);
        params.put("uid",uId);
        client.get(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.getJSONObject("data");
                    JSONObject cyuser = data.getJSONObject("cyuser");
                    String userName = cyuser.getString("userName");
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
            case R.id.dynamic_btn_transmit:
                inputDialogShare.setMsg(userDynamicInfo);
                inputDialogShare.show();
                // The share dialog's field receives the same delayed focus as the comment field.
                setKeyboardFocus(inputDialogShare.editText);
                break;
            case R.id.dynamic_btn_like:
                // Stops the user liking twice, matched by display name. There is no path to
                // unlike.
                if (!likeList.contains(userInfo.getUname())) {
                    HttpLike( userDynamicInfo.getFeed_id());
                    likeList.add(userInfo.getUname());
                    showLikeList();
                }
                break;
            case R.id.dynamic_btn_comment:
            case R.id.dynamic_detail_comment:
                // Passing "" makes showCommentDialog clear toUid and atPerson, so a previous reply
                // target does not carry over.
                toComment = "";
                showCommentDialog("");
                break;
            default:
                break;
        }
    }

    /**
     * A non-empty name turns on reply mode. Note that the hint ends in ":", while the sent prefix
     * ends in " ：". Reply mode leaves toUid as it is, so callers such as onCommentByUser must set
     * it first. An empty or null name means a plain comment.
     */
    private void showCommentDialog(String name) {

        dynamicCommentDialog.show();
        if (!TextUtils.isEmpty(name)) {
            String value = "回复@" + name + ":";
            atPerson = "回复@" + name + " ：";
            dynamicCommentDialog.editText.setHint(value);
        } else {
            toUid = "";
            atPerson = "";
            dynamicCommentDialog.editText.setHint("评论");
        }
        setKeyboardFocus(dynamicCommentDialog.editText);
    }

    /**
     * The onEventMainThread naming means EventBus delivers these events on the UI thread, so views
     * can be touched here. Case 3331 reads toUid at the moment of sending, which is the target
     * chosen when the dialog was opened.
     */
    public void onEventMainThread(DynamicEvents events) {
        switch (events.getType()) {
            case 3331:
                HttpAddComment((String) events.getObject(),toUid);
                break;
            case 3332:
                adapter.notifyDataSetChanged();
                scrollView.onRefreshComplete();
                break;
            case 3588:
                scrollView.onRefreshComplete();
                // Clears the list so that stale comments are not shown after a failed load.
                list.clear();
                adapter.notifyDataSetChanged();
                new ToastUtil().showErrorToast(this, "获取评论列表失败!");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Finishes the activity, then still passes the key to super and returns super's
                // result.
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置焦点
     *
     * @param editText
     */
    private void setKeyboardFocus(final EditText editText) {

        // The Handler is bound to the calling thread's looper. The 100 ms delay lets the dialog
        // that was just shown come up before the field is tapped.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //把光标设置到文本末尾
                MotionEvent downEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_DOWN, 0, 0, 0);
                // A synthetic down/up tap at (0,0) focuses the field the way a real touch would;
                // the cursor is then moved after the last character.
                editText.dispatchTouchEvent(downEvent);
                MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_UP, 0, 0, 0);
                editText.dispatchTouchEvent(upEvent);
                editText.setSelection(editText.getText().length());
            }
        }, 100);

    }

    @Override
    public void onCommentByUser(String toUid,String name) {
        // The qualified name is needed because the parameter shadows the field. The target is
        // stored before the dialog opens and is used later when event 3331 arrives.
        DynamicDetailActivity.this.toUid = toUid;
        showCommentDialog(name);
    }
}
