/*
 * Shows the contact list from the contact table, loaded by a CursorLoader that keeps rows whose
 * relationship is at most 1, sorted by jianpin. Once the activity exists, initView binds the list
 * to the adapter and click listener returned by the overridable builder methods, runs the
 * onInitView hook, then starts the loader, whose callbacks hand each cursor to the adapter. A tap
 * opens the user detail screen for either a cursor row or a keyword search result. The loader is
 * destroyed along with the view.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.iflytek.im.R;
import com.iflytek.im.activity.UserDetailActivity;
import com.iflytek.im.adapter.BuddyAdapter;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.search.SearchUpshot;

public class ContactFragment extends Fragment {

	private static final String TAG = ContactFragment.class.getSimpleName();
	
	/**
	 * Identifies this fragment's loader in both initLoader and destroyLoader.
	 */
	static final int LOADER_ID = 444;
	
	BuddyAdapter mBuddyAdapter = null;
	RefreshListView mBuddiesView = null;

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
			Bundle paramBundle) {
		super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
		View view = paramLayoutInflater.inflate(R.layout.fragment_contact, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		initView();
	}

	/**
	 * 建立ListView适配器
	 */
	protected BuddyAdapter buildBuddyAdapter()
	{
		return new BuddyAdapter(this);
	}

	/**
	 * 获取联系人点击事件
	 */
	protected AdapterView.OnItemClickListener getOnItemClickListener()
	{
		return new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				
				// Items come in two forms, so the item's type decides where the user id is read
				// from.
				Object item = paramAdapterView.getItemAtPosition(paramInt);
				if (item instanceof Cursor) {
					// 如果是从cursor取出来的，那么就能不是关键字的查询结果
					Cursor cursor = (Cursor)paramAdapterView.getItemAtPosition(paramInt);
					// A null or closed cursor can't be read, so the tap is ignored.
					if(cursor == null || cursor.isClosed()){
						return;
					}
					
					String jid = cursor.getString(cursor.getColumnIndex("jid"));
					// The stored jid goes through completeJidFrom with the configured service name
					// before it is used as the detail screen's id.
					jid = MyXMPPStringUtils.completeJidFrom(jid, AppConfig.getServiceName());
					UserDetailActivity.launch(ContactFragment.this.getActivity(), jid, true);
				} else if (item instanceof SearchUpshot) {
					// 关键字查询结果
					SearchUpshot upshot = (SearchUpshot)item;
					UserDetailActivity.launch(ContactFragment.this.getActivity(), upshot.getUpshotId(), true);
				}
			}
		};
	}

	/**
	 * Empty hook for subclasses, run after the list is wired and before the loader starts.
	 */
	protected void onInitView() {}
	
	private void initView()
	{
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}

		final View view = getView();
		if (view == null) {
			return;
		}
		view.findViewById(R.id.top_container).setVisibility(View.VISIBLE);

		mBuddiesView = (RefreshListView) view.findViewById(R.id.sectionList);
		mBuddyAdapter = buildBuddyAdapter();
		mBuddiesView.setAdapter(mBuddyAdapter);
		mBuddiesView.setOnItemClickListener(getOnItemClickListener());
	
		View empty = view.findViewById(R.id.contact_tip);
		mBuddiesView.setEmptyView(empty);
		
		onInitView();
		getLoaderManager().initLoader(LOADER_ID, null, mBuddyCallback);
	}

	@Override
	public void onDestroyView() {
		// The loader is destroyed before the view goes away, so no later load result reaches the
		// adapter of a list that no longer exists.
		getLoaderManager().destroyLoader(LOADER_ID);
		super.onDestroyView();
	}

	LoaderManager.LoaderCallbacks<Cursor> mBuddyCallback = new LoaderManager.LoaderCallbacks<Cursor>(){

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Activity activity = getActivity();
			
			// No loader is built while the fragment is detached from an activity.
			return activity == null ? null :
				new CursorLoader(activity, UserDataMeta.ContactTable.CONTENT_URI, null, "relationship<=?", 
						new String[]{"1"}, "jianpin ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			mBuddyAdapter.changeCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the cursor from the adapter when the loader resets its data.
			mBuddyAdapter.changeCursor(null);
		}
		
	};
	
}
