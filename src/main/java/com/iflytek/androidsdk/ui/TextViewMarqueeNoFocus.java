package com.iflytek.androidsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.utilities.MarqueeTextView;

/**
 * 不需要焦点就滚动的跑马灯文字(资源筛选条件)
 */
public class TextViewMarqueeNoFocus extends MarqueeTextView {

    public TextViewMarqueeNoFocus(Context context) {
        super(context);
    }

    public TextViewMarqueeNoFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewMarqueeNoFocus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
