/*
 * Searches resources by keyword and loads more results when the list is pulled from its end. A
 * search from the image button or the keyboard action resets page to 1 and requests the first page
 * with types 411/412. A pull requests the current page with types 413/414, using the last searched
 * keywords. httpGet turns each reply into a ResourceEvents. onEventMainThread replaces resList on
 * 411 or appends to it on 413, and advances page only when rows came back. The adapter shares
 * resList, so every change is made in place and followed by notifyDataSetChanged.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.ResourceAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.events.BaseEvents;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.models.ResourceInfo;
import com.iflytek.jiangxiyun.utilities.ResourceJsonUtil;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 资源搜索
 */
public class ResourceSearchActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ResourceSearchActivity";
	private EditText rsv_et_search;
	private ImageView rsv_img_search;
	private TextView rsv_tv_cancelSearch;
	private PullToRefreshListView rsv_lv_resourceList;
	/**
	 * Next page to request; it starts at 1 and every new search sets it back to 1.
	 */
	private int page = 1;
	private int limit = 10;
	private List<ResourceInfo> resList = new ArrayList<ResourceInfo>();
	private ResourceAdapter resourceAdapter;
	private DialogUtil netDialog;
	private EduApplication app;
	private AsyncHttpClient client;
	/**
	 * Holds the keywords of the last search, not the live text in the box, so pulling for more
	 * keeps using them even after the box is edited.
	 */
	private String keywords = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EduApplication) ResourceSearchActivity.this
				.getApplicationContext();
		EventBus.getDefault().register(this);
		setContentView(R.layout.resource_search_view);
		initView();
		client = app.getClient();
	}

	private void initView() {
		netDialog = new DialogUtil();
		rsv_lv_resourceList = (PullToRefreshListView) findViewById(R.id.rsv_lv_resourceList);
		// Only the end of the list can be pulled, and that pull is what loads the next page.
		rsv_lv_resourceList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		rsv_lv_resourceList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Before the first search keywords is still empty, so a pull only shows a
						// notice and sends no request.
						if ("".equals(keywords)) {
							new ToastUtil().showNoticeToast(
									ResourceSearchActivity.this, "请输入关键词搜索资源");
						} else {
							RequestParams params = new RequestParams();
							params.put("keywords", keywords);
							params.put("page", page);
							params.put("limit", limit);
							httpGet(params, "http://www.learning-portal.example/resorceCenter/keySearch",
									413,
									414);
						}
					}
				});
		// 初始化Adapter
		resourceAdapter = new ResourceAdapter(this, resList);
		rsv_lv_resourceList.setAdapter(resourceAdapter);
		// 设置Item点击事件
		rsv_lv_resourceList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Click positions are one ahead of resList indices: the row for
						// resList.get(0) arrives as position 1.
						ResourceInfo resourceInfo = resList.get(position - 1);
						Intent intent = new Intent(
								ResourceSearchActivity.this,
								ResourceDetailActivity.class);
						// The login is read from the cached user at click time.
						intent.putExtra("login", GlobalInfoCache.getInstance().getUserInfo().getLogin());
						intent.putExtra("resId", resourceInfo.getResId());
						startActivity(intent);
					}
				});
		rsv_tv_cancelSearch = (TextView) findViewById(R.id.rsv_tv_cancelSearch);
		rsv_tv_cancelSearch.setOnClickListener(this);
		rsv_et_search = (EditText) findViewById(R.id.rsv_et_search);
		rsv_img_search = (ImageView) findViewById(R.id.rsv_img_search);
		rsv_img_search.setOnClickListener(this);
		// 实现监听输入法按键事件
		rsv_et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) rsv_et_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Every editor action, not only the search key, hides the keyboard and runs the
				// search.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				searchResource();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rsv_tv_cancelSearch:
			hideSoftInput();
			finish();
			break;
		case R.id.rsv_img_search:
			searchResource();
			break;
		}
	}

	private void searchResource() {
		// Concatenating with "" turns the Editable into a String. An empty box gives "" and stops
		// the search, while text made only of spaces is sent as is.
		keywords = rsv_et_search.getText() + "";
		if ("".equals(keywords)) {
			new ToastUtil().showNoticeToast(ResourceSearchActivity.this,
					"请输入关键词搜索资源");
		} else {
			netDialog.showLoadingDialog(ResourceSearchActivity.this,
					"正在加载资源,请稍候", new OnCancelRequest() {
						@Override
						public void cancelRequest() {
							// Cancelling the dialog cancels every request on the shared client,
							// not only this screen's.
							client.cancelAllRequests(true);
						}
					});
			RequestParams params = new RequestParams();
			// page is reset before it is put into params, so a new search always asks for page 1.
			page = 1;
			params.put("keywords", keywords);
			params.put("page", page);
			params.put("limit", limit);
			httpGet(params, "http://www.learning-portal.example/resorceCenter/keySearch",
					411,
					412);
		}
	}

	/**
	 * 发送Get请求
	 * 
	 * @param params
	 * @param url
	 * @param successType
	 * @param failType
	 */
	private void httpGet(RequestParams params, String url,
			final int successType, final int failType) {
		client.get(ResourceSearchActivity.this, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// The body is passed on as raw text; ResourceJsonUtil parses it on the
						// main thread.
						String result = new String(response);
						EventBus.getDefault().post(
								new ResourceEvents(successType, result));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] response, Throwable error) {
						EventBus.getDefault().post(
								new ResourceEvents(failType, null));
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search box's window token, not the focused view's token as the editor listener
		// does.
		imm.hideSoftInputFromWindow(rsv_et_search.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onEventAsync(BaseEvents event) throws IOException {
		switch (event.getType()) {

		}
	}

	public void onEventMainThread(ResourceEvents event) {
		switch (event.getType()) {
		case 411:
			netDialog.cancleLoadingDialog();
			// Example: a search returns 10 rows, page goes from 1 to 2, and the next pull asks for
			// page 2. An empty result still clears the list and leaves page at 1.
			List<ResourceInfo> list = ResourceJsonUtil.getResourceList((String) event.getObject());
			if (list.size() == 0) {
				new ToastUtil().showNoticeToast(ResourceSearchActivity.this, "暂无此类资源");
			} else {
				page++;
			}
			resList.clear();
			resList.addAll(list);
			resourceAdapter.notifyDataSetChanged();
			break;
		case 413:
			rsv_lv_resourceList.onRefreshComplete();
			List<ResourceInfo> list2 = ResourceJsonUtil.getResourceList((String) event.getObject());
			if (list2.size() == 0) {
				new ToastUtil().showNoticeToast(ResourceSearchActivity.this,
						"已加载全部资源");
			} else {
				page++;
			}
			// New rows go after the existing ones. An empty page leaves page unchanged, so the
			// next pull asks for the same page again.
			resList.addAll(list2);
			resourceAdapter.notifyDataSetChanged();
			break;
		// Failures only close the loading dialog or, for 414, the refresh indicator; the list
		// keeps its rows.
		case 412:
			netDialog.cancleLoadingDialog();
			break;
		case 414:
			rsv_lv_resourceList.onRefreshComplete();
			break;
		}
	}
}
