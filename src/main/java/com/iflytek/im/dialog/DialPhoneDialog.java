/*
 * Dialog fragment that offers to dial a phone number or to cancel. Each choice notifies an
 * optional listener and then dismisses the dialog. The number is passed to newInstance and
 * inserted into a formatted string when the views are built in onCreateDialog.
 */
package com.iflytek.im.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.im.R;

public class DialPhoneDialog extends MyDialogFragment implements View.OnClickListener {
    private OnClickListener mListener = null;
    /**
     * This field is static, so all instances share it. Each call to newInstance overwrites it, and
     * any dialog that builds its views later shows the last number set.
     */
    private static String mTel = "";
    public DialPhoneDialog() {
    }

    private DialPhoneDialog(String tel) {
        mTel = tel;
    }

    public static DialPhoneDialog newInstance(String tel) {
        return new DialPhoneDialog(tel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        Activity activity = this.getActivity();
        Dialog dialog = new Dialog(activity, R.style.common_dialog_style);
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        View convertView = LayoutInflater.from(activity).inflate(R.layout.dial_phone_dialog, null);

        TextView tv_dial = (TextView) convertView.findViewById(R.id.tv_content1);
        // The number fills the format argument of R.string.dial_phone, and the whole resulting
        // line acts as the dial button.
        tv_dial.setText(getString(R.string.dial_phone,mTel));
        tv_dial.setOnClickListener(this);
        TextView tv_cancel = (TextView) convertView.findViewById(R.id.tv_content2);
        tv_cancel.setText(getString(R.string.cancel));
        tv_cancel.setOnClickListener(this);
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
        void onDial(View v);

        void onCancel(View v);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // tv_content1 is the dial option and tv_content2 is cancel. Clicks from other ids are
        // ignored and do not dismiss the dialog.
        if (viewId == R.id.tv_content1) {
            if (mListener != null){
                mListener.onDial(v);
            }
            // Dismisses after the callback, whether or not a listener is set.
            dismiss();
        } else if (viewId == R.id.tv_content2) {
            if (mListener != null){
                mListener.onCancel(v);
            }
            dismiss();
        }
    }

}
