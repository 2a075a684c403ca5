/*
 * Shows the contact list as a picker in which the user checks buddies, with a search field that
 * swaps the list over to a search adapter. Both adapters get the same checked list, optional fixed
 * list, size cap and single-mode flag, so checked state agrees between them. Typing is debounced
 * by a Timer, then a query runs on a searcher that holds the fragment weakly and puts its results
 * into the search adapter. The cancel button's visibility marks search mode: touching the field
 * shows it and destroys loader 444, and cancelling hides it and starts the loader again. In single
 * mode a tap adds the member and calls the hosting activity's performOperate.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.iflytek.im.R;
import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.im.activity.UserDetailActivity;
import com.iflytek.im.adapter.BuddyAdapter;
import com.iflytek.im.adapter.PickBuddyAdapter;
import com.iflytek.im.adapter.PickBuddySearchAdapter;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.search.UniversalSearcher;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickBuddyFragment extends ContactFragment implements PickFragment, View.OnClickListener {

    /**
     * Checked members, shared by reference with both adapters; single mode inserts a tapped member
     * at index 0.
     */
    private List<GroupMemberVO> mCheckMembers = null;
    /**
     * Copy of the members checked at construction when onlyAdd is set, otherwise null; later
     * changes to the checked list do not alter it.
     */
    private List<GroupMemberVO> mFixedMembers = null;
    private int mMaxSize;
    private boolean mSingleMode;
    private PickBuddySearchAdapter mSearchAdapter;
    private EditText mSearchView;
    private View mSearchClose;
    private UniversalSearcher mUniversalSearcher;
    /**
     * Debounce timer; each edit cancels it and schedules on a fresh one, since a cancelled Timer
     * cannot accept new tasks.
     */
    private Timer mSearchIntervalTime = new Timer();

    public static void buildFragment(){
    	
    }
    
    public PickBuddyFragment(List<GroupMemberVO> checkMembers, int maxSize) {
        this(checkMembers,maxSize,false, false);
    }
    
    public PickBuddyFragment(List<GroupMemberVO> checkMembers, int maxSize, boolean onlyAdd) {
        this(checkMembers,maxSize,onlyAdd, false);
    }

    /**
     * With onlyAdd the list is copied here, so only the initial picks go into mFixedMembers, which
     * both adapters receive.
     */
    public PickBuddyFragment(List<GroupMemberVO> checkMembers, int maxSize, boolean onlyAdd, boolean singleMode) {
        mCheckMembers = checkMembers;
        mMaxSize = maxSize;
        if (onlyAdd) {
            mFixedMembers = new ArrayList<GroupMemberVO>(checkMembers);
        }
        mSingleMode = singleMode;
    }

    @Override
    protected void onInitView() {
        final Activity activity = getActivity();
        if (activity == null) return;
        View rootView = getView();
        if (rootView == null) return;
        // Built before the listeners below, which all read mSearchAdapter.
        mSearchAdapter = buildQueryAdapter();
        rootView.findViewById(R.id.searcher).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.top_container).setVisibility(View.GONE);
        mSearchClose = rootView.findViewById(R.id.search_cancel);
        mSearchClose.setOnClickListener(this);
        // Cancel starts hidden; while it is GONE the plain contact list shows and the debounced
        // search does nothing.
        mSearchClose.setVisibility(View.GONE);
        mBuddiesView.setOnItemClickListener(getOnItemClickListener());
        // The searcher holds the fragment weakly, so a query still running does not keep it alive.
        mUniversalSearcher = new Searcher(this,activity.getContentResolver());
        final View searchClearBtn = rootView.findViewById(R.id.search_clear);
        searchClearBtn.setOnClickListener(this);
        mSearchView = (EditText)rootView.findViewById(R.id.search_keyword);
        mSearchView.setHint(null);
        mSearchView.addTextChangedListener(new TextWatcher() {
    		
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count) {

    		}
    		
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    			// Results are cleared on every edit, so stale matches vanish at once instead of
    			// waiting for the debounce.
    			mSearchAdapter.setSearchUpshot(null, null);
    		}
    		
    		@Override
    		public void afterTextChanged(final Editable s) {
    			// For example, typing "a" then "b" within 200 ms drops the task for "a" with its
    			// timer, and only "ab" is searched 200 ms after the last key.
    			if(mSearchIntervalTime != null) {
    				mSearchIntervalTime.cancel();
    				mSearchIntervalTime = new Timer();
    			}
    			mSearchIntervalTime.schedule(new TimerTask() {
    				
    				@Override
    				public void run() {
    					// The TimerTask runs on the Timer's background thread, so view work is
    					// posted to the UI thread through mSearchClose.
    					mSearchClose.post(new Runnable() {
    						
    						@Override
    						public void run() {
    							// INVISIBLE rather than GONE keeps the clear button's space in the
    							// layout when the text is empty.
    							searchClearBtn.setVisibility(s.length()>0 ? View.VISIBLE : View.INVISIBLE);
        						// Skipped after cancel, which hides this button before clearing
        						// the text, so that clearing starts no query.
        						if(mSearchClose.getVisibility() != View.GONE) {
        			    			searchByInput(s.toString());
        			    		}
    						}
    			    		
    			    		private void searchByInput(String inputed) {
    			    			if(inputed.length() == 0) {
    	        					mSearchAdapter.setSearchUpshot(null, null);
    	        				} else {
    	        					// Token 153 is the one cancelled when search closes and
    	        					// matched in Searcher.onQueryComplete; the text is read from
    	        					// the Editable when the task runs.
    	        					mUniversalSearcher.startQuery(153, s.toString());
    	        				}
    			    		}
    					});
        				
    				}
    			}, 200);
    		}
    	});
        mSearchView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first press on the field enters search mode: contact loader 444 is destroyed
				// and the list shows the search adapter. Returning false lets the field still take
				// focus and place the cursor.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					getLoaderManager().destroyLoader(444);
					mSearchClose.setVisibility(View.VISIBLE);
					mBuddiesView.setAdapter(mSearchAdapter);
				}
				return false;
			}
		});
        mBuddiesView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In search mode with no results, any touch on the list leaves search; with
				// results it only hides the keyboard. Returning false keeps scrolling and clicks
				// working.
				if(mSearchClose.getVisibility() == View.VISIBLE){
					if(mSearchAdapter.getCount() == 0){
						mSearchClose.performClick();
					}else{
						ViewUtils.hideKeyBoard(activity);
					}
				}
				return false;
			}
		});
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Activity activity = getActivity();
                // Taps are ignored unless the host is PickMemberActivity, which the single-mode
                // branch casts to.
                if (activity == null || !(activity instanceof PickMemberActivity)) return;
                Object item = adapterView.getItemAtPosition(i);
                GroupMemberVO member = null;
                // Rows come as a Cursor from the contact adapter or as a SearchUpshot from the
                // search adapter; any other item type does nothing.
                if(item instanceof Cursor){
                	Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
                	if (cursor != null && !cursor.isClosed()) {
                		member = new GroupMemberVO(cursor.getString(cursor.getColumnIndex("jid")));
                		member.setNick(cursor.getString(cursor.getColumnIndex("nickname")));
                    	member.setName(cursor.getString(cursor.getColumnIndex("name")));
                    	// The name column fills both the name and the mark name.
                    	member.setMarkName(cursor.getString(cursor.getColumnIndex("name")));
                    	if (mSingleMode) {
                    		// 单选模式
                    		mCheckMembers.add(0, member);
                    		((PickMemberActivity) activity).performOperate();
                    	} else {
                    		// Outside single mode a tap opens the member's detail page rather than
                    		// checking the member.
                    		UserDetailActivity.launch(getActivity(), member.getUserName(), true);
                    	}
                	}
                }else if(item instanceof SearchUpshot){
                	member = new GroupMemberVO(((SearchUpshot)item).getUpshotId(), ((SearchUpshot)item).getUpshotTitle());
                	if (mSingleMode) {
                		// 单选模式
                		mCheckMembers.add(0, member);
                		((PickMemberActivity) activity).performOperate();
                	} else {
                		UserDetailActivity.launch(getActivity(), ((SearchUpshot)item).getUpshotId(), true);
                	}
                }
            }
        };
    }

    /**
     * Returns true only when back was used to leave search mode, so the host handles back
     * otherwise.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (mSearchClose.getVisibility() == View.VISIBLE) {
            mSearchClose.performClick();
            handled = true;
        }
        return handled;
    }
    
    /**
     * Implemented by list adapters that can uncheck an item; removeCheckItem returns the row
     * position used to decide on a redraw.
     */
    public interface PickAdapter{
    	void notifyDataSetChanged();
    	int removeCheckItem(GroupMemberVO member);
    }

    private PickBuddySearchAdapter buildQueryAdapter() {
        return new PickBuddySearchAdapter(this, mCheckMembers, mFixedMembers, mMaxSize, mSingleMode);
    }

    @Override
    public void removeContact(GroupMemberVO member) {
        Adapter adapter = mBuddiesView.getAdapter();
        if (adapter instanceof PickAdapter) {
        	int position = ((PickAdapter) adapter).removeCheckItem(member);
            // Redraws only when the row is on screen; for example, with rows 10 to 20 visible,
            // removing position 25 skips the refresh.
            if (position >= mBuddiesView.getFirstVisiblePosition() && position <= mBuddiesView.getLastVisiblePosition()) {
                ((PickAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    public void removeGroup(GroupVO groupVO) {
        // do nothing
    }

    @Override
    protected BuddyAdapter buildBuddyAdapter() {
        // Given the same lists as buildQueryAdapter, so checks made in either list agree.
        return new PickBuddyAdapter(this, mCheckMembers, mFixedMembers, mMaxSize, mSingleMode);
    }

    @Override
    public void onContactRemoved(int inPosition) {
        final Activity activity = getActivity();
        // Passes the removed position to the picker activity to uncheck there; any other host is
        // ignored.
        if (activity == null || !(activity instanceof PickMemberActivity)) return;
        ((PickMemberActivity) activity).unselectMember(inPosition);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_cancel) {
			// Hiding cancel before clearing the text makes the debounced task see GONE and skip
			// the search. After that the contact adapter and loader 444 return, and any running
			// token-153 query is cancelled.
			v.setVisibility(View.GONE);
			mSearchView.setText("");
			ViewUtils.hideKeyBoard(getActivity());
			mBuddiesView.setAdapter(mBuddyAdapter);
			mUniversalSearcher.cancelOperation(153);
			mSearchAdapter.setSearchUpshot(null, null);
			getLoaderManager().initLoader(444, null, mBuddyCallback);
		} else if (id == R.id.search_clear) {
    		// Only the text is cleared; search mode stays, and the watcher clears results right
    		// away.
    		mSearchView.setText("");
		}
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled Timer is replaced by the text watcher before it schedules again.
        if(mSearchIntervalTime!=null)
        	mSearchIntervalTime.cancel();
        if(mUniversalSearcher!=null)
        	mUniversalSearcher.onDestroy();
    }

    /**
     * Static with a weak reference, so it keeps no strong link to the fragment.
     */
    private static class Searcher extends UniversalSearcher {
    	private final WeakReference<PickBuddyFragment> mWeakRef;
        public Searcher(PickBuddyFragment ctx, ContentResolver cr) {
            super(cr);
            mWeakRef = new WeakReference<PickBuddyFragment>(ctx);
        }
        @Override
        protected void onQueryComplete(int token, Object cookie, Object result) {
            super.onQueryComplete(token, cookie, result);
            // A null result, or a fragment already collected, leaves the adapter untouched.
            if(result==null)
            	return;
            final PickBuddyFragment ctx = mWeakRef.get();
            if(ctx==null)
            	return;
            List<SearchUpshot> list = null;
           
            // Both handled tokens update the search adapter the same way, passing the cookie as
            // the query text; removeMessages then clears pending messages for that token.
            switch (token) {
            case 153:
                list = (List<SearchUpshot>)result;
                ctx.mSearchAdapter.setSearchUpshot((String)cookie, list);
                removeMessages(token);
                break;
            case 154:
            	list = (List<SearchUpshot>)result;
            	ctx.mSearchAdapter.setSearchUpshot((String)cookie, list);
            	removeMessages(token);
                break;
            default:
                break;
            }
        }
    }
}
