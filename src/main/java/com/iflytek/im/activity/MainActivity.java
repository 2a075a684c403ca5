/*
 * Main screen with three tabs (sessions, contacts, settings), built from NAVIGATOR_ICONS into
 * MyFragmentTabHost and tagged "tag_" plus the icon id. The header title, operate button and
 * search bar follow the current tab, and per-tab reminder flags in UserConfig drive a tip dot on
 * each tab. A local receiver registered in onCreate and removed in onDestroy handles two actions:
 * ACTION_REMIND flags a tab other than the current one, and ACTION_BACK switches to the first tab.
 * When the session is kicked out, a toast shows, and two seconds later a Logout task runs; its
 * callback with 168 opens LoginActivity and finishes this screen.
 */
package com.iflytek.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.im.R;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.customView.ActionItem;
import com.iflytek.im.customView.MyFragmentTabHost;
import com.iflytek.im.customView.NavigatorInfo;
import com.iflytek.im.customView.QuickAction;
import com.iflytek.im.fragment.AddressFragment;
import com.iflytek.im.fragment.DisplayFragment;
import com.iflytek.im.fragment.NaviFragment;
import com.iflytek.im.fragment.SessionFragment;
import com.iflytek.im.fragment.SettingFragment;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.Logout;

import java.lang.ref.WeakReference;

