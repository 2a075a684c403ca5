/*
 * Confirmation dialog fragment that shows a message and forwards button taps to an optional
 * listener. Create it with newInstance(content), optionally chain onlyConfirm(), and set the
 * listener. onCreateDialog reads mContent and mOnlyConfirm when it builds the views, so both must
 * be set before the dialog is created. Each handled tap calls the listener, if one is set, and
 * then dismisses the dialog.
 */
package com.iflytek.im.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.im.R;

public class ConfirmDialog extends MyDialogFragment implements View.OnClickListener {
    /**
     * Stays empty when the no-argument constructor is used.
     */
    private String mContent = "";
    private boolean mOnlyConfirm = false;
    private OnClickListener mListener = null;

    public ConfirmDialog() {
    }

    private ConfirmDialog(String content) {
        mContent = content;
    }

    public static ConfirmDialog newInstance(String content) {
        return new ConfirmDialog(content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns this so the call chains after newInstance. It only takes effect if called before
     * onCreateDialog runs.
     */
    public ConfirmDialog onlyConfirm() {
        mOnlyConfirm = true;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Dialog returned by super is discarded; a new Dialog using common_dialog_style is
        // built instead.
        super.onCreateDialog(savedInstanceState);
        Activity activity = this.getActivity();
        Dialog dialog = new Dialog(activity, R.style.common_dialog_style);
        // Touching outside the dialog does not close it; only the buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null);

        // 确定按钮
        TextView right = (TextView) convertView.findViewById(R.id.dialog_btn_right);
        right.setText(R.string.ensure);
        right.setOnClickListener(this);
        // 只保留确定按钮时隐藏左侧按钮
        if (mOnlyConfirm) {
            // GONE also removes the button from the layout, and the hidden button is given no
            // click listener.
            convertView.findViewById(R.id.dialog_btn_left).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.dialog_btn_left).setOnClickListener(this);
        }
        // 提示内容
        TextView contentView = (TextView) convertView.findViewById(R.id.confirm_content);
        contentView.setText(mContent);
        dialog.setContentView(convertView);
        return dialog;
    }

    /**
     * 设置监听
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public interface OnClickListener {
        void onLeftClick(View v);

        void onRightClick(View v);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Dispatch by view id. A click from any other view matches no branch and does not dismiss
        // the dialog.
        if (viewId == R.id.dialog_btn_left) {
            if (mListener != null) {
                mListener.onLeftClick(v);
            }
            // The dialog is dismissed whether or not a listener is set, and only after the
            // callback has run.
            dismiss();
        } else if (viewId == R.id.dialog_btn_right) {
            if (mListener != null) {
                mListener.onRightClick(v);
            }
            dismiss();
        }
    }

}
