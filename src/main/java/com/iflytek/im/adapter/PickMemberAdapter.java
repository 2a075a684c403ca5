/*
 * Lists a caller's group members with name, avatar and a checkbox, writing picks straight into the
 * caller's checked list. Each row is a recycled item_buddy view whose child views are kept in a
 * ViewHolder. Every bind runs refreshCheckView, which rebuilds the checkbox listener for that
 * row's member. The current user's own row, rows with an empty user name, and single mode show no
 * box, and there is no cap on how many may be checked.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PickMemberAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;

	/**
	 * Read and changed without a null check whenever a box is shown, so a list must be passed in
	 * unless single mode hides every box.
	 */
	private List<GroupMemberVO> mCheckMembers;
	protected List<GroupMemberVO> mMembers;

	/**
	 * Built once in the constructor from the configured user name and service name; a row whose
	 * user name equals it gets no checkbox.
	 */
	private String mSelfJid = "";
	private boolean mSingleMode = false;

	public PickMemberAdapter(Context context, List<GroupMemberVO> members,
			List<GroupMemberVO> checkBuddy, boolean singleMode) {
		mInflater = LayoutInflater.from(context);
		mMembers = members;
		mCheckMembers = checkBuddy;
		mSelfJid = MyXMPPStringUtils.completeJidFrom(UserConfig.getUserName(),
				AppConfig.getServiceName());
		mSingleMode = singleMode;
	}

	@Override
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
	}

	@Override
	public GroupMemberVO getItem(int position) {
		// Only the upper bound is checked; a position at or past the size gives null.
		return (mMembers == null || position >= mMembers.size()) ? null
				: mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		GroupMemberVO upshot = getItem(position);
		// When there is no item for the position, the view passed in is returned unchanged.
		if (upshot != null) {
			if (convertView == null) {
				// A new row is built only when nothing was recycled, and its child lookups are
				// stored in the tag so reuse skips findViewById.
				convertView = mInflater.inflate(R.layout.item_buddy, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.buddy_name);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.buddy_str);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.buddy_avatar);
				holder.checkView = (CheckBox) convertView
						.findViewById(R.id.buddy_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String userId = upshot.getUserName();
			String showName = upshot.getShowName();
			String avatar = upshot.getPhoto();

			holder.nameView.setText(showName);

			holder.avatarView.setVisibility(View.VISIBLE);
			// The photo id is turned into a file URI and loaded asynchronously by the image
			// loader.
			ImageLoader.getInstance().displayImage(
					NonTextUtils.requestFileUri(avatar), holder.avatarView);

			refreshCheckView(holder.checkView, userId, showName);
		}
		return convertView;
	}

	private void refreshCheckView(CheckBox checkView, String userId,
			String userName) {
		if (mSelfJid.equals(userId)) {
			checkView.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(userId)) {
			checkView.setVisibility(View.GONE);
		} else if (mSingleMode) {
			checkView.setVisibility(View.GONE);
		} else {
			checkView.setVisibility(View.VISIBLE);
			// A new member object is compared with the checked list, so matching depends on
			// GroupMemberVO equality.
			final GroupMemberVO member = new GroupMemberVO(userId, userName);
			// Set before setChecked below, so a recycled box's old listener cannot change another
			// member's entry.
			checkView
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								// The contains checks keep the list free of duplicates.
								if (!mCheckMembers.contains(member)) {
									mCheckMembers.add(member);
								}
							} else {
								if (mCheckMembers.contains(member)) {
									mCheckMembers.remove(member);
								}
							}
						}
					});
			checkView.setChecked(mCheckMembers.contains(member));
		}
	}

	/**
	 * Holds a row's child views so recycled rows reuse them.
	 */
	private static class ViewHolder {
		TextView nameView;
		TextView contentView;
		ImageView avatarView;
		CheckBox checkView;
	}
}
