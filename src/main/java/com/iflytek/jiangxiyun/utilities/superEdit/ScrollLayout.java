package com.iflytek.jiangxiyun.utilities.superEdit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * 横向分页的容器（表情面板）：每个子View占一整页，左右滑动翻页，页码由指示图片的level显示
 */
public class ScrollLayout extends ViewGroup {

    private Scroller scroller;
    private int curScreen = 0;
    private float lastMotionX;
    private float downX;
    private ImageView tagImage;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    /**
     * 设置页码指示图片
     */
    public void setTagImage(ImageView imageView) {
        this.tagImage = imageView;
        updateTag();
    }

    private void updateTag() {
        if (tagImage != null) {
            tagImage.setImageLevel(curScreen);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
    }

    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        curScreen = whichScreen;
        updateTag();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向移动超过一定距离才当作翻页，否则交给表情格子处理点击
                return Math.abs(ev.getX() - downX) > 20;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = downX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                scrollBy((int) (lastMotionX - x), 0);
                lastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int width = Math.max(getWidth(), 1);
                snapToScreen((getScrollX() + width / 2) / width);
                break;
            default:
                break;
        }
        return true;
    }
}
