package com.iflytek.im.customView;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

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
	 * 标签对应的 Fragment，尚未添加时为 null
	 */
	public Fragment getFragmentByTag(String tag) {
		return mManager == null ? null : mManager.findFragmentByTag(tag);
	}
}
