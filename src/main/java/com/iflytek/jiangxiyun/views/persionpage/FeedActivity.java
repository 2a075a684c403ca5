/*
 * Shows the feed list for the uid passed in the launching intent, fetched page by page over HTTP.
 * onCreate binds the views, then the listeners, then initData builds the shared list and adapter
 * and requests page 1 behind a cancellable loading dialog. Pull-down resets page to 1 and
 * refetches, while pull-up advances page. The response handler clears the list for page 1, appends
 * the parsed items and refreshes the adapter, and rolls page back when a later page fails.
 */
package com.iflytek.jiangxiyun.views.persionpage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.FeedAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.models.FeedInfo;
import com.iflytek.jiangxiyun.utilities.FeedJsonUtil;
import com.iflytek.utilities.DialogUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FeedActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private static final String TAG = "FeedActivity";

	private TextView txtBack;
	private String uid;
	private PullToRefreshListView feedListView;
	private EduApplication app;
	private AsyncHttpClient client;
	private List<FeedInfo> feedList;
	private FeedAdapter mFeedAdapter;
	private TextView txtNoData;
	private DialogUtil netDialog;
	/**
	 * limit is the page size sent with each request, and page is the 1-based number of the page
	 * most recently requested.
	 */
	private int limit=10;
	private int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed);
		initView();
		setWidgetListener();
		// initData must run after initView because it attaches the adapter to feedListView.
		initData();
	}

	private void initData() {
		netDialog=new DialogUtil();
		uid = getIntent().getStringExtra("uid");
		app = (EduApplication) getApplicationContext();
		client = app.getClient();

		feedList=new ArrayList<FeedInfo>();
		
		txtNoData=(TextView) findViewById(R.id.txt_no_data);

		mFeedAdapter = new FeedAdapter(FeedActivity.this, feedList);
		feedListView.setAdapter(mFeedAdapter);

		netDialog.showLoadingDialog(this,"正在加载，请稍候", new OnCancelRequest() {
			
			@Override
			public void cancelRequest() {
				
				// Cancelling the dialog aborts every request on the shared client, not only this
				// one.
				client.cancelAllRequests(true);
			}
		});
		
		getFeedByUid(page);
	}

	private void getFeedByUid(final int page) {
		
		RequestParams params=new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		params.put("limit", limit);
		
		client.get(this, "http://feeds.example/EduSNS/getSelfFeedList", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				netDialog.cancleLoadingDialog();
				
				feedListView.onRefreshComplete();
				
				// Page 1, from the first load or a pull-down, replaces the list, and later pages
				// are appended.
				if(page==1){
					
					feedList.clear();
				}
				
				String jsonStr =new String(responseBody);
				List<FeedInfo> feedLists = FeedJsonUtil.getFeedList(jsonStr);
				
				feedList.addAll(feedLists);
				// The empty-state text appears only when the combined list has no items.
				if(feedList.size()==0){
					
					txtNoData.setVisibility(View.VISIBLE);
				}else{
					
					txtNoData.setVisibility(View.GONE);
				}
				
				mFeedAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				netDialog.cancleLoadingDialog();
				feedListView.onRefreshComplete();
				
				if(page==1){
					
					feedList.clear();
				}
				
				// The parameter page shadows the field, so the field is checked separately and
				// rolled back only if no newer request has changed it. For example, if page 3
				// fails while the field is still 3, the field becomes 2, and the next pull-up asks
				// for page 3 again.
				if(page>1 && FeedActivity.this.page==page){
					
					FeedActivity.this.page--;
				}
				
				Toast.makeText(FeedActivity.this, "获取资源失败", Toast.LENGTH_SHORT).show();
				mFeedAdapter.notifyDataSetChanged();
			}
		});
	}

	private void setWidgetListener() {
		txtBack.setOnClickListener(this);
		
		feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				
			}
		});
	}

	private void initView() {
		txtBack = (TextView) findViewById(R.id.txt_back);
		feedListView=(PullToRefreshListView) findViewById(R.id.list_feed);
		
		feedListView.setMode(PullToRefreshBase.Mode.BOTH);	//设置Listview支持上拉和下拉的刷新
		
		feedListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				page=1;
				getFeedByUid(page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// The page number advances before the request is sent, and onFailure undoes this
				// if the request fails.
				page++;
				getFeedByUid(page);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.txt_back:

			// Tapping the back text closes this screen.
			finish();
			break;

		default:
			break;
		}
	}

}
