/*
 * Finds friend rows whose jid, names or pinyin columns contain a lowercase keyword, and labels
 * each hit with the first field that matched. SQL LIKE filters the rows, then Java re-checks the
 * fields in a fixed order to build a prefixed string such as "nick@lily". replaceContent later
 * turns the prefix into readable text. TeamSearch and SessionSearch reuse column and contains.
 */
package com.iflytek.im.search;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.iflytek.im.R;
import com.iflytek.im.adapter.BuddyAdapter;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.database.meta.UserDataMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 按账号、备注名、昵称、姓名、拼音或简拼查找好友（contact 表中 relationship&lt;=1 的行）。
 */
public class ContactSearch {
	/**
	 * Title of the group heading entry; replaceHead swaps it for a localized heading.
	 */
	static final String HEAD = "head@contact";

	/**
	 * @param keyword 已转小写的关键字
	 * @return 每个匹配的好友一条类型 2 的结果，id 为账号的 local part
	 */
	static List<SearchUpshot> search(ContentResolver resolver, String keyword) {
		List<SearchUpshot> upshots = new ArrayList<SearchUpshot>();
		// The keyword is bound as a parameter, but % and _ inside it still act as LIKE wildcards.
		String like = "%" + keyword + "%";
		// relationship<=1 keeps only friends; rows left at contact's default relationship of 2
		// never appear.
		Cursor cursor = resolver.query(UserDataMeta.ContactTable.CONTENT_URI, null,
				"relationship<=? AND (jid LIKE ? OR markname LIKE ? OR nickname LIKE ? OR name LIKE ?"
						+ " OR pinyin LIKE ? OR jianpin LIKE ?)",
				new String[] { "1", like, like, like, like, like, like }, "jianpin ASC");
		if (cursor == null) {
			return upshots;
		}
		try {
			while (cursor.moveToNext()) {
				// Matching uses the jid's local part, so a keyword found only in the domain falls
				// through to the checks below.
				String jid = MyXMPPStringUtils.parseLocalpart(cursor.getString(cursor.getColumnIndex("jid")));
				String str = null;
				if (contains(jid, keyword)) {
					str = "jid@" + jid;
				} else if (contains(column(cursor, "markname"), keyword)) {
					str = "mark@" + column(cursor, "markname");
				} else if (contains(column(cursor, "nickname"), keyword)) {
					str = "nick@" + column(cursor, "nickname");
				} else if (contains(column(cursor, "name"), keyword)) {
					str = "real@" + column(cursor, "name");
				} else if (contains(column(cursor, "pinyin"), keyword)) {
					str = "py@" + column(cursor, "pinyin");
				} else {
					str = "py@" + column(cursor, "jianpin");
				}
				upshots.add(new SearchUpshot(jid, BuddyAdapter.getProperName(cursor), str,
						column(cursor, "photo"), 2));
			}
		} finally {
			cursor.close();
		}
		return upshots;
	}

	static String column(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	/**
	 * Null or empty text never matches; only the text is lowercased, so the keyword must already
	 * be lowercase.
	 */
	static boolean contains(String text, String keyword) {
		return !TextUtils.isEmpty(text) && StringUtils.toLowerCase(text).contains(keyword);
	}

	public static String replaceHead(Context context, String head) {
		return HEAD.equals(head) ? context.getString(R.string.search_head_contact) : head;
	}

	/**
	 * 把联系人字段前缀换成说明文字，例如"nick@lily"换成"昵称：lily"
	 */
	public static String replaceContent(Context context, String content) {
		if (content == null) {
			return null;
		}
		if (content.startsWith("jid@")) {
			return context.getString(R.string.search_by_jid) + content.substring(4);
		} else if (content.startsWith("mark@")) {
			return context.getString(R.string.search_by_mark) + content.substring(5);
		} else if (content.startsWith("nick@")) {
			return context.getString(R.string.search_by_nick) + content.substring(5);
		} else if (content.startsWith("real@")) {
			return context.getString(R.string.search_by_real) + content.substring(5);
		}
		return content;
	}
}
