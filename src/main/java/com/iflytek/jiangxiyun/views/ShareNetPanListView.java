/*
 * Lists the shared network drives available to the current user. onCreate first registers with
 * EventBus, then shows a cancellable loading dialog, then requests the user's list. The reply
 * arrives as a ResourceEvents on the main thread, which closes the dialog and either refills or
 * empties the list. Tapping the first row opens the user's own drive and any other row opens the
 * matching shared drive; the EventBus registration is removed in onDestroy.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.ShareNetPanListAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.mgr.NetPanFilesMgr;
import com.iflytek.jiangxiyun.models.ShareNetPanMode;
import com.iflytek.jiangxiyun.models.UserInfo;
import com.iflytek.utilities.DialogUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShareNetPanListView extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ShareNetPanListView";

	private TextView mtxtBack;
	private ListView mLvNetPanList;
	private DialogUtil netDialog;
	
	private ShareNetPanListAdapter mAdapter;
	private String mUid;
	
	private TextView mtxtNoResWarming;
	private List<ShareNetPanMode> mResList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.share_net_pan_list_view);
		   
		netDialog = new DialogUtil();
		// Cancelling the loading dialog cancels the pending NetPanFilesMgr request.
		netDialog.showLoadingDialog(this, "正在加载资源,请稍候", new OnCancelRequest() {

			@Override
			public void cancelRequest() {
				NetPanFilesMgr.getInstance().cancelRequest();
			}

		});
		initView();
		initDate();
		setWidgetListener();
	}

	private void initDate() {
		mResList = new ArrayList<ShareNetPanMode>();
		mAdapter = new ShareNetPanListAdapter(this, mResList);
		mLvNetPanList.setAdapter(mAdapter);
		EduApplication app = (EduApplication) getApplicationContext();
		UserInfo userInfo = GlobalInfoCache.getInstance().getUserInfo();
		mUid = userInfo.getCyuid();
		// The TAG is sent along with the user's cyuid, and the result comes back through
		// onEventMainThread.
		NetPanFilesMgr.getInstance().httpGetShareNetDiskList(mUid, TAG);
	}

	/**
	 * 物理返回按钮
	 * **/
	@Override
	public void onBackPressed() {
		doBack();
	}
	
	/**
	 * 返回按钮
	 * **/
	private void doBack() {
		finish();
	}
	
	private void initView() {
		mtxtBack = (TextView) findViewById(R.id.txt_back);
		mLvNetPanList = (ListView) findViewById(R.id.lv_net_pan_list);
		mtxtNoResWarming = (TextView) findViewById(R.id.txt_no_res_warming);
	}
	
	private void setWidgetListener() {
		mtxtBack.setOnClickListener(this);
		mLvNetPanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the user's own drive, so the list rows are shifted by one: position 3
				// reads mResList.get(2).
				if (position == 0) {
					Intent intent = new Intent(ShareNetPanListView.this, NetPanView.class);
					// No Pid, CrtId or PanName extras are sent for the personal drive.
					intent.putExtra("IsShareNetPan", false);
					startActivity(intent);
					return;
				} else {
					Intent intent = new Intent(ShareNetPanListView.this, NetPanView.class);
					intent.putExtra("IsShareNetPan", true);
					String pid = mResList.get(position - 1).getPid();
					String crtId = mResList.get(position - 1).getCrtId();
					String panName = mResList.get(position - 1).getPanName();
					intent.putExtra("Pid", pid);
					intent.putExtra("CrtId", crtId);
					intent.putExtra("PanName", panName);
					startActivity(intent);
				}
			}
		});
	}
	
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			doBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so events stop reaching this activity once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 网盘  共享网盘列表
	 * @param event
	 */
	@SuppressWarnings("unchecked")
	public void onEventMainThread(ResourceEvents event) {

		// Type 645 carries the loaded list as the event object, and 646 empties the list. Both
		// close the loading dialog, and other types are ignored.
		switch (event.getType()) {
		/*返回共享网盘列表成功*/
		case 645:
			netDialog.cancleLoadingDialog();
			List<ShareNetPanMode> listShareNetPanMode = (List<ShareNetPanMode>) event.getObject();
			// The list is cleared before adding, so a repeated result replaces the rows instead of
			// appending to them.
			mResList.clear();
			mResList.addAll(listShareNetPanMode);
			mAdapter.notifyDataSetChanged();
			break;
		/*返回共享网盘列表失败*/
		case 646:
			netDialog.cancleLoadingDialog();
			mResList.clear();
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
