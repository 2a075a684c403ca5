/*
 * Renders file-message rows and opens or downloads the file when a row's bubble is tapped.
 * renderView binds the name, size and icon, wires the tap to openFile(MessageBean), then lets the
 * base class draw the received or sent frame. The overrides below also set the bubble background.
 * A message with a stored path is opened directly. Otherwise a checked target under the user's
 * file directory is queued for download, and MyTransferListener reports the result on the main
 * thread, opening the file on success.
 */
package com.iflytek.im.adapter.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.staff.NonTextController;
import com.iflytek.im.core.staff.TransferItem;
import com.iflytek.im.core.util.FileUtils;
import com.iflytek.im.utils.OpenFile;
import com.iflytek.im.vo.GroupMemberVO;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class File extends ChatUI {
	/**
	 * Listener results are posted here, so toasts and the activity launch run on the main thread
	 * whatever thread calls the listener.
	 */
	private Handler mMainHandler = null;
	/**
	 * One listener, shared by every download this renderer starts.
	 */
	private NonTextController.OnTransferListener mOnTransferListener = null;

	public File(Context context) {
		super(context);
		mMainHandler = new Handler(Looper.getMainLooper());
		mOnTransferListener = new MyTransferListener(this);
	}

	@Override
	protected int getLayoutResouceId() {
		return R.layout.item_file;
	}

	@Override
	public Object holdView(View view) {
		ViewHolder holder = new ViewHolder();
		holder.otherView = (ImageView) view.findViewById(R.id.chat_txt_other_avatar);
		holder.myselfView = (ImageView) view.findViewById(R.id.chat_txt_me_avatar);

		holder.threadContainer = (LinearLayout) view.findViewById(R.id.chat_txt_container);
		holder.timeView = (TextView) view.findViewById(R.id.chat_txt_time);
		holder.otherNameView = (TextView) view.findViewById(R.id.chat_name_content);
		holder.statusView = (ImageView) view.findViewById(R.id.chat_txt_error);

		holder.sizeView = (TextView) view.findViewById(R.id.chat_file_size);
		holder.nameView = (TextView) view.findViewById(R.id.chat_file_name);
		holder.iconView = (ImageView) view.findViewById(R.id.chat_txt_content);

		view.setTag(holder);

		return holder;
	}

	/**
	 * Shows the toast both when no intent can be built for the path and when no activity accepts
	 * it. A successful launch returns before the toast.
	 */
	private void openFile(String path) {
		Intent openFile = OpenFile.getFileIntent(path);
		if (openFile != null) {
			try {
				mContext.startActivity(openFile);
				return;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		Toast.makeText(mContext, R.string.no_app_can_open, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The description holds a local path once one is known, and extra holds the file name. The
	 * directory is joined to the name with no separator added, so a directory of /a/files/ and a
	 * name of r.pdf give /a/files/r.pdf.
	 */
	private void openFile(MessageBean msg) {
		String path = msg.getDescription();
		if (!TextUtils.isEmpty(path)) {
			openFile(path);
		} else {
			String fileDir = UserConfig.getFileDir();
			String target = fileDir + msg.getExtra();
			// A name such as ../x resolves outside the directory, and the tap then does nothing.
			if (!isInsideDir(fileDir, target)) {
				return;
			}
			// The returned path can differ from target, so it is checked again before use.
			path = FileUtils.renameFileIfNeed(target);
			if (!TextUtils.isEmpty(path) && isInsideDir(fileDir, path)) {
				// The path is set only on the queued copy, so a failed or unfinished download
				// leaves the message able to download again on a later tap.
				MessageBean addition = MessageBean.newInstance(msg);
				addition.setDescription(path);
				IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance()).downloadNonText(
						addition, mOnTransferListener);
			}
		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links. The appended separator stops /a/files from
	 * matching /a/files2/x. The directory itself does not match, and any IOException gives false.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new java.io.File(dir == null ? "" : dir).getCanonicalPath();
			String target = new java.io.File(path).getCanonicalPath();
			String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void renderView(final int pos, Object object, final MessageBean msg,
			Map<String, GroupMemberVO> maps) {
		ViewHolder viewHolder = (ViewHolder) object;

		// Extra serves as both the displayed name and the key for choosing the icon.
		viewHolder.nameView.setText(msg.getExtra());
		viewHolder.sizeView.setText(FileUtils.getProperStorage(msg.getFileLength()));
		viewHolder.iconView.setImageResource(OpenFile.getFileIcon(msg.getExtra()));

		viewHolder.threadContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openFile(msg);
			}
		});

		/** 刷新状态 **/
		int status = msg.getStatus();
		// The status alone decides whether the row is drawn as received or sent.
		if (MessageConstant.isMessageRecv(status)) {
			updateBaseRecv(viewHolder, msg, maps);
		} else
			updateBaseSend(viewHolder, msg, maps);
	}

	/**
	 * The instanceof check keeps the background change to this class's own holder type.
	 */
	@Override
	void updateBaseRecv(AbsHolder holder, MessageBean baseMessage, Map<String, GroupMemberVO> maps) {
		super.updateBaseRecv(holder, baseMessage, maps);
		if (holder instanceof ViewHolder) {
			((ViewHolder) holder).threadContainer.setBackgroundResource(R.drawable.chat_other);
		}
	}

	@Override
	void updateBaseSend(AbsHolder holder, MessageBean baseMessage, Map<String, GroupMemberVO> maps) {
		super.updateBaseSend(holder, baseMessage, maps);
		if (holder instanceof ViewHolder) {
			((ViewHolder) holder).threadContainer.setBackgroundResource(R.drawable.chat_me);
		}
	}

	private static class ViewHolder extends AbsHolder {
		LinearLayout threadContainer;
		ImageView iconView;
		TextView nameView;
		TextView sizeView;
	}

	/**
	 * Holds the renderer weakly. Once the renderer is collected, results arrive with no toast and
	 * no open.
	 */
	private static final class MyTransferListener implements NonTextController.OnTransferListener {
		private WeakReference<File> mWeakRef = null;

		private MyTransferListener(File voice) {
			mWeakRef = new WeakReference<File>(voice);
		}

		@Override
		public void onFailed(TransferItem item) {
			final File ref = mWeakRef.get();
			if (ref != null) {
				ref.mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						BaseToast.showToastNotRepeat(ref.mContext, "文件保存失败", 2000);
					}
				});
			}
		}

		@Override
		public void onSuccess(final TransferItem item) {
			final File ref = mWeakRef.get();
			if (ref != null) {
				ref.mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						BaseToast.showToastNotRepeat(ref.mContext, "文件保存至：" + item.LocalPath, 3000);

						// Opens the downloaded file through the path overload, which shows its own
						// toast if nothing can open it.
						ref.openFile(item.LocalPath);
					}
				});
			}
		}

	}
}
