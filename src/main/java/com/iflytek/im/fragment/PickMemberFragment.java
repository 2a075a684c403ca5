/*
 * Shows a list of members to pick from, with a search box that filters the same members on a
 * background thread. Each edit restarts a 200 ms timer, and when it fires it posts to the UI
 * thread, which passes the keyword to Searcher. Searcher's WorkerHandler scans the member list on
 * a shared HandlerThread looper and replies to the Searcher on the thread that built it, which
 * fills the search adapter. Touching the search box swaps the list to the search adapter, and the
 * cancel button swaps it back. In single mode a tap adds to mCheckMembers and calls the host's
 * performOperate; otherwise a tap opens the user detail screen.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.iflytek.im.R;
import com.iflytek.im.activity.PickMemberActivity;
import com.iflytek.im.activity.UserDetailActivity;
import com.iflytek.im.adapter.PickBuddySearchAdapter;
import com.iflytek.im.adapter.PickMemberAdapter;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.search.SearchUpshot;
import com.iflytek.im.search.UniversalSearcher;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickMemberFragment extends Fragment
        implements PickFragment, View.OnClickListener {

    public static void buildFragment() {

    }

    /**
     * Source members, kept by reference; the member adapter shows them and the Searcher's worker
     * reads them on its own thread.
     */
    private List<GroupMemberVO> mPickMembers = null;
    /**
     * Handed to both adapters and returned by getCheckedMembers, so all of them work on this one
     * list.
     */
    private List<GroupMemberVO> mCheckMembers = Collections.synchronizedList(new ArrayList<GroupMemberVO>());
    private PickMemberAdapter mBuddyAdapter = null;
    private PickBuddySearchAdapter mSearchAdapter;
    private RefreshListView mBuddiesView = null;
    private EditText mSearchView;
    private View mSearchClose;
    private Searcher mSearcher;
    private boolean mSingleMode = false;
    /**
     * Debounce timer: a cancelled Timer takes no new tasks, so afterTextChanged replaces it on
     * each edit.
     */
    private Timer mSearchIntervalTime = new Timer();

    public PickMemberFragment(List<GroupMemberVO> members, boolean singleMode) {
        this.mPickMembers = members;
        this.mSingleMode = singleMode;
    }

    public PickMemberFragment(List<GroupMemberVO> members) {
        this(members, false);
    }

    /**
     * Returns the live list, not a copy, so later picks still show in a list the caller already
     * holds.
     */
    public List<GroupMemberVO> getCheckedMembers() {
        return mCheckMembers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_contact, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs getView(), which is set by the time this callback runs.
        initView();
    }

    /**
     * While search mode is open (cancel button visible), back closes search and reports the press
     * as handled; otherwise returns false so the host handles it.
     */
    @Override
    public boolean onBackPressed() {
        boolean isConsumed = false;
        if (mSearchClose.getVisibility() == View.VISIBLE) {
            mSearchClose.performClick();
            isConsumed = true;
        }
        return isConsumed;
    }

    private void initView() {
        final Activity activity = getActivity();
        if (activity == null) return;
        final View myView = getView();
        if (myView == null) return;

        mBuddiesView = (RefreshListView) myView.findViewById(R.id.sectionList);
        mBuddyAdapter = buildBuddyAdapter();
        mSearchAdapter = buildQueryAdapter();
        // The list starts on the full member adapter; the search adapter is swapped in only when
        // the search box is touched.
        mBuddiesView.setAdapter(mBuddyAdapter);
        mBuddiesView.setOnItemClickListener(getOnItemClickListener());
        mBuddiesView.setEmptyView(myView.findViewById(R.id.contact_tip));

        myView.findViewById(R.id.searcher).setVisibility(View.VISIBLE);
        myView.findViewById(R.id.top_container).setVisibility(View.GONE);

        mSearchClose = myView.findViewById(R.id.search_cancel);
        mSearchClose.setOnClickListener(this);
        // The cancel button's visibility doubles as the search-mode flag: GONE means off, and the
        // text watcher and touch listeners test it.
        mSearchClose.setVisibility(View.GONE);
        mSearcher = new Searcher(this, mPickMembers);

        final View searchClearBtn = myView.findViewById(R.id.search_clear);
        searchClearBtn.setOnClickListener(this);

        mSearchView = (EditText) myView.findViewById(R.id.search_keyword);
        mSearchView.setHint(null);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clears the old results before each edit, so stale matches are not shown while
                // the next query waits.
                mSearchAdapter.setSearchUpshot(null, null);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (mSearchIntervalTime != null) {
                    mSearchIntervalTime.cancel();
                    mSearchIntervalTime = new Timer();
                }
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the Timer's own thread, so the view work is posted to
                        // the UI thread.
                        mSearchClose.post(new Runnable() {
                            @Override
                            public void run() {
                                searchClearBtn.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                                // Skips the query when search mode is off, as after cancel, which
                                // hides the button before clearing the text.
                                if (mSearchClose.getVisibility() != View.GONE) {
                                    searchByInput(s.toString());
                                }
                            }

                            private void searchByInput(String inputed) {
                                // Empty input, as after the clear button, empties the results
                                // instead of querying.
                                if (inputed.length() == 0) {
                                    mSearchAdapter.setSearchUpshot(null, null);
                                } else {
                                    mSearcher.startQuery(s.toString());
                                }
                            }
                        });
                    }
                };
                // Example: typing "a" then "b" within 200 ms cancels the task for "a", so only one
                // query runs, for "ab".
                mSearchIntervalTime.schedule(timerTask, 200);
            }
        });
        mSearchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the box enters search mode; returning false lets the EditText still
                // take focus and show the keyboard.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSearchClose.setVisibility(View.VISIBLE);
                    mBuddiesView.setAdapter(mSearchAdapter);
                }
                return false;
            }
        });

        mBuddiesView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In search mode, touching the list closes search if there are no results, else
                // only hides the keyboard; returning false keeps normal scrolling and clicks.
                if (mSearchClose.getVisibility() == View.VISIBLE) {
                    if (mSearchAdapter.getCount() == 0) {
                        mSearchClose.performClick();
                    } else {
                        ViewUtils.hideKeyBoard(activity);
                    }
                }
                return false;
            }
        });
    }

    private PickBuddySearchAdapter buildQueryAdapter() {
        return new PickBuddySearchAdapter(PickMemberFragment.this
                , mCheckMembers, null, 99, mSingleMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mSearcher != null) {
            // Also quits the looper shared by all Searchers and clears it, so the next Searcher
            // starts a new thread.
            mSearcher.onDestroy();
        }
    }

    private PickMemberAdapter buildBuddyAdapter() {
        return new PickMemberAdapter(getActivity(), mPickMembers, mCheckMembers, mSingleMode);
    }

    private AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity activity = getActivity();
                if (activity == null) return;

                // The item type follows the active adapter: SearchUpshot from the search adapter,
                // GroupMemberVO from the member adapter.
                Object item = parent.getItemAtPosition(position);
                if (!mSingleMode) {
                    if (item instanceof SearchUpshot) {
                        UserDetailActivity.launch(PickMemberFragment.this.getActivity()
                                , ((SearchUpshot) item).getUpshotId(), true);
                    } else if (item instanceof GroupMemberVO) {
                        UserDetailActivity.launch(PickMemberFragment.this.getActivity()
                                , ((GroupMemberVO) item).getUserName(), true);
                    }
                } else {
                    // If the host is not a PickMemberActivity, taps in single mode do nothing.
                    if (activity instanceof PickMemberActivity) {
                        if (item instanceof SearchUpshot) {
                            // Search results carry the local part as their id, so a full id is
                            // rebuilt with the service name before the member is added.
                            String userId = MyXMPPStringUtils.completeJidFrom(
                                    ((SearchUpshot) item).getUpshotId(), AppConfig.getServiceName()
                            );
                            String userName = ((SearchUpshot) item).getUpshotTitle();
                            GroupMemberVO member = new GroupMemberVO(userId, userName);
                            mCheckMembers.add(member);
                        } else if (item instanceof GroupMemberVO) {
                            mCheckMembers.add((GroupMemberVO) item);
                        }
                        ((PickMemberActivity) activity).performOperate();
                    }
                }
            }
        };
    }

    @Override
    public void onContactRemoved(int inPosition) {
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Order matters: hiding the button first makes any pending debounced task skip its search,
        // then the text, keyboard, adapter, queued query and results are reset.
        if (viewId == R.id.search_cancel) {
            v.setVisibility(View.GONE);
            mSearchView.setText("");
            ViewUtils.hideKeyBoard(getActivity());
            mBuddiesView.setAdapter(mBuddyAdapter);
            // Removes only queued queries; a scan already running still replies.
            mSearcher.cancelOperation();
            mSearchAdapter.setSearchUpshot(null, null);
        } else if (viewId == R.id.search_clear) {
            // Clearing the text fires the watcher, whose debounced task hides this button and
            // empties the results.
            mSearchView.setText("");
        }
    }

    @Override
    public void removeContact(GroupMemberVO memberEntry) {
    }

    @Override
    public void removeGroup(GroupVO memberEntry) {
    }

    /**
     * Handler on the thread that constructs it (the UI thread here), holding the fragment weakly
     * so a pending reply does not keep it alive; all instances share one static worker looper.
     */
    private static class Searcher extends Handler {
        private static final int EVENT = 1;
        /**
         * Created lazily by the first Searcher and shared by every later one until onDestroy quits
         * it.
         */
        private static Looper sLooper = null;

        private static class WorkerHandler extends Handler {
            private List<GroupMemberVO> mFromMembers = null;

            public WorkerHandler(Looper looper, List<GroupMemberVO> members) {
                super(looper);
                this.mFromMembers = members;
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // cookie holds the keyword and handler is the Searcher to reply to, both set by
                // startQuery.
                UniversalSearcher.WorkerArgs args = (UniversalSearcher.WorkerArgs) msg.obj;
                String inputed = StringUtils.toLowerCase((String) args.cookie);
                List<SearchUpshot> upshots = new ArrayList<>();
                // Members whose local part equals this value are skipped, leaving the current user
                // out of the results.
                String selfBare = MyXMPPStringUtils.completeJidFrom(
                        UserConfig.getUserName(), AppConfig.getServiceName()
                );
                String userJidBare = null;
                // Fields are checked in order: local part, mark name, nick, then real name. The
                // first match adds the member once and moves on. Input and fields are compared in
                // lower case.
                for (GroupMemberVO member : mFromMembers) {
                    userJidBare = MyXMPPStringUtils.parseLocalpart(member.getUserName());
                    String showName = member.getShowName();
                    String avatar = member.getPhoto();
                    if (selfBare.equals(userJidBare)) {
                        continue;
                    }

                    // Example: input "Li" becomes "li"; a member whose local part and mark name
                    // don't contain it but whose nick is "Lily" gets one upshot tagged
                    // "nick@Lily".
                    if (!TextUtils.isEmpty(userJidBare) && StringUtils.toLowerCase(userJidBare).contains(inputed)) {
                        upshots.add(new SearchUpshot(
                                userJidBare, showName, "jid@" + MyXMPPStringUtils.parseLocalpart(userJidBare)
                                , avatar, 2));
                        continue;
                    }

                    String target = member.getMarkName();
                    if (!TextUtils.isEmpty(target) && StringUtils.toLowerCase(target).contains(inputed)) {
                        upshots.add(new SearchUpshot(userJidBare, showName, "mark@" + target, avatar, 2));
                        continue;
                    }

                    target = member.getNick();
                    if (!TextUtils.isEmpty(target) && StringUtils.toLowerCase(target).contains(inputed)) {
                        upshots.add(new SearchUpshot(userJidBare, showName, "nick@" + target, avatar, 2));
                        continue;
                    }

                    target = member.getName();
                    if (!TextUtils.isEmpty(target) && StringUtils.toLowerCase(target).contains(inputed)) {
                        upshots.add(new SearchUpshot(userJidBare, showName, "real@" + target, avatar, 2));
                        continue;
                    }
                }
                // Replies with the same what to args.handler, so the result arrives on the
                // Searcher's thread in handleMessage.
                args.result = upshots;
                Message reply = args.handler.obtainMessage(msg.what);
                reply.obj = args;
                reply.sendToTarget();

            }
        }

        private final WeakReference<PickMemberFragment> mWeakRef;
        private Handler mWorkerThreadHandler;

        /**
         * Double-checked lock so the "AsyncQueryWorker" thread is started once however many
         * Searchers are built.
         */
        public Searcher(PickMemberFragment ctx, List<GroupMemberVO> members) {
            if (sLooper == null) {
                synchronized (Searcher.class) {
                    if (sLooper == null) {
                        HandlerThread thread = new HandlerThread("AsyncQueryWorker");
                        thread.start();

                        sLooper = thread.getLooper();
                    }
                }
            }
            mWeakRef = new WeakReference<>(ctx);
            // Each Searcher gets its own worker handler on the shared looper, holding its own
            // member list.
            mWorkerThreadHandler = new WorkerHandler(sLooper, members);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UniversalSearcher.WorkerArgs args = (UniversalSearcher.WorkerArgs) msg.obj;
            onQueryComplete(msg.what, args.cookie, args.result);
        }

        public final void cancelOperation() {
            mWorkerThreadHandler.removeMessages(EVENT);
        }

        /**
         * Clears this worker's queue, then quits the shared looper and sets it to null.
         */
        public final void onDestroy() {
            mWorkerThreadHandler.removeCallbacksAndMessages(null);
            if (sLooper != null) {
                synchronized (Searcher.class) {
                    sLooper.quit();
                    sLooper = null;
                }
            }
        }

        /**
         * Packs the keyword and this handler into WorkerArgs and queues it on the worker as EVENT.
         */
        public void startQuery(String keyWords) {
            Message msg = mWorkerThreadHandler.obtainMessage(EVENT);
            UniversalSearcher.WorkerArgs args = new UniversalSearcher.WorkerArgs();
            args.handler = this;
            args.cookie = keyWords;
            msg.obj = args;
            mWorkerThreadHandler.sendMessage(msg);
        }

        private void onQueryComplete(int token, Object cookie, Object results) {
            // Drops the reply when there are no results or the fragment has been collected.
            if (results != null) {
                PickMemberFragment ctx = mWeakRef.get();
                if (ctx != null) {
                    switch (token) {
                        case EVENT:
                            List<SearchUpshot> queryResults = (List<SearchUpshot>) results;
                            ctx.mSearchAdapter.setSearchUpshot((String) cookie, queryResults);
                            // Discards any other EVENT replies already queued on this handler, so
                            // only the first delivered of a burst reaches the adapter.
                            removeMessages(token);
                            break;
                    }
                }
            }
        }
    }
}