public class MainActivity extends KickOutActivity implements TabHost.OnTabChangeListener, View.OnClickListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	public static final String ACTION_REMIND = "com.iflytek.im.remind";
	public static final String ACTION_BACK = "com.iflytek.im.chatback";
	public static final String EXTRA_REMIND = "extra_remind";
	private static final String TAB_ID = "tab_id";

	/**
	 * Order matters: indexes 0, 1 and 2 are used by position in configureActionView, refreshRemind
	 * and RemindReceiver, and tab tags are built from icon ids, so the ids must differ.
	 */
	private static final NavigatorInfo[] NAVIGATOR_ICONS = { //
	new NavigatorInfo(R.string.main_navigator_message, R.drawable.main_navigator_session_selector,
			SessionFragment.class), //
			new NavigatorInfo(R.string.main_navigator_contact, R.drawable.main_navigator_contact_selector,
					AddressFragment.class), //
			new NavigatorInfo(R.string.main_navigator_setting, R.drawable.main_navigator_setting_selector,
					SettingFragment.class), //
	};

	public static void launch(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * CLEAR_TOP brings an existing instance forward and removes activities above it; only tab
	 * value 0 changes the selection in initView.
	 */
	public static void launch(Context conntext, int tab) {
		Intent intent = new Intent(conntext, MainActivity.class);
		intent.putExtra(TAB_ID, tab);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		conntext.startActivity(intent);
	}

	private MyFragmentTabHost mNavigator;
	/**
	 * Tag of the selected tab, set in onTabChanged and read by back handling, search clicks and
	 * the reminder receiver.
	 */
	private String mCurrentTabId;
	private View mSearchNavi;
	private View mBackView;
	private TextView mTitleView;
	private View mOperateView;
	private ImageView mIconView;
	private BroadcastReceiver mRemindReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REMIND);
		filter.addAction(ACTION_BACK);
		mRemindReceiver = new RemindReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mRemindReceiver, filter);
		initView();
	}

	@Override
	protected void kickOut() {
		Toast.makeText(this, R.string.login_conflict, Toast.LENGTH_SHORT).show();
		// Posted with a 2000 ms delay so the conflict toast can be seen first; the title view
		// serves only as the target for the post.
		mTitleView.postDelayed(new Runnable() {
			public void run() {
				UnicExecutorPool.getInstance().submit(new Logout(MainActivity.this, new MyCallback(MainActivity.this)));
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRemindReceiver);
		mRemindReceiver = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = mNavigator.getFragmentByTag(mCurrentTabId);
		// A DisplayFragment tab gets the first chance to consume Back; if it returns false, or the
		// tab is another kind, the task moves to the background instead of the activity finishing.
		if (fragment instanceof DisplayFragment) {
			if (((DisplayFragment) fragment).onBackPressed()) {
			} else {
				moveTaskToBack(false);
			}
		} else {
			moveTaskToBack(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class MyCallback implements Handler.Callback {
		private WeakReference<FragmentActivity> mContextRef;

		public MyCallback(FragmentActivity context) {
			mContextRef = new WeakReference<FragmentActivity>(context);
		}

		@Override
		public boolean handleMessage(Message msg) {
			FragmentActivity context = mContextRef.get();
			if (context != null) {
				switch (msg.what) {
				// Only what 168 from the Logout task is acted on; it returns to login and finishes
				// this activity.
				case 168:
					LoginActivity.launch(context);
					context.finish();
					break;
				default:
					break;
				}
			}
			return false;
		}
	}

	private void buildAction(View targetView) {
		// Pop-up menu anchored at the tapped view, holding the add-user and group-chat items.
		QuickAction actionBar = new QuickAction(this, 1);
		ActionItem actionItem1 = new ActionItem(R.id.action_add_user, getString(R.string.add_user), getResources()
				.getDrawable(R.drawable.main_pop_user));
		ActionItem actionItem3 = new ActionItem(R.id.action_group_chat, getString(R.string.group_chat), getResources()
				.getDrawable(R.drawable.main_pop_group));
		actionBar.addActionItem(actionItem1);
		actionBar.addActionItem(actionItem3);
		actionBar.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				if (actionId == R.id.action_add_user) {
					BlurFriendActivity.launch(MainActivity.this);
				} else if (actionId == R.id.action_add_pub) {
					// no action for this item
				} else if (actionId == R.id.action_group_chat) {
					Intent intent = new Intent(MainActivity.this, PickMemberActivity.class);
					// The member picker is opened with a limit of 99 in extra_max_size.
					intent.putExtra("extra_max_size", 99);
					startActivity(intent);
				}
			}
		});
		actionBar.show(targetView);
	}

	private void initView() {
		mNavigator = (MyFragmentTabHost) findViewById(R.id.main_navigator);
		mBackView = findViewById(R.id.head_back);
		mTitleView = (TextView) findViewById(R.id.head_content);
		mOperateView = findViewById(R.id.head_operate);
		mOperateView.setOnClickListener(this);
		mIconView = (ImageView) findViewById(R.id.head_operate_img);
		mSearchNavi = findViewById(R.id.main_search_container);
		mSearchNavi.setOnClickListener(this);

		mBackView.setVisibility(View.GONE);
		// The host must be set up with the fragment manager and container before any tab is added.
		mNavigator.setup(this, getSupportFragmentManager(), R.id.group_container);
		mNavigator.getTabWidget().setStripEnabled(false);
		mNavigator.getTabWidget().setDividerDrawable(null);
		LayoutInflater inflater = getLayoutInflater();
		for (NavigatorInfo info : NAVIGATOR_ICONS) {
			// Each tab indicator is inflated from item_main_navigator, which also holds the
			// main_navigator_tip dot used by refreshRemind.
			View container = inflater.inflate(R.layout.item_main_navigator, null);
			TextView btn = (TextView) container.findViewById(R.id.main_navi_txt);
			ImageView img = (ImageView) container.findViewById(R.id.main_navi_img);
			img.setBackgroundResource(info.getIconId());
			btn.setText(info.getNameId());
			mNavigator.addTab(mNavigator.newTabSpec("tag_" + info.getIconId()).setIndicator(container), info.getClazz(),
					null);
		}
		mNavigator.setOnTabChangedListener(this);
		// Called right after the listener is attached, with the first tab's tag.
		mNavigator.onTabChanged("tag_" + NAVIGATOR_ICONS[0].getIconId());
		int tabId = getIntent().getIntExtra(TAB_ID, -1);
		// Only 0 is applied; the default of -1 or any other value keeps the current tab.
		if (tabId == 0) {
			mNavigator.setCurrentTab(0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_operate) {
			buildAction(v);
		}
		if (v.getId() == R.id.main_search_container) {
			Fragment fragment = mNavigator.getFragmentByTag(mCurrentTabId);
			if (fragment instanceof SessionFragment) {
				// Search mode 152 is for sessions and 151 for contacts; the settings tab starts no
				// search, and its search bar is hidden anyway.
				SearchActivity.launch(this, 152);
			} else if (fragment instanceof AddressFragment) {
				SearchActivity.launch(this, 151);
			}
		}
	}

	/**
	 * Empty and without a super call, so the framework saves no state for this activity or its
	 * fragments.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onTabChanged(String tabId) {
		mCurrentTabId = tabId;
		configureActionView();
		Fragment fragment = mNavigator.getFragmentByTag(mCurrentTabId);
		if (fragment instanceof NaviFragment) {
			((NaviFragment) fragment).onRefresh();
		}
	}

	private void configureActionView() {
		// Sets the header for the opened tab and clears that tab's reminder flag before redrawing
		// all tip dots.
		if (mCurrentTabId.equals("tag_" + NAVIGATOR_ICONS[0].getIconId())) {
			mTitleView.setText(R.string.main_navigator_message);
			mOperateView.setVisibility(View.VISIBLE);
			mSearchNavi.setVisibility(View.VISIBLE);
			UserConfig.setRemind("remind_session", false);
		} else if (mCurrentTabId.equals("tag_" + NAVIGATOR_ICONS[1].getIconId())) {
			mTitleView.setText(R.string.main_navigator_contact);
			mOperateView.setVisibility(View.VISIBLE);
			mSearchNavi.setVisibility(View.VISIBLE);
			UserConfig.setRemind("remind_contact", false);
		} else {
			mTitleView.setText(R.string.main_navigator_setting);
			mOperateView.setVisibility(View.GONE);
			mSearchNavi.setVisibility(View.GONE);
			UserConfig.setRemind("remind_setting", false);
		}
		refreshRemind();
	}

	private void refreshRemind() {
		TabWidget root = mNavigator.getTabWidget();
		Class<?> clazz = NAVIGATOR_ICONS[0].getClazz();
		// Each dot is updated only if the class at that position is still the expected fragment;
		// for example, if SettingFragment were at index 0, the session check would fail and child
		// 0's dot would be left as is.
		if (clazz.isAssignableFrom(SessionFragment.class)) {
			View childView = root.getChildTabViewAt(0);
			ImageView imageView = (ImageView) childView.findViewById(R.id.main_navigator_tip);
			imageView.setVisibility(UserConfig.getRemind("remind_session") ? View.VISIBLE : View.GONE);
		}
		clazz = NAVIGATOR_ICONS[1].getClazz();
		if (clazz.isAssignableFrom(AddressFragment.class)) {
			View childView = root.getChildTabViewAt(1);
			ImageView imageView = (ImageView) childView.findViewById(R.id.main_navigator_tip);
			imageView.setVisibility(UserConfig.getRemind("remind_contact") ? View.VISIBLE : View.GONE);
		}
		clazz = NAVIGATOR_ICONS[2].getClazz();
		if (clazz.isAssignableFrom(SettingFragment.class)) {
			View childView = root.getChildTabViewAt(2);
			ImageView imageView = (ImageView) childView.findViewById(R.id.main_navigator_tip);
			imageView.setVisibility(UserConfig.getRemind("remind_setting") ? View.VISIBLE : View.GONE);
		}
	}

	private class RemindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_REMIND.equals(action)) {
				String extra = intent.getStringExtra(EXTRA_REMIND);
				// Starts from the settings key and switches to the session or contact key by
				// matching the current tag.
				String currentTag = "remind_setting";
				if (mCurrentTabId.equals("tag_" + NAVIGATOR_ICONS[0].getIconId())) {
					currentTag = "remind_session";
				} else if (mCurrentTabId.equals("tag_" + NAVIGATOR_ICONS[1].getIconId())) {
					currentTag = "remind_contact";
				}
				// A reminder for the tab already on screen is dropped; a contact reminder also
				// sets remind_new_friend.
				if (!currentTag.equals(extra)) {
					UserConfig.setRemind(extra, true);
					if ("remind_contact".equals(extra)) {
						UserConfig.setRemind("remind_new_friend", true);
					}
					refreshRemind();
				}
			} else if (ACTION_BACK.equals(action)) {
				// A chat-back broadcast returns to the first (sessions) tab.
				mNavigator.setCurrentTab(0);
			}
		}
	}
}
