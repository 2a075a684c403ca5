package com.iflytek.im.dialog;

import android.support.v4.app.DialogFragment;

/**
 * IM 模块对话框的基类。子类在 onCreateDialog 中以 common_dialog_style（无标题栏）建立自己的 Dialog。
 */
public class MyDialogFragment extends DialogFragment {
}
