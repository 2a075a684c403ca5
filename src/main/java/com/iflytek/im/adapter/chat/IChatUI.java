/*
 * Contract for every chat row renderer. buildView inflates a row, and holdView caches its child
 * views and returns a holder. renderView later receives that holder with the message and member
 * map.
 */
package com.iflytek.im.adapter.chat;

import android.view.View;

import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.Map;

/**
 * 聊天界面的通用接口
 */
public interface IChatUI {
	
	/**
	 * 创建一个视图
	 * 
	 * @return view
	 */
	public View buildView();

	/**
	 * 隐式布局
	 */
	public Object holdView(View v);

	/**
	 * @param msg 消息内容
	 */
	public void renderView(int pos,Object holder, MessageBean msg, Map<String, GroupMemberVO> maps);

	public void onItemClick(MessageBean msg);

	/**
	 * 生命周期
	 */
	public void onDestroy();
}
