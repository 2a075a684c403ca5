/*
 * Shows keyword search results that mix header rows and entry rows, picking a row layout from each
 * result's type bits and marking the first keyword match in red. setSearchUpshot swaps in a new
 * result list and keyword and triggers a redraw; getView reads both when binding rows.
 * refreshCheckView is the hook that subclasses override to show picking checkboxes; here it hides
 * them.
 */
package com.iflytek.im.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.search.ContactSearch;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.search.SessionSearch;
import com.iflytek.im.search.TeamSearch;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class SearchAdapter extends BaseAdapter
{
	/**
	 * getItemViewType returns the trailing-zero count of the type masked with 0x17, which is 0 to
	 * 4 for any non-zero masked value: 1 gives 0, 2 gives 1, 4 gives 2, 16 gives 4.
	 */
	private static final int ITEM_COUNT = 5;
	private LayoutInflater mInflater = null;
	protected Context mContext;

	/**
	 * Stored lowercased and used both to gate row binding and as the highlight length.
	 */
	private String mKeyword = null;
	protected List<SearchUpshot> mSearchUpshots;

	public SearchAdapter(Context context)
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	private int getPosition(String userId)
	{
		if (!TextUtils.isEmpty(userId))
		{
			int index = 0;
			boolean find = false;
			for (SearchUpshot shot : mSearchUpshots)
			{
				if (shot != null && userId.equals(shot.getUpshotId()))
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
	public int getItemViewType(int position)
	{
		SearchUpshot shot = getItem(position);
		int itemValue = -1;
		if (shot != null)
		{
			// The type 48 is masked to 16 and shares view type 4 with plain 16.
			itemValue = Integer.numberOfTrailingZeros(shot.getUpshotType() & 0x17);
		}
		return itemValue;
	}

	@Override
	public int getViewTypeCount()
	{
		return ITEM_COUNT;
	}

	/**
	 * The old list object is cleared in place before the new one is stored, so a list handed in
	 * earlier is emptied.
	 */
	public void setSearchUpshot(String keyword, List<SearchUpshot> upshots)
	{
		if (mSearchUpshots != null)
		{
			mSearchUpshots.clear();
		}
		if (keyword != null)
		{
			// Lowercasing with a fixed locale does not affect matching, which ignores case anyway;
			// a null keyword makes getView bind nothing.
			mKeyword = keyword.toLowerCase(Locale.ENGLISH);
		}
		else
		{
			mKeyword = null;
		}
		mSearchUpshots = upshots;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mSearchUpshots == null ? 0 : mSearchUpshots.size();
	}

	@Override
	public SearchUpshot getItem(int position)
	{
		// Only the upper bound is checked; positions past the end give null.
		return (mSearchUpshots == null || position >= mSearchUpshots.size()) ? null
				: mSearchUpshots.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		SearchUpshot upshot = getItem(position);
		// Without a result and a keyword, the view passed in is returned unbound.
		if (upshot != null && mKeyword != null)
		{
			int type = upshot.getUpshotType();
			String upStr = upshot.getUpshotStr();
			// Masked values 1, 2, 4 and 16 have rows; a combined value such as 3 matches no case
			// and leaves the view unbound.
			switch (type & 0x17)
			{
			case 1:
			{
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.item_upshot_nil,
							null);
					holder = new ViewHolder();
					holder.nameView = (TextView) convertView
							.findViewById(R.id.upshot_head);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				// Header titles pass through both the contact and the team replacement, in that
				// order.
				String headTitle = upshot.getUpshotTitle();
				headTitle = ContactSearch.replaceHead(mContext, headTitle);
				headTitle = TeamSearch.replaceHead(mContext, headTitle);
				holder.nameView.setText(headTitle);
			}
				break;
			// Types 2 and 4 have no break, so they fall into case 16 and get the contact
			// replacement and then the session replacement.
			case 2:
			case 4:
			{
				upStr = ContactSearch.replaceContent(mContext, upStr);
			}
			case 16:
			{
				upStr = SessionSearch.replaceContent(mContext, upStr);
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.item_upshot_list,
							null);
					holder = new ViewHolder();
					holder.nameView = (TextView) convertView
							.findViewById(R.id.upshot_name);
					holder.contentView = (TextView) convertView
							.findViewById(R.id.upshot_str);
					holder.avatarView = (ImageView) convertView
							.findViewById(R.id.upshot_avatar);
					holder.checkView = (CheckBox) convertView
							.findViewById(R.id.upshot_check);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				String userId = upshot.getUpshotId();
				String userName = upshot.getUpshotTitle();
				String avatar = upshot.getAvatarId();

				holder.nameView.setText(userName);

				// This compares the unmasked type: 4 or 48 show the default group image instead of
				// a loaded avatar.
				if (type == 4 || type == 48)
				{
					holder.avatarView
							.setImageResource(R.drawable.default_group);
				}
				else
				{
					ImageLoader.getInstance().displayImage(
							NonTextUtils.requestFileUri(avatar),
							holder.avatarView);
				}
				holder.avatarView.setVisibility(View.VISIBLE);

				holder.contentView.setVisibility(View.VISIBLE);

				// Case-insensitive match, compared character by character on the original
				// text. "Hello Bob" with
				// "bob" gives 6 and "Hello <font color='red'>Bob</font>". The text goes through
				// Html.fromHtml, so any markup in it is interpreted.
				int index = indexOfIgnoreCase(upStr, mKeyword);
				if (index >= 0)
				{
					// The highlighted slice has the keyword's length, which is the length
					// regionMatches compared, so it covers exactly the matched characters.
					holder.contentView.setText(Html
							.fromHtml(upStr.substring(0, index)
									+ "<font color='red'>"
									+ upStr.substring(index, mKeyword.length()
											+ index)
									+ "</font>"
									+ upStr.substring(mKeyword.length()
											+ index)));
				}
				else
				{
					holder.contentView.setText(upStr);
				}
				// Subclasses decide here whether the row gets a checkbox.
				refreshCheckView(holder.checkView, userId, userName, avatar);
			}
				break;
			}

		}
		return convertView;
	}

	/**
	 * Tries each start where the keyword still fits and returns the first match: "ABC" with "bc"
	 * gives 1, and an empty keyword gives 0.
	 */
	private static int indexOfIgnoreCase(String text, String keyword)
	{
		for (int i = 0; i + keyword.length() <= text.length(); i++)
		{
			if (text.regionMatches(true, i, keyword, 0, keyword.length()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The default hides the box, so plain search rows are not pickable.
	 */
	protected void refreshCheckView(CheckBox checkView, String userId,
			String nickName, String avatar)
	{
		checkView.setVisibility(View.GONE);
	}

	private static class ViewHolder
	{
		TextView nameView;
		TextView contentView;
		ImageView avatarView;
		CheckBox checkView;
	}
}
