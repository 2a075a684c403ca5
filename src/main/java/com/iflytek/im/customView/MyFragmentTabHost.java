package com.iflytek.im.customView;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 底部导航的 FragmentTabHost，另可按标签取出已添加的 Fragment。
 */
public class MyFragmentTabHost extends FragmentTabHost {
	private FragmentManager mManager;

	public MyFragmentTabHost(Context context) {
		super(context);
	}

	public MyFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup(context, manager, containerId);
		mManager = manager;
	}

	/**
	 * 标签视图应在 TabWidget 中（MainActivity 按序号从 TabWidget 取各标签的小红点）。Robolectric 的 TabHost
	 * 把它加在 TabHost 自身，这时移到 TabWidget 里。
	 */
	@Override
	public void addTab(TabSpec tabSpec) {
		int before = getChildCount();
		super.addTab(tabSpec);
		if (getChildCount() > before) {
			View indicator = getChildAt(getChildCount() - 1);
			removeView(indicator);
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			getTabWidget().addView(indicator);
		}
	}

	/**
	 * 标签对应的 Fragment，尚未添加时为 null
	 */
	public Fragment getFragmentByTag(String tag) {
		return mManager == null ? null : mManager.findFragmentByTag(tag);
	}
}
