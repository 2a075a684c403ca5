/*
 * Reads every session row and does all matching in Java, because the display name and its pinyin
 * are computed per row. Results keep the query order: higher _priority first, then newest
 * timestamp.
 */
package com.iflytek.im.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.iflytek.im.R;
import com.iflytek.im.adapter.SessionAdapter;
import com.iflytek.im.database.meta.UserDataMeta;

import java.util.ArrayList;
import java.util.List;

import unic.props.ChineseHelper;

/**
 * 按会话显示名称、其拼音或简拼查找会话（mysession）。
 */
public class SessionSearch {

	/**
	 * @param keyword 已转小写的关键字
	 * @return 每个匹配的会话一条结果，单聊类型 80、群聊类型 48，id 为 _participantid
	 */
	static List<SearchUpshot> search(ContentResolver resolver, String keyword) {
		List<SearchUpshot> upshots = new ArrayList<SearchUpshot>();
		// No selection, so each session row is read; cost grows with the number of sessions.
		Cursor cursor = resolver.query(UserDataMeta.Custom.SESSION_URI, null, null, null,
				"_priority DESC,timestamp DESC");
		if (cursor == null) {
			return upshots;
		}
		try {
			while (cursor.moveToNext()) {
				String name = SessionAdapter.getShowName(cursor);
				String pinyin = ChineseHelper.hanziToPinYin(name);
				String jianpin = ChineseHelper.hanziToJianPin(name);
				String str;
				// Checks run on name, then full pinyin, then jianpin; a row matching none of them
				// is skipped.
				if (ContactSearch.contains(name, keyword)) {
					str = "name@" + name;
				} else if (ContactSearch.contains(pinyin, keyword)) {
					str = "py@" + pinyin;
				} else if (ContactSearch.contains(jianpin, keyword)) {
					str = "py@" + jianpin;
				} else {
					continue;
				}
				upshots.add(new SearchUpshot(ContactSearch.column(cursor, "_participantid"), name, str,
						ContactSearch.column(cursor, "session_avatar"), SessionAdapter.getTypeFromCursor(cursor)));
			}
		} finally {
			cursor.close();
		}
		return upshots;
	}

	/**
	 * 把名称、拼音前缀换成说明文字，例如"py@ZhangSan"换成"拼音：ZhangSan"
	 */
	public static String replaceContent(Context context, String content) {
		if (content == null) {
			return null;
		}
		// The substring offsets match the prefix lengths: "name@" is 5 chars and "py@" is 3. Any
		// other prefix is returned unchanged.
		if (content.startsWith("name@")) {
			return context.getString(R.string.search_by_name) + content.substring(5);
		} else if (content.startsWith("py@")) {
			return context.getString(R.string.search_by_pinyin) + content.substring(3);
		}
		return content;
	}
}
