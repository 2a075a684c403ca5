/*
 * Shows one directory of a network disk as a list, either a personal disk or a shared one. Users
 * can open folders, preview files, and use a multi-select edit mode to rename, delete, download,
 * share or move entries. Each request goes through the NetPanFilesMgr singleton and its answer
 * comes back as a ResourceEvent through EventBus; events whose catalog type differs from
 * moduleName are ignored, so several instances can run side by side. Before a child folder is
 * opened, the current folder is saved as a snapshot; it is pushed onto the manager's per-module
 * stack once the child loads, and doBack pops it. An init overload must run before the view is
 * created, and the arguments bundle must be set.
 */
package com.iflytek.jiangxiyun.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.androidsdk.util.AttachPreUtil;
import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.FilesAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.dialog.netpan.DeleteDialog;
import com.iflytek.jiangxiyun.dialog.netpan.RenameDialog;
import com.iflytek.jiangxiyun.dialog.netpan.ShareDialog;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.jiangxiyun.mgr.NetPanFilesMgr;
import com.iflytek.jiangxiyun.models.NetDiskFileInfoListMode;
import com.iflytek.jiangxiyun.ui.SharePopWindow;
import com.iflytek.jiangxiyun.utilities.SortByAscii;
import com.iflytek.jiangxiyun.utilities.SortByModifiedTime;
import com.iflytek.jiangxiyun.views.MoveActivity;
import com.iflytek.jiangxiyun.views.SearchNetDiskFileResultView;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.ralvazo.downloader.service.DownloadService;
import com.ralvazo.downloader.service.ServiceManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnClickListener so that every top and bottom edit-bar button is routed through the
 * single onClick switch below.
 */
public class NetDiskFileFragment extends Fragment implements View.OnClickListener {
	private static String TAG = "NetDiskFileFragment";
	// 所属模块名
	private String moduleName = "";
	private ListView mLvFilesList; // 列表
	private TextView mtxtNoResWarming; // 无资源提示
	private List<NetDiskFile> mResList = null; // 资源集合
	private FilesAdapter mFileAdapter; // 资源Adapter
	// 底部编辑按钮
	private TextView mtxtRename; // 重命名
	private TextView mtxtDelete; // 删除
	private TextView mtxtDownload; // 下载
	private TextView mtxtShare; // 分享
	private TextView mtxtMove; // 移动
	// 顶部编辑按钮
	private TextView mtxtTopEditCancel; // 编辑取消
	private TextView mtxtSelectedNum; // 选择的文件数
	private TextView mtxtAllSelected; // 全选
	private TextView mtxtTitle; // 标题
	private RelativeLayout mtopRlayout; // 顶部RelativeLayout布局
	private View mlayoutTopEditor; // 顶部编辑
	private View mlayoutBottomEditor; // 底部编辑
	private UpdateReceiver mReceiver; // 更新广播接收器
	private DialogUtil netDialog; // 加载对话框
	/**
	 * When true, the fragment works on a shared disk: initData reads Pid and CrtId, the share
	 * button is hidden, and every write action checks who uploaded the file.
	 */
	private boolean mbIsShareNetPan = false;
	/**
	 * Snapshot of the folder being left (its list, scroll position, folder id and name), waiting
	 * to be pushed after the child loads; after doBack it holds the entry that was popped.
	 */
	private NetDiskFileInfoListMode mCurListFileMode = null;
	// 网盘文件参数
	private String mRoorDirId = null;
	private String mCurDirId = null;
	private String mCurDirName = null;
	/**
	 * Replaced by the "Uid" argument in initData; it is the user sent with every request and is
	 * compared with uploaderUid and mCrtId in the shared-disk permission checks.
	 */
	private String mUid = "3536000056000000000";
	// 共享网盘文件参数
	private String mPid = null;
	private String mCrtId = null;
	private String mPanName = null;
	/**
	 * Passed on to every list and search request; sortByType treats 1 as modified time and 2 as
	 * name order. It is overwritten by the "SortType" argument, and Bundle.getInt gives 0 when
	 * that argument is missing.
	 */
	private int mSortType = 1; // 排序
	// 操作数
	private static final int INT_MAX_OPERATE_LIMIT = 100; // 当前单次做多操作数
	/**
	 * Built by skip2Move and doDelete and read later by onActivityResult and by the 611/613
	 * handlers, so it must outlive the on-screen selection, which hidewEditorStatus clears.
	 */
	private List<String> mlistSelectedFileId = null; // 操作的文件
	/**
	 * Indexes into mResList, kept in the order they were selected; they stay valid only while
	 * mResList is not replaced or reordered.
	 */
	private List<Integer> mlistSelectedPos = null; // 当前选中的idx
	/**
	 * Files that have a non-empty url, collected by doDownload and held until event 624 hands them
	 * to DownloadService.
	 */
	private List<NetDiskFile> mDownloadFile; // 下载文件

	private SharePopWindow menuWindow; // 自定义的弹出框类

	/**
	 * Tells the 601/602 handlers whether to push mCurListFileMode onto the module stack.
	 * requestNetDiskFile sets it, init and the update receiver clear it, and every successful load
	 * leaves it true.
	 */
	private boolean isNeedAddStack = false;
	/**
	 * Used both as the request code and as the result code that MoveActivity must return for a
	 * move to start.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Destination folder chosen in MoveActivity; used by the move request and broadcast again by
	 * the 613 handler.
	 */
	private String moveDirId;
	private ServiceManager mServiceManager;

