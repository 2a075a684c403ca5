/*
 * A single-line TextView that scrolls its text forever. The marquee ellipsis with a repeat limit
 * of -1 loops indefinitely, and isFocused always reports true so the marquee runs without the view
 * actually holding focus.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 总在滚动的单行文字(跑马灯), 不需要取得焦点
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * The framework runs the marquee only for focused or selected views, so this always claims
     * focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
