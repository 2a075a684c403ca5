/*
 * Wraps a platform indeterminate ProgressDialog in a support DialogFragment. The message resource
 * id travels in the fragment arguments, so a re-created fragment shows the same text.
 */
package com.iflytek.im.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 等待对话框（“登录中…”等），文字为构造时给的字符串资源。
 */
public class ProgressDialog extends DialogFragment {

    private static final String KEY_MESSAGE = "message";

    public static ProgressDialog newInstance(int msgResId) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE, msgResId);
        dialog.setArguments(args);
        // Not cancelable: the back key and outside taps leave it open, so the caller must dismiss
        // it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
        dialog.setMessage(getString(getArguments().getInt(KEY_MESSAGE)));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
