/*
 * Shows the add-friend screen: a list of pending new-friend entries read from the new-friend
 * content table, plus a search box that looks up a single account. The list comes from a
 * CursorLoader whose callbacks swap cursors into the adapter; tapping an entry opens that user's
 * detail screen. A search builds a full JID from the typed text and submits a background lookup,
 * showing a progress dialog until MyCallback receives the result and either opens the user's
 * details or shows a not-found tip. When launched with the tel-match flag, a contact-matching task
 * is also submitted at startup with the same callback.
 */
package com.iflytek.im.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.adapter.NewFriendAdapter;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadMatchContacts;
import com.iflytek.im.taskLoader.task.LoadUserDetail;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;

public class NewFriendActivity extends KickOutActivity implements View.OnClickListener {

	private RefreshListView mNewFriendView;
	private NewFriendAdapter mNewFriendAdapter = null;
	
	private TextView mHeadContent;
	private EditText mSearchEditor;
	private View mBackView;
	private View mClearView;
	private View mCancelView;
	private TextView mTipView;
	private TextView mAccountView;
	private Handler.Callback mCallback;
	private ProgressDialog mSearchingDialog = null;
	/**
	 * Intent extra key: launch writes it and initView reads it back, defaulting to false when
	 * absent.
	 */
	private static final String TEL_MATCH = "tel_match";
	/**
	 * The same id must be used by initLoader and destroyLoader so that onDestroy tears down this
	 * loader.
	 */
	private static final int LOADER_ID = 555;
	
