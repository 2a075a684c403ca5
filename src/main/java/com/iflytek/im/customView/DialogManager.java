package com.iflytek.im.customView;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.iflytek.im.R;

/**
 * 按住说话时的提示框：录音中（音量）、松开取消、录音太短。
 */
public class DialogManager {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mLevelView;
    private TextView mTipView;

    public DialogManager(Context context) {
        mContext = context;
    }

    public void showRecordingDialog() {
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.dialog_recorder);
        mLevelView = (TextView) mDialog.findViewById(R.id.recorder_level);
        mTipView = (TextView) mDialog.findViewById(R.id.recorder_tip);
        mTipView.setText(R.string.recorder_slide_cancel);
        mDialog.show();
    }

    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            mTipView.setText(R.string.recorder_slide_cancel);
        }
    }

    public void wantToCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mTipView.setText(R.string.str_recorder_want_cancel);
            mLevelView.setText("");
        }
    }

    public void tooShort() {
        if (mDialog == null || !mDialog.isShowing()) {
            showRecordingDialog();
        }
        mLevelView.setText("");
        mTipView.setText(R.string.recorder_too_short);
    }

    public void updateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            StringBuilder bars = new StringBuilder();
            for (int i = 0; i < level; i++) {
                bars.append('|');
            }
            mLevelView.setText(bars);
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
