package com.iflytek.jiangxiyun.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根据自身高度的变化判断软键盘的弹出与收起
 */
public class InputMethodRelativeLayout extends RelativeLayout {

    private OnSizeChangedListenner onSizeChangedListenner;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listenner) {
        this.onSizeChangedListenner = listenner;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListenner != null && oldw == w && oldh != 0 && h != oldh) {
            // 高度变小：软键盘弹出；变大：软键盘收起
            onSizeChangedListenner.onSizeChange(h < oldh, oldh, h);
        }
    }

    public interface OnSizeChangedListenner {
        void onSizeChange(boolean paramBoolean, int oldh, int h);
    }
}
