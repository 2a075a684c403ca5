/*
 * Shows the team list from TeamAdapter's cursor with a checkbox per team, keeping picked teams in
 * a list shared with PickGroupFragment. Each bind replaces the checkbox listener, which adds teams
 * up to mMaxSize or removes them and reports the change through onContactRemoved. removeCheckItem
 * takes a group out from outside and returns the cursor row that shows it, found by its team id.
 */
package com.iflytek.im.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.iflytek.im.R;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.fragment.PickGroupFragment;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickTeamAdapter extends TeamAdapter implements PickGroupFragment.PickAdapter
{
	private PickGroupFragment mFragment;
	/**
	 * Always set by the constructor; with a value of 0 every new check is undone at once, because
	 * size 0 is already at the cap.
	 */
	private int mMaxSize = 0;

	private List<GroupVO> mCheckGroups;
	private List<GroupVO> mFixedGroups;
	private boolean mSingleMode = false;

	public PickTeamAdapter(PickGroupFragment fragment, List<GroupVO> checkBuddy,
			List<GroupVO> fixedBuddy, int maxSize, boolean singleMode)
	{
		super(fragment);
		mFragment = fragment;
		mMaxSize = maxSize;
		// A non-null list is shared with the caller; with null a new empty synchronized list is
		// used.
		if (checkBuddy != null)
		{
			mCheckGroups = checkBuddy;
		}
		else
		{
			mCheckGroups = Collections
					.synchronizedList(new ArrayList<GroupVO>());
		}
		mFixedGroups = fixedBuddy;
		mSingleMode = singleMode;
	}

	@Override
	public int removeCheckItem(GroupVO group)
	{
		// Returns -1 when the group is not checked or no cursor row has its id; the fragment gets
		// the group's former index in the checked list.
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
	 * Scans the cursor from its first row, comparing the id's XMPP local part with the teamid
	 * column: rows with teamid a and b and a local part of b give 1.
	 */
	private int getPosition(String userId)
	{
		int result = -1;
		if (!TextUtils.isEmpty(userId))
		{
			Cursor cursor = getCursor();
			if (cursor != null && !cursor.isClosed())
			{
				// The cursor is shared with the adapter's own binding, so its position is saved
				// here and restored after the scan.
				int curPos = cursor.getPosition();
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					if (MyXMPPStringUtils.parseLocalpart(userId).equals(
							cursor.getString(cursor
									.getColumnIndex("teamid"))))
					{
						result = cursor.getPosition();
						break;
					}
					cursor.moveToNext();
				}
				cursor.moveToPosition(curPos);
			}
		}
		return result;
	}

	@Override
	protected void refreshCheckView(CheckBox checkView, String teamId,
			String userName)
	{
		// Unlike the search adapter, a cap of one does not hide the box here; only an empty id or
		// single mode does.
		if (TextUtils.isEmpty(teamId))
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
			final GroupVO group = new GroupVO(teamId, userName);
			// The listener is replaced before setChecked, so a recycled box never acts on the team
			// it showed before.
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
									// When the cap is reached the box is unchecked again; the
									// re-entered listener then finds the team absent and does
									// nothing.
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
							// Additions report -1, and removals report the old index in the
							// checked list.
							if (hasChange)
							{
								mFragment.onContactRemoved(inPosition);
							}
						}
					});
			checkView.setChecked(mCheckGroups.contains(group));
			// Fixed teams get their own drawable and are disabled, but their checked state still
			// comes from mCheckGroups.
			if (mFixedGroups != null && mFixedGroups.contains(group))
			{
				ViewUtils.setCompoundDrawables(checkView, mContext
						.getResources().getDrawable(R.drawable.main_selectable),
						null, null, null);
				checkView.setEnabled(false);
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