	public static void launch(Context caller, boolean fetchTelMatch) {
		Intent intent = new Intent(caller, NewFriendActivity.class);
		intent.putExtra(TEL_MATCH, fetchTelMatch);
		caller.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newfriend);
		initView();
	}

	private void initView() {
		mNewFriendView = (RefreshListView)findViewById(R.id.newfriend_list);
		mSearchEditor = (EditText)findViewById(R.id.search_keyword);
		mHeadContent = (TextView)findViewById(R.id.head_content);
		mClearView = findViewById(R.id.search_clear);
		mClearView.setOnClickListener(this);
		mCancelView = findViewById(R.id.search_cancel);
		mCancelView.setOnClickListener(this);
		mTipView = (TextView) findViewById(R.id.search_tip);
		mAccountView = (TextView) findViewById(R.id.my_account);
		
		View backView = findViewById(R.id.head_back);
		backView.setOnClickListener(this);

		// Created before any task is submitted, since both LoadMatchContacts and LoadUserDetail
		// are handed this callback.
		mCallback = new MyCallback(this);
		boolean isTelMatcth = getIntent().getBooleanExtra(TEL_MATCH, false);
		if (isTelMatcth) {
			UnicExecutorPool.getInstance().submit(new LoadMatchContacts(this, mCallback));
		}
		mHeadContent.setText(R.string.add_friend);
		String myself = MyXMPPStringUtils.parseLocalpart(UserConfig.getUserName());
		mAccountView.setText(getString(R.string.my_account, myself));
		// The adapter must be assigned before initLoader runs, because onLoadFinished calls
		// changeCursor on mNewFriendAdapter and a cached cursor can be delivered straight away.
		mNewFriendAdapter = buildBuddyAdapter();
		mNewFriendView.setAdapter(mNewFriendAdapter);
		mNewFriendView.setOnItemClickListener(getOnItemClickListener());
		getSupportLoaderManager().initLoader(LOADER_ID, null, mNewFriendCallback);
		mCancelView.setVisibility(View.GONE);
		mTipView.setVisibility(View.GONE);
		mClearView.setVisibility(View.GONE);
		ViewUtils.hideKeyBoard(this);
		mSearchEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimming keeps the clear button hidden for whitespace-only input; any edit also
				// hides a stale "cannot find" tip from the previous search.
				String str = s.toString().trim();
				mClearView.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
				if (mTipView.getVisibility() == View.VISIBLE) {
					mTipView.setVisibility(View.GONE);
				}
			}
		});
		
		mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// IME actions can arrive with a null KeyEvent, so the Enter check guards against
				// null, and a null event is treated like a key down below.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String key = mSearchEditor.getText().toString().trim();
					if (!TextUtils.isEmpty(key)) {
						// The typed text is expanded into a full JID using the configured service
						// name before the lookup runs.
						String participant = MyXMPPStringUtils.completeJidFrom(key, AppConfig.getServiceName());					
						// At most one searching dialog exists at a time. The callback dismisses it
						// and clears the field. Every submit still queues its own LoadUserDetail,
						// even while the dialog is showing.
						// A hardware Enter reports both key down and key up; only the down starts a search.
						if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
							if (mSearchingDialog == null) {
								mSearchingDialog = ProgressDialog.newInstance(R.string.searching);
								mSearchingDialog.show(getSupportFragmentManager(), "searching");
							}
							UnicExecutorPool.getInstance().submit(new LoadUserDetail(NewFriendActivity.this, participant, mCallback));
						}
						// Returning true for both key down and key up consumes the whole Enter
						// press, so the editor does not also act on the key up.
						handled = true;
					}
				}
				return handled;
			}
		});
		
		mSearchEditor.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch down switches the screen into search mode by showing cancel and hiding
				// the list; returning false lets the EditText still take focus and place the
				// cursor.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mCancelView.setVisibility(View.VISIBLE);
					mNewFriendView.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The view ids are distinct, so at most one of these branches runs for a given click.
		if (v.getId() == R.id.search_clear) {
			mSearchEditor.setText("");
		}
		if (v.getId() == R.id.search_cancel) {
			mSearchEditor.setText("");
			mCancelView.setVisibility(View.GONE);
			mNewFriendView.setVisibility(View.VISIBLE);
			ViewUtils.hideKeyBoard(this);
		}
		if (v.getId() == R.id.head_back) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// A visible cancel button means the screen is in search mode, so Back leaves search mode
		// instead of closing the activity.
		if (mCancelView.getVisibility() == View.VISIBLE) {
			mCancelView.performClick();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		getSupportLoaderManager().destroyLoader(LOADER_ID);
		super.onDestroy();
	}

	/**
	 * Holds the activity only weakly, so a pending task does not keep a finished activity alive;
	 * results that arrive after it is collected are dropped.
	 */
	private static class MyCallback implements Handler.Callback {
		
		private WeakReference<NewFriendActivity> mContextRef;
		
		public MyCallback(NewFriendActivity activity) {
			mContextRef = new WeakReference<NewFriendActivity>(activity);
		}

		@Override
		public boolean handleMessage(Message msg) {
			NewFriendActivity ctx = mContextRef.get();
			if (ctx != null) {
				switch (msg.what) {
					// user lookup finished
					case 10087:
						// Dismissing with state loss allowed avoids a failure when the result
						// arrives after the activity has saved its state; clearing the field lets
						// the next search create a fresh dialog.
						if (ctx.mSearchingDialog != null) {
							ctx.mSearchingDialog.dismissAllowingStateLoss();
							ctx.mSearchingDialog = null;
						}
						UserDetailVO user = (UserDetailVO)msg.obj;
						if (user == null) {
							ctx.mTipView.setVisibility(View.VISIBLE);
							ctx.mTipView.setText(R.string.cannot_find_contact);
						} else {
							// Opened with false, unlike a tap on a list entry, which passes true.
							UserDetailActivity.launch(ctx, user.getBareJid(), false);
						}
						break;
					// user lookup failed
					case 10188:
						if (ctx.mSearchingDialog != null) {
							ctx.mSearchingDialog.dismissAllowingStateLoss();
							ctx.mSearchingDialog = null;
						}
						ctx.mTipView.setVisibility(View.VISIBLE);
						ctx.mTipView.setText(R.string.cannot_find_contact);
						break;
					default:
						break;
				}
			}
			return false;
		}
	}

	private LoaderManager.LoaderCallbacks<Cursor> mNewFriendCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
			return new CursorLoader(NewFriendActivity.this, UserDataMeta.NewFriendTable.CONTENT_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			mNewFriendAdapter.changeCursor(data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mNewFriendAdapter.changeCursor(null);
		}
	};
	
	protected NewFriendAdapter buildBuddyAdapter() {
		return new NewFriendAdapter(this);
	}

	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adpView, View view, int pos, long someId) {
				Cursor cursor = (Cursor) adpView.getItemAtPosition(pos);
				// A tap can arrive while no cursor is available or after it has been closed, for
				// example after onLoaderReset, so the click is ignored then.
				if (cursor == null || cursor.isClosed()) {
					return;
				}
				// The stored value in the "jid" column is completed with the service name, the
				// same way a typed search key is.
				String jid = cursor.getString(cursor.getColumnIndex("jid"));
				String completeJid = MyXMPPStringUtils.completeJidFrom(jid, AppConfig.getServiceName());
				UserDetailActivity.launch(NewFriendActivity.this, completeJid, true);
			}
		};
	}
}
