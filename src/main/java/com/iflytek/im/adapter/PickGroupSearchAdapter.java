/*
 * Lets group search results be picked with a checkbox, keeping the picked groups in a list shared
 * with the fragment. The constructor takes the caller's checked and fixed lists. Each bound row
 * gets a checkbox listener that adds or removes groups in the checked list, within a cap of
 * mMaxSize, and reports each change to the fragment through onContactRemoved. removeCheckItem lets
 * the fragment drop a group from outside and get back that group's row position in the current
 * results, or -1.
 */
package com.iflytek.im.adapter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.iflytek.im.R;
import com.iflytek.im.fragment.PickFragment;
import com.iflytek.im.fragment.PickGroupFragment;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickGroupSearchAdapter extends SearchAdapter implements PickGroupFragment.PickAdapter
{
	private PickFragment mFragment;
	private int mMaxSize;

	private List<GroupVO> mCheckGroups;
	private List<GroupVO> mFixedGroups;
	private boolean mSingleMode = false;

	public PickGroupSearchAdapter(PickFragment fragment, List<GroupVO> checkBuddy,
			List<GroupVO> fixedBuddy, int maxSize, boolean singleMode)
	{
		// The fragment must be a Fragment at runtime and already attached, because the base class
		// builds its LayoutInflater from this activity.
		super(((Fragment) fragment).getActivity());
		mFragment = fragment;
		mMaxSize = maxSize;
		// A non-null list is used as is, so checking here changes the caller's own list; with null
		// a new empty synchronized list is made.
		if (checkBuddy != null)
		{
			mCheckGroups = checkBuddy;
		}
		else
		{
			mCheckGroups = Collections
					.synchronizedList(new ArrayList<GroupVO>());
		}
		// May be null; refreshCheckView checks for that before using it.
		mFixedGroups = fixedBuddy;
		mSingleMode = singleMode;
	}

	/**
	 * Returns -1 when the group is not checked, or when no result row carries its team id; the
	 * fragment gets the group's index in the checked list from before the removal.
	 */
	@Override
	public int removeCheckItem(GroupVO group)
	{
		int posIn = -1;
		int inPosition = mCheckGroups.indexOf(group);
		if (inPosition >= 0)
		{
			posIn = getPosition(group.getTeamId());
			if (mCheckGroups.remove(group))
			{
				mFragment.onContactRemoved(inPosition);
			}
		}
		return posIn;
	}

	/**
	 * Null entries are skipped but still counted, so the index matches the adapter position: with
	 * results [A, null, B] and id B the result is 2.
	 */
	private int getPosition(String teamId)
	{
		if (!TextUtils.isEmpty(teamId))
		{
			int index = 0;
			boolean find = false;
			for (SearchUpshot shot : mSearchUpshots)
			{
				if (shot != null && teamId.equals(shot.getUpshotId()))
				{
					find = true;
					break;
				}
				index++;
			}
			if (!find)
			{
				index = -1;
			}
			return index;
		}
		return -1;
	}

	@Override
	protected void refreshCheckView(CheckBox checkView, String teamId,
			String userName, String avatar)
	{
		// With a cap of one, or in single mode, or with no id, no box is shown.
		if (TextUtils.isEmpty(teamId) || mMaxSize == 1)
		{
			checkView.setVisibility(View.GONE);
		}
		else if (mSingleMode)
		{
			checkView.setVisibility(View.GONE);
		}
		else
		{
			checkView.setVisibility(View.VISIBLE);
			// contains and indexOf depend on GroupVO equality matching this freshly built object
			// against the stored ones.
			final GroupVO group = new GroupVO(teamId, userName);
			// The listener is replaced before setChecked below, so a recycled box never fires a
			// listener bound to another row's group, and the setChecked call matches the list and
			// changes nothing.
			checkView
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked)
						{
							boolean hasChange = false;
							int inPosition = -1;
							if (isChecked)
							{
								if (!mCheckGroups.contains(group))
								{
									// At the cap, for example 3 checked with mMaxSize 3, the box
									// is unchecked again; that re-enters the listener with false,
									// and since the group is absent nothing is removed.
									if (mCheckGroups.size() >= mMaxSize)
									{
										checkView.setChecked(false);
									}
									else
									{
										hasChange = mCheckGroups
												.add(group);
									}
								}
							}
							else
							{
								if (mCheckGroups.contains(group))
								{
									inPosition = mCheckGroups
											.indexOf(group);
									hasChange = mCheckGroups
											.remove(group);
								}
							}
							// An addition reports -1, and a removal reports the group's former
							// index in the checked list.
							if (hasChange)
							{
								mFragment.onContactRemoved(inPosition);
							}
						}
					});
			checkView.setChecked(mCheckGroups.contains(group));
			// Fixed groups stay locked with their own drawable; their checked state still comes
			// from mCheckGroups.
			if (mFixedGroups != null && mFixedGroups.contains(group))
			{
				checkView.setEnabled(false);
				ViewUtils.setCompoundDrawables(checkView, mContext
						.getResources().getDrawable(R.drawable.main_selectable),
						null, null, null);
			}
			else
			{
				checkView.setEnabled(true);
				ViewUtils.setCompoundDrawables(checkView, mContext
						.getResources().getDrawable(R.drawable.checkbox_selector),
						null, null, null);
			}
		}
	}
}
