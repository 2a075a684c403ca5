/*
 * Dialog fragment pinned to the bottom of the screen that offers three choices: camera, photo, and
 * cancel. Each choice calls the matching method on an optional listener and then dismisses the
 * dialog. Set the listener before a tap can arrive; a null listener only skips the callback.
 */
package com.iflytek.im.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.im.R;

public class SetPhotoDialog extends MyDialogFragment implements View.OnClickListener {
    private OnClickListener mListener = null;

    /**
     * Takes no arguments, so recreating the fragment through the implicit no-argument constructor
     * loses no state.
     */
    public static SetPhotoDialog newInstance() {
        return new SetPhotoDialog();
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
        View convertView = LayoutInflater.from(activity).inflate(R.layout.alertdialog, null);

        // 对话框显示在底部
        Window window = dialog.getWindow();
        // Changes the gravity of the dialog window's layout parameters and writes them back with
        // setAttributes, so the dialog sits at the bottom instead of the centre.
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wmlp);

        // The option texts come from the alertdialog layout itself; only the click handlers are
        // set here.
        TextView tv_camera = (TextView) convertView.findViewById(R.id.tv_content1);
        tv_camera.setOnClickListener(this);
        TextView tv_photo = (TextView) convertView.findViewById(R.id.tv_content2);
        tv_photo.setOnClickListener(this);
        TextView tv_cancel = (TextView) convertView.findViewById(R.id.tv_content3);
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
        void onCameraClick(View v);

        void onPhotoClick(View v);

        void onCancelClick(View v);
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // tv_content1 maps to camera, tv_content2 to photo and tv_content3 to cancel. Any other id
        // is ignored and does not dismiss the dialog.
        if (viewId == R.id.tv_content1) {
            if (mListener != null){
                mListener.onCameraClick(view);
            }
            dismiss();
        } else if (viewId == R.id.tv_content2) {
            if (mListener != null){
                mListener.onPhotoClick(view);
            }
            dismiss();
        } else if (viewId == R.id.tv_content3) {
            if (mListener != null){
                mListener.onCancelClick(view);
            }
            // Each branch dismisses after its callback, even when no listener is set.
            dismiss();
        }
    }

}
