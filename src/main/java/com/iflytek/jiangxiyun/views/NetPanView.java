/*
 * Hosts a net disk file browser, showing either the user's own disk or a shared one as chosen by
 * the "IsShareNetPan" extra. onCreate hands the intent's ids and the logged-in user id to a
 * NetDiskFileFragment as arguments and adds it to the container. The current folder, root folder,
 * edit mode and file list all live in that fragment, and this activity only queries it. The
 * toolbar buttons open dialogs for a new folder, upload type or sort order, or start a search,
 * each using the fragment's current or root folder id. Share-link events for this module show a
 * dialog containing the link.
 */
package com.iflytek.jiangxiyun.views;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.dialog.netpan.NewFileDirDialog;
import com.iflytek.jiangxiyun.dialog.netpan.ShareUrlBuildDialog;
import com.iflytek.jiangxiyun.dialog.netpan.UploadDialog;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.jiangxiyun.fragments.NetDiskFileFragment;
import com.iflytek.utilities.DialogUtil;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 网盘主界面: 我的网盘或共享网盘的文件浏览, 新建文件夹、上传、排序与搜索
 */
public class NetPanView extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag passed to the fragment and dialogs, and compared with the event catalog type in
	 * onEventMainThread.
	 */
	private static final String MODULE = "NetPanView";

	private NetDiskFileFragment mFragment;
	private TextView mtxtTitle;
	private DialogUtil menuDialog = new DialogUtil();
	private boolean mbIsShareNetPan;
	private String mUid;
	private String mPid;
	private String mCrtId;
	private String mPanName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_pan_view);
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		mbIsShareNetPan = intent.getBooleanExtra("IsShareNetPan", false);
		mPid = intent.getStringExtra("Pid");
		mCrtId = intent.getStringExtra("CrtId");
		mPanName = intent.getStringExtra("PanName");
		mUid = GlobalInfoCache.getInstance().getUserInfo().getCyuid();

		mtxtTitle = (TextView) findViewById(R.id.txt_title);
		// A shared disk is titled by its name, and the user's own disk by a fixed string.
		mtxtTitle.setText(mbIsShareNetPan ? mPanName : getString(R.string.net_pan_person_title));
		findViewById(R.id.txt_back).setOnClickListener(this);
		findViewById(R.id.txt_search).setOnClickListener(this);
		findViewById(R.id.txt_sort).setOnClickListener(this);
		findViewById(R.id.txt_new_dir).setOnClickListener(this);
		findViewById(R.id.txt_upload).setOnClickListener(this);

		mFragment = new NetDiskFileFragment();
		// init runs before setArguments and before the transaction adds the fragment, and it
		// receives the top bar and the title view.
		mFragment.init(new ArrayList<NetDiskFile>(), mbIsShareNetPan,
				(RelativeLayout) findViewById(R.id.rlayout_top), MODULE, mtxtTitle);
		Bundle args = new Bundle();
		args.putString("Uid", mUid);
		args.putString("Pid", mPid);
		args.putString("CrtId", mCrtId);
		args.putString("PanName", mPanName);
		// The initial sort type 1 matches the value the time-sort menu option passes below.
		args.putInt("SortType", 1);
		mFragment.setArguments(args);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.flayout_files, mFragment);
		transaction.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	/**
	 * 编辑状态先退出编辑, 子目录返回上一级, 根目录关闭网盘
	 */
	private void doBack() {
		// When the fragment reports no root id, the middle branch is skipped and back closes the
		// screen.
		if (mFragment.isEditor()) {
			mFragment.cancelEditor();
		} else if (mFragment.getRootDirId() != null
				&& !StringUtil.isSameString(mFragment.getRootDirId(), mFragment.getCurDirId())) {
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
		case R.id.txt_new_dir:
			// Creating a folder and uploading both need a current folder id; without one, these
			// buttons do nothing.
			if (mFragment.getCurDirId() != null) {
				new NewFileDirDialog(this, mUid, mPid, mFragment.getCurDirId(), MODULE,
						mFragment.getNetDiskFileList()).show();
			}
			break;
		case R.id.txt_upload:
			if (mFragment.getCurDirId() != null) {
				UploadDialog dialog = new UploadDialog(this);
				dialog.setOnChooseTypeListener(new UploadDialog.OnChooseTypeListener() {
					@Override
					public void setChoseType(int type) {
						// The file picker screen receives the chosen type along with the target
						// folder, read at the moment of choosing.
						Intent intent = new Intent(NetPanView.this, LocalFileView.class);
						intent.putExtra("FileType", type);
						intent.putExtra("Uid", mUid);
						intent.putExtra("Pid", mPid);
						intent.putExtra("DirId", mFragment.getCurDirId());
						startActivity(intent);
					}
				});
				dialog.show();
			}
			break;
		case R.id.txt_sort:
			// The first option sorts by time (1) and the second by name (2). Each closes the menu
			// before sorting.
			menuDialog.showMenuDialog(this, getString(R.string.net_pan_sort_by_time),
					getString(R.string.net_pan_sort_by_name), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							menuDialog.cancleMenuDialog(NetPanView.this);
							mFragment.sortByType(1);
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							menuDialog.cancleMenuDialog(NetPanView.this);
							mFragment.sortByType(2);
						}
					});
			break;
		case R.id.txt_search:
			Intent intent = new Intent(this, SearchNetDiskFileResultView.class);
			intent.putExtra("IsShareNetPan", mbIsShareNetPan);
			intent.putExtra("Pid", mPid);
			intent.putExtra("CrtId", mCrtId);
			// The search screen receives the root folder under this exact key string.
			intent.putExtra("RoorDirId", mFragment.getRootDirId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 分享链接生成后, 显示链接供复制
	 */
	public void onEventMainThread(ResourceEvents event) {
		// Only event 628 for this module, carrying a non-empty string, opens the dialog; an empty
		// link shows nothing.
		if (event.getType() == 628 && StringUtil.isSameString(MODULE, event.getCatalogType())
				&& !StringUtil.isEmptyString((String) event.getObject())) {
			new ShareUrlBuildDialog(this, (String) event.getObject()).show();
		}
	}
}
