/*
 * Wraps a ScrollView for PullToRefreshBase and reports whether it is scrolled to the very top or
 * bottom, so that a pull may begin.
 */
package com.iflytek.jiangxiyun.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新 / 上拉加载的 ScrollView; 布局里写在它里面的子视图放进 ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        if (child == null) {
            return true;
        }
        // The bottom is reached once scrollY covers the part of the child that overflows. For
        // example, a 1500 px child in an 800 px view needs 700. A child shorter than the view
        // always counts as at the bottom.
        return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
