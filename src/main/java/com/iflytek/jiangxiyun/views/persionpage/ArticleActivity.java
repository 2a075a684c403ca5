/*
 * Shows the articles of the user whose uid and display name arrive as intent extras, in a
 * pull-to-refresh list. onCreate looks up the views, attaches listeners, and then initData builds
 * the shared artList and its adapter, shows a cancellable loading dialog and requests page 1. The
 * callbacks of getArticleByUid dismiss the dialog and end the refresh animation. They replace the
 * list contents when the page is 1 and append them otherwise, then notify the adapter. Tapping a
 * row opens ArticleDetailActivity with that article and the user name.
 */
package com.iflytek.jiangxiyun.views.persionpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.ArticleAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.models.ArticleInfo;
import com.iflytek.jiangxiyun.utilities.ArticleJsonUtil;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 个人界面-->个人文章列表
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ArticleActivity";
    // 获取文章资源的UId
    private String uid;
    // app对象
    private EduApplication app;
    // 网络通讯连接对象
    private AsyncHttpClient client;
    // 文章列表数据
    private List<ArticleInfo> artList;
    // 返回
    private TextView txtBack;
    // 文章列表
    private PullToRefreshListView articleList;
    // 文章列表适配器
    private ArticleAdapter mArticleAdapter;
    // 用户名称
    private String uName;
    // 对话框
    private DialogUtil netDialog;
    // 无数据显示
    private TextView txtNoData;
    // 每页数据数
    private int limit = 9999;
    // 当前页
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        // initView must run before setWidgetListener and initData, because both use txtBack and
        // articleList, which only initView looks up.
        initView();
        setWidgetListener();
        initData();

    }

    private void initData() {
        // getStringExtra returns null when the caller did not put the key, so uid and uName can be
        // null here.
        uid = getIntent().getStringExtra("uid");
        uName = getIntent().getStringExtra("uName");
        app = (EduApplication) getApplicationContext();
        client = app.getClient();
        artList = new ArrayList<ArticleInfo>();
        txtNoData = (TextView) findViewById(R.id.txt_no_data);
        // The adapter holds the same artList instance that the request callbacks clear and fill,
        // so notifyDataSetChanged is enough to show new data.
        mArticleAdapter = new ArticleAdapter(this, artList, uName);
        articleList.setAdapter(mArticleAdapter);
        netDialog = new DialogUtil();
        // Cancelling the dialog calls cancelAllRequests on the client taken from the application,
        // which cancels every pending request on that client, not only this one.
        netDialog.showLoadingDialog(this, "正在加载，请稍候", new OnCancelRequest() {
            @Override
            public void cancelRequest() {
                client.cancelAllRequests(true);
            }
        });
        // page is still 1 at this point, so the first response clears the list before filling it.
        getArticleByUid(page);
    }

    /**
     * 获取文章列表
     * 
     * @param pageParam 页码
     */
    private void getArticleByUid(final int pageParam) {
        RequestParams params = new RequestParams();
        // 用户账号
        params.put("uid", uid);
        // With limit 9999, page 1 normally carries the whole article list in a single response.
        params.put("page", pageParam);
        // 每页数据数
        params.put("limit", limit);
        client.get(this, "http://www.sns-portal.example/EduSNS/getUserBlogs", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                netDialog.cancleLoadingDialog();
                articleList.onRefreshComplete();
                // Only page 1 replaces the rows; a later page appends to them. For example, a
                // pull-down sets page to 1, so the old rows are dropped before the new batch is
                // added.
                if (pageParam == 1) {
                    artList.clear();
                }
                String strJson = new String(bytes);
                List<ArticleInfo> arts = ArticleJsonUtil
                        .getArticleList(strJson);
                // A null result means the response could not be parsed. An empty list is a valid
                // result, and it shows the no-data label.
                if (arts == null) {
                    new ToastUtil().showErrorToast(ArticleActivity.this, "获取文章失败！");
                } else {
                    artList.addAll(arts);
                    // This checks the combined list, not just the new batch, so the label hides as
                    // soon as any page has rows.
                    if (artList.size() == 0) {
                        txtNoData.setVisibility(View.VISIBLE);
                    } else {
                        txtNoData.setVisibility(View.GONE);
                    }
                    mArticleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                netDialog.cancleLoadingDialog();
                // On failure, page 1 still clears the old rows. The no-data label keeps whatever
                // visibility it had before.
                if (pageParam == 1) {
                    artList.clear();
                }
                articleList.onRefreshComplete();
                new ToastUtil().showErrorToast(ArticleActivity.this, "获取文章失败！");
                mArticleAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * 响应事件
     */
    private void setWidgetListener() {
        txtBack.setOnClickListener(this);
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // 获的点击项的所有信息（列表带有刷新头，位置需减一）
                ArticleInfo item = artList.get(position - 1);
                // 跳转到文章详情
                Intent detail = new Intent(ArticleActivity.this, ArticleDetailActivity.class);
                // The keys "ArticleInfo" and "Uname" must match what ArticleDetailActivity reads;
                // ArticleInfo is passed as a Serializable extra.
                detail.putExtra("ArticleInfo", item);
                detail.putExtra("Uname", uName);
                startActivity(detail);
            }
        });
    }
    /**
     * 初始化界面
     */
    private void initView() {
        // 返回
        txtBack = (TextView) findViewById(R.id.txt_back);
        // 文章列表
        articleList = (PullToRefreshListView) findViewById(R.id.list_article);
        // 仅支持下拉刷新
        articleList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 刷新监听器
        articleList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page to 1 makes the success callback replace the list instead of
                // appending to it.
                page = 1;
                getArticleByUid(page);
            }

            // 上拉
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number is advanced before the request is sent, and it stays advanced
                // whether the request succeeds or fails.
                page += 1;
                getArticleByUid(page);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.txt_back:
                finish();
                break;
            default:
                break;
        }
    }
}
