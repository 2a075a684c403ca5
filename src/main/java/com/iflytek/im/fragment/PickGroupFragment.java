/*
 * Shows the group list as a picker for checking groups, with a search field that swaps the list
 * over to a search adapter. Both adapters share one checked-group list, an optional fixed list,
 * the size cap and the single-mode flag. Edits are debounced by a Timer for 200 ms before a
 * token-154 query runs on a searcher that holds the fragment weakly and fills the search adapter.
 * The cancel button's visibility marks search mode: touching the field shows it and destroys
 * loader 555, and cancelling hides it and starts the loader again. In single mode a tap adds the
 * group and calls the picker activity's performOperate; otherwise it opens a chat.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.im.adapter.PickGroupSearchAdapter;
import com.iflytek.im.adapter.PickTeamAdapter;
import com.iflytek.im.adapter.TeamAdapter;
import com.iflytek.im.core.util.StringUtils;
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

public class PickGroupFragment extends GroupFragment implements PickFragment, View.OnClickListener{

    /**
     * Checked groups, passed by reference to both adapters and visible to the package; single mode
     * puts a tapped group at index 0.
     */
    List<GroupVO> mCheckGroups = null;
    /**
     * Copy of the groups checked at construction when onlyAdd is true, else null.
     */
    private List<GroupVO> mFixedGroups = null;
    private int mMaxSize;
    private PickGroupSearchAdapter mSearchAdapter;
    private EditText mSearchView;
    private View mSearchClose;
    private UniversalSearcher mUniversalSearcher;
    /**
     * Replaced on each edit after being cancelled, because a cancelled Timer rejects further
     * schedule calls.
     */
    private Timer mSearchIntervalTime = new Timer();
    boolean mSingleMode = false;

    public static void buildFragment(){

    }
    
    public PickGroupFragment(List<GroupVO> checkGroups, int maxSize) {
        this(checkGroups, maxSize, false, false);
    }

    /**
     * Single mode without onlyAdd, so there are no fixed groups.
     */
    public PickGroupFragment(List<GroupVO> checkGroups, int maxSize, boolean singleMode) {
        this(checkGroups, maxSize, false, singleMode);
    }

    public PickGroupFragment(List<GroupVO> checkGroups, int maxSize, boolean onlyAdd, boolean singleMode) {
        mCheckGroups = checkGroups;
        mMaxSize = maxSize;
        // The copy is taken now, so groups added to mCheckGroups later never join the fixed set.
        if (onlyAdd) {
            mFixedGroups = new ArrayList<GroupVO>(checkGroups);
        }
        mSingleMode = singleMode;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Activity activity = getActivity();
                // Needs PickMemberActivity as host; the single-mode branch casts to it.
                if (activity == null || !(activity instanceof PickMemberActivity)) return;
                Object item = adapterView.getItemAtPosition(i);
                // A Cursor row comes from the team adapter, a SearchUpshot from the search
                // adapter.
                if(item instanceof Cursor){
                	Cursor cursor = (Cursor) adapterView.getItemAtPosition(i);
                	if (cursor != null && !cursor.isClosed()) {
                    	String teamId = cursor.getString(cursor.getColumnIndex("teamid"));
                    	String teamName = cursor.getString(cursor.getColumnIndex("team_name"));
                    	final int memberCount = cursor.getInt(cursor.getColumnIndex("member_count"));
                    	GroupVO groupVO = new GroupVO(teamId);
                    	// A blank team name falls back to a name built from the member count; for
                    	// example, an empty team_name with member_count 5 gives
                    	// StringUtils.defaultGroupName(5).
                    	final String nickName = TextUtils.isEmpty(teamName) ? StringUtils.defaultGroupName(memberCount) : teamName;
                    	groupVO.setTeamName(nickName);
                    	if (mSingleMode) {
                    		// 单选模式
                    		mCheckGroups.add(0, groupVO);
                    		((PickMemberActivity) activity).performOperate();
                    	} else {
                    		// Outside single mode the tap opens a chat with the group instead of
                    		// checking it.
                    		ChatActivity.launch(activity, teamId, nickName, 2);
                    	}
                	}
                }else if(item instanceof SearchUpshot){
                	// Search hits carry the id and title directly, so no default name is derived
                	// here.
                	GroupVO groupVO = new GroupVO(((SearchUpshot) item).getUpshotId(), ((SearchUpshot) item).getUpshotTitle());
                	if (mSingleMode) {
                		// 单选模式
                		mCheckGroups.add(0, groupVO);
                		((PickMemberActivity) activity).performOperate();
                	} else {
                		ChatActivity.launch(activity, ((SearchUpshot)item).getUpshotId(), ((SearchUpshot)item).getUpshotTitle(), 2);
                	}
                }
            }
        };
    }

    @Override
    protected void onInitView() {
        final Activity activity = getActivity();
        if (activity == null) return;
        View rootView = getView();
        if (rootView == null) return;
        // Created first because every listener set up below uses it.
        mSearchAdapter = buildQueryAdapter();
        rootView.findViewById(R.id.searcher).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.top_container).setVisibility(View.GONE);
        mSearchClose = rootView.findViewById(R.id.search_cancel);
        mSearchClose.setOnClickListener(this);
        // Hidden at start; while it is GONE the debounced task will not query.
        mSearchClose.setVisibility(View.GONE);
        mBuddiesView.setOnItemClickListener(getOnItemClickListener());
        mUniversalSearcher = new Searcher(this, activity.getContentResolver());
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
    			// Any edit empties the result list right away; new matches appear only after the
    			// debounced query.
    			mSearchAdapter.setSearchUpshot(null, null);
    		}
    		
    		@Override
    		public void afterTextChanged(final Editable s) {
    			// Cancel-and-replace restarts the 200 ms wait on each keystroke, so a burst of
    			// typing yields a single query for the final text.
    			if(mSearchIntervalTime != null) {
    				mSearchIntervalTime.cancel();
    				mSearchIntervalTime = new Timer();
    			}
    			mSearchIntervalTime.schedule(new TimerTask() {
    				
    				@Override
    				public void run() {
    					// The timer thread may not touch views, so the work is posted to the UI
    					// thread.
    					mSearchClose.post(new Runnable() {
    						
    						@Override
    						public void run() {
    							searchClearBtn.setVisibility(s.length()>0 ? View.VISIBLE : View.INVISIBLE);
        						// After cancel this button is GONE, so the text cleared there
        						// starts no search.
        						if(mSearchClose.getVisibility() != View.GONE) {
        			    			searchByInput(s.toString());
        			    		}
    						}
    			    		
    			    		private void searchByInput(String inputed) {
    			    			if(inputed.length() == 0) {
    	        					mSearchAdapter.setSearchUpshot(null, null);
    	        				} else {
    	        					// Token 154 is also the one cancelled when search closes; the
    	        					// query text is read from the Editable when the task runs.
    	        					mUniversalSearcher.startQuery(154, s.toString());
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
				// ACTION_DOWN switches to search: loader 555 is destroyed, cancel appears, and the
				// search adapter takes over the list. False is returned so the field still handles
				// the touch.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					getLoaderManager().destroyLoader(555);
					mSearchClose.setVisibility(View.VISIBLE);
					mBuddiesView.setAdapter(mSearchAdapter);
				}
				return false;
			}
		});
        mBuddiesView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While searching, touching an empty result list leaves search; otherwise the
				// keyboard is hidden. Returning false lets the list handle the touch.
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

    /**
     * True only if back closed search mode; false leaves back to the host.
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
     * For adapters that can uncheck a group and report its row position.
     */
    public interface PickAdapter{
    	void notifyDataSetChanged();
    	int removeCheckItem(GroupVO group);
    }

    private PickGroupSearchAdapter buildQueryAdapter() {
        return new PickGroupSearchAdapter(this, mCheckGroups, mFixedGroups, mMaxSize, mSingleMode);
    }

    @Override
    public void removeContact(GroupMemberVO member) {
        // do nothing
    }

    @Override
    public void removeGroup(GroupVO group) {
        Adapter adapter = mBuddiesView.getAdapter();
        if (adapter instanceof PickAdapter) {
        	int position = ((PickAdapter) adapter).removeCheckItem(group);
            // Only a removal inside the visible range redraws; for example, with rows 0 to 8 on
            // screen, removing position 12 means no notify.
            if (position >= mBuddiesView.getFirstVisiblePosition() && position <= mBuddiesView.getLastVisiblePosition()) {
                ((PickAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected TeamAdapter buildBuddyAdapter() {
        // Shares its lists and flags with the search adapter so both show the same checks.
        return new PickTeamAdapter(this, mCheckGroups, mFixedGroups, mMaxSize, mSingleMode);
    }

    @Override
    public void onContactRemoved(int inPosition) {
        final Activity activity = getActivity();
        // Forwards the position to the picker activity; under any other host it is ignored.
        if (activity == null || !(activity instanceof PickMemberActivity)) return;
        ((PickMemberActivity) activity).unselectMember(inPosition);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.search_cancel) {
			// Order matters: hiding cancel first means the text reset starts no query. Then the
			// team adapter is restored, the 154 query is cancelled, results are cleared and loader
			// 555 is started again with mBuddyCallback.
			v.setVisibility(View.GONE);
			mSearchView.setText("");
			ViewUtils.hideKeyBoard(getActivity());
			mBuddiesView.setAdapter(mBuddyAdapter);
			mUniversalSearcher.cancelOperation(154);
			mSearchAdapter.setSearchUpshot(null, null);
			getLoaderManager().initLoader(555, null, mBuddyCallback);
		} else if (id == R.id.search_clear) {
    		// Clears only the text; search mode stays, and the watcher empties the results.
    		mSearchView.setText("");
		}
	}
	
	@Override
    public void onDestroyView() {
        // Cancelling the timer drops any scheduled debounce task so it cannot post into the
        // destroyed view; the searcher is then torn down.
        super.onDestroyView();
        if(mSearchIntervalTime!=null)
        	mSearchIntervalTime.cancel();
        if(mUniversalSearcher!=null)
        	mUniversalSearcher.onDestroy();
    }

    /**
     * Keeps only a weak reference, so a slow query does not hold the fragment.
     */
    private static class Searcher extends UniversalSearcher {
    	private final WeakReference<PickGroupFragment> mWeakRef;
        public Searcher(PickGroupFragment ctx, ContentResolver cr) {
            super(cr);
            mWeakRef = new WeakReference<PickGroupFragment>(ctx);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Object result) {
            super.onQueryComplete(token, cookie, result);
            // Nothing happens for a null result or once the fragment is gone.
            if(result==null)
            	return;
            final PickGroupFragment ctx = mWeakRef.get();
            if(ctx==null)
            	return;
            List<SearchUpshot> list = null;
           
            // Both tokens feed the search adapter alike, with the cookie taken as the query text;
            // removeMessages clears pending messages for that token.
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
