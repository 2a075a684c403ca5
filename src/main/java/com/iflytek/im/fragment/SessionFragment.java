/*
 * Shows the session list, loaded through a CursorLoader from the session content URI, sorted
 * pinned first then newest. initView sets up the adapter and listeners and starts the loader,
 * whose callbacks swap cursors into the adapter; onDestroyView destroys it. A tap reads
 * participant id and come_from from the row and opens ChatActivity with that type, unless isSwip
 * is set, in which case the tap only refreshes the adapter and clears the flag. A long press opens
 * a dialog that deletes the session or toggles its pin through SessionHelper. isSwip is set and
 * cleared by the swipe listener's callbacks.
 */
package com.iflytek.im.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.daimajia.swipe.SwipeLayout;
import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.adapter.SessionAdapter;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.dialog.SessionAlertDialog;

import org.jivesoftware.smack.UnicLog;

/**
 * @Description 会话列表
 */
public class SessionFragment extends Fragment implements DisplayFragment {

    /**
     * Loader id used by both initLoader and destroyLoader.
     */
    private static final int SESSION_LOADER_ID = 33652;
    private SessionAdapter mSessionAdapter;
    private RefreshListView mSessionView;
    private LinearLayout linearLayout;
    /**
     * True while a row is taken to be swiped open; the click listener reads it to choose between
     * opening a chat and refreshing.
     */
    private boolean isSwip = false;

    private SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout layout) {//滑动开始时被调用
            // Refreshes only when another row is already marked open.
            if (isSwip) {
                mSessionAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            // Status is compared by enum name, so the flag is set only for the fully open state.
            if ("Open".equals(layout.getOpenStatus().name())) {
                isSwip = true;
            }
        }

        @Override
        public void onStartClose(SwipeLayout swipeLayout) {//swipeLayout滑动开始时被调用
        }

        @Override
        public void onClose(SwipeLayout swipeLayout) {//swipeLayout动回到原位后被调用
            isSwip = false;
            mSessionAdapter.notifyDataSetChanged();
        }

        @Override
        public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {

            // While a row is mid-swipe and the flag is set, each offset change refreshes the
            // adapter.
            if ("Middle".equals(swipeLayout.getOpenStatus().name()) && isSwip) {
                mSessionAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onHandRelease(SwipeLayout swipeLayout, float xVelocity, float yVelocity) {
            // On release the flag follows the final state: Open sets it, Close clears it, Middle
            // leaves it as is.
            String staus = swipeLayout.getOpenStatus().name();
            if ("Open".equals(staus)) {
                isSwip = true;
            }
            if ("Close".equals(staus)) {
                isSwip = false;
            }
        }
    };

    private AdapterView.OnItemClickListener mSessionItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isSwip) {
                Activity activity = SessionFragment.this.getActivity();
                if (activity == null) return;

                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null && !cursor.isClosed()) {
                    String participantId = cursor.getString(cursor.getColumnIndex("_participantid"));
                    String participantName = SessionAdapter.getShowName(cursor);
                    int comeFrom = cursor.getInt(cursor.getColumnIndex("come_from"));
                    // come_from 1 and 2 are passed through to ChatActivity as its type; any other
                    // value opens nothing.
                    switch (comeFrom) {
                        case 1:
                            ChatActivity.launch(SessionFragment.this.getActivity(),
                                    participantId, participantName, 1);
                            break;
                        case 2:
                            ChatActivity.launch(SessionFragment.this.getActivity(),
                                    participantId, participantName, 2);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                mSessionAdapter.notifyDataSetChanged();
                isSwip = false;
            }

        }
    };

    private AdapterView.OnItemLongClickListener mSessionItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            Activity activity = SessionFragment.this.getActivity();
            if (activity == null) return false;

            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            if (cursor != null && !cursor.isClosed()) {
                final String participantId = cursor.getString(cursor.getColumnIndex("_participantid"));
                final int comeFrom = cursor.getInt(cursor.getColumnIndex("come_from"));
                // A row counts as pinned when _priority is above zero.
                final boolean wasTop = cursor.getInt(cursor.getColumnIndex("_priority")) > 0;
                SessionAlertDialog alertDialog = SessionAlertDialog.newInstance(wasTop);
                alertDialog.setOnClickListener(new SessionAlertDialog.OnClickListener() {
                    @Override
                    public void onDeleteSession(View view) {
                        SessionHelper.getInstance().deleteSession(participantId);
                    }

                    @Override
                    public void onMessageTop(View view) {
                        // Toggles the pin: writes 0 if the row was pinned, else 1.
                        SessionHelper.getInstance().updatePriority(participantId, comeFrom, wasTop ? 0 : 1);
                    }
                });
                alertDialog.show(SessionFragment.this.getActivity().getSupportFragmentManager(), "session_alert");
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
            return false;
        }
    };


    private LoaderManager.LoaderCallbacks<Cursor> mSessionLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Removes the cursor so the adapter stops reading one the loader is releasing.
            mSessionAdapter.changeCursor(null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            UnicLog.mine();
            mSessionAdapter.changeCursor(cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = null;
            UnicLog.mine();
            Activity activity = SessionFragment.this.getActivity();
            if (activity != null) {
                // Higher _priority first, then newest; a pinned session older than an unpinned one
                // still lists first.
                final String sortOrder = "_priority DESC,timestamp DESC";
                // Adds a "limit" query parameter of "0,200" to the session URI for the provider.
                Uri uri = UserDataMeta.Custom.SESSION_URI.buildUpon().appendQueryParameter("limit", "0,200").build();
                loader = new CursorLoader(activity, uri, null, null, null, sortOrder);
            }
            // Returns null when the fragment has no activity.
            return loader;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_session, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }


    /**
     * 初始化会话列表
     */
    private void initView() {
        final Activity activity = getActivity();
        if (activity == null) return;
        final View myView = getView();
        if (myView == null) return;
        mSessionView = (RefreshListView) myView.findViewById(R.id.session_list);
        mSessionView.setOnItemClickListener(mSessionItemClickListener);
        mSessionView.setOnItemLongClickListener(mSessionItemLongClickListener);
        // Starts with no cursor; rows appear when onLoadFinished delivers one.
        mSessionAdapter = new SessionAdapter(activity, null);
        mSessionView.setAdapter(mSessionAdapter);
        View errorView = myView.findViewById(R.id.session_tip);
        mSessionView.setEmptyView(errorView);
        // initLoader reuses an existing loader with this id rather than starting a new query.
        getLoaderManager().initLoader(SESSION_LOADER_ID, null, mSessionLoaderCallback);
    }

    @Override
    public void onDestroyView() {
        // Destroyed before the view goes so no further cursor reaches the adapter.
        getLoaderManager().destroyLoader(SESSION_LOADER_ID);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes back; the host always handles it.
        return false;
    }


}
