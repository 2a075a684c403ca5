package com.iflytek.im.fragment;

/**
 * 由宿主页面承载的 Fragment：返回键先交给它处理。
 */
public interface DisplayFragment {

	/**
	 * @return true 表示已处理返回键，宿主不再处理
	 */
	boolean onBackPressed();
}
