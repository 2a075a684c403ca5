/*
 * Feeds a grid of group members, where each real member shows an avatar and a name. setMembers
 * also appends a placeholder entry for an add button and, for admins, one for a remove button.
 * getView tells placeholders from members by comparing the user name with ADD_MEMBER or
 * DELETE_MEMBER. For placeholders it draws a fixed drawable instead of loading an avatar.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天室信息Adapter<br>
 * 显示聊天室成员，末尾附加加人按钮，管理员还显示减人按钮。
 */
public class MemberGridAdapter extends BaseAdapter {
	/**
	 * Sentinel user names; a real member whose user name equals either string is drawn as that
	 * button.
	 */
	public static final String ADD_MEMBER = "add_member";//加人
	public static final String DELETE_MEMBER = "delete_member";//减人
	
	private Context mContext ;
	private boolean mIsAdmin;//是否为管理员
	/**
	 * Entries are copied in rather than shared, and this list is never null.
	 */
	private List<GroupMemberVO> mMembers = Collections.synchronizedList(new ArrayList<GroupMemberVO>()) ;
	
	public MemberGridAdapter(Context context){
		mContext = context ;
	}
	
	/**设置成员信息
	 * @param users 成员列表
	 * @param isAdmin 是否是管理员
	 */
	public void setMembers(List<GroupMemberVO> users, boolean isAdmin){
		// Rebuilt from scratch so placeholders never pile up; example: three users with isAdmin
		// true give five items, add at position 3 and remove at 4, while isAdmin false gives four
		// items.
		mMembers.clear();
		mMembers.addAll(users);
		mIsAdmin = isAdmin;
		mMembers.add(mMembers.size(),new GroupMemberVO(ADD_MEMBER));
		if(mIsAdmin){
			mMembers.add(mMembers.size(), new GroupMemberVO(DELETE_MEMBER));
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mMembers == null ? 0 : mMembers.size();
	}

	@Override
	public GroupMemberVO getItem(int position) {
		return mMembers == null ? null : mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMemberVO vo = getItem(position);
		if (vo != null) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_group_member,null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView)convertView.findViewById(R.id.group_user_photo);
				holder.nameView = (TextView)convertView.findViewById(R.id.group_user_name);
				convertView.setTag(holder);
			}
			// Read from the tag in both cases, so new and recycled views take the same path below.
			holder = (ViewHolder) convertView.getTag();
			if (ADD_MEMBER.equals(vo.getUserName())) {
				holder.nameView.setText("");
				// Cancels any avatar load still pending for a recycled view so it cannot later
				// overwrite the button drawable.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
				holder.avatarView.setImageResource(R.drawable.group_add_button);
			} else if (DELETE_MEMBER.equals(vo.getUserName())) {
				holder.nameView.setText("");
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
				holder.avatarView.setImageResource(R.drawable.group_remove_button);
			} else {
				ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(vo.getPhoto()), holder.avatarView);
				holder.nameView.setText(vo.getShowName());
			}
		}
		return convertView ;
	}
	
	public static class ViewHolder{
		ImageView avatarView ;
		TextView nameView ;
	}
}
