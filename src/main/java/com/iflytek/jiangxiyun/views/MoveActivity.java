/*
 * Lets the user pick a destination folder by walking down from a root folder given in the intent,
 * then returns that folder's id. openDir pushes an id and a name onto two parallel stacks, and
 * loadDir requests the listing for the top entry. doBack pops both stacks. Each listing arrives
 * asynchronously through the event bus and is filtered by MODULE. Both stacks must stay the same
 * length, because the title reads one and the request reads the other. The move button returns the
 * top id under "DestFid" with result code 1.
 */
package com.iflytek.jiangxiyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.DirAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.jiangxiyun.mgr.NetPanFilesMgr;
import com.iflytek.utilities.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 选择移动的目标文件夹: 从根目录逐级打开文件夹, 确定后以结果码 1 返回目标目录 DestFid
 */
public class MoveActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag sent with every list request and compared against the event's catalog type, so this
	 * screen ignores listings requested by other screens.
	 */
	private static final String MODULE = "MoveActivity";
	private static final int RESULT_MOVE = 1;

	private ListView mLvDirs;
	private TextView mtxtTitle;
	private TextView mtxtNoDir;
	private DirAdapter mAdapter;
	/**
	 * Backs the adapter directly and is refilled in place, so the adapter sees each new listing
	 * without being rebuilt.
	 */
	private List<NetDiskFile> mDirList = new ArrayList<NetDiskFile>();
	private DialogUtil netDialog = new DialogUtil();
	private String mUid;
	private String mPid;
	// 已打开的目录: id 与名称
	private List<String> mDirIds = new ArrayList<String>();
	/**
	 * Parallel to mDirIds: index i holds the display name of the folder whose id is at index i,
	 * and the last entry becomes the title.
	 */
	private List<String> mDirNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_view);
		EventBus.getDefault().register(this);
		mUid = GlobalInfoCache.getInstance().getUserInfo().getCyuid();
		mPid = getIntent().getStringExtra("pid");
		mLvDirs = (ListView) findViewById(R.id.lv_dir_list);
		mtxtTitle = (TextView) findViewById(R.id.txt_title);
		mtxtNoDir = (TextView) findViewById(R.id.txt_no_dir);
		findViewById(R.id.txt_back).setOnClickListener(this);
		findViewById(R.id.btn_move_here).setOnClickListener(this);
		mAdapter = new DirAdapter(this, mDirList);
		mLvDirs.setAdapter(mAdapter);
		mLvDirs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NetDiskFile dir = mDirList.get(position);
				openDir(dir.fid, dir.name);
			}
		});
		// Seeds both stacks with the root, which stays at index 0 because doBack never pops the
		// last entry.
		openDir(getIntent().getStringExtra("RootDir"), getString(R.string.net_pan_all_dirs));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Opening folder A and then folder B gives ids [root, A, B], and back then returns to A.
	 */
	private void openDir(String dirId, String name) {
		mDirIds.add(dirId);
		mDirNames.add(name);
		loadDir();
	}

	private void loadDir() {
		// The title and the request both read the top of the stacks, so loadDir serves both
		// opening a folder and going back.
		mtxtTitle.setText(mDirNames.get(mDirNames.size() - 1));
		// Cancelling the loading dialog cancels the pending request through the manager.
		netDialog.showLoadingDialog(this, "正在加载资源,请稍候", new OnCancelRequest() {
			@Override
			public void cancelRequest() {
				NetPanFilesMgr.getInstance().cancelRequest();
			}
		});
		NetPanFilesMgr.getInstance().httpGetDirList(mUid, mPid, mDirIds.get(mDirIds.size() - 1), MODULE);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doBack() {
		// With only the root left (size 1), back closes the screen instead of popping. For
		// example, [root, A] pops to [root] and reloads the root.
		if (mDirIds.size() > 1) {
			mDirIds.remove(mDirIds.size() - 1);
			mDirNames.remove(mDirNames.size() - 1);
			loadDir();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			doBack();
			break;
		case R.id.btn_move_here:
			Intent data = new Intent();
			// The destination is whatever folder is open now, which is the root if the user never
			// went deeper.
			data.putExtra("DestFid", mDirIds.get(mDirIds.size() - 1));
			setResult(RESULT_MOVE, data);
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	public void onEventMainThread(ResourceEvents event) {
		// Other screens share the bus, so only events tagged with this MODULE are handled.
		if (!StringUtil.isSameString(MODULE, event.getCatalogType())) {
			return;
		}
		switch (event.getType()) {
		case 603:
			netDialog.cancleLoadingDialog();
			mDirList.clear();
			// The event object must be a List<NetDiskFile>; an empty list shows the no-folder
			// hint.
			mDirList.addAll((List<NetDiskFile>) event.getObject());
			mtxtNoDir.setVisibility(mDirList.isEmpty() ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
			break;
		case 604:
			netDialog.cancleLoadingDialog();
			// Clearing here removes the previous folder's entries from the screen and shows the
			// empty hint instead.
			mDirList.clear();
			mtxtNoDir.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
}
