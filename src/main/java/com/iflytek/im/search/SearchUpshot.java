/*
 * Immutable value for one search result row, built by the Search classes and exposed through
 * getters.
 */
package com.iflytek.im.search;

/**
 * 一条搜索结果。类型：1 分组标题，2 联系人，4 群组，48 群聊会话，80 单聊会话。
 * upshotStr 为"字段前缀@匹配内容"，例如"nick@lily"，显示前由各 Search 类替换成文字说明。
 */
public class SearchUpshot {
	/**
	 * Null on heading entries of type 1, as are the match string and the avatar.
	 */
	private final String mUpshotId;
	private final String mUpshotTitle;
	private final String mUpshotStr;
	private final String mAvatarId;
	private final int mUpshotType;

	public SearchUpshot(String id, String title, String str, String avatarId, int type) {
		mUpshotId = id;
		mUpshotTitle = title;
		mUpshotStr = str;
		mAvatarId = avatarId;
		mUpshotType = type;
	}

	public String getUpshotId() {
		return mUpshotId;
	}

	public String getUpshotTitle() {
		return mUpshotTitle;
	}

	public String getUpshotStr() {
		return mUpshotStr;
	}

	public String getAvatarId() {
		return mAvatarId;
	}

	public int getUpshotType() {
		return mUpshotType;
	}
}
