/*
 * Adds multi-select check boxes to the contact cursor list. refreshCheckView, called from
 * BuddyAdapter.bindView, ties each row's box to a list of checked GroupMemberVO entries capped at
 * maxSize. Whenever that list changes, it notifies the fragment through onContactRemoved. Entries
 * also in the fixed list get a different drawable and cannot be toggled. removeCheckItem lets the
 * fragment uncheck an entry and learn its cursor row.
 */
package com.iflytek.im.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.iflytek.im.R;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.fragment.PickBuddyFragment;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 与BuddyAdapter功能一样，也是显示列表功能，通过refreshCheckView将可选checkbox功能添加进去。<br>
 * 作用，可以给显示列表添加CheckBox功能，选中状态通过传递进来的List保存，选中的item也会通过传递进来的List移除。<br>
 * 主要用于拉人项目中
 */
public class PickBuddyAdapter extends BuddyAdapter implements PickBuddyFragment.PickAdapter {
	private PickBuddyFragment mFragment;
	private List<GroupMemberVO> mCheckMembers;//保持选中状态成员的list
	private List<GroupMemberVO> mFixedMembers ;//固定成员list，如群主
	private int mMaxSize = 0;

	private boolean mSingleMode = false ;

	public PickBuddyAdapter(PickBuddyFragment fragment, List<GroupMemberVO> checks, List<GroupMemberVO> members, int maxSize, boolean singleMode){
		super(fragment);
		mFragment = fragment;
		mMaxSize = maxSize;
		// A supplied list is shared with the caller, so checks made here are visible to it;
		// otherwise a private synchronized list is used.
		if(checks != null){
			mCheckMembers = checks ;
		}else{
			mCheckMembers = Collections.synchronizedList(new ArrayList<GroupMemberVO>());
		}
		mFixedMembers = members ;
		mSingleMode = singleMode ;
	}

	
	@Override
	public int removeCheckItem(GroupMemberVO vo) {
		// Returns the member's cursor row, or -1 if it was not checked or not in the cursor; the
		// fragment receives the member's former index in the checked list.
		int postion = -1;
		int temp = mCheckMembers.indexOf(vo);
		if (temp >= 0) {
			postion = getPosition(vo.getUserName());
			if (mCheckMembers.remove(vo)) {
				mFragment.onContactRemoved(temp);
			}
		}
		return postion;
	}

	//从Cursor中获取用户所在位置，找不到返回-1
	private int getPosition(String jid) {
		int position = -1;
		if (!TextUtils.isEmpty(jid)) {
			Cursor cursor = getCursor();
			if (null != cursor && !cursor.isClosed()) {
				// The position is saved and restored so the scan leaves the cursor where the
				// adapter was binding from.
				int curPos = cursor.getPosition();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// The jid column is compared with the local part of the argument, e.g. an
					// argument whose local part is alice matches a row whose jid column holds
					// alice.
					if (MyXMPPStringUtils.parseLocalpart(jid).equals(cursor.getString(cursor.getColumnIndex("jid")))) {
						position = cursor.getPosition();
						break;
					}
					cursor.moveToNext();
				}
				cursor.moveToPosition(curPos);
			}
		}
		return position;
	}
	
	@Override
	protected void refreshCheckView(CheckBox checkView, final String userId, final String userName, final String photo) {
		if (TextUtils.isEmpty(userId) || mSingleMode) {
			checkView.setVisibility(View.GONE);
		} else {
			checkView.setVisibility(View.VISIBLE);
			final GroupMemberVO vo = new GroupMemberVO(userId, userName, photo);
			// The listener is set before setChecked below so that call reaches this row's entry;
			// both branches consult the list first, so restoring a box to its stored state changes
			// nothing.
			checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					int pos = -1;
					boolean flag = false;
					if (isChecked) {
						if (!mCheckMembers.contains(vo)) {
							// At the cap the box is turned back off: with mMaxSize 5 and five
							// checked, a sixth stays unchecked and the list is unchanged.
							if (mCheckMembers.size() >= mMaxSize) {
								checkView.setChecked(false);
							} else {
								flag = mCheckMembers.add(vo);
							}
						}
					} else {
						if (mCheckMembers.contains(vo)) {
							pos = mCheckMembers.indexOf(vo);
							flag = mCheckMembers.remove(vo);
						}
					}
					// pos stays -1 when an entry was added and holds its old index when one was
					// removed.
					if (flag){
						mFragment.onContactRemoved(pos);
					}
				}
			});
			checkView.setChecked(mCheckMembers.contains(vo));
			// The fixed-member test uses GroupMemberVO equality; matching rows are disabled and
			// drawn with main_selectable.
			if (mFixedMembers != null && mFixedMembers.contains(vo)){
				ViewUtils.setCompoundDrawables(
						checkView,
						mContext.getResources().getDrawable(R.drawable.main_selectable),
						null,
						null,
						null
				);
				checkView.setEnabled(false);
			}else{
				checkView.setEnabled(true);
				ViewUtils.setCompoundDrawables(
						checkView,
						mContext.getResources().getDrawable(R.drawable.checkbox_selector),
						null,
						null,
						null
				);
			}
		}
	}
}
