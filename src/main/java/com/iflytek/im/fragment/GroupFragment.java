/*
 * Shows the group list: every row of the team table, sorted by jianpin, loaded by a CursorLoader
 * into a TeamAdapter. It reuses the contact layout and sets its own title and empty-list text in
 * initView, which then runs the onInitView hook and starts the loader. Tapping a row opens
 * ChatActivity with the row's teamid, the display name from TeamAdapter.getShowName and the fixed
 * argument 2. The loader is destroyed along with the view.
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
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.adapter.TeamAdapter;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.meta.UserDataMeta;

public class GroupFragment extends Fragment {
	
	private static final String TAG = GroupFragment.class.getSimpleName();
	
	/**
	 * Identifies this fragment's loader in both initLoader and destroyLoader.
	 */
	static final int LOADER_ID = 555;
	
	TeamAdapter mBuddyAdapter = null;
	RefreshListView mBuddiesView = null;

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup,
			Bundle paramBundle) {
		super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
		View view = paramLayoutInflater.inflate(R.layout.fragment_contact, null);
		return view;
	}
	
	/**
	 * Empty subclass hook, run before the loader starts.
	 */
	protected void onInitView() {}
	
	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		initView();
	}

	/**
	 * 建立ListView适配器
	 */
	protected TeamAdapter buildBuddyAdapter()
	{
		return new TeamAdapter(this);
	}

	/**
	 * 获取群组点击事件
	 */
	protected AdapterView.OnItemClickListener getOnItemClickListener()
	{
		return new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				
				Cursor cursor = (Cursor)paramAdapterView.getItemAtPosition(paramInt);
				// Ignores the tap when the row's cursor is null or already closed.
				if(cursor == null || cursor.isClosed()){
					return;
				}
				
				String teamId = cursor.getString(cursor.getColumnIndex("teamid"));
				ChatActivity.launch(GroupFragment.this.getActivity(), teamId, TeamAdapter.getShowName(cursor), 2);
			}
		};
	}

	private void initView()
	{
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		
		View view = getView();
		if (view == null) {
			return;
		}
		
		view.findViewById(R.id.top_container).setVisibility(View.VISIBLE);
		
		TextView title = (TextView)view.findViewById(R.id.top_title);
		title.setText(R.string.title_group);

		mBuddiesView = (RefreshListView) view.findViewById(R.id.sectionList);
		mBuddyAdapter = buildBuddyAdapter();
		mBuddiesView.setAdapter(mBuddyAdapter);
		mBuddiesView.setOnItemClickListener(getOnItemClickListener());
		
		TextView empty = (TextView)view.findViewById(R.id.contact_tip);
		// The shared layout's empty view gets group-specific text before it is attached to the
		// list.
		empty.setText(R.string.cannot_find_group);
		mBuddiesView.setEmptyView(empty);
		
		onInitView();
		getLoaderManager().initLoader(LOADER_ID, null, mBuddyCallback);
	}

	@Override
	public void onDestroyView() {
		// The loader is stopped before the view is destroyed, so no load result reaches the
		// adapter afterwards.
		getLoaderManager().destroyLoader(LOADER_ID);
		super.onDestroyView();
	}

	LoaderManager.LoaderCallbacks<Cursor> mBuddyCallback = new LoaderManager.LoaderCallbacks<Cursor>(){

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Activity activity = getActivity();
			
			// Unlike the contact query, this one has no selection, so all teams are listed; no
			// loader is built while detached.
			return activity == null ? null : 
				new CursorLoader(activity, UserDataMeta.TeamTable.CONTENT_URI, null, null, null, "jianpin ASC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			mBuddyAdapter.changeCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops from the adapter the cursor that the loader is resetting.
			mBuddyAdapter.changeCursor(null);
		}
	};
	
}
