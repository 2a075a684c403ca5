/*
 * Queries the team table for rows whose team_name, pinyin or jianpin contain the keyword, sorted
 * by jianpin. Each row becomes a type 4 result labelled with the first field that matched.
 */
package com.iflytek.im.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.iflytek.im.R;
import com.iflytek.im.adapter.TeamAdapter;
import com.iflytek.im.database.meta.UserDataMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 按群名称、拼音或简拼查找群组（team 表）。
 */
public class TeamSearch {
	/**
	 * Heading title that replaceHead turns into a localized team heading.
	 */
	static final String HEAD = "head@team";

	/**
	 * @param keyword 已转小写的关键字
	 * @return 每个匹配的群一条类型 4 的结果，id 为 teamid
	 */
	static List<SearchUpshot> search(ContentResolver resolver, String keyword) {
		List<SearchUpshot> upshots = new ArrayList<SearchUpshot>();
		String like = "%" + keyword + "%";
		Cursor cursor = resolver.query(UserDataMeta.TeamTable.CONTENT_URI, null,
				"team_name LIKE ? OR pinyin LIKE ? OR jianpin LIKE ?", new String[] { like, like, like },
				"jianpin ASC");
		if (cursor == null) {
			return upshots;
		}
		try {
			while (cursor.moveToNext()) {
				String name = ContactSearch.column(cursor, "team_name");
				String str;
				if (ContactSearch.contains(name, keyword)) {
					str = "name@" + name;
				} else if (ContactSearch.contains(ContactSearch.column(cursor, "pinyin"), keyword)) {
					str = "py@" + ContactSearch.column(cursor, "pinyin");
				} else {
					str = "py@" + ContactSearch.column(cursor, "jianpin");
				}
				// The title comes from TeamAdapter.getShowName, while the match text uses the raw
				// team_name.
				upshots.add(new SearchUpshot(ContactSearch.column(cursor, "teamid"), TeamAdapter.getShowName(cursor),
						str, ContactSearch.column(cursor, "photo"), 4));
			}
		} finally {
			cursor.close();
		}
		return upshots;
	}

	public static String replaceHead(Context context, String head) {
		return HEAD.equals(head) ? context.getString(R.string.search_head_team) : head;
	}
}