	/**
	 * 初始化
	 * 
	 * @param list
	 * @param bIsShareNetPan
	 */
	public void init(List<NetDiskFile> list, boolean bIsShareNetPan,
			RelativeLayout topRlayout, String moduleName, TextView txtTitle) {
		// Must run before onCreateView: bindWidget adds the top edit bar into topRlayout, and
		// initData builds the adapter over this list. This overload also resets isNeedAddStack and
		// supplies the title view.
		mResList = list;
		mbIsShareNetPan = bIsShareNetPan;
		mtopRlayout = topRlayout;
		this.moduleName = moduleName;
		mtxtTitle = txtTitle;
		isNeedAddStack = false;
	}
	
	
	public void init(List<NetDiskFile> list, boolean bIsShareNetPan,RelativeLayout topRlayout, String moduleName) {
		// Same as the overload above, but it gives no title view, so the 601/602 handlers skip the
		// title update, and it leaves isNeedAddStack as it is.
		mResList = list;
		mbIsShareNetPan = bIsShareNetPan;
		mtopRlayout = topRlayout;
		this.moduleName = moduleName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registers for EventBus before initData runs, because initData may send the root-id
		// request at once and its 622 reply must find this subscriber.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_net_disk_file, container, false);
		bindWidget(view);
		setWidgetListener();
		initData();
		registerBroadCast();
		// Starts DownloadService now, so the service is running by the time event 624 queues tasks
		// with it.
		startDownloadService();
		return view;
	}

	private void startDownloadService() {
		Intent i = new Intent(getActivity(), DownloadService.class);
		getActivity().startService(i);
	}

	/**
	 * Listens for the folder-update action that sendUpdateBroadCast sends from this and other
	 * instances; it is unregistered in onDestroyView.
	 */
	private void registerBroadCast() {
		mReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.iflytek.jiangxiyun.update");
		getActivity().registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes both registrations made in onCreateView, so no events or broadcasts reach this
		// fragment while it has no views.
		getActivity().unregisterReceiver(mReceiver);
		EventBus.getDefault().unregister(this);
	}
/**
 * 点击后退按钮响应
 */
	public void doBack() {
		// Pops the snapshot saved when the current folder was opened. Its parentId is the folder
		// that was current at that time. For example, after root R and then child A, the pop sets
		// mCurDirId back to R.
		mCurListFileMode = NetPanFilesMgr.getInstance().popFileStack(moduleName);
		boolean isUpdate = mCurListFileMode.isUpdate();
		mCurDirId = mCurListFileMode.getParentId();
		mCurDirName = mCurListFileMode.getName();
		mtxtTitle.setText(mCurDirName);
		// A popped entry flagged isUpdate is reloaded from the server without a push; otherwise
		// the cached list and its scroll position are restored directly.
		if (isUpdate) {
			requestNetDiskFile(false);
		} else {
			mResList = mCurListFileMode.getListFileInfo();
			mtxtNoResWarming.setVisibility(View.GONE);
			mFileAdapter.notifyDataSetChanged(mResList);
			mLvFilesList.setSelection(mCurListFileMode.getPos());
		}
	}

	/**
	 * Redraws the adapter with whatever list mResList currently references.
	 */
	public void notifyDataSetChanged() {
		mFileAdapter.notifyDataSetChanged(mResList);
	}

	/**
	 * 排序
	 * 
	 * @param type
	 */
	public void sortByType(int type) {
		// Sorts mResList in place and redraws it; any type other than 1 or 2 leaves the comparator
		// null.
		Comparator<NetDiskFile> comparator = null;
		// Sets the JDK switch that makes object sorts use the older merge sort instead of TimSort,
		// which does not throw when a comparator's ordering is inconsistent.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		if (type == 1) {
			// 按最后修改时间排序
			comparator = new SortByModifiedTime();
		} else if (type == 2) {
			// 按名称Ascii码排序
			comparator = new SortByAscii();
		}
		Collections.sort(mResList, comparator);
		mFileAdapter.notifyDataSetChanged(mResList);
	}

	/**
	 * 设置监听器
	 */
	private void setWidgetListener() {
		// 长按事件
		mLvFilesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// A long press outside edit mode opens edit mode and selects the pressed row; in edit
			// mode it does nothing. Returning true consumes the press, so no item click follows
			// it.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mFileAdapter.isEditor()) {
					showEditorStatus();
					updateListAdapter(position);
				}
				return true;
			}
		});
		// 列表点击事件
		mLvFilesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap toggles the row's selection. Otherwise a folder is opened and
				// a file is previewed online through its url.
				NetDiskFile fileInfo = mResList.get(position);
				if (mFileAdapter.isEditor()) {
					updateListAdapter(position);
				} else {
					if (fileInfo.isDir) {
						// In the search module a folder opens in a new result screen with the disk
						// parameters, instead of being browsed in place.
						if (StringUtil.isSameString(moduleName, "NetDiskFileSearchActivity")) {
							Intent intent = new Intent(getActivity(), SearchNetDiskFileResultView.class);
							intent.putExtra("IsShareNetPan", mbIsShareNetPan);
							intent.putExtra("Pid", mPid);
							intent.putExtra("CrtId", mCrtId);
							intent.putExtra("DirId", fileInfo.fid);
							intent.putExtra("DirName", fileInfo.name);
							intent.putExtra("RoorDirId", mRoorDirId);
							startActivity(intent);
						} else {
							// 暂存当前目录与列表位置
							mCurListFileMode = new NetDiskFileInfoListMode();
							// The snapshot stores the list and folder being left, not the child.
							// It is pushed only when the child's load succeeds, or fails below the
							// root.
							mCurListFileMode.setListFileInfo(mResList);
							mCurListFileMode.setPos(position);
							mCurListFileMode.setParentId(mCurDirId);
							mCurListFileMode.setName(mCurDirName);
							mCurDirId = fileInfo.fid;
							mCurDirName = fileInfo.name;
							requestNetDiskFile(true);
						}
					} else {
						AttachPreUtil.onlinePreview(getActivity(), fileInfo.url, fileInfo.url);
					}
				}
			}
		});
		// 编辑模式
		mtxtAllSelected.setOnClickListener(this);
		mtxtTopEditCancel.setOnClickListener(this);
		mtxtRename.setOnClickListener(this);
		mtxtDownload.setOnClickListener(this);
		mtxtShare.setOnClickListener(this);
		mtxtDelete.setOnClickListener(this);
		mtxtMove.setOnClickListener(this);
	}
