/*
 * Stand-in for com.daimajia.swipe.SwipeLayout from the AndroidSwipeLayout library (daimajia), which no
 * Maven registry serves. A small own version: a row whose top (last) child slides left to show the
 * bottom (first) child behind it. Only the members the code uses: SwipeListener, Status, getOpenStatus().
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle, Open, Close
    }

    /**
     * Nothing here ever calls these methods, and a listener can't be added, unlike the library's
     * SwipeLayout, which reports each stage of a swipe to listeners added with addSwipeListener.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final int mTouchSlop;
    private float mDownX;
    private float mStartOffset;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int openDistance() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    public Status getOpenStatus() {
        View surface = surface();
        int offset = surface == null ? 0 : (int) -surface.getTranslationX();
        if (offset == 0) {
            return Status.Close;
        }
        return offset >= openDistance() ? Status.Open : Status.Middle;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the bottom view sits at the right edge, under the surface
        if (getChildCount() > 1) {
            View bottomView = getChildAt(0);
            int width = bottomView.getMeasuredWidth();
            bottomView.layout(right - left - width, 0, right - left, bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mStartOffset = surface() == null ? 0 : surface().getTranslationX();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = surface();
        if (surface == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mStartOffset = surface.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = mStartOffset + ev.getX() - mDownX;
                surface.setTranslationX(Math.max(-openDistance(), Math.min(0, x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                boolean open = -surface.getTranslationX() > openDistance() / 2f;
                // The surface jumps straight to open or closed on release, unlike the library,
                // which slides it there with an animation.
                surface.setTranslationX(open ? -openDistance() : 0);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
