/*
 * A thin EditText subclass with the two constructors that take no style. setMyHint passes the
 * given string straight to setHint.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框，提示文字由代码给出。
 */
public class SearchView extends EditText {

	public SearchView(Context context) {
		super(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyHint(String hint) {
		setHint(hint);
	}
}