/**
 * 显示编辑模式
 */
	private void showEditorStatus() {
		// Shows the top bar at once; the bottom bar becomes visible only when its slide-in
		// animation ends.
		mFileAdapter.setEditor(true);
		mlayoutTopEditor.setVisibility(View.VISIBLE);

		Animation animationBottom = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_in);
		Animation animationTop = AnimationUtils.loadAnimation(getActivity(),
				R.anim.top_in);
		animationBottom.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mlayoutBottomEditor.setVisibility(View.VISIBLE);
			}
		});
		mlayoutBottomEditor.setAnimation(animationBottom);
		mlayoutTopEditor.setAnimation(animationTop);
		animationBottom.start();
		animationTop.start();
	}
/**
 * 更新列表
 * @param position
 */
	private void updateListAdapter(int position) {
		// Boxing the position makes remove(Object) delete the matching value. remove(int) would
		// delete by index: with [3] selected, tapping row 3 must remove the value 3, not index 3.
		Integer pos = new Integer(position);
		if (mlistSelectedPos.contains(pos)) {
			mlistSelectedPos.remove(pos);
		} else {
			mlistSelectedPos.add(pos);
		}
		setBottomEditIcon();
		String hintTitle = null;
		String hint = null;
		int size = mlistSelectedPos.size();
		// The selected-count text is the same in both branches; only the toggle label changes, to
		// "unselect all" when every row of a non-empty list is selected (5 of 5, say).
		if ((mResList.size() > 0) && (size == mResList.size())) {
			hintTitle = String.format(getString(R.string.net_pan_selected_file),
					size);
			hint = getString(R.string.net_pan_all_unselected);
		} else {
			hintTitle = String.format(getString(R.string.net_pan_selected_file),
					size);
			hint = getString(R.string.net_pan_all_selected);
		}
		mtxtSelectedNum.setText(hintTitle);
		mtxtAllSelected.setText(hint);
		mFileAdapter.setListSelectedPos(mlistSelectedPos);
		mFileAdapter.notifyDataSetChanged(mResList);
	}

	/**
	 * Enables the bottom buttons from the selection. With nothing selected, all are off. Delete is
	 * on for any selection, and rename only for exactly one row. Folders disable share, download
	 * and move. On a shared disk, a row the user lacks write access to also turns off rename,
	 * delete and move.
	 */
	private void setBottomEditIcon() {
		if (mlistSelectedPos.size() == 0) {
			mtxtRename.setEnabled(false);
			mtxtShare.setEnabled(false);
			mtxtDownload.setEnabled(false);
			mtxtDelete.setEnabled(false);
			mtxtMove.setEnabled(false);
		} else {
			mtxtDelete.setEnabled(true);
			if (mlistSelectedPos.size() == 1) {
				mtxtRename.setEnabled(true);
				// The Integer position is unboxed for List.get(int).
				NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(0));
				boolean hasWritePemissionFile = true;
				// On a shared disk, the user may write a file only if they uploaded it or their
				// uid equals mCrtId. On a personal disk, write access is always granted.
				if (mbIsShareNetPan
						&& (!StringUtil.isSameString(fileInfo.uploaderUid, mUid))
						&& (!StringUtil.isSameString(mUid, mCrtId))) {
					hasWritePemissionFile = false;
				}
				if (fileInfo.isDir) {
					mtxtShare.setEnabled(false);
					mtxtDownload.setEnabled(false);
					mtxtMove.setEnabled(false);
					if (mbIsShareNetPan) {
						if (!hasWritePemissionFile) {
							mtxtRename.setEnabled(false);
							mtxtDelete.setEnabled(false);
						}
					}
				} else {
					mtxtShare.setEnabled(true);
					mtxtDownload.setEnabled(true);
					mtxtMove.setEnabled(true);
					if (mbIsShareNetPan) {
						if (!hasWritePemissionFile) {
							mtxtRename.setEnabled(false);
							mtxtDelete.setEnabled(false);
							mtxtMove.setEnabled(false);
						}
					}
				}
			} else {
				mtxtRename.setEnabled(false);
				mtxtShare.setEnabled(false);
				boolean hasWritePemissionFile = true;
				boolean hasDirFile = false;
				// Scans the whole selection without stopping early, so that hasDirFile and the
				// permission flag cover every selected row.
				for (int i = 0; i < mlistSelectedPos.size(); i++) {
					NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(i));
					if (fileInfo.isDir) {
						hasDirFile = true;
					}
					if (mbIsShareNetPan
							&& (!StringUtil.isSameString(fileInfo.uploaderUid,
									mUid))
							&& (!StringUtil.isSameString(mUid, mCrtId))) {
						hasWritePemissionFile = false;
					}
				}
				if (hasDirFile) {
					mtxtDownload.setEnabled(false);
					mtxtMove.setEnabled(false);
					if (mbIsShareNetPan) {
						if (!hasWritePemissionFile) {
							mtxtRename.setEnabled(false);
							mtxtDelete.setEnabled(false);
						}
					}
				} else {
					mtxtDownload.setEnabled(true);
					mtxtMove.setEnabled(true);
					if (mbIsShareNetPan) {
						if (!hasWritePemissionFile) {
							mtxtRename.setEnabled(false);
							mtxtDelete.setEnabled(false);
							mtxtMove.setEnabled(false);
						}
					}
				}
			}
		}
	}

	/**
	 * 绑定控件
	 * 
	 * @param view
	 */
	private void bindWidget(View view) {
		mLvFilesList = (ListView) view.findViewById(R.id.lv_files_list);
		mtxtNoResWarming = (TextView) view.findViewById(R.id.txt_no_res_warming);
		// 顶部编辑布局
		mlayoutTopEditor = View.inflate(getActivity(),
				R.layout.top_edit_layout, null);
		mlayoutTopEditor.setVisibility(View.GONE);
		mtxtTopEditCancel = (TextView) mlayoutTopEditor
				.findViewById(R.id.tv_edit_cancel);
		mtxtSelectedNum = (TextView) mlayoutTopEditor
				.findViewById(R.id.tv_selected_num);
		mtxtAllSelected = (TextView) mlayoutTopEditor
				.findViewById(R.id.tv_select_all);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mtopRlayout.addView(mlayoutTopEditor, lp);
		// 底部编辑布局
		mlayoutBottomEditor = view
				.findViewById(R.id.layout_editor);
		mlayoutBottomEditor.setVisibility(View.GONE);
		mtxtRename = (TextView) mlayoutBottomEditor
				.findViewById(R.id.txt_rename);
		mtxtDownload = (TextView) mlayoutBottomEditor
				.findViewById(R.id.txt_download);
		mtxtShare = (TextView) mlayoutBottomEditor.findViewById(R.id.txt_share);
		mtxtDelete = (TextView) mlayoutBottomEditor.findViewById(R.id.txt_delete);
		mtxtMove = (TextView) mlayoutBottomEditor.findViewById(R.id.txt_move);
	}

	/**
	 * 与数据相关的初始化
	 */
	private void initData() {
		netDialog = new DialogUtil();
		mlistSelectedPos = new ArrayList<Integer>();
		// The adapter starts with the list given to init. Later handlers replace mResList with new
		// list objects and pass each one back through notifyDataSetChanged(list).
		mFileAdapter = new FilesAdapter(getActivity(), mResList, mbIsShareNetPan);
		mLvFilesList.setAdapter(mFileAdapter);
		// 参数
		mCurDirName = getArguments().getString("DirName");
		mRoorDirId = getArguments().getString("RoorDirId");
		mSortType = getArguments().getInt("SortType");
		mCurDirId = getArguments().getString("DirId");
		mPanName = getArguments().getString("PanName");
		mUid = getArguments().getString("Uid");
		if (mbIsShareNetPan) {
			mPid = getArguments().getString("Pid");
			mCrtId = getArguments().getString("CrtId");
			mtxtShare.setVisibility(View.GONE);
		}
		// 网盘主界面默认获取did
		if (StringUtil.isSameString(moduleName, "NetPanView")) {
			getDidId();
		}
	}
