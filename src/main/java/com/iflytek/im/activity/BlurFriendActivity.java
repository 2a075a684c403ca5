/*
 * Add-friend screen whose single list switches between two modes. By default it shows pending
 * new-friend rows from a CursorLoader over NewFriendTable. Touching the search box enters search
 * mode: it destroys that loader and puts BlurFriendAdapter in the list. A search submits
 * BlurSearchContacts to UnicExecutorPool, and results return through MyCallback, which fills the
 * adapter, sets the tip text and dismisses the progress dialog. Cancel, or back while cancel is
 * visible, reverses the switch and restarts the loader. isSearch tells the item-click listener
 * which item type to expect.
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
import android.widget.TextView;

import com.iflytek.im.R;
import com.iflytek.im.adapter.BlurFriendAdapter;
import com.iflytek.im.adapter.NewFriendAdapter;
import com.iflytek.im.adapter.SearchView;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.customView.RefreshListView;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.dialog.ProgressDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.AddFriend;
import com.iflytek.im.taskLoader.task.BlurSearchContacts;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;
import java.util.List;

import org.jxmpp.util.XmppStringUtils;

public class BlurFriendActivity extends FriendActivity implements
	View.OnClickListener {
    /**
     * The same id is used to init, destroy and re-init the loader, so all these calls act on one
     * loader.
     */
    private static final int LOADER_ID = 169;
    /**
     * True from the first touch on the search box until cancel; it picks the item type in the
     * click listener and stops the adapter swap from repeating on later touches.
     */
    private boolean isSearch = false;
    private NewFriendAdapter mNewFriendAdapter = null;
    private BlurFriendAdapter mBlurFriendAdapter = null;

    private View mBackView;
    private TextView mHeadContent;
    private TextView mAccountView;
    private View mClearView;
    private View mCancelView;
    private TextView mTipView;
    private RefreshListView mNewFriendView;
    private SearchView mSearchEditor;
    /**
     * Non-null only while a search dialog is showing, so pressing search again does not stack a
     * second dialog; MyCallback clears it when a result arrives.
     */
    private ProgressDialog mSearchingDialog = null;
    /**
     * Built in initView before any listener can submit a task, since every background task reports
     * back through it.
     */
    private Handler.Callback mCallback;

    public static void launch(Context context) {
	context.startActivity(new Intent(context, BlurFriendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_newfriend);
	initView();
    }

    private LoaderManager.LoaderCallbacks<Cursor> mNewFriendCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
	    return new CursorLoader(BlurFriendActivity.this,
		    UserDataMeta.NewFriendTable.CONTENT_URI, null, null, null,
		    null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
	    // Each new query result from the loader replaces the cursor shown by the new-friend
	    // adapter.
	    mNewFriendAdapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	    // Passing null makes the adapter drop the cursor the loader is about to release.
	    mNewFriendAdapter.changeCursor(null);
	}
    };

    /**
     * Must run before anything else in initView, because the later steps use these fields.
     */
    private void registerView() {
	mNewFriendView = (RefreshListView) findViewById(R.id.newfriend_list);
	mSearchEditor = (SearchView) findViewById(R.id.search_keyword);
	mHeadContent = (TextView) findViewById(R.id.head_content);
	mClearView = findViewById(R.id.search_clear);
	mCancelView = findViewById(R.id.search_cancel);
	mTipView = (TextView) findViewById(R.id.search_tip);
	mAccountView = (TextView) findViewById(R.id.my_account);
	mBackView = findViewById(R.id.head_back);

	mSearchEditor.setMyHint(getString(R.string.blur_friend_hint));
	mClearView.setOnClickListener(this);
	mCancelView.setOnClickListener(this);
	mBackView.setOnClickListener(this);
    }

    private void initView() {
	registerView();
	// Created before the editor listeners below are attached, so a search can never run with a
	// null callback.
	mCallback = new BlurFriendActivity.MyCallback(this);

	mHeadContent.setText(R.string.add_friend);
	mAccountView.setText(getString(R.string.my_account,
		UserConfig.getUserName()));

	mBlurFriendAdapter = new BlurFriendAdapter(this);
	mNewFriendAdapter = buildBuddyAdapter();
	mNewFriendView.setAdapter(mNewFriendAdapter);
	mNewFriendView.setOnItemClickListener(getOnItemClickListener());
	// Starts new-friend mode; the search-only views below stay hidden until the search box is
	// touched.
	getSupportLoaderManager().initLoader(LOADER_ID, null,
		mNewFriendCallback);

	mCancelView.setVisibility(View.GONE);
	mTipView.setVisibility(View.GONE);
	mClearView.setVisibility(View.GONE);

	ViewUtils.hideKeyBoard(this);

	mSearchEditor.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
		    int after) {

	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
		    int count) {

	    }

	    // The clear button is shown only for non-blank text, so "  " hides it. Any edit also hides
	    // an old "cannot find contact" tip.
	    @Override
	    public void afterTextChanged(Editable s) {
		String keyword = s.toString()
			.trim();
		mClearView.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE
			: View.VISIBLE);
		if (mTipView.getVisibility() == View.VISIBLE) {
		    mTipView.setVisibility(View.GONE);
		}
	    }
	});
	mSearchEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId,
		    KeyEvent event) {
		// A search can come from the keyboard's search action or from an Enter key event.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
			|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		    String key = mSearchEditor.getText()
			    .toString()
			    .trim();
		    // A blank keyword returns false, so the editor handles the action as usual and no
		    // search runs.
		    if (!TextUtils.isEmpty(key)) {
			// A hardware Enter reports both key down and key up; only the down starts a search.
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			    return true;
			}
			if (mSearchingDialog == null) {
			    mSearchingDialog = ProgressDialog
				    .newInstance(R.string.searching);
			    mSearchingDialog.show(getSupportFragmentManager(),
				    "searching");
			}
			String server = XMPPConnectionController.getInstance()
				.getServiceName();
			// The keyword is used as the local part and joined with the connected service's domain
			// to form a full JID.
			String completeJid = XmppStringUtils.completeJidFrom(
				key, server);
			UnicExecutorPool
				.getInstance()
				.submit(new BlurSearchContacts(
					BlurFriendActivity.this,
					completeJid, mCallback));
			return true;
		    }
		}
		return false;
	    }
	});
	// Returning false lets the editor still take focus and place its cursor. Only the first
	// ACTION_DOWN switches modes; destroying the loader stops cursor updates from reaching an
	// adapter that is no longer shown.
	mSearchEditor.setOnTouchListener(new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    if (!isSearch) {
			isSearch = true;
			getSupportLoaderManager().destroyLoader(LOADER_ID);
			mNewFriendView.setAdapter(mBlurFriendAdapter);
		    }
		    mCancelView.setVisibility(View.VISIBLE);
		}
		return false;
	    }
	});
    }

    /**
     * Adding a friend runs on the same pool as searching and reports through the same callback.
     */
    @Override
    public void addFriend(String jid, boolean addOnlySubscribe) {
	UnicExecutorPool.getInstance()
		.submit(
			new AddFriend(BlurFriendActivity.this, jid,
				addOnlySubscribe, mCallback));
    }

    @Override
    public void onClick(View v) {
	int viewId = v.getId();
	if (viewId == R.id.search_clear) {
	    // Clearing the text triggers afterTextChanged, which hides the clear button again.
	    mSearchEditor.setText("");
	} else if (viewId == R.id.search_cancel) {
	    mSearchEditor.setText("");
	    mCancelView.setVisibility(View.GONE);
	    ViewUtils.hideKeyBoard(this);
	    isSearch = false;
	    // Cancel undoes the search switch: it empties the search results, restores the new-friend
	    // adapter and re-creates the loader that the first touch destroyed.
	    mBlurFriendAdapter.setFriendList(null);
	    mNewFriendView.setAdapter(mNewFriendAdapter);
	    getSupportLoaderManager().initLoader(LOADER_ID, null,
		    mNewFriendCallback);
	} else if (viewId == R.id.head_back) {
	    finish();
	}
    }

    @Override
    public void onBackPressed() {
	// 如果正在输入搜索关键字，则给出取消效果
	if (mCancelView.getVisibility() == View.VISIBLE) {
	    // While cancel is visible the screen is in search mode, so back leaves search mode through
	    // the cancel branch of onClick instead of closing.
	    mCancelView.performClick();
	} else {
	    super.onBackPressed();
	}
    }

    @Override
    protected void onDestroy() {
	// Destroying the loader here stops the cursor from being delivered to an adapter after the
	// activity is gone.
	getSupportLoaderManager().destroyLoader(LOADER_ID);
	super.onDestroy();
    }

    protected AdapterView.OnItemClickListener getOnItemClickListener() {
	return new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
		    int position, long id) {
		String jid = "";
		Object entity = parent.getItemAtPosition(position);
		// Search mode lists UserDetailVO items and new-friend mode lists Cursor rows; an item of
		// the other type is ignored.
		if (isSearch) {
		    if (!(entity instanceof UserDetailVO)) {
			return;
		    }
		    UserDetailVO vo = (UserDetailVO) entity;
		    // 跳转到用户详细界面
		    jid = MyXMPPStringUtils.completeStandardJid(vo.getJid(),
			    AppConfig.getServiceName());
		} else {
		    if (!(entity instanceof Cursor)) {
			return;
		    }
		    Cursor newFriend = (Cursor) entity;
		    if (newFriend == null || newFriend.isClosed()) {
			return;
		    }
		    // Reads the "jid" column at the cursor's current row and completes it with the
		    // configured service name.
		    String user = newFriend.getString(newFriend
			    .getColumnIndex("jid"));
		    jid = MyXMPPStringUtils.completeStandardJid(user,
			    AppConfig.getServiceName());
		}
		UserDetailActivity.launch(BlurFriendActivity.this, jid, true);
	    }
	};
    }

    /**
     * Protected so a subclass can supply its own adapter; initView calls it once.
     */
    protected NewFriendAdapter buildBuddyAdapter() {
	return new NewFriendAdapter(this);
    }

    /**
     * Holds the activity only weakly, so messages still pending from background tasks do not keep
     * a destroyed activity in memory; if the activity is gone, the message is dropped.
     */
    private static class MyCallback implements Handler.Callback {
	private WeakReference<BlurFriendActivity> mContextRef;

	public MyCallback(BlurFriendActivity activity) {
	    this.mContextRef = new WeakReference<BlurFriendActivity>(activity);
	}

	@Override
	public boolean handleMessage(Message msg) {
	    BlurFriendActivity activity = mContextRef.get();
	    if (activity != null) {
		switch (msg.what) {
		// Each case that ends a search dismisses the dialog with dismissAllowingStateLoss, which
		// does not throw if the activity state was already saved. This case puts the list from
		// msg.obj into the search adapter.
		case 78965:
		    if (activity.mSearchingDialog != null) {
			activity.mSearchingDialog.dismissAllowingStateLoss();
			activity.mSearchingDialog = null;
		    }
		    @SuppressWarnings("unchecked")
		    List<UserDetailVO> userDetails = (List<UserDetailVO>) msg.obj;
		    activity.mBlurFriendAdapter.setFriendList(userDetails);
		    break;
		// Shows the "cannot find contact" tip and also clears the previous result list.
		case 78966:
		    if (activity.mSearchingDialog != null) {
			activity.mSearchingDialog.dismissAllowingStateLoss();
			activity.mSearchingDialog = null;
		    }
		    activity.mTipView.setVisibility(View.VISIBLE);
		    activity.mTipView.setText(R.string.cannot_find_contact);
		    activity.mBlurFriendAdapter.setFriendList(null);
		    break;
		// Shows the same tip but keeps whatever list is already displayed.
		case 10188:
		    if (activity.mSearchingDialog != null) {
			activity.mSearchingDialog.dismissAllowingStateLoss();
			activity.mSearchingDialog = null;
		    }
		    activity.mTipView.setVisibility(View.VISIBLE);
		    activity.mTipView.setText(R.string.cannot_find_contact);
		    break;
		// msg.obj holds one UserDetailVO; null shows the tip, and otherwise the detail screen
		// opens with the user's bare JID.
		case 10087:
		    if (activity.mSearchingDialog != null) {
			activity.mSearchingDialog.dismissAllowingStateLoss();
			activity.mSearchingDialog = null;
		    }
		    UserDetailVO userDetail = (UserDetailVO) msg.obj;
		    if (userDetail == null) {
			activity.mTipView.setVisibility(View.VISIBLE);
			activity.mTipView
				.setText(R.string.cannot_find_contact);
		    } else {
			UserDetailActivity.launch(activity,
				userDetail.getBareJid(), false);
		    }
		    break;
		// Only asks the search adapter to tidy its contacts; the dialog and tip are left
		// unchanged.
		case 8765:
		    activity.mBlurFriendAdapter.tidyContacts();
		    break;
		default:
		    break;
		}
	    }
	    // Returning false means the Handler still goes on to its own handleMessage after this.
	    return false;
	}
    }
}
