/*
 * Hosts a NetDiskFileFragment in one of two modes, chosen by whether the intent carries DirId. In
 * search mode the title is hidden and the user runs name searches from the search box. In folder
 * mode the search controls are hidden, the folder name becomes the title, and NetPanFilesMgr is
 * asked for that folder's contents right away. The mode also picks the module string, which is
 * passed both to the fragment and to the manager request. Back handling is layered: leave edit
 * mode first, then step up out of subfolders, and finish only at the starting folder.
 */
package com.iflytek.jiangxiyun.views;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.jiangxiyun.fragments.NetDiskFileFragment;
import com.iflytek.jiangxiyun.mgr.NetPanFilesMgr;
import com.iflytek.utilities.ToastUtil;

import java.util.ArrayList;

/**
 * 网盘搜索: 不带 DirId 时按名称搜索网盘文件; 在搜索结果中打开文件夹时带 DirId, 显示该文件夹的内容
 */
public class SearchNetDiskFileResultView extends BaseActivity implements View.OnClickListener {
	// 搜索结果所属模块
	private static final String MODULE_SEARCH = "NetDiskFileSearchActivity";
	// 搜索结果中打开的文件夹所属模块
	private static final String MODULE_DIR = "SearchNetDiskFileResultView";

	private NetDiskFileFragment mFragment;
	private EditText meditSearch;
	private String mDirId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_net_disk_file_result_view);
		Intent intent = getIntent();
		boolean isShareNetPan = intent.getBooleanExtra("IsShareNetPan", false);
		String pid = intent.getStringExtra("Pid");
		String uid = GlobalInfoCache.getInstance().getUserInfo().getCyuid();
		mDirId = intent.getStringExtra("DirId");
		String dirName = intent.getStringExtra("DirName");
		// Only a missing DirId means search mode; an empty string still opens folder mode.
		boolean isSearch = mDirId == null;

		TextView txtTitle = (TextView) findViewById(R.id.txt_title);
		meditSearch = (EditText) findViewById(R.id.edit_search);
		findViewById(R.id.txt_back).setOnClickListener(this);
		findViewById(R.id.txt_do_search).setOnClickListener(this);
		if (isSearch) {
			txtTitle.setVisibility(View.GONE);
		} else {
			txtTitle.setText(dirName);
			meditSearch.setVisibility(View.GONE);
			findViewById(R.id.txt_do_search).setVisibility(View.GONE);
		}

		// The fragment starts with an empty file list and is initialised before it is added, so
		// its arguments and init values are in place before its own lifecycle begins.
		mFragment = new NetDiskFileFragment();
		String module = isSearch ? MODULE_SEARCH : MODULE_DIR;
		mFragment.init(new ArrayList<NetDiskFile>(), isShareNetPan,
				(RelativeLayout) findViewById(R.id.rlayout_top), module, txtTitle);
		Bundle args = new Bundle();
		args.putString("Uid", uid);
		args.putString("Pid", pid);
		args.putString("CrtId", intent.getStringExtra("CrtId"));
		args.putString("RoorDirId", intent.getStringExtra("RoorDirId"));
		args.putString("DirId", mDirId);
		args.putString("DirName", dirName);
		args.putInt("SortType", 1);
		mFragment.setArguments(args);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.flayout_files, mFragment);
		transaction.commit();

		// Search mode loads nothing here; content appears only after the user presses search.
		if (!isSearch) {
			NetPanFilesMgr.getInstance().httpGetNetDiskFile(uid, pid, mDirId, "all", true, 1, module);
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * In search mode mDirId is null, so this only leaves edit mode or finishes. In folder mode,
	 * once the user has opened a subfolder the fragment's current id differs from mDirId and back
	 * steps up one level; when it matches mDirId again, the activity finishes.
	 */
	private void doBack() {
		if (mFragment.isEditor()) {
			mFragment.cancelEditor();
		} else if (mDirId != null && !StringUtil.isSameString(mDirId, mFragment.getCurDirId())) {
			mFragment.doBack();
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
		case R.id.txt_do_search:
			// Input is trimmed, so whitespace-only text counts as empty and shows the hint toast
			// instead of searching.
			String name = meditSearch.getText().toString().trim();
			if (StringUtil.isEmptyString(name)) {
				new ToastUtil().showNoticeToast(this, getString(R.string.net_pan_search_hint));
			} else {
				// Any edit selection is cancelled before the new search replaces the list.
				if (mFragment.isEditor()) {
					mFragment.cancelEditor();
				}
				mFragment.startSearch(name);
			}
			break;
		default:
			break;
		}
	}
}