/**
 * 获取did目录id
 */
	private void getDidId() {
		// Shows a cancellable loading dialog; the answer comes back as event 622 (success) or 623
		// (failure).
		netDialog.showLoadingDialog(getActivity(), "正在加载资源,请稍候",
				new OnCancelRequest() {
					@Override
					public void cancelRequest() {
						NetPanFilesMgr.getInstance().cancelRequest();
					}
				});
		NetPanFilesMgr.getInstance().httpGetDirId(mUid, mPid, moduleName);
	}

	/**
	 * 消息响应
	 * 
	 * @param event
	 */
	public void onEventMainThread(ResourceEvents event) {
		// EventBus calls this method on the main thread for every ResourceEvent. Events tagged for
		// another module return at once, so after this check the local moduleName equals the
		// field.
		String moduleName = event.getCatalogType();

		if (!StringUtil.isSameString(this.moduleName, moduleName)) {
			return;
		}

		switch (event.getType()) {
		// The root id arrives. The title becomes the shared disk's name or the personal-disk
		// title, and the list loads without a push, since there is no parent to return to.
		case 622: {
			// 获取did后，加载根目录下的文件
			mRoorDirId = (String) event.getObject();
			mCurDirId = mRoorDirId;
			if (mbIsShareNetPan) {
				mCurDirName = mPanName;
			} else {
				mCurDirName = getString(R.string.net_pan_person_title);
			}
			requestNetDiskFile(false);
			break;
		}
		case 623: {
			// 获取ID失败!
			netDialog.cancleLoadingDialog();
			Toast.makeText(getActivity(),
					getString(R.string.failed_to_get_root_dir_id),
					Toast.LENGTH_SHORT).show();
			break;
		}
		// A failed load replaces the list with an empty one and shows a failure message in place
		// of the rows.
		case 602: // 获取文件列表失败
			netDialog.cancleLoadingDialog();
			mtxtNoResWarming.setText(R.string.failed_to_get_net_disk_file);
			mtxtNoResWarming.setVisibility(View.VISIBLE);
			// A failed load that follows opening a subdirectory below the root still pushes the
			// pending snapshot, so doBack can return to the directory that was open before.
			if (isNeedAddStack && !StringUtil.isSameString(mCurDirId, mRoorDirId)) // 不是根目录失败
				NetPanFilesMgr.getInstance().addFileStack(mCurListFileMode, moduleName);
			if (mtxtTitle != null) {
				mtxtTitle.setText(mCurDirName);
			}
			mResList = new ArrayList<NetDiskFile>();
			mFileAdapter.notifyDataSetChanged(mResList);
			break;
		// A successful load replaces the list and shows the empty-folder hint when it has no rows.
		case 601: // 获取文件列表成功
			netDialog.cancleLoadingDialog();
			mResList = (List<NetDiskFile>) event.getObject();
			if (mResList.size() == 0) {
				mtxtNoResWarming.setVisibility(View.VISIBLE);
			} else {
				mtxtNoResWarming.setVisibility(View.GONE);
			}
			if (isNeedAddStack)
				NetPanFilesMgr.getInstance().addFileStack(mCurListFileMode, moduleName);
			if (mtxtTitle != null) {
				mtxtTitle.setText(mCurDirName);
			}
			mFileAdapter.notifyDataSetChanged(mResList);
			// Left true after every load; each later request sets the flag again before its
			// response arrives.
			isNeedAddStack = true;
			break;
		case 606: {
			// 重命名失败
			netDialog.cancleLoadingDialog();
			hidewEditorStatus();
			mFileAdapter.notifyDataSetChanged(mResList);
			String errmsg = (String) event.getObject();
			Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
			break;
		}
		// Rename succeeded: the object is a String array of fid and new name. Only the first
		// matching entry is renamed in place.
		case 605: {
			// 重命名成功
			netDialog.cancleLoadingDialog();
			Toast.makeText(getActivity(),
					getString(R.string.successed_to_rename_file),
					Toast.LENGTH_SHORT).show();
			hidewEditorStatus();
			String[] msgInfo = (String[]) event.getObject();
			String fid = msgInfo[0];
			String newName = msgInfo[1];
			for (NetDiskFile fileInfo : mResList) {
				if (StringUtil.isSameString(fid, fileInfo.fid)) {
					fileInfo.name = newName;
					// Outside the main screen, the parent folder is broadcast so that other
					// instances showing it reload.
					if (!StringUtil.isSameString(moduleName, "NetPanView")) {
						sendUpdateBroadCast(fileInfo.parentId);
					}
					break;
				}
			}
			mFileAdapter.notifyDataSetChanged(mResList);
			break;
		}
		case 610: {
			// 分享失败
			netDialog.cancleLoadingDialog();
			hidewEditorStatus();
			mFileAdapter.notifyDataSetChanged(mResList);
			String errmsg = (String) event.getObject();
			Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
			break;
		}
		case 609: {
			// 分享成功
			netDialog.cancleLoadingDialog();
			hidewEditorStatus();
			mFileAdapter.notifyDataSetChanged(mResList);
			Toast.makeText(getActivity(),
					getString(R.string.successed_to_share_file),
					Toast.LENGTH_SHORT).show();
			break;
		}
		case 612: {
			// 删除失败
			netDialog.cancleLoadingDialog();
			hidewEditorStatus();
			mFileAdapter.notifyDataSetChanged(mResList);
			String errmsg = (String) event.getObject();
			Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
			break;
		}

		// Delete succeeded: each fid collected by doDelete is removed from mResList, and each
		// distinct parent folder is broadcast once.
		case 611: {
			// 删除成功
			netDialog.cancleLoadingDialog();
			Toast.makeText(getActivity(),
					getString(R.string.successed_to_delete_file),
					Toast.LENGTH_SHORT).show();
			List<String> listParentId = new ArrayList<String>();
			for (String fid : mlistSelectedFileId) {
				for (NetDiskFile fileInfo : mResList) {
					if (StringUtil.isSameString(fid, fileInfo.fid)) {
						mResList.remove(fileInfo);
						if (!StringUtil.isSameString(moduleName,
								"NetPanView")) { // 发广播更新目录
							if (!listParentId.contains(fileInfo.parentId)) {
								listParentId.add(fileInfo.parentId);
								sendUpdateBroadCast(fileInfo.parentId);
							}
						}
						// Breaking right after the remove stops the for-each before its iterator
						// sees the changed list, which would otherwise throw
						// ConcurrentModificationException.
						break;
					}
				}
			}
			hidewEditorStatus();
			mFileAdapter.notifyDataSetChanged(mResList);
			break;

		}
		// Move succeeded: the destination is broadcast first, then each distinct parent of the
		// moved entries outside the main screen. Moved rows are not removed locally.
		case 613: {
			// 移动成功
			Toast.makeText(getActivity(),
					getString(R.string.successed_to_move_file),
					Toast.LENGTH_SHORT).show();
			sendUpdateBroadCast(moveDirId);
			List<String> listParentId = new ArrayList<String>();
			for (String fid : mlistSelectedFileId) {
				for (NetDiskFile fileInfo : mResList) {
					if (StringUtil.isSameString(fid, fileInfo.fid)) {
						if (!StringUtil.isSameString(moduleName,
								"NetPanView")) { // 发广播更新目录
							if (!listParentId.contains(fileInfo.parentId)) {
								listParentId.add(fileInfo.parentId);
								sendUpdateBroadCast(fileInfo.parentId);
							}
						}
						break;
					}
				}
			}
			hidewEditorStatus();
			mFileAdapter.notifyDataSetChanged(mResList);
			// 网盘主界面需要刷新文件列表
			if (StringUtil.isSameString(moduleName, "NetPanView")) {
				requestNetDiskFile(false);
			} else {
				netDialog.cancleLoadingDialog();
			}
			break;
		}
		case 614: {
			// 移动失败
			netDialog.cancleLoadingDialog();
			hidewEditorStatus();
			String errmsg = (String) event.getObject();
			Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
			break;
		}
		// A new folder was created, so the current folder is reloaded to include it.
		case 615: {
			// 新建目录成功
			requestNetDiskFile(false);
			Toast.makeText(getActivity(), getString(R.string.successed_to_new_dir), Toast.LENGTH_SHORT).show();
			break;
		}
		case 616: {
			// 新建目录失败
			String errmsg = (String) event.getObject();
			Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
			break;
		}
		// Download URLs are ready: the files kept in mDownloadFile by doDownload are queued with
		// the download service.
		case 624: {
			// 获取URL成功
			Toast.makeText(getActivity(),
					getString(R.string.successed_to_add_download_list),
					Toast.LENGTH_SHORT).show();
			mFileAdapter.notifyDataSetChanged(mResList);
			DownloadService.addTasks(mDownloadFile);
			break;
		}

		case 625: {
			// 获取URL失败
			mFileAdapter.notifyDataSetChanged(mResList);
			Toast.makeText(getActivity(),
					getString(R.string.failed_to_add_download_list),
					Toast.LENGTH_SHORT).show();
			break;
		}

		// Search results replace the list; an empty result shows the empty-search text.
		case 626: {
			// 搜索成功
			netDialog.cancleLoadingDialog();
			mResList = (List<NetDiskFile>) event.getObject();
			if (mResList.size() == 0) {
				mtxtNoResWarming.setText(R.string.empty_serch_file);
				mtxtNoResWarming.setVisibility(View.VISIBLE);
			} else {
				mtxtNoResWarming.setVisibility(View.GONE);
			}
			mFileAdapter.notifyDataSetChanged(mResList);
			break;
		}
		case 627: {
			// 搜索失败
			netDialog.cancleLoadingDialog();
			mResList = new ArrayList<NetDiskFile>();
			mtxtNoResWarming.setText(R.string.failed_to_search_file);
			mtxtNoResWarming.setVisibility(View.VISIBLE);
			mFileAdapter.notifyDataSetChanged(mResList);
			break;
		}
			
		// A share link arrived: a non-empty url opens the share popup, and an empty one shows an
		// error toast.
		case 628:{
			//分享链接成功
			netDialog.cancleLoadingDialog();
			hidewEditorStatus();
			mFileAdapter.notifyDataSetChanged(mResList);
			final String shareUrl = (String) event.getObject();
			if (!TextUtils.isEmpty(shareUrl)) {
				showSharePopupWindow(shareUrl);
			} else {
				new ToastUtil().showErrorToast(getActivity(), "分享链接失败");
			}
			break;
		}
		case 629:{
			//分享链接失败
			netDialog.cancleLoadingDialog();
			hidewEditorStatus();
			mFileAdapter.notifyDataSetChanged(mResList);
			String errmsg = (String) event.getObject();
			Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}

	/**
	 * 弹出分享框
	 */
	public void showSharePopupWindow(final String shareUrl) {
		// 实例化SharePopWindow
		menuWindow = new SharePopWindow(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏弹出窗口
				menuWindow.dismiss();
				switch (v.getId()) {
				case R.id.do1:
					share2Friends(shareUrl);
					break;
				case R.id.do2:
					share2Groups(shareUrl);
					break;
				}
			}
		});
		// 显示窗口
		menuWindow.showAtLocation((View) getActivity().findViewById(R.id.rlayout_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
/**
 * 移动文件
 */
	public void moveDir() {
		// Moves the fids in mlistSelectedFileId to moveDirId, both set earlier. The request always
		// passes "NetPanView" as the module, not moduleName.
		netDialog.showLoadingDialog(getActivity(), "正在移动文件，请稍候...",
				new OnCancelRequest() {
					@Override
					public void cancelRequest() {
						NetPanFilesMgr.getInstance().cancelRequest();// 取消请求逻辑
					}
				});
		NetPanFilesMgr.getInstance().httpMoveFiles(mUid, mPid, mlistSelectedFileId, moveDirId, "NetPanView");
	}
/**
 * 开始搜索
 * @param name
 */
	public void startSearch(String name) {
		// Searches by name with the current sort type; the request is tagged
		// "NetDiskFileSearchActivity", and its result arrives as event 626 or 627.
		netDialog.showLoadingDialog(getActivity(), "正在加载资源,请稍候",
				new OnCancelRequest() {
					@Override
					public void cancelRequest() {
						NetPanFilesMgr.getInstance().cancelRequest();// 取消请求逻辑
					}
				});
		NetPanFilesMgr.getInstance().httpSearchFile(mUid, mPid, name, mSortType, "NetDiskFileSearchActivity");
	}

	/**
	 * 分享给群组
	 * 
	 */
	private void share2Groups(String shareUrl) {
		// Same picker extras as share2Friends, except that extra_share_type is 1 here and 0 there.
		Intent intent = new Intent(getActivity(), PickMemberActivity.class);
		intent.putExtra("extra_pick_for", 4);
		intent.putExtra("extra_pick_mode", true);
		intent.putExtra("extra_share_type", 1);
		intent.putExtra("shareUrl", shareUrl);
		startActivity(intent);
	}

	/**
	 * 分享给个人
	 * 
	 */
	private void share2Friends(String shareUrl) {
		Intent intent = new Intent(getActivity(), PickMemberActivity.class);
		intent.putExtra("extra_pick_for", 4);
		intent.putExtra("extra_pick_mode", true);
		intent.putExtra("extra_share_type", 0);
		intent.putExtra("shareUrl", shareUrl);
		startActivity(intent);
	}

	private void sendUpdateBroadCast(String did) { // 更新对应目录
		// Every registered UpdateReceiver gets this broadcast, including this fragment's own,
		// which reloads when the id matches its current folder.
		Intent intent = new Intent("com.iflytek.jiangxiyun.update");
		intent.putExtra("UpdateDirId", did); // 更新目录编号
		getActivity().sendBroadcast(intent);
	}
/**
 * 取消编辑状态
 */
	public void cancelEditor() {
		// Leaves edit mode and redraws the rows without their selection marks.
		hidewEditorStatus();
		mFileAdapter.notifyDataSetChanged(mResList);
	}

	public boolean isEditor() {
		return mFileAdapter.isEditor();
	}

	// 退出编辑状态
	public void hidewEditorStatus() {
		// Clears only the selected positions; mlistSelectedFileId is kept for the 611/613 handlers
		// that may still be pending.
		mlistSelectedPos.clear();
		mFileAdapter.setEditor(false);
		mlayoutBottomEditor.setVisibility(View.GONE); // 底部不可见
		mlayoutTopEditor.setVisibility(View.GONE); // 顶部不可见
		// Both bars are already hidden; the slide-out animations are attached afterwards.
		Animation animationBottom = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_out);
		Animation animationTop = AnimationUtils.loadAnimation(getActivity(),
				R.anim.top_out);
		mlayoutBottomEditor.setAnimation(animationBottom);
		mlayoutTopEditor.setAnimation(animationTop);
		animationTop.start();
	}

	/**
	 * 请求列表
	 */
	private void requestNetDiskFile(boolean isNeedAddStack) {
		// Records whether this load should push the snapshot, then loads the current folder; the
		// result arrives as event 601 or 602.
		this.isNeedAddStack = isNeedAddStack;
		netDialog.showLoadingDialog(getActivity(), "正在加载资源,请稍候",
				new OnCancelRequest() {
					@Override
					public void cancelRequest() {
						NetPanFilesMgr.getInstance().cancelRequest();
					}
				});
		// 调用请求
		NetPanFilesMgr.getInstance().httpGetNetDiskFile(mUid, mPid, mCurDirId,
				"all", true, mSortType,moduleName);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_select_all: // 全选
			// On an empty list the toggle does nothing. Otherwise it clears a full selection, or
			// adds every missing index: with 4 rows and [2] selected, it adds 0, 1 and 3, giving a
			// count of 4.
			if (mResList.size() > 0) {
				String hintTitle = null;
				String hint = null;
				if (mlistSelectedPos.size() == mResList.size()) { // 取消全选
					mlistSelectedPos.clear();
					hintTitle = String.format(
							getString(R.string.net_pan_selected_file), 0);
					hint = getString(R.string.net_pan_all_selected);
				} else { // 全选
					for (int i = 0; i < mResList.size(); i++) {
						// contains(i) autoboxes i, so it compares the stored positions by value.
						if (!mlistSelectedPos.contains(i)) {
							mlistSelectedPos.add(i);
						}
					}
					hintTitle = String.format(
							getString(R.string.net_pan_selected_file),
							mlistSelectedPos.size());
					hint = getString(R.string.net_pan_all_unselected);
				}
				setBottomEditIcon();
				mtxtAllSelected.setText(hint);
				mtxtSelectedNum.setText(hintTitle);
				mFileAdapter.setListSelectedPos(mlistSelectedPos);
				mFileAdapter.notifyDataSetChanged(mResList);
			}
			break;
		case R.id.txt_rename: // 重命名
			doRename();
			break;
		case R.id.txt_download: // 下载
			doDownload();
			break;
		case R.id.txt_share:
			doShare();
			break;
		case R.id.txt_delete: // 删除
			doDelete();
			break;
		case R.id.txt_move: // 移到
			skip2Move();
			break;
		case R.id.tv_edit_cancel: // 取消编辑
			cancelEditor();
			break;
		}
	}

	private void skip2Move() {
		// Checks the selection size, then collects fids, stopping at the first row the user cannot
		// write on a shared disk. If every row passes, MoveActivity is opened, and the move starts
		// in onActivityResult.
		if (mlistSelectedPos.size() == 0) {
			Toast.makeText(getActivity(),
					getString(R.string.net_pan_move_warming), Toast.LENGTH_SHORT)
					.show();
		} else if (mlistSelectedPos.size() > INT_MAX_OPERATE_LIMIT) {
			Toast.makeText(getActivity(),
					"已超过最大操作限制数量", Toast.LENGTH_SHORT).show();
		} else {
			boolean hasWritePemissionFile = true;
			mlistSelectedFileId = new ArrayList<String>();
			for (int i = 0; i < mlistSelectedPos.size(); i++) {
				NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(i));
				mlistSelectedFileId.add(fileInfo.fid);
				if (mbIsShareNetPan
						&& (!StringUtil.isSameString(fileInfo.uploaderUid, mUid))
						&& (!StringUtil.isSameString(mUid, mCrtId))) {
					hasWritePemissionFile = false;
					break;
				}
			}
			if (!hasWritePemissionFile) {
				Toast.makeText(getActivity(),
						getString(R.string.net_pan_operator_limit),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(), MoveActivity.class);
				intent.putExtra("Module", moduleName);
				intent.putExtra("OrderType", mSortType);
				intent.putExtra("pid", mPid);
				intent.putExtra("RootDir", mRoorDirId);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
	}

	/**
	 * After the size checks, rows are split into folders and files. mlistSelectedFileId lists the
	 * folders first, and the request is sent only after the confirm dialog. The first row the user
	 * cannot write aborts the whole delete.
	 */
	private void doDelete() {
		if (mlistSelectedPos.size() == 0) {
			Toast.makeText(getActivity(),
					getString(R.string.net_pan_delete_warming),
					Toast.LENGTH_SHORT).show();
		} else if (mlistSelectedPos.size() > INT_MAX_OPERATE_LIMIT) {
			Toast.makeText(getActivity(),
					"已超过最大操作限制数量", Toast.LENGTH_SHORT).show();
		} else {
			mlistSelectedFileId = new ArrayList<String>();
			final List<String> deleteDirs = new ArrayList<String>();
			final List<String> deleteFiles = new ArrayList<String>();
			boolean hasWritePemissionFile = true;
			for (int i = 0; i < mlistSelectedPos.size(); i++) {
				NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(i));
				if (mbIsShareNetPan
						&& (!StringUtil.isSameString(fileInfo.uploaderUid, mUid))
						&& (!StringUtil.isSameString(mUid, mCrtId))) {
					hasWritePemissionFile = false;
					break;
				}
				if (fileInfo.isDir) {
					deleteDirs.add(fileInfo.fid);
				} else {
					deleteFiles.add(fileInfo.fid);
				}
			}
			if (!hasWritePemissionFile) {
				Toast.makeText(getActivity(),
						getString(R.string.net_pan_operator_limit),
						Toast.LENGTH_SHORT).show();
			} else {
				mlistSelectedFileId.addAll(deleteDirs);
				mlistSelectedFileId.addAll(deleteFiles);
				DeleteDialog dialog = new DeleteDialog(getActivity(),
						new DeleteDialog.OnMyClickListener() {
							@Override
							public void onDelete() {
								netDialog
										.showLoadingDialog(
												getActivity(),
												"正在删除文件，请稍候...",
												new OnCancelRequest() {
													@Override
													public void cancelRequest() {
														NetPanFilesMgr
																.getInstance()
																.cancelRequest();// 取消请求逻辑
													}
												});
								NetPanFilesMgr.getInstance().httpDeleteFiles(mUid, mPid, deleteDirs, deleteFiles,moduleName);
							}
						});
				dialog.show();
			}
		}
	}

	private void doShare() {
		if (mlistSelectedPos.size() == 0) {
			Toast.makeText(getActivity(), getString(R.string.net_pan_share_warming),Toast.LENGTH_SHORT).show();
		} else {
			// Only the first selected row is shared. Share way 0 shares the file (events 609/610),
			// and way 1 asks for a link (events 628/629).
			final NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(0));
			if (mbIsShareNetPan&& (!StringUtil.isSameString(fileInfo.uploaderUid, mUid))&& (!StringUtil.isSameString(mUid, mCrtId))) {
				Toast.makeText(getActivity(),getString(R.string.net_pan_operator_limit),Toast.LENGTH_SHORT).show();
			} else {
				ShareDialog dialog = new ShareDialog(getActivity(),new ShareDialog.OnMyClickListener() {
							@Override
							public void onShare(int shareWay) {
								netDialog.showLoadingDialog(getActivity(),"正在分享文件，请稍候...",new OnCancelRequest() {
													@Override
													public void cancelRequest() {
														NetPanFilesMgr.getInstance().cancelRequest();// 取消请求逻辑
													}
												});
								if (shareWay == 0) {
									NetPanFilesMgr.getInstance().httpShareFile(mUid, fileInfo, moduleName);
								} else if (shareWay == 1) {
									NetPanFilesMgr.getInstance().httpShareUrl(mUid, fileInfo.fid, moduleName);
								}
							}
						});
				dialog.show();
			}
		}
	}

	/**
	 * Keeps only the selected rows that have a url. If any row was dropped, only a toast is shown
	 * and nothing is queued: with 3 selected and 2 usable, no download starts. Otherwise edit mode
	 * ends and the URLs are requested.
	 */
	private void doDownload() {
		if (mlistSelectedPos.size() == 0) {
			Toast.makeText(getActivity(),getString(R.string.net_pan_download_warming),Toast.LENGTH_SHORT).show();
		} else if (mlistSelectedPos.size() > INT_MAX_OPERATE_LIMIT) {
			Toast.makeText(getActivity(),"已超过最大操作限制数量", Toast.LENGTH_SHORT).show();
		} else {
			mDownloadFile = new ArrayList<NetDiskFile>();
			for (int i = 0; i < mlistSelectedPos.size(); i++) {
				NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(i));
				if (!TextUtils.isEmpty(fileInfo.url)) {
					mDownloadFile.add(fileInfo);
				}
			}
			if (mDownloadFile.size() == 0) {
				Toast.makeText(getActivity(), "所选的资源文件不存在!",Toast.LENGTH_SHORT).show();
			} else if (mDownloadFile.size() < mlistSelectedPos.size()) {
				Toast.makeText(getActivity(), "已移除所选不存在的资源文件!",Toast.LENGTH_SHORT).show();
			} else {
				hidewEditorStatus(); // 退出编辑状态
				NetPanFilesMgr.getInstance().httpBatchGetDownloadUrls(mUid, mPid, mDownloadFile, moduleName);
			}
		}
	}

	private void doRename() {
		// Rename needs exactly one selected row and, on a shared disk, write access to it.
		if (mlistSelectedPos.size() != 1) {
			Toast.makeText(getActivity(),getString(R.string.net_pan_rename_warming),Toast.LENGTH_SHORT).show();
		} else {
			final NetDiskFile fileInfo = mResList.get(mlistSelectedPos.get(0));
			if (mbIsShareNetPan&& (!StringUtil.isSameString(fileInfo.uploaderUid, mUid))&& (!StringUtil.isSameString(mUid, mCrtId))) {
				Toast.makeText(getActivity(),getString(R.string.net_pan_operator_limit),Toast.LENGTH_SHORT).show();
			} else {
				RenameDialog dialog = new RenameDialog(getActivity(),fileInfo.name,new RenameDialog.OnMyClickListener() {
							@Override
							public void onRename(final String newName) {
								netDialog.showLoadingDialog(getActivity(),"正在重命名文件，请稍候...",new OnCancelRequest() {
													@Override
													public void cancelRequest() {
														NetPanFilesMgr.getInstance().cancelRequest();// 取消请求逻辑
													}
												});
								// The rename request is posted 500 ms later through a Handler on
								// the calling thread's looper, while the loading dialog is shown.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										NetPanFilesMgr.getInstance().httpRenameFile(mUid,mPid,fileInfo.fid,newName,fileInfo.isDir,moduleName);
									}
								}, 500L);
							}
						});
				// 显示对话框
				dialog.show();
			}
		}
	}

	/**
	 * 得到顶层目录ID
	 * 
	 * @return 顶层目录ID
	 */
	public String getRootDirId() {
		// Null until the arguments or event 622 supply the root id.
		return mRoorDirId;
	}

	/**
	 * 得到当前的目录ID
	 * 
	 * @return 当前目录ID
	 */
	public String getCurDirId() {
		return this.mCurDirId;
	}

	/**
	 * 获取资源列表
	 * 
	 * @return 资源列表
	 */
	public List<NetDiskFile> getNetDiskFileList() {
		return mResList;
	}

	/**
	 * 更新目录文件的广播接收器
	 * 
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		/**
		 * Any update first ends edit mode. If the update names the current folder, it reloads at
		 * once without a dialog or a push. Otherwise the manager updates stacked entries for that
		 * folder, and doBack reloads any popped entry flagged isUpdate.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals("com.iflytek.jiangxiyun.update")) {
				String updateDirId = intent.getStringExtra("UpdateDirId");
				if (isEditor()) {
					cancelEditor();
				}
				if (StringUtil.isSameString(updateDirId, mCurDirId)) {
					isNeedAddStack = false;
					NetPanFilesMgr.getInstance().httpGetNetDiskFile(mUid, mPid,
									mCurDirId,"all", true, mSortType,moduleName);
				} else {
					NetPanFilesMgr.getInstance().updateStackFile(updateDirId);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MoveActivity must finish with result code 1 and a "DestFid" extra; the ids collected by
		// skip2Move are then moved there.
		if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
			moveDirId = data.getStringExtra("DestFid");
			netDialog.showLoadingDialog(getActivity(), "正在移动文件，请稍候...",new OnCancelRequest() {
						@Override
						public void cancelRequest() {
							NetPanFilesMgr.getInstance().cancelRequest();// 取消请求逻辑
						}
					});
			NetPanFilesMgr.getInstance().httpMoveFiles(mUid, mPid, mlistSelectedFileId, moveDirId,moduleName);
		}
	}
}
