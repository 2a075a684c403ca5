/*
 * A single-line TextView whose text scrolls as a marquee without end, even when the view has no
 * real focus.
 */
package com.iflytek.androidsdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要焦点也一直滚动的单行文字(跑马灯)
 */
public class TextViewMarqueeNoFocus extends TextView {

    public TextViewMarqueeNoFocus(Context context) {
        super(context);
        init();
    }

    public TextViewMarqueeNoFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewMarqueeNoFocus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this. MARQUEE ellipsizing needs a single line, and a repeat limit of
     * -1 keeps it repeating.
     */
    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * TextView runs its marquee only while it reports focus, so always answering true keeps the
     * text scrolling.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
