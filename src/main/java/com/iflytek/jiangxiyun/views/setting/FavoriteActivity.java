/*
 * Shows the logged-in user's favourite resources, read from the local database, in a
 * pull-to-refresh list. onCreate wires the views and adapter, shows a loading dialog and starts
 * the first load. getFavoriteData queries the database on a background thread and posts the rows
 * to mHandle, which swaps them into resList on the main thread and updates the empty-state text.
 * Pulling down reruns the same load. Tapping a row opens the resource's detail screen.
 */
package com.iflytek.jiangxiyun.views.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.ResourceAdapter;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.jiangxiyun.common.pulltorefresh.PullToRefreshListView;
import com.iflytek.jiangxiyun.db.ResDBManager;
import com.iflytek.jiangxiyun.models.ResourceInfo;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.jiangxiyun.views.ResourceDetailActivity;
import com.iflytek.utilities.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity {
	private static final String TAG = "FavoriteActivity";
	private ResourceAdapter mResourceAdapter; // 资源列表适配器
	/**
	 * Passed to the adapter in initData and only ever refilled in place by mHandle, which then
	 * notifies the adapter.
	 */
	private List<ResourceInfo> resList = new ArrayList<>(); // 用来存放资源数据

	private PullToRefreshListView fr_lv_resourceList; // 下拉时刷新资源列表
	private DialogUtil dialog; // 加载提示
	private UserInfo userInfo;
	private TextView txtNoData;
	private ResDBManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_layout);
		// Order matters: initData sets the adapter on the list view that initView finds, and it
		// supplies dbManager and userInfo, which getFavoriteData needs.
		initView();
		initData();
		setWidgetListener();
		dialog.showLoadingDialog(this, "正在加载，请稍候", null);
		getFavoriteData();
	}

	/**
	 * Built during activity construction with no explicit looper, so it is bound to the main
	 * thread and handleMessage runs there. Message 0 carries the query result in obj.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Clearing before addAll replaces the rows, so repeated pull-downs do not pile up
				// duplicates.
				resList.clear();
				resList.addAll((List<ResourceInfo>) msg.obj);
				dialog.cancleLoadingDialog();
				mResourceAdapter.notifyDataSetChanged();
				// Reached on both the first load and pull-down reloads, so it also stops the
				// pull-down indicator.
				fr_lv_resourceList.onRefreshComplete();
				// An empty query result shows the no-data text instead of a blank list.
				if (resList.size() == 0) {
					txtNoData.setVisibility(View.VISIBLE);
				} else {
					txtNoData.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};

	private void getFavoriteData() {

		// The database query runs off the main thread. Its result reaches the UI only through
		// mHandle.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ResourceInfo> resInfos = dbManager.queryResByUser(userInfo
						.getLogin());
				// 列表只在主线程里改, 否则 ListView 会在通知前看到变了的数据
				mHandle.obtainMessage(0, resInfos).sendToTarget();

			}
		}).start();
	}

	private void setWidgetListener() {
		fr_lv_resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is one ahead of the data index: position 1 opens
				// resList.get(0).
				ResourceInfo info = resList.get(position - 1);
				Intent intent = new Intent(FavoriteActivity.this,
						ResourceDetailActivity.class);
				intent.putExtra("login", userInfo.getLogin());
				intent.putExtra("resId", info.getResId());
				startActivity(intent);
			}
		});
		// Only pull-down is enabled, which is why onPullUpToRefresh below is left empty.
		fr_lv_resourceList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		fr_lv_resourceList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reloads without the loading dialog. The refresh indicator stands in for
						// it until mHandle calls onRefreshComplete.
						getFavoriteData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

	}

	private void initData() {
		dialog = new DialogUtil();
		// The login from this user keys both the favourites query and the extra passed to the
		// detail screen.
		userInfo = GlobalInfoCache.getInstance().getUserInfo();
		mResourceAdapter = new ResourceAdapter(this, resList);
		fr_lv_resourceList.setAdapter(mResourceAdapter);
		dbManager = new ResDBManager(this);
	}

	private void initView() {
		txtNoData = (TextView) findViewById(R.id.txt_no_data);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
                 overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});
		fr_lv_resourceList = (PullToRefreshListView) findViewById(R.id.fr_lv_resourceList);
	}
}
