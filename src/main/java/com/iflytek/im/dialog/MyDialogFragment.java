package com.iflytek.im.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * IM 模块对话框的基类：无标题栏，由子类在 onCreateDialog 中给出内容。
 */
public class MyDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}
}
