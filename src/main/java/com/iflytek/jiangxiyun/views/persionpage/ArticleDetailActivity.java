/*
 * Displays one article passed in as an intent extra, renders its HTML body with inline images
 * through HtmlImageGetter, and lists and posts comments on it. Comment results travel through
 * EventBus. HttpGetComment fills the shared comment list and posts a success or failure event, and
 * onEventMainThread reacts by refreshing the adapter or by clearing it with a toast. An event
 * whose object is the typed text triggers HttpAddComment, which reloads the comments when the
 * server reports success. toUid and atPerson hold the reply target between a tap (or the comment
 * button) and the add request.
 */
package com.iflytek.jiangxiyun.views.persionpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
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
import com.iflytek.jiangxiyun.models.ArticleInfo;
import com.iflytek.jiangxiyun.models.DynamicCommentModel;
import com.iflytek.jiangxiyun.models.PhotoInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.utilities.DynamicComment;
import com.iflytek.jiangxiyun.utilities.HtmlImageGetter;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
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

/**
 * 文章详情
 */
public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {
    // 文章标题
    private TextView title;
    // 文章作者
    private TextView author;
    // 文章浏览量
    private TextView viewCount;
    // app对象
    private EduApplication app;
    // 文章内容简介
    private TextView intro;
    // 网络通讯
    private AsyncHttpClient client;
    // 存储登入后取得的数据
    private UserInfo userInfo;
    // 文章详情对象
    private ArticleInfo articleInfo;
    // 用户名称
    private String uname;
    // 对话框
    private DialogUtil netDialog;
    // 没有评论提示
    private TextView txtNoData;
    // 图片显示
    private ImageView photo;
    // 回复列表
    private ListViewForScrollView listViewForScrollView;
    // 评论列表
    private List<DynamicCommentModel> list;
    // 评论列表适配器
    private DynamicCommentDetailAdapter adapter;
    // 设置的评论布局
    private LinearLayout layoutComment;
    // 附加在评论请求地址后的参数
    private String toComment = "";
    // 回复指定人的UID
    private String toUid = "";
    // 回复对象的前缀
    private String atPerson = "";
    // 评论对话框
    private DynamicComment dynamicCommentDialog;
    // 滚动视图
    private PullToRefreshScrollView scrollView;
    // 图片对象
    private PhotoInfo photoInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        // Registration happens before the first comment request, so the events its callbacks post
        // can reach this activity.
        EventBus.getDefault().register(this);
        app = (EduApplication) getApplicationContext();
        userInfo = GlobalInfoCache.getInstance().getUserInfo();
        // client must be assigned before initView, because initView passes it to the comment
        // adapter.
        client = app.getClient();
        dynamicCommentDialog = new DynamicComment(this, R.style.InputStyle);
        initView();
        // initData creates netDialog, so it has to run before the loading dialog is shown below.
        initData();
        setWidgetListener();
        netDialog.showLoadingDialog(this, "正在加载，请稍候", new OnCancelRequest() {
            @Override
            public void cancelRequest() {
                client.cancelAllRequests(true);
            }
        });
        HttpGetComment();
    }

    /**
     * 评论列表点击监听，点击后回复该评论的作者
     */
    private void setWidgetListener() {
        listViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly. The row's uid becomes the reply target, and its
                // uname becomes the reply prefix.
                DynamicCommentModel dynamicCommentModel = list.get(position);
                commentByUser(dynamicCommentModel.getUid(), dynamicCommentModel.getUname());
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        netDialog = new DialogUtil();
        // 实例化文章对象，并从内容区获取对象信息
        articleInfo = (ArticleInfo) getIntent().getSerializableExtra("ArticleInfo");
        uname = getIntent().getStringExtra("Uname");
        title.setText(articleInfo.getTitle());
        author.setText("作者：" + uname);
        viewCount.setText("浏览量：" + articleInfo.getReadcount());
        // Html.fromHtml asks the getter for a drawable for each image tag in the content. The
        // getter is given the intro TextView and the raw content to work with.
        HtmlImageGetter imageGetter = new HtmlImageGetter(this, intro, articleInfo.getContent());
        intro.setText(Html.fromHtml(articleInfo.getContent(), imageGetter, null));
    }

    /**
     * 注销
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering comment events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }
    /**
     * 初始化界面
     */
    private void initView() {
        txtNoData = (TextView) findViewById(R.id.txt_no_data);
        // 评论类
        layoutComment = (LinearLayout) findViewById(R.id.article_detail_comment);
        // 评论回复
        listViewForScrollView = (ListViewForScrollView) findViewById(R.id.article_detail_comment_list);
        // 图片显示
        photo = (ImageView) findViewById(R.id.photo);
        // 滚动视图
        scrollView = (PullToRefreshScrollView) findViewById(R.id.article_detail_layout);
        // The list is created before the adapter, and HttpGetComment later clears and refills this
        // same instance.
        list = new ArrayList<DynamicCommentModel>();
        adapter = new DynamicCommentDetailAdapter(this, list, client);
        listViewForScrollView.setAdapter(adapter);
        // 评论布局监听
        layoutComment.setOnClickListener(this);
        // 返回
        findViewById(R.id.detail_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A pull refresh reloads the comments without showing the loading dialog; both request
        // callbacks end the refresh animation.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                HttpGetComment();

            }
        });
        // 文章标题
        title = (TextView) findViewById(R.id.txt_title);
        // 文章作者
        author = (TextView) findViewById(R.id.txt_author);
        // 文章浏览量
        viewCount = (TextView) findViewById(R.id.txt_viewcount);
        // 文章内容简介
        intro = (TextView) findViewById(R.id.txt_intro);
    }

    /**
     * HTTP请求 添加评论
     * 
     * @param content 评论内容
     * @param toUid 被回复人的Id
     */
    private void HttpAddComment(String content, String toUid) {
        RequestParams params = new RequestParams();
        // 文章Id
        params.put("row_id", articleInfo.getId());
        // 文章作者Id
        params.put("mid", articleInfo.getUid());
        // 用户Id
        params.put("uid", userInfo.getUid());
        // 被回复人的Id
        params.put("to_uid", toUid);
        // app_uid carries the same value as uid: the logged-in user.
        params.put("app_uid", userInfo.getUid());
        // 评论内容
        params.put("content", atPerson + content);
        // 评论所属表名
        params.put("table_name", "blog");
        // toComment is appended to the query string. Within this class it is only ever set to an
        // empty string, in onClick.
        client.get("http://www.sns-portal.example/EduSNS/addComment?clientType=2" + toComment, params,
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String responseResult = new String(bytes);
                // 去掉BOM
                while (responseResult.startsWith("\ufeff")) {
                    responseResult = responseResult.substring(1);
                }
                Log.e("COMMENT_DYNAMIC", responseResult);
                try {
                    JSONObject jsonObject = new JSONObject(responseResult);
                    // getInt throws if status is missing, which lands in the catch and shows the
                    // same failure toast; only a status of 1 counts as success.
                    int code = jsonObject.getInt("status");
                    if (code == 1) {
                        new ToastUtil().showNoticeToast(ArticleDetailActivity.this, "评论成功！");
                        // A successful post reloads the whole comment list, so the new comment
                        // appears without a manual refresh.
                        HttpGetComment();// 加载数据
                    } else {
                        new ToastUtil().showNoticeToast(ArticleDetailActivity.this, "评论失败！");
                    }
                } catch (JSONException e) {
                    new ToastUtil().showNoticeToast(ArticleDetailActivity.this, "评论失败！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                new ToastUtil().showNoticeToast(ArticleDetailActivity.this, "请求失败，请检查网络！");
            }
        });
    }

    /**
     * HTTP请求 获取评论信息
     */
    private void HttpGetComment() {
        // The request always asks for page 1 with a limit of 400, so at most 400 comments are
        // shown and no later page is ever requested.
        RequestParams params = new RequestParams();
        // 文章id
        params.put("rowId", articleInfo.getId());
        // 页码
        params.put("page", 1);
        // 每页条数
        params.put("limit", 400);
        client.get("http://www.sns-portal.example/EduSNS/getCommentList?table=blog", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The dialog and the refresh animation are both ended before parsing, so they
                // close whether the data turns out to be valid or not.
                netDialog.cancleLoadingDialog();
                scrollView.onRefreshComplete();
                String responseResult = new String(bytes);
                // 去掉BOM
                while (responseResult.startsWith("\ufeff")) {
                    responseResult = responseResult.substring(1);
                }
                Log.e("SHARE_DYNAMIC", responseResult);
                try {
                    JSONObject jsonObject = new JSONObject(responseResult);
                    // optInt returns 0 when status is absent, which takes the failure branch.
                    int i = jsonObject.optInt("status");
                    if (i == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // The list is cleared only after status 1 is confirmed. If a record throws
                        // midway, the partial list is emptied by the failure handler in
                        // onEventMainThread.
                        list.clear();
                        // A missing data array is treated as zero comments, which shows the
                        // no-data label and still posts the success event.
                        for (int k = 0; jsonArray != null && k < jsonArray.length(); k++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(k);
                            DynamicCommentModel comment = new DynamicCommentModel();
                            comment.setUid(jsonObject1.getString("uid"));
                            comment.setContent(jsonObject1.getString("content"));
                            comment.setCtime(jsonObject1.getLong("ctime"));
                            comment.setToUid(jsonObject1.getString("to_uid"));
                            comment.setComment_id(jsonObject1.getString("comment_id"));
                            // Each record must contain a user_info object with both uname and
                            // avatar_middle; any missing key throws and the whole load counts as
                            // failed.
                            comment.setUname(jsonObject1.getJSONObject("user_info").getString("uname"));
                            comment.setAvatar_middle(jsonObject1.getJSONObject("user_info").getString(
                                    "avatar_middle"));
                            list.add(comment);
                        }
                        // After the label is updated, a success event is posted; its handler on
                        // the main thread refreshes the adapter from list.
                        if (list.size() == 0) {
                            txtNoData.setVisibility(View.VISIBLE);
                        } else {
                            txtNoData.setVisibility(View.GONE);
                        }
                        // 传播事件通知：获取评论成功
                        EventBus.getDefault().post(new DynamicEvents(3332));
                    } else {
                        // Any status other than 1 is reported with the same failure event as a
                        // network or parse error.
                        EventBus.getDefault().post(new DynamicEvents(3588));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    EventBus.getDefault().post(new DynamicEvents(3588));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                netDialog.cancleLoadingDialog();
                scrollView.onRefreshComplete();
                EventBus.getDefault().post(new DynamicEvents(3588));
            }
        });
    }

    /**
     * 从网络获取用户名称并显示
     * 
     * @param uid
     * @param txtView 显示名称的控件
     */
    public void setUNameByUid(String uid, final TextView txtView) {
        // The lookup sends the logged-in user's login name as account, together with the target
        // uid. The name is read from data.cyuser.userName and written into txtView.
        RequestParams requestParams = new RequestParams();
        String account = GlobalInfoCache.getInstance().getUserInfo().getLogin();
        requestParams.put("account", account);
        requestParams.put("uid", uid);
        client.get(this, "http://www.sns-portal.example/EduSNS/getUserInfoForIm", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String sucstr = new String(bytes);
                try {
                    JSONObject obj = new JSONObject(sucstr);
                    JSONObject objData = obj.getJSONObject("data");
                    JSONObject objUseInfo = objData.getJSONObject("cyuser");
                    String uname = objUseInfo.getString("userName");
                    txtView.setText(uname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure leaves txtView unchanged and shows nothing to the user.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
    /**
     * 响应事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 发表评论
            case R.id.article_detail_comment:
                // For a plain comment, showCommentDialog("") also clears toUid and atPerson, so
                // the post is addressed to nobody.
                toComment = "";
                showCommentDialog("");
                break;
            default:
                break;
        }
    }

    /**
     * 显示回复或者评论对话框
     * 
     * @param object
     *            被回复人的名字，为空表示直接评论
     */
    private void showCommentDialog(String object) {
        // The dialog is shown first and its hint set afterwards. The delayed focus call below then
        // targets the dialog's field once it is visible.
        dynamicCommentDialog.show();
        if (!TextUtils.isEmpty(object)) {
            String str = "回复@" + object + ":";
            // The stored prefix differs from the hint. Replying to X shows the hint "回复@X:" but
            // sends "回复@X ：" followed by the typed text.
            atPerson = "回复@" + object + " ：";
            dynamicCommentDialog.editText.setHint(str);
        } else {
            // toUid is cleared here because commentByUser sets it before opening the dialog.
            // Without this, a plain comment written after a reply would still carry the old
            // target.
            toUid = "";
            atPerson = "";
            dynamicCommentDialog.editText.setHint("评论");
        }
        setKeyboardFocus(dynamicCommentDialog.editText);
    }

    /**
     * EventBus传播事件调度
     *
     * @param dynamicEvents
     */
    public void onEventMainThread(DynamicEvents dynamicEvents) {
        // EventBus calls this method on the main thread because of its onEventMainThread name, so
        // the adapter and toasts can be touched here directly.
        switch (dynamicEvents.getType()) {
            // 添加评论
            case 3331:
                // The target is whatever toUid holds when the event arrives, as set by the last
                // commentByUser or plain-comment click.
                HttpAddComment((String) dynamicEvents.getObject(), toUid);
                break;
            // 获取评论成功
            case 3332:
                // list was already rebuilt in the request callback, so this handler only tells the
                // adapter to redraw.
                adapter.notifyDataSetChanged();
                break;
            // 获取评论失败
            case 3588:
                // Clearing the list here also discards any partial list left by a parse error.
                list.clear();
                adapter.notifyDataSetChanged();
                new ToastUtil().showErrorToast(this, "获取评论列表失败!");
                break;
            default:
                break;
        }
    }

    /**
     * 按键监听
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the back key, finish is called and the key event is still passed on to super.
        switch (keyCode) {
            // 返回键
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出虚拟键盘
     *
     * @param primaryTextField
     */
    private void setKeyboardFocus(final EditText primaryTextField) {
        // After 100 ms, a synthetic tap (down then up) is sent to the dialog's field so that it
        // takes focus and can raise the soft keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // functional call to focus on the desired component.
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0,
                        0, 0));
                primaryTextField.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0,
                        0));
                // The cursor is moved to the end of any text already in the field.
                primaryTextField.setSelection(primaryTextField.getText()
                        .length());
            }
        }, 100);
    }

    /**
     * 回复评论
     * 
     * @param uid
     * @param uName
     */
    private void commentByUser(final String uid, final String uName) {
        // toUid must be set before showCommentDialog, which keeps it for a non-empty name. If
        // uName is empty, that method clears toUid again and the post becomes a plain comment.
        toUid = uid;
        showCommentDialog(uName);
    }
}
