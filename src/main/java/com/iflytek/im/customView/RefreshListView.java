/*
 * Detects a pull-down that starts with the list at its top and fires OnRefreshListener when the
 * finger lifts far enough below the start point. mDownY holds the start point, and mRefreshing
 * blocks further refreshes until onRefreshComplete clears it. Every event still goes to ListView,
 * so normal scrolling is unchanged.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新列表：列表在顶部时向下拉超过一定距离，松手后通知 OnRefreshListener（如加载更早的消息），
 * 加载完毕调用 onRefreshComplete。
 */
public class RefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 触发刷新的下拉距离(dp) */
	private static final int PULL_DISTANCE_DP = 60;

	private OnRefreshListener mListener;
	private boolean mRefreshing = false;
	/**
	 * -1 marks that no start point has been recorded for the current gesture.
	 */
	private float mDownY = -1;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	/** 滚动到最后一项 */
	public void toBottom() {
		if (getAdapter() != null && getAdapter().getCount() > 0) {
			setSelection(getAdapter().getCount() - 1);
		}
	}

	/** 最后一项是否可见 */
	public boolean isAtBottom() {
		return getAdapter() == null || getLastVisiblePosition() >= getAdapter().getCount() - 1;
	}

	private boolean isAtTop() {
		// Counts as top only when row 0 is visible and its view is not scrolled above the list's
		// edge; an empty list counts as top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list starts measuring from the first move at which the list
			// reaches the top.
			if (mDownY < 0 && isAtTop()) {
				mDownY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			float pull = mDownY < 0 ? 0 : ev.getY() - mDownY;
			mDownY = -1;
			if (!mRefreshing && mListener != null
					&& pull > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				mRefreshing = true;
				mListener.onRefresh();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
