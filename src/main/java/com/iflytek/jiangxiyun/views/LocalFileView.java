package com.iflytek.jiangxiyun.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.androidsdk.util.StringUtil;
import com.iflytek.jiangxiyun.R;
import com.iflytek.jiangxiyun.adapter.LocalFileTypeAdapter;
import com.iflytek.jiangxiyun.callback.OnCancelRequest;
import com.iflytek.jiangxiyun.common.BaseActivity;
import com.iflytek.jiangxiyun.db.DBUploadManager;
import com.iflytek.jiangxiyun.dialog.netpan.UploadDialog;
import com.iflytek.jiangxiyun.events.ResourceEvents;
import com.iflytek.jiangxiyun.file.IFileInfo;
import com.iflytek.jiangxiyun.mgr.NetPanFilesMgr;
import com.iflytek.utilities.DialogUtil;
import com.iflytek.utilities.ToastUtil;
import com.iflytek.utilities.scansdcard.CardType;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 上传: 列出 SD 卡上所选类型的本地文件, 选中后上传到网盘的当前目录
 */
public class LocalFileView extends BaseActivity implements View.OnClickListener {
	private static final String MODULE = "LocalFileView";

	private ListView mLvFiles;
	private TextView mtxtNoFile;
	private TextView mtxtSelectAll;
	private LocalFileTypeAdapter mAdapter;
	private List<IFileInfo> mFileList = new ArrayList<IFileInfo>();
	private DialogUtil netDialog = new DialogUtil();
	private int mFileType;
	private String mUid;
	private String mPid;
	private String mDirId;
	private int mUploading = 0;
	private int mFailed = 0;
	private List<IFileInfo> mSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_file_view);
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		mFileType = intent.getIntExtra("FileType", UploadDialog.FILE_TYPE_ALL);
		mUid = intent.getStringExtra("Uid");
		mPid = intent.getStringExtra("Pid");
		mDirId = intent.getStringExtra("DirId");

		mLvFiles = (ListView) findViewById(R.id.lv_local_files);
		mtxtNoFile = (TextView) findViewById(R.id.txt_no_file);
		mtxtSelectAll = (TextView) findViewById(R.id.txt_select_all);
		mtxtSelectAll.setOnClickListener(this);
		findViewById(R.id.txt_back).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);

		// 扫描整个存储较慢, 在后台线程进行, 完成后在界面线程显示
		final List<IFileInfo> found = new ArrayList<IFileInfo>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				scanFiles(Environment.getExternalStorageDirectory(), found);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFileList.addAll(found);
						mtxtNoFile.setVisibility(mFileList.isEmpty() ? View.VISIBLE : View.GONE);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}, MODULE).start();
		mAdapter = new LocalFileTypeAdapter(this, mFileList);
		mLvFiles.setAdapter(mAdapter);
		mLvFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IFileInfo fileInfo = mFileList.get(position);
				fileInfo.selected = !fileInfo.selected;
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 扫描目录下所选类型的文件(不含隐藏目录)
	 */
	private void scanFiles(File dir, List<IFileInfo> found) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				scanFiles(file, found);
			} else if (isChosenType(SDCardOperateUtil.getFileExtension(file.getPath()))) {
				IFileInfo fileInfo = new IFileInfo();
				fileInfo.path = file.getPath();
				fileInfo.name = file.getName();
				fileInfo.length = file.length();
				fileInfo.date = format.format(new Date(file.lastModified()));
				found.add(fileInfo);
			}
		}
	}

	private boolean isChosenType(String extension) {
		String type = CardType.getFileType(extension);
		switch (mFileType) {
		case UploadDialog.FILE_TYPE_IMG:
			return "img".equals(type);
		case UploadDialog.FILE_TYPE_DOC:
			return "doc".equals(type) || "excel".equals(type) || "ppt".equals(type)
					|| "pdf".equals(type) || "txt".equals(type);
		case UploadDialog.FILE_TYPE_AUDIO:
			return "audio".equals(type);
		case UploadDialog.FILE_TYPE_VIDEO:
			return "video".equals(type);
		default:
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_select_all:
			boolean allSelected = true;
			for (IFileInfo fileInfo : mFileList) {
				allSelected &= fileInfo.selected;
			}
			if (allSelected) {
				mAdapter.clearSelectedStatus();
			} else {
				mAdapter.setSelectedStatus();
			}
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_upload:
			upload();
			break;
		default:
			break;
		}
	}

	private void upload() {
		List<IFileInfo> selected = new ArrayList<IFileInfo>();
		for (IFileInfo fileInfo : mFileList) {
			if (fileInfo.selected) {
				selected.add(fileInfo);
			}
		}
		if (selected.isEmpty()) {
			new ToastUtil().showNoticeToast(this, getString(R.string.net_pan_upload_warming));
			return;
		}
		netDialog.showLoadingDialog(this, "正在上传文件，请稍候...", new OnCancelRequest() {
			@Override
			public void cancelRequest() {
				NetPanFilesMgr.getInstance().cancelRequest();
			}
		});
		mSelected = selected;
		mUploading = selected.size();
		mFailed = 0;
		for (IFileInfo fileInfo : selected) {
			// 上传记录, 上传完成后删除
			fileInfo.uploadId = (int) DBUploadManager.getInstance().add(fileInfo);
		}
		uploadNext();
	}

	/**
	 * 逐个上传(共用一个 AsyncHttpClient): 前一个完成后再上传下一个
	 */
	private void uploadNext() {
		NetPanFilesMgr.getInstance().httpUploadFile(mUid, mPid, mDirId, mSelected.get(mSelected.size() - mUploading), MODULE);
	}

	public void onEventMainThread(ResourceEvents event) {
		if (!StringUtil.isSameString(MODULE, event.getCatalogType())) {
			return;
		}
		if (event.getType() == 617) {
			DBUploadManager.getInstance().deleteFileInfo((IFileInfo) event.getObject());
		} else if (event.getType() == 618) {
			mFailed++;
		} else {
			return;
		}
		mUploading--;
		if (mUploading > 0) {
			uploadNext();
		}
		if (mUploading == 0) {
			netDialog.cancleLoadingDialog();
			// 通知网盘刷新上传的目录
			Intent intent = new Intent("com.iflytek.jiangxiyun.update");
			intent.putExtra("UpdateDirId", mDirId);
			sendBroadcast(intent);
			if (mFailed == 0) {
				new ToastUtil().showHookToast(this, getString(R.string.successed_to_upload_file));
				finish();
			} else {
				new ToastUtil().showErrorToast(this, String.format(getString(R.string.failed_to_upload_file), mFailed));
			}
		}
	}
}
