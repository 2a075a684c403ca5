/*
 * Adds multi-select check boxes to search result rows, keeping checked members in a list shared
 * with the picking fragment and capped at maxSize. refreshCheckView hides the box for the current
 * user, for rows without an id, and in single mode. Otherwise it turns the row id into a full jid,
 * builds a GroupMemberVO, and keeps the box and the list in step. removeCheckItem unchecks an
 * entry and finds its index among the search results.
 */
package com.iflytek.im.adapter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.iflytek.im.R;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.fragment.PickBuddyFragment;
import com.iflytek.im.fragment.PickFragment;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickBuddySearchAdapter extends SearchAdapter implements PickBuddyFragment.PickAdapter {
	private PickFragment mFragment;
	private List<GroupMemberVO> mCheckMembers;//保持选中状态成员的list
	private List<GroupMemberVO> mFixedMembers ;//固定成员list，如群主
	private int mMaxSize ;

	private boolean mSingleMode = false  ;//是否单选，如果是单选，则不显示checkbox

	public PickBuddySearchAdapter(PickFragment fragment, List<GroupMemberVO> checks, List<GroupMemberVO> members, int maxSize, boolean singleMode){
		// The PickFragment is cast to a support Fragment to reach its activity, so the object
		// passed in must also be one or the cast throws ClassCastException.
		super(((Fragment) fragment).getActivity());
		mFragment = fragment;
		mMaxSize = maxSize;
		// A supplied list is shared with the caller; otherwise a private synchronized list is
		// used.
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
		// Returns the member's index among the search results, or -1; the fragment receives the
		// former index in the checked list.
		int postion = -1;
		int temp =  mCheckMembers.indexOf(vo);
		if (temp >= 0) {
			postion = getPosition(vo.getUserName());
			if (mCheckMembers.remove(vo)) {
				mFragment.onContactRemoved(temp);
			}
		}
		return postion;
	}

	//从搜索结果中获取用户所在位置，找不到返回-1
	private int getPosition(String jid) {
		if (!TextUtils.isEmpty(jid)) {
			int position = 0;
			boolean flag = false;
			// Counts every entry, null ones included, and matches the upshot id exactly with no
			// local-part parsing, so a match at the third entry returns 2 and no match returns -1.
			for (SearchUpshot upshot : mSearchUpshots){
				if (upshot != null && jid.equals(upshot.getUpshotId())){
					flag = true;
					break;
				}
				position++;
			}
			if (!flag){
				position = -1 ;
			}
			return position ;
		}
		return -1;
	}

	@Override
	protected void refreshCheckView(CheckBox checkView, String userId, final String userName, final String avatar) {
		if (MyXMPPStringUtils.isMySelf(userId)){
			checkView.setVisibility(View.GONE);
		}else	if (TextUtils.isEmpty(userId)) {
			checkView.setVisibility(View.GONE);
		}else if (mSingleMode){
			checkView.setVisibility(View.GONE);
		}else{
			checkView.setVisibility(View.VISIBLE);
			// The id is completed with the service name before the entry is built, so list checks
			// compare full jids.
			String newUserId = MyXMPPStringUtils.completeJidFrom(userId, AppConfig.getServiceName());
			userId = newUserId ;
			final GroupMemberVO vo = new GroupMemberVO(userId, userName, avatar);
			// Set before setChecked below; each branch consults the list first, so restoring a
			// recycled box to its stored state changes nothing.
			checkView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					int pos = -1;
					boolean flag = false;
					if (isChecked) {
						if (!mCheckMembers.contains(vo)) {
							// At the cap the box is turned back off and the list stays unchanged.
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
					// pos is -1 after an addition and the old index after a removal.
					if (flag){
						mFragment.onContactRemoved(pos);
					}
				}
			});
			checkView.setChecked(mCheckMembers.contains(vo));
			// The fixed-member test uses GroupMemberVO equality; matching rows cannot be toggled
			// and use the main_selectable drawable.
			if (mFixedMembers != null && mFixedMembers.contains(vo)) {
				checkView.setEnabled(false);
				ViewUtils.setCompoundDrawables(
						checkView,
						mContext.getResources().getDrawable(R.drawable.main_selectable),
						null,
						null,
						null
				);
			}else {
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
