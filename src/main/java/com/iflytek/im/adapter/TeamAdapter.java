/*
 * Binds rows of a team cursor to the buddy row layout, each showing a name and the default group
 * icon. The name comes from getShowName, which falls back to a default based on member count.
 * Subclasses can override refreshCheckView to show a check box per team, using the team id and the
 * displayed name.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.StringUtils;

/**
 * 显示群组信息适配器<br>
 * 继承自CursorAdapter，从team表的Cursor中读取群组信息进行显示
 */
public class TeamAdapter extends CursorAdapter {

	public TeamAdapter(Fragment fragment) {
		// Uses the fragment's activity as context, so the fragment must already be attached. The
		// adapter starts with no cursor.
		super(fragment.getActivity(), null, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_buddy, null);
		ViewHolder holder = new ViewHolder();
		holder.avatarView = (ImageView) view.findViewById(R.id.buddy_avatar);
		holder.nameView = (TextView) view.findViewById(R.id.buddy_name);
		holder.checkView = (CheckBox) view.findViewById(R.id.buddy_check);
		view.setTag(holder);
		return view;
	}

	/**
	 * 群名称；没有名称时按成员数给出默认名称
	 */
	public static String getShowName(Cursor cursor) {
		// Reads the cursor's current row. An empty or null team_name is replaced by the default
		// built from member_count.
		String name = cursor.getString(cursor.getColumnIndex("team_name"));
		if (TextUtils.isEmpty(name)) {
			name = StringUtils.defaultGroupName(cursor.getInt(cursor.getColumnIndex("member_count")));
		}
		return name;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		String name = getShowName(cursor);
		holder.nameView.setText(name);
		// Every team shows the same drawable, and no per-team image is loaded.
		holder.avatarView.setImageResource(R.drawable.default_group);
		// Passes the name already computed, so subclasses see the same text that is displayed.
		refreshCheckView(holder.checkView, cursor.getString(cursor.getColumnIndex("teamid")), name);
	}

	/**
	 * 供子类显示勾选框，默认隐藏
	 */
	protected void refreshCheckView(CheckBox checkView, String teamId, String teamName) {
		// Rows are recycled, so an override must set visibility itself in both the shown and
		// hidden cases.
		checkView.setVisibility(View.GONE);
	}

	private static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		CheckBox checkView;
	}
}
