/*
 * Shows and edits the settings of a one-to-one chat for the participant JID passed in the
 * launching intent. initData reads the pinned and do-not-disturb flags from local helpers;
 * initView binds the views, shows the cached contact at once, then submits LoadUserDetail, whose
 * result comes back through MyCallback to refresh the views. Remark-name edits are flagged by a
 * text watcher and pushed by UpdateMarkName on the IME done key or in onPause. Blacklist changes
 * go through SetBlackList and callback messages, while pin and mute write local stores directly;
 * going back returns the chat's display name as the activity result.
 */
package com.iflytek.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.im.R;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.db.ChatHelper;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.NonTextUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.dialog.ConfirmDialog;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.taskLoader.task.LoadUserDetail;
import com.iflytek.im.taskLoader.task.SetBlackList;
import com.iflytek.im.taskLoader.task.UpdateMarkName;
import com.iflytek.im.utils.ViewUtils;
import com.iflytek.im.vo.UserDetailVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class ChatSettingActivity extends KickOutActivity implements View.OnClickListener {

	private static final String TAG = ChatSettingActivity.class.getSimpleName();

	/**
	 * Intent extra key under which launch and launchForResult store the participant JID that
	 * initData reads back.
	 */
	private static final String PARTICIPANT_JID = "key_jid";

	/**
	 * Result extra key; setActivityResult stores under it the name the caller should now show for
	 * this chat.
	 */
	public static final String PARTICIPANT_NAME_UPDATE = "key_name_update";

	private UserDetailVO mUserDetail;
	private String mParticipantId;

	private ImageView blackSwitch;
	private ImageView topChatSwitch;
	private ImageView messageFreeSwitch;
	private RelativeLayout layoutBlackList;
	private View mDeleteChatView;
	private EditText userMarkName;
	private TextView userName;
	private TextView userLoginName;
	private TextView userNickName;
	private ImageView userPhoto;
	
	private View mProgress;
	private View mBackView;
	/**
	 * Operation types passed to SetBlackList; onClick picks one from the current isBlack value.
	 */
	public static final int TYPE_ADD_BLACK_LIST = 1;
	public static final int TYPE_REMOVE_BLACK_LIST = 2;

	/**
	 * Receives the messages posted by LoadUserDetail and SetBlackList; initData creates it before
	 * initView submits any task.
	 */
	private Handler.Callback mCallback;

	private ContactHelper mContactHelper;

	private SessionHelper mSessionHelper;

	private ChatHelper mChatHelper;

	private TextView mTitleView;
	private boolean isBlack = false;
	/**
	 * Set by the text watcher on every edit, including setText calls from setView, and cleared by
	 * setMarkName once the text matches mOldMarkName.
	 */
	private boolean isMarkNameChange = false;
	private boolean isTopChat = false;
	private boolean isMessageFree = false;

	/**
	 * Remark name last taken as saved; setMarkName compares against it to skip needless server
	 * updates.
	 */
	private String mOldMarkName;
	private String mAvatarId;

	public static void launch(Activity activity, String participantId) {
		Intent i = new Intent(activity, ChatSettingActivity.class);
		i.putExtra(PARTICIPANT_JID, participantId);
		activity.startActivity(i);
	}

	public static void launchForResult(Activity activity, String participantId, int requestCode) {
		Intent i = new Intent(activity, ChatSettingActivity.class);
		i.putExtra(PARTICIPANT_JID, participantId);
		activity.startActivityForResult(i, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, which uses mContactHelper, mParticipantId and
		// mCallback.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		initData();
		initView();
	}

	private void initData() {
		mContactHelper = new ContactHelper(this);
		mSessionHelper = SessionHelper.getInstance();
		mChatHelper = ChatHelper.getInstance();

		Intent intent = getIntent();
		if (intent == null) {
			finish(); // 参数不正确，直接结束
			return;
		}
		mCallback = new MyCallback(this);
		mParticipantId = intent.getStringExtra(PARTICIPANT_JID);
		//检测是否需要置顶
		
		isTopChat = mSessionHelper.queryPriority(mParticipantId) > 0;
		isMessageFree = mContactHelper.queryMessageFree(mParticipantId);
	}

	private void initView() {
		mTitleView = (TextView) findViewById(R.id.head_content);
		findViewById(R.id.head_back).setOnClickListener(this);
		userPhoto = (ImageView) findViewById(R.id.user_photo);
		userPhoto.setOnClickListener(this);
		userName = (TextView) findViewById(R.id.user_name);
		userName.setOnClickListener(this);
		userLoginName = (TextView) findViewById(R.id.user_login_name);
		userNickName = (TextView) findViewById(R.id.user_nick);
		userMarkName = (EditText) findViewById(R.id.user_markname);
		layoutBlackList = (RelativeLayout) findViewById(R.id.layout_blacklist);
		mProgress = (View) findViewById(R.id.head_progress);
		blackSwitch = (ImageView) findViewById(R.id.user_black);
		blackSwitch.setOnClickListener(this);
		topChatSwitch = (ImageView) findViewById(R.id.top_chat);
		topChatSwitch.setOnClickListener(this);
		messageFreeSwitch = (ImageView) findViewById(R.id.message_free);
		messageFreeSwitch.setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		
		mTitleView.setText(getResources()
				.getString(R.string.title_activity_chat_setting));

		 // The progress view stays visible until MyCallback hides it.
		 mProgress.setVisibility(View.VISIBLE);
		 try {
		 // Shows the locally cached contact right away; any exception, such as a null query
		 // result, is only printed and the screen waits for the loaded detail.
		 mUserDetail = mContactHelper.query(mParticipantId);
		 if (mUserDetail.getName() != null) {
		 setView(mUserDetail);
		 }
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
		// The watcher is attached after the cached setText, so filling the field from the cache
		// does not flag a change, and mOldMarkName then records that text as the baseline.
		userMarkName.addTextChangedListener(mMarkNameWatcher);
		userMarkName.setOnEditorActionListener(mOnEditorActionListener);
		mOldMarkName = getMarkName();
		UnicExecutorPool.getInstance().submit(
				new LoadUserDetail(this, mParticipantId, mCallback));
}
 
	 
	public void setView(UserDetailVO userDetail){
		
		if (userDetail != null) {
			mAvatarId = userDetail.getPhoto();
			ImageLoader.getInstance().displayImage(NonTextUtils.requestFileUri(mAvatarId), userPhoto);
			// The contact counts as blacklisted when its flag is set or its relationship value is
			// 0.
			isBlack = userDetail.isBlackList() || userDetail.getRelationship().intValue() == 0;
			userName.setText(userDetail.getName() == null ? "" : userDetail
					.getName());
			userMarkName.setText(userDetail.getMarkName() == null ? "" : userDetail.getMarkName());
			userLoginName.setText(getString(R.string.from_jid)
					+ MyXMPPStringUtils.parseLocalpart(mParticipantId));
			userNickName
					.setText(TextUtils.isEmpty(userDetail.getNick()) ? ""
							: getString(R.string.from_nick)
									+ userDetail.getNick());
			if (isBlack) {
				blackSwitch.setImageResource(R.drawable.mine_button_on);
			}
			// When the participant is the signed-in user, remark editing is disabled and the
			// blacklist row hidden.
			if(MyXMPPStringUtils.parseLocalpart(UserConfig.getUserName()).equals(userDetail.getJid())){
				userMarkName.setEnabled(false);
				layoutBlackList.setVisibility(View.GONE);
			}
			if(isTopChat){
				topChatSwitch.setImageResource(R.drawable.mine_button_on);
			}
			if(isMessageFree){
				messageFreeSwitch.setImageResource(R.drawable.mine_button_on);
			}
		}
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	protected void onPause() {

		super.onPause();
		// Saving on pause covers leaving by back, home or another activity without pressing done.
		setMarkName();
	}

	/** 更新显示名字 */
	private void setMarkName() {
		
		String newMarkName = getMarkName();

		// Example: baseline "Tom", user types "Tommy": one UpdateMarkName is sent and "Tommy"
		// becomes the baseline; if the user edits back to "Tom" instead, only the flag is cleared
		// and nothing is sent.
		if (isMarkNameChange && !mOldMarkName.equals(newMarkName)) {
			//服务器更新
			UnicExecutorPool.getInstance().submit(new UpdateMarkName(
					getApplicationContext(),
					mParticipantId, newMarkName));

			mOldMarkName = newMarkName;
			isMarkNameChange = false;
		} else if (mOldMarkName.equals(newMarkName)) {
			isMarkNameChange = false;
		}
	}

	private String getMarkName() {
		// Trimmed, so adding only surrounding spaces does not count as a new name.
		return userMarkName.getText().toString().trim();
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setActivityResult();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.head_back) {
			ViewUtils.forceHideKeyBoard(this, userMarkName);
			onBackPressed();
		}

		if (v.getId() == R.id.user_black) {
			// Only the icon changes here; isBlack itself flips when the task posts its toggle
			// message to MyCallback.
			if (!isBlack) {
				UnicExecutorPool.getInstance().submit(
						new SetBlackList(this, mParticipantId, TYPE_ADD_BLACK_LIST,
								mCallback));
				blackSwitch.setImageResource(R.drawable.mine_button_on);
			} else {
				UnicExecutorPool.getInstance().submit(
						new SetBlackList(this, mParticipantId, TYPE_REMOVE_BLACK_LIST,
								mCallback));
				blackSwitch.setImageResource(R.drawable.mine_button_off);
			}
		}
		if (v.getId() == R.id.top_chat) {

			// Pinning writes straight to the local session store without a server task.
			isTopChat = !isTopChat;
			if (isTopChat) {
				mSessionHelper.updatePriority(mParticipantId, 1, 1);
				topChatSwitch.setImageResource(R.drawable.mine_button_on);
			} else {
				mSessionHelper.updatePriority(mParticipantId, 1, 0);
				topChatSwitch.setImageResource(R.drawable.mine_button_off);
			}
		}
		if (v.getId() == R.id.message_free) {
			isMessageFree = !isMessageFree;
			if (isMessageFree) {
				// The mute flag is stored through ContactHelper, where initData reads it on the
				// next open.
				mContactHelper.updateMessageFree(mParticipantId, true);
				//免打扰
				messageFreeSwitch.setImageResource(R.drawable.mine_button_on);
			} else {
				mContactHelper.updateMessageFree(mParticipantId, false);
				messageFreeSwitch.setImageResource(R.drawable.mine_button_off);
			}

		}
		if (v.getId() == R.id.clear_cache) {
			ConfirmDialog confirm = ConfirmDialog
					.newInstance(getString(R.string.confirm_clear_chat));
			confirm.setOnClickListener(new ConfirmDialog.OnClickListener() {
				
				@Override
				public void onRightClick(View v) {
					
					// After confirmation, stored messages and the session entry are deleted, then
					// a local "action_clear_msg" broadcast lets listening screens refresh.
					mChatHelper.clearChatMsg(mParticipantId);
					mSessionHelper.deleteSession(mParticipantId);
					LocalBroadcastManager.getInstance(ChatSettingActivity.this).sendBroadcast(
							new Intent("action_clear_msg"));
					BaseToast.showToastNotRepeat(ChatSettingActivity.this, R.string.clear_chat_success, 2000);
				}
				
				@Override
				public void onLeftClick(View v) {
					
				}

			});

			confirm.show(getSupportFragmentManager(), "clear_chat");
		}

		if (v.getId() == R.id.user_photo) {
			// mAvatarId is set by setView, so it stays null until some contact detail has been
			// shown.
			AvatarBrowserActivity.launch(this, mAvatarId);
		}
	}

	private TextWatcher mMarkNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Only this callback matters: any completed edit marks the remark name as possibly
			// changed.
			isMarkNameChange = true;
		}
	};

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The done key saves at once; returning false lets the editor still run its default
			// done handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				setMarkName();
			}
			return false;
		}
	};

	private void setActivityResult() {
		
		Intent intent = new Intent();
		String showChatName = getMarkName();
		// Name chosen for the caller: the typed remark, else the detail's show name, else the raw
		// JID when no detail was ever loaded.
		if (TextUtils.isEmpty(showChatName)) {
			if (mUserDetail == null) {
				showChatName = mParticipantId;
			} else {
				showChatName = mUserDetail.getShowName();
			}

		}
		
		intent.putExtra(PARTICIPANT_NAME_UPDATE, showChatName);
		setResult(RESULT_OK, intent);
	}

	private class MyCallback implements Handler.Callback {

		/**
		 * A weak reference so a pending message cannot keep a finished activity alive;
		 * handleMessage ignores messages once it has been cleared.
		 */
		private WeakReference<ChatSettingActivity> mContextRef;

		public MyCallback(ChatSettingActivity chatSettingActivity) {

			mContextRef = new WeakReference<ChatSettingActivity>(
					chatSettingActivity);
		}

		@Override
		public boolean handleMessage(Message msg) {

			ChatSettingActivity ctx = mContextRef.get();
			if (ctx == null) {
				return false;
			}

			switch (msg.what) {
			case 10188:
				// 隐藏进度条
				mProgress.setVisibility(View.GONE);
				break;

			case 10087:
				// 用户详情加载完成
				mUserDetail = (UserDetailVO) msg.obj;

				mContextRef.get().setView(mUserDetail);
				mOldMarkName = getMarkName();
				mProgress.setVisibility(View.GONE);
				break;

			case 10088:
				// 切换黑名单状态
				isBlack = !isBlack;
				break;
			case 10089:
				// 刷新黑名单开关
				if (isBlack) {
					blackSwitch.setImageResource(R.drawable.mine_button_on);
				} else {
					blackSwitch.setImageResource(R.drawable.mine_button_off);
				}
				break;
			default:
				break;

			}
			// Returning false reports the message as not consumed, so the Handler's own
			// handleMessage still runs.
			return false;
		}
	};
}
