/*
 * Runs as an Android service that starts the XMPP connection controller, registers a text-message
 * listener, and turns incoming chat messages into status-bar notifications. Each received message
 * is saved through SessionHelper. If the app is in the background, the message is added to shared
 * unread counters and a notification is posted on the main looper, unless do-not-disturb applies;
 * if the app is in the foreground, the counters are reset. Notification title, text, ticker and
 * tap target are built from those counters plus contact and group lookups. On destroy, the helpers
 * are recycled and, if a user is logged in, logout runs on a separate thread.
 */
package com.iflytek.im.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iflytek.im.R;
import com.iflytek.im.activity.ChatActivity;
import com.iflytek.im.application.MyApplication;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.IFlyChatManager;
import com.iflytek.im.core.api.IChatManager;
import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.staff.TextController;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.util.StringUtils;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.SessionHelper;
import com.iflytek.im.database.helper.TeamHelper;
import com.iflytek.im.taskLoader.UnicExecutorPool;
import com.iflytek.im.utils.EduUtils;
import com.iflytek.im.utils.EmoUtils;
import com.iflytek.im.utils.ProcessUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;
import com.iflytek.im.vo.UserDetailVO;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.UnicLog;
import org.jxmpp.util.XmppStringUtils;

public class CoreService extends Service {

	private static final String TAG = CoreService.class.getSimpleName();

	private IBinder mBinder = null;

	private Handler mHandler = null;

	private IChatManager mChatController = null;

	private NotificationManager notificationManager = null;

	/**
	 * Unread messages gathered while in the background; an equal MessageBean replaces its earlier
	 * entry, so the list size is used as the contact count. Only the synchronized counter methods
	 * change it.
	 */
	private List<MessageBean> mMessages = new ArrayList<MessageBean>();

	private boolean isInBackgound = false;

	/**
	 * Time of the last posted notification, used to mute sound and vibration for notifications
	 * that follow within 1500 ms.
	 */
	private long lastMillis = 0l;

	/**
	 * Total unread messages since the last reset; static and shared by all instances, and read
	 * when building the title and text.
	 */
	public static int mMessageCount = 0;

	public static int mContactCount = 0;

	public static final int NOTIFICATION_ID_1 = 1;

	/** 其他需要启动该服务的动作 */
	public static final String SERVICE_ACTION = "com.iflytek.im.core_service";

	private TeamHelper mTeamHelper;

	private ContactHelper mContactHelper;
	private Bitmap icon;

