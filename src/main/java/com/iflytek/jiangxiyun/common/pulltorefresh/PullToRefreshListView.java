/*
 * Supplies a ListView as the refreshable child of PullToRefreshBase, puts the pull indicators into
 * it as header and footer rows, and tells the base class when the list sits at its top or bottom
 * edge so that a pull may begin. setAdapter and setOnItemClickListener pass straight through to
 * the inner list.
 */
package com.iflytek.jiangxiyun.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新 / 上拉加载的 ListView。刷新提示是列表的头部和底部视图,
 * 所以 OnItemClickListener 得到的 position 比数据下标大 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected void addLoadingLayouts(View header, View footer) {
        // 包一层 FrameLayout: 提示隐藏时这一行的高度为 0
        FrameLayout headerFrame = new FrameLayout(getContext());
        headerFrame.addView(header);
        // Both rows are added as not selectable, so taps on the indicators are not reported to the
        // item click listener.
        getRefreshableView().addHeaderView(headerFrame, null, false);
        FrameLayout footerFrame = new FrameLayout(getContext());
        footerFrame.addView(footer);
        getRefreshableView().addFooterView(footerFrame, null, false);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        // Position 0 is the header row, so a pull may start only when that row is visible and its
        // top is not above the top padding. An empty list counts as ready.
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getChildCount();
        if (count == 0) {
            return true;
        }
        // getCount includes the header and footer rows, so the last position is the footer. The
        // list is ready only when the footer is fully shown above the bottom padding.
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
