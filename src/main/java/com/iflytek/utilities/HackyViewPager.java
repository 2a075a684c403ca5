/*
 * A ViewPager whose intercept step treats an IllegalArgumentException from the base class as "do
 * not intercept", so the touch stream continues instead of crashing.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的 ViewPager: 缩放手势里多指触摸时 ViewPager 会抛 IllegalArgumentException, 这里吞掉
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the child page.
            return false;
        }
    }
}