	@Override
	public IBinder onBind(Intent intent) {
		UnicLog.mine();
		// A new binder is created on each bind, and onUnbind sets the field back to null.
		mBinder = new MyBinder();
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		UnicLog.mine();
		mBinder = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initData();
		UnicLog.mine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mContactHelper != null) {
			mContactHelper.recycle();
		}
		if (mTeamHelper != null) {
			mTeamHelper.recycle();
		}
		// Runs after the helpers are recycled, so logout does not depend on them.
		cleanUp();
		UnicLog.mine();
	}

	/** 清理资源 */
	private void cleanUp() {
		// Only a logged-in user triggers logout on the CleanUp thread; switchUser runs at once
		// without waiting for that thread to finish.
		if (UserConfig.isLogined()) {
			new CleanUp().start();
			UserConfig.switchUser("");
		}
	}

	private void initData() {
		// If initialization fails, the service stops itself and every field set below stays null.
		// The listener is then never registered, which is why onDestroy checks the helpers for
		// null.
		if (!XMPPConnectionController.getInstance().initialize(this)) {
			UnicLog.w(TAG, "XMPPConnectionController 初始化失败");
			stopSelf();
		} else {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mChatController = IFlyChatManager.getInstanceFor(XMPPConnectionController.getInstance());
			mChatController.addTextMessageListener(mTextMessageListener);
			// Bound to the main looper; the listener posts notification work here.
			mHandler = new Handler(Looper.getMainLooper());
			mContactHelper = new ContactHelper(this);
			mTeamHelper = new TeamHelper(this);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UnicLog.mine();
		return super.onStartCommand(intent, flags, startId);
	}

	private PendingIntent setPendingIntent(List<MessageBean> lMessage, MessageBean messageBean, String showName) {
		PendingIntent mPendingIntent;
		// The broadcast uses request code 1 with FLAG_UPDATE_CURRENT, while the chat PendingIntent
		// uses code 0 with FLAG_CANCEL_CURRENT so that stale jid, type and name extras are
		// dropped.
		if (lMessage.size() > 1) {
			/*
			 * 如果未读消息多于1条 按此处理，如有多条未读消息来自多人，点击打开的是主页面，如果来自同一个人，打开聊天页面
			 */
			Intent contentIntent = new Intent("com.iflytek.im.showmain");
			mPendingIntent = PendingIntent.getBroadcast(this, 1, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent contentIntent = new Intent(this, ChatActivity.class);
			contentIntent.putExtra("key_jid", messageBean.getParticipantId());
			contentIntent.putExtra("key_type", messageBean.getMsgType());
			contentIntent.putExtra("key_name", showName);
			mPendingIntent = PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		return mPendingIntent;
	}

	private synchronized void showNotification(NotificationManager nm, MessageBean messageBean) {
		int notificationValue;
		// Example: with notifications at t=0 and t=1000 ms, the second gets DEFAULT_LIGHTS only;
		// one at t=2600 ms gets DEFAULT_ALL again.
		if (System.currentTimeMillis() - lastMillis > 1500) {
			notificationValue = Notification.DEFAULT_ALL;
		} else {
			notificationValue = Notification.DEFAULT_LIGHTS;
		}
		// For group messages the ticker uses "sender(group)" while the title uses only the group
		// name.
		String ticker = getShowName(messageBean, false);
		String showName = getShowName(messageBean, true);
		String contentTitle = getContentTitle(showName);
		String contentText = getContentText(messageBean);
		PendingIntent pi = setPendingIntent(mMessages, messageBean, showName);
		Notification notification = new NotificationCompat.Builder(this).setLargeIcon(icon)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(ticker + ":" + getMessageContent(messageBean))
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pi).setAutoCancel(true)
				.setDefaults(notificationValue).build();
		// A fixed ID means each new notification replaces the previous one instead of stacking.
		nm.notify(NOTIFICATION_ID_1, notification);
		lastMillis = System.currentTimeMillis();
	}

	/**
	 * 获取用户名
	 * 
	 * @param messageBean
	 *            消息Bean
	 * @param isSingle
	 *            群消息时是否只返回群名称
	 */
	private String getShowName(MessageBean messageBean, boolean isSingle) {
		String partcipantId = messageBean.getParticipantId();
		String senderId = messageBean.getSenderId();
		int type = messageBean.getMsgType();
		String showName = "";
		String groupName = "";
		// Type 2 is a group chat: the sender id is completed into a JID with the configured
		// service name, and the group name falls back to a default built from the member count.
		if (type == 2) {
			if (senderId != null) {
				showName = getShowName(XmppStringUtils.completeJidFrom(senderId, AppConfig.getServiceName()));
			}
			GroupVO groupVO = mTeamHelper.queryGroupVO(partcipantId);
			if (groupVO != null) {
				groupName = groupVO.getTeamName();
				if (TextUtils.isEmpty(groupName)) {
					groupName = StringUtils.defaultGroupName(groupVO.getMemberSize());
				}
			}
			if (isSingle) {
				showName = groupName;
			} else {
				showName = showName + "(" + groupName + ")";
			}

		} else {
			showName = getShowName(partcipantId);
		}

		return showName;
	}

	/**
	 * When the contact is not in the local database, the local part of the JID is shown instead.
	 */
	private String getShowName(String jid) {
		UserDetailVO detailVO = mContactHelper.query(jid);
		if (detailVO == null) {
			return MyXMPPStringUtils.parseLocalpart(jid);
		}
		return detailVO.getShowName();
	}

	/**
	 * 获取具体消息内容的name
	 * 
	 * @param messageBean
	 */
	private String getContentName(MessageBean messageBean) {
		String partcipantId = messageBean.getParticipantId();
		String senderId = messageBean.getSenderId();
		int type = messageBean.getMsgType();
		String contentName = "";
		if (type == 2) {
			if (senderId != null) {
				contentName = getShowName(XmppStringUtils.completeJidFrom(senderId, AppConfig.getServiceName()));
			}
		} else {
			contentName = getShowName(partcipantId);
		}

		return contentName;
	}

	/**
	 * Example: 3 messages from one contact give showName plus the formatted count of 3; 3 messages
	 * from 2 contacts give the app name alone, because the second check overrides the first.
	 */
	private String getContentTitle(String showName) {
		String title = showName;
		if (mMessageCount > 1) {
			title = title + getString(R.string.message_conut, mMessageCount);
		}
		if (mContactCount > 1) {
			title = getString(R.string.app_name);
		}
		return title;
	}

	private String getContentText(MessageBean messageBean) {
		String name = getContentName(messageBean);
		String content;
		int type = messageBean.getMsgType();
		// With several contacts both chat types show the contact and message counts; a single
		// group conversation prefixes the sender's name to the content.
		if (type == 2) {
			if (mContactCount > 1) {
				content = getString(R.string.message_notification, mContactCount, mMessageCount);
			} else {
				content = getContentName(messageBean) + ":" + getMessageContent(messageBean);
			}
		} else {
			if (mContactCount > 1) {
				content = getString(R.string.message_notification, mContactCount, mMessageCount);
			} else {
				content = getMessageContent(messageBean);
			}
		}
		return content;
	}

	private String getMessageContent(MessageBean messageBean) {
		String msgContent = null;
		// Mime types 1, 2 and 3 become picture, voice and file placeholder strings; any other
		// value is treated as text.
		switch (messageBean.getMimeType()) {
		case 1:
			msgContent = getString(R.string.send_picture);
			break;
		case 2:
			msgContent = getString(R.string.send_voice);
			break;
		case 3:
			msgContent = getString(R.string.send_file);
			break;
		default:
			String middler = messageBean.getContent();
			if (EduUtils.isResourceMessage(messageBean)) {
				msgContent = getString(R.string.share_resource);
			} else if (messageBean.getMsgType() == 2) {// 群聊天
				msgContent = middler;
				String[] mMemberAtArr = EmoUtils.getAtMembers(msgContent);
				ArrayList<GroupMemberVO> members = mContactHelper.queryGroupMembers(mMemberAtArr);
				// Each "@username " mention is swapped for "@showName ". The trailing space is
				// part of the match, so a mention at the very end of the text without a space is
				// left unchanged.
				for (GroupMemberVO groupMemberVO : members) {
					msgContent = msgContent.replace("@" + groupMemberVO.getUserName() + " ",
							"@" + groupMemberVO.getShowName() + " ");
				}
			} else {
				msgContent = middler;
			}

			break;
		}
		return msgContent;
	}

	/**
	 * Group do-not-disturb is read from UserConfig using the group's local part; one-to-one chats
	 * are checked in the contact database.
	 */
	private boolean isMessageFree(MessageBean messageBean) {
		String userName = MyXMPPStringUtils.parseLocalpart(messageBean.getParticipantId());

		if (messageBean.getMsgType() == 2) {// 群聊天
			return UserConfig.getGroupMessageFree(userName);
		}

		return mContactHelper.queryMessageFree(userName);
	}

	/** 统计未读消息数和联系人数 */
	private synchronized void CaculateNotificationInfo(final MessageBean cm) {
		// A zero count means the previous batch was cleared, either in the foreground or at
		// startup, so old entries are dropped. Removing and then re-adding moves a repeated
		// message to the end. Example: messages A, A, B give count 3 and list size 2.
		if (mMessageCount == 0) {
			mMessages.clear();
		}
		if (mMessages.contains(cm)) {
			mMessages.remove(cm);
		}
		mMessages.add(cm);// 保存Message对象
		mMessageCount++;// 未读消息的总数（相对mContactCount来说）
		mContactCount = mMessages.size();// 未读消息的联系人数（消息可以来自同一个人）
	}

	/** 清空通知信息 */
	private synchronized void ClearNotificationInfo() {
		mMessages.clear();
		mMessageCount = 0;
		mContactCount = 0;
	}

	/** 智能消息接收回调 */
	private TextController.TextMessageListener mTextMessageListener = new TextController.TextMessageListener() {

		@Override
		public void onProcessMessage(final MessageBean message) {
			// Messages are saved before any check, whether the app is in the foreground or the
			// background.
			SessionHelper.getInstance().saveMessage(message);

			String name = "remind_session";

			// The remind broadcast is sent only while the "remind_session" flag is unset.
			if (!UserConfig.getRemind(name)) {
				Intent intent = new Intent("com.iflytek.im.remind");
				intent.putExtra("extra_remind", name);
				LocalBroadcastManager.getInstance(MyApplication.iafContext).sendBroadcast(intent);
			}

			isInBackgound = !ProcessUtils.isAppOnForeground(CoreService.this);

			if (isInBackgound) {// 在后台情况下，添加几条通知消息
				// The counters are updated synchronously on the callback thread before posting, so
				// the posted runnable sees current counts.
				CaculateNotificationInfo(message);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (!UserConfig.isGlobalMessageFree()) {// 判断是否全局免打扰
							if (!isMessageFree(message)) {// 判断是否是单个联系人免打扰
								showNotification(notificationManager, message);
							}
						}
					}
				});
			} else {// 不在后台，清除Notification消息
				ClearNotificationInfo();
			}

		}

		@Override
		public void onMessageStatusChange(String msgId, String participantId, int status) {
			SessionHelper.getInstance().updateStatus(msgId, participantId, status);
		}

		@Override
		public void onMessageReject(String msgId, MessageBean messageBean) {
			// A rejected message is stored with status code 5 and its own timestamp; an ACK stores
			// code 3 with the timestamp it carries.
			SessionHelper.getInstance().updateStatusTimeStamp(msgId, messageBean.getParticipantId(), 5,
					messageBean.getTimestamp());
		}

		@Override
		public void onMessageRefresh(String participantId) {
		}

		@Override
		public void onMessageACK(String msgId, String participantId, long timestamp) {
			SessionHelper.getInstance().updateStatusTimeStamp(msgId, participantId, 3, timestamp);
		}
	};

	/**
	 * Lets clients bound in the same process call the service directly.
	 */
	public class MyBinder extends Binder {
		public CoreService getService() {
			return CoreService.this;
		}
	}

	/** 退出登录并停止线程池 */
	private static final class CleanUp extends Thread {
		@Override
		public void run() {
			UnicLog.w(TAG, "进程杀死后，注意清理!");
			XMPPConnectionController.getInstance().logout();
			UnicExecutorPool.stop();
		}
	}

}
