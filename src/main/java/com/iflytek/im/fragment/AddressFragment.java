/*
 * Builds the address-book screen: a navigator bar of four entries above a pager. initView walks
 * NAVIGATOR_ICONS once, adding one bar entry per item and one pager page only for entries that
 * name a fragment class. Entries with a null class open an activity when tapped and then call
 * onRefresh. Because of this, bar and pager indices match only for the leading class-backed
 * entries, and onRefresh reads bar child 2, so both depend on the array's order.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.NewFriendActivity;
import com.iflytek.im.activity.RecommendFriendActivity;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.customView.MyViewPager;
import com.iflytek.im.customView.NavigatorInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.UnicLog;

public class AddressFragment extends Fragment implements NaviFragment{

	private static final String TAG = AddressFragment.class.getSimpleName();
	
	/**
	 * Order matters: class-backed entries must stay first so that a tapped entry's bar index
	 * equals its pager page, and the new-friend entry must stay at index 2 for onRefresh.
	 */
	private static final NavigatorInfo[] NAVIGATOR_ICONS = {
		new NavigatorInfo(R.string.title_contact, R.drawable.main_list_user, ContactFragment.class),
		new NavigatorInfo(R.string.title_group, R.drawable.main_list_group, GroupFragment.class),
		new NavigatorInfo(R.string.title_new_friend, R.drawable.main_list_friend, null),
		new NavigatorInfo(R.string.title_recommend_friend, R.drawable.main_list_gzh, null),
	};
	
	/**
	 * Page shown when the pager is first filled; it is 0 unless a value is given to the int
	 * constructor.
	 */
	private int mToPosition = 0;
	
	public AddressFragment(int pos)
	{
		super();
		mToPosition = pos;
	}
	
	public AddressFragment()
	{
		super();
	}
	
	private MyViewPager mContentView;
	private LinearLayout mNavigator;
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
			Bundle paramBundle) {
		super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
		View view = paramLayoutInflater.inflate(R.layout.fragment_address, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		// initView runs here rather than in onCreateView because it needs both getView and
		// getActivity to be non-null.
		initView();
	}

	/**
	 * Turns pager swiping and the clickability of every bar entry on or off together; each part is
	 * skipped while its view has not been found yet.
	 */
	public void setContentScrollable(boolean paramBoolean) {
		if (mContentView != null)
			mContentView.setCanScroll(paramBoolean);
		{
			if (mNavigator != null) {
				int m = mNavigator.getChildCount();
				for(int i=0; i < m; i++) {
					View v = mNavigator.getChildAt(i);
					v.setClickable(paramBoolean);
				}
			}
		}
	}
	
	private void initView()
	{
		final View view = getView();
		if(view == null){
			return;
		}
		
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		
		mContentView = (MyViewPager)view.findViewById(R.id.address_pager);
		mNavigator = (LinearLayout)view.findViewById(R.id.address_navigator_bar);
		
		LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.MATCH_PARENT,1.0f);

		List<Fragment> formFragments = new ArrayList<Fragment>();
		final LayoutInflater inflater = LayoutInflater.from(activity);
		int i = 0;
		
		for (final NavigatorInfo info : NAVIGATOR_ICONS) {
			// Captures the bar index for the click listener, which also uses it as the pager
			// position; that holds only while no null-class entry comes before this one.
			final int item = i;
			final View v = inflater.inflate(R.layout.item_address_navigator_extra, null);
			TextView name = (TextView)v.findViewById(R.id.a_name);
			ImageView icon = (ImageView)v.findViewById(R.id.a_icon);
			
			name.setText(info.getNameId());
			icon.setBackgroundResource(info.getIconId());
			
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					if(info.getClazz() == null){
						if(info.getNameId() == R.string.title_new_friend){
							// Opening the new-friend screen clears its remind flag, so the
							// onRefresh call below hides the tip dot.
							NewFriendActivity.launch(activity, true);
							UserConfig.setRemind("remind_new_friend", false);
						}else if(info.getNameId() == R.string.title_recommend_friend){
							RecommendFriendActivity.launch(activity);
						}
						
						onRefresh();
					}else{
						mContentView.setCurrentItem(item,true);
					}
				}
			});
			
			mNavigator.addView(v,params);
			// Page fragments are made by reflection, so each class needs an accessible no-argument
			// constructor; a failure is only logged, the page is left out, and later pages shift
			// down one position.
			try{
				if(info.getClazz() != null){
					Fragment f = (Fragment)info.getClazz().newInstance();
					formFragments.add(f);
				}
			}catch(java.lang.InstantiationException e){
				UnicLog.e(TAG, e.getMessage(), e);
			}catch(IllegalAccessException e){
				UnicLog.e(TAG, e.getMessage(), e);
			}catch(Exception e){
				UnicLog.e(TAG, e.getMessage(), e);
			}
			
			i++;
		}
		
		// Runs once all entries are in the bar, so child 2 exists when the tip is updated.
		onRefresh();
		
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager(), formFragments);
		mContentView.setAdapter(adapter);
		mContentView.setCurrentItem(mToPosition);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Empties the adapter's page list on teardown; after that, getCount reports 0 and getItem
		// returns null.
		if (mContentView != null) {
			PagerAdapter adapter = mContentView.getAdapter();
			if (adapter != null) {
				MyPagerAdapter myadpater = (MyPagerAdapter)adapter;
				myadpater.destorySelf();
			}
		}
	}
	
	/**
	 * Serves the pre-built page fragments in bar order; FragmentPagerAdapter calls getItem only
	 * for positions whose fragment the manager does not already hold.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		public List<Fragment> mFragments = null;
		
		public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}
		
		public void destorySelf() {
			mFragments.clear();
			mFragments = null;
		}
		
		@Override
		public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject) {
			super.destroyItem(paramViewGroup, paramInt, paramObject);
		}
		
		@Override
		public int getCount() {
			return (mFragments == null) ? 0 : mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments == null ? null : mFragments.get(position);
		}
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRefresh() {
		View v = getView();
		if(v == null){
			return;
		}
		
		// 通讯录好友申请提示
		View fV = mNavigator.getChildAt(2);
		if(fV != null){
			Log.d("tester", "onRefresh");
			ImageView tip = (ImageView)fV.findViewById(R.id.friend_tip);
			tip.setVisibility(UserConfig.getRemind("remind_new_friend") ? View.VISIBLE : View.GONE);
		}
	}

	
}
