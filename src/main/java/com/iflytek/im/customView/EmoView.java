/*
 * Shows emoji as a paged grid with a row of dot indicators below it, and reports taps to an
 * EmoViewListener. bindDefault loads the emotion string array, inserts a delete key into each full
 * page and passes the list to bind. bind slices the list into per-page sublists, sets the pager
 * adapter and builds one indicator per page. Each page is a GridView backed by an Emoji adapter
 * over its slice. Taps on the delete key go to onDelClick and all other taps go to onEmojiClick.
 */
package com.iflytek.im.customView;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iflytek.im.R;
import com.iflytek.im.utils.EmoUtils;
import com.iflytek.im.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmoView extends RelativeLayout {

	/**
	 * Each click compares the tapped item with this string; a match is reported as onDelClick
	 * instead of onEmojiClick.
	 */
	private static final String DEL = "[delete]";

	private EmoViewListener mEmojiListener = null;

	private ViewPager mEmoPager;
	private ViewGroup mNavigator;
	/**
	 * Holds one sublist per page, filled by bind; the pager adapter reads each page's content from
	 * here by position.
	 */
	private List<List<String>> mEmojis = new ArrayList<List<String>>();
	private int mPagerCount = 0;
	private int mColumn;
	private Context mContext;
	/**
	 * Indicator for the current page. It stays null when there is only one page, so no indicators
	 * are built and page changes leave the navigator alone.
	 */
	private View mLightView;
	
	private ViewPager.OnPageChangeListener mPageChange = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			if (mLightView != null) {
				mLightView.setSelected(false);
				mLightView = mNavigator.getChildAt(position);
				mLightView.setSelected(true);
			}
		}
	};

	public EmoView(Context context) {
		super(context);
		initView(context);
	}

	public EmoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Builds a pager that fills the view, then the indicator row. The row is added second so it
	 * draws over the pager, centered at the bottom with a 30 pixel margin.
	 */
	private void initView(Context context) {
		mContext = context;
		mEmoPager = new ViewPager(context);
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(mEmoPager, params);
		mEmoPager.addOnPageChangeListener(mPageChange);
		mNavigator = new LinearLayout(context);
		
		LayoutParams params1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.bottomMargin = 30;
		addView(mNavigator, params1);
	}

	/**
	 * Detaches the page listener that initView registered; the owner calls this when it is torn
	 * down.
	 */
	public void onDestroy() {
		mEmoPager.removeOnPageChangeListener(mPageChange);
	}

	public void setEmojiListener(EmoViewListener listener) {
		mEmojiListener = listener;
	}

	/**
	 * Uses a 4 by 7 grid, so 28 items per page. The array's last entry is taken as the delete key
	 * and copied in at index 28*(i+1)-1. That index is the last slot of page i because each
	 * earlier insert has already shifted the rest. Example with 60 entries: page is 2, copies go
	 * to 27 and 55, giving 62 items, which makes two full pages and a last page of 6 ending in the
	 * original entry.
	 */
	public void bindDefault() {
		int row = 4;
		int col = 7;
		List<String> temEmojis = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.emotion)));
		
		int length = temEmojis.size();
		String del = temEmojis.get(length - 1);
		int every = row*col;
		int page = length/every;
		if(length%(every)==0){
			page--;
		}
		// put the delete key at the end of every full page
		for (int i = 0; i < page; i++) {
			temEmojis.add(every*(i+1)-1, del);
		}
		
		bind(row, col, temEmojis);
	}

	/**
	 * Full pages take row*col items each, and any remainder forms one shorter last page. The
	 * sublists are views over the given list. Example: 62 items at 28 per page give 2 full pages
	 * plus 6 items, so mPagerCount is 3.
	 */
	private void bind(int row, int col, List<String> emojis) {
		int length = emojis.size();
		int every = row*col;
		mPagerCount = length/every;
		for (int i = 0; i < mPagerCount; i++) {
			mEmojis.add(emojis.subList(i*every, (i+1)*every));
		}
		
		int last = length % (row*col);
		if(last > 0) {
			mEmojis.add(emojis.subList(length - last, length));
			mPagerCount++;
		}
		
		mColumn = col;
		
		mEmoPager.setAdapter(new EmoPager());

		// Indicators exist only when there is more than one page; the first one starts selected to
		// match page 0.
		if(mPagerCount > 1) {
			ImageView view = new ImageView(getContext());
			view.setImageResource(R.drawable.emoji_point_selector);
			mNavigator.addView(view);
			mLightView = view;
			mLightView.setSelected(true);
			for(int i = 1; i < mPagerCount; i++) {
				view = new ImageView(getContext());
				view.setImageResource(R.drawable.emoji_point_selector);
				mNavigator.addView(view);
			}
		}
	}

	/**
	 * Each page is a freshly built GridView returned as its own key, so isViewFromObject compares
	 * the view with that key and destroyItem removes it from the container.
	 */
	private class EmoPager extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getCount() {
			return mPagerCount;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Context context = getContext();

			GridView view = new GridView(context);
			view.setNumColumns(mColumn);
			view.setVerticalSpacing(20);
			view.setHorizontalSpacing(10);
			
			view.setAdapter(new Emoji(mEmojis.get(position)));
			container.addView(view, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			return view;
		}
	}

	private class Emoji extends BaseAdapter {

		public List<String> mEmoji;

		/**
		 * Minimum cell width and height, taken from ViewUtils.dipToPixel for 28.
		 */
		private int mEmoSize = ViewUtils.dipToPixel(mContext,28);
		public Emoji(List<String> emoji) {
			mEmoji = emoji;
		}

		@Override
		public int getCount() {
			return mEmoji == null ? 0 : mEmoji.size();
		}

		@Override
		public String getItem(int position) {
			return mEmoji == null ? null : mEmoji.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused. The click listener is replaced on every call, so it
			// always reads the position the cell now shows.
			if (convertView == null) {
				convertView = new ImageView(getContext());
			}
			ImageView myView = (ImageView) convertView;
			myView.setMinimumWidth(mEmoSize);
			myView.setMinimumHeight(mEmoSize);
			
			myView.setImageResource(EmoUtils.getDrawableId(getItem(position)));
			
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored while no listener is set.
					if (mEmojiListener != null) {
						String emo = getItem(position);
						if(DEL.equals(emo)) {
							mEmojiListener.onDelClick();
						} else {
							mEmojiListener.onEmojiClick(emo);
						}
					}
				}
			});
			return convertView;
		}

	}

	public interface EmoViewListener {
		void onEmojiClick(String emo);
		void onDelClick();
	}
}
