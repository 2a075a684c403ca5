/*
 * Adds a refresh callback to DisplayFragment; AddressFragment uses it to update its new-friend
 * tip.
 */
package com.iflytek.im.fragment;

public abstract interface NaviFragment extends DisplayFragment {
	
	/**
	 * 小红点显示
	 */
	public void onRefresh();
}
