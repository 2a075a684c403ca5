/*
 * Builds a two-item menu dialog for a session, passes the tapped item to an OnClickListener, then
 * dismisses. The label of the top item comes from the isTop argument, so it survives re-creation.
 * The listener is held only in a field.
 */
package com.iflytek.im.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.im.R;

/**
 * 会话长按菜单：删除会话、置顶（已置顶时为取消置顶）。选择后通知监听者并关闭。
 */
public class SessionAlertDialog extends MyDialogFragment implements View.OnClickListener {
	private static final String KEY_IS_TOP = "is_top";
	/**
	 * Not restored when the fragment is re-created; until it is set again, taps only dismiss.
	 */
	private OnClickListener mListener = null;

	public static SessionAlertDialog newInstance(boolean isTop) {
		SessionAlertDialog dialog = new SessionAlertDialog();
		Bundle args = new Bundle();
		args.putBoolean(KEY_IS_TOP, isTop);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		Activity activity = getActivity();
		Dialog dialog = new Dialog(activity, R.style.common_dialog_style);
		dialog.setCanceledOnTouchOutside(true);
		View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_session_alert, null);
		TextView delete = (TextView) convertView.findViewById(R.id.session_delete);
		delete.setOnClickListener(this);
		TextView top = (TextView) convertView.findViewById(R.id.session_top);
		// true shows the untop label and false the top label; both labels trigger the same
		// onMessageTop callback.
		top.setText(getArguments().getBoolean(KEY_IS_TOP) ? R.string.session_untop : R.string.session_top);
		top.setOnClickListener(this);
		dialog.setContentView(convertView);
		return dialog;
	}

	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	public interface OnClickListener {
		void onDeleteSession(View view);

		void onMessageTop(View view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.session_delete) {
			if (mListener != null) {
				mListener.onDeleteSession(v);
			}
		} else if (v.getId() == R.id.session_top) {
			if (mListener != null) {
				mListener.onMessageTop(v);
			}
		}
		// Runs on every click, including when no listener is set.
		dismiss();
	}
}
