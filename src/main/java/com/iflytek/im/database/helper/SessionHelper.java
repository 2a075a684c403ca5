/*
 * Keeps the session list table up to date from messages, one preview row per participant keyed by
 * the local part of the participant id. A lazily created singleton holds the application context,
 * so init must run before any other method. createOrUpdateSession builds the preview text, sender
 * name and "@" marker, then either updates the existing row through SLIENT_URI or inserts a new
 * row with a priority, ending with one notifyChange on CONTENT_URI. Other methods change status,
 * priority or unread count, delete rows, and adjustSession prunes rows whose contact or team no
 * longer qualifies.
 */
package com.iflytek.im.database.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.UserDataProvider;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.utils.EduUtils;
import com.iflytek.im.utils.EmoUtils;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.UserDetailVO;

import java.util.ArrayList;

import org.jivesoftware.smack.UnicLog;

public class SessionHelper
{
	private static SessionHelper sInstance = null;

	private Context mContext;

	private SessionHelper()
	{
	}

	public static SessionHelper getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new SessionHelper();
		}
		return sInstance;
	}

	public void init(Context ctx)
	{
		// The application context is kept, so the singleton does not hold on to a shorter-lived
		// context.
		mContext = ctx.getApplicationContext();
	}

	/**
	 * Rows are matched by lastmsgid alone, so only a session whose latest message is msgId
	 * changes; participantId takes no part in the query.
	 */
	public void updateStatus(String msgId, String participantId, int status)
	{
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("status", status);
		contentResolver.update(UserDataMeta.SessionTable.CONTENT_URI, 
							   values,
							   "lastmsgid=?",
							   new String[]
							   { msgId });
	}
	
	public void updatePriority(String participantId, int fromType, int prority)
	{
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("_priority", prority);
		// The returned row count decides whether a session row must be created first.
		int update = contentResolver.update(UserDataMeta.SessionTable.CONTENT_URI, 
							   values,
							   "_participantid=?",
							   new String[]{ MyXMPPStringUtils.parseLocalpart(participantId)});
		// A count of zero means there is no session row yet. The silent path always inserts with
		// _priority 1, so the new row is then set to the value passed in.
		if(update <= 0)
		{
			// no session row yet: create one with an empty text message
			MessageBean sendTxt = MessageBean.buildSendTxt(participantId, fromType, "");
			createOrUpdateSession(sendTxt, true);
			contentResolver.update(UserDataMeta.SessionTable.CONTENT_URI, 
							   values,
							   "_participantid=?",
							   new String[]{ MyXMPPStringUtils.parseLocalpart(participantId)});
		}
		
	}

	/**
	 * Returns 0 when the cursor is null or closed or no row matches; only the first matching row
	 * is read.
	 */
	public int queryPriority(String fromJid)
	{
		int priority = 0;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(
				UserDataMeta.SessionTable.CONTENT_URI, 
				new String[]{"_priority"},
				"_participantid=?",
				new String[]{ MyXMPPStringUtils.parseLocalpart(fromJid)},
				null);
		if(cursor == null || cursor.isClosed())
			return priority;
		
		if (cursor.moveToFirst() && !cursor.isAfterLast())
		{
			priority = cursor.getInt(0);
		}
		cursor.close();
		
		return priority;
	}

	/**
	 * Matches on the local part of fromId, so full and bare ids delete the same session.
	 */
	public void deleteSession(String fromId)
	{
		String participantId = MyXMPPStringUtils.parseLocalpart(fromId);
		ContentResolver contentResolver = mContext.getContentResolver();
		contentResolver.delete(UserDataMeta.SessionTable.CONTENT_URI, 
							   "_participantid=?",
							   new String[]
							   { participantId });
	}

	/**
	 * 判断两个时间戳之间是否需要显示时间分割线
	 * 
	 * @param newTs first timestamp
	 * @param oldTs second timestamp
	 * @return true if the timestamps are at least two minutes apart
	 */
	public boolean needShow(long newTs, long oldTs)
	{
		// Math.abs makes argument order irrelevant; for example, 200000 and 90000 differ by 110000
		// ms, under 120000, so no divider is shown.
		if (Math.abs(newTs - oldTs) < 1000 * 60 * 2)
		{// 2分钟之内的视为一条
			return false;
		}
		return true;
	}

	/**
	 * Same lastmsgid match as updateStatus, but the session timestamp is rewritten along with the
	 * status.
	 */
	public void updateStatusTimeStamp(String msgId, String fromId, int status, long timestamp)
	{
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("timestamp", timestamp);
		values.put("status", status);
		contentResolver.update(UserDataMeta.SessionTable.CONTENT_URI, 
							   values,
							   "lastmsgid=?",
							   new String[]{ msgId });
	}

	/**
	 * come_from holds the message type written by createOrUpdateSession. Type 1 rows go when their
	 * participant is not a contact with relationship 1 or lower, and type 2 rows go when their
	 * participant is not a team id.
	 */
	public void adjustSession()
	{
		ContentResolver contentResolver = mContext.getContentResolver();
		contentResolver.delete(UserDataMeta.SessionTable.CONTENT_URI, 
				   "come_from=1 and _participantid not in (select contact.jid from contact where relationship<=1)",
				   null);

		contentResolver.delete(UserDataMeta.SessionTable.CONTENT_URI, 
				   "come_from=2 and _participantid not in (select team.teamid from team)",
				   null);
	}

	public void updateParticipantName(String participantName, String jid)
	{

	}

	/**
	 * Blanking participant_name also removes the "@" marker that createOrUpdateSession stores
	 * there.
	 */
	public void clearUnReadMsg(String fromId)
	{
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		values.put("participant_name", "");
		mContext.getContentResolver().update(UserDataMeta.SessionTable.CONTENT_URI, 
				values, 
				"_participantid=?",
				new String[]
				{ MyXMPPStringUtils.parseLocalpart(fromId)});
	}

	/**
	 * Goes through the non-silent path, so an existing session row is updated before any insert is
	 * tried.
	 */
	public void saveMessage(MessageBean msgBean)
	{
		createOrUpdateSession(msgBean);
		UnicLog.mine();
	}
	
	private void createOrUpdateSession(MessageBean msgBean)
	{
		createOrUpdateSession(msgBean, false);
	}

	/**
	 * With slient false the existing row is updated first and an insert happens only when no row
	 * changed; with slient true the update is skipped and a row is always inserted.
	 */
	private void createOrUpdateSession(MessageBean msgBean, boolean slient)
	{
		ContentValues sessionValues = new ContentValues();
		String participantId = msgBean.getParticipantId();
		String participant = MyXMPPStringUtils.parseLocalpart(participantId);
		sessionValues.put("lastmsgid", msgBean.getMsgId());
		sessionValues.put("unread", msgBean.getUnReadCount());
		// This helper serves both the @-member name lookup and the sender lookup, and is recycled
		// once the sender name is known.
		ContactHelper contactHelper = new ContactHelper(mContext);
		int mimeType = msgBean.getMimeType();
		// Mime types 1, 2 and 3 replace the preview with fixed Chinese phrases for a picture, a
		// voice clip and a file; any other type uses the message text.
		switch(mimeType)
		{
			case 1:
				sessionValues.put("content", "发送一张图片");
				break;
			case 2:
				sessionValues.put("content", "发送一段语音");
				break;
			case 3:
				sessionValues.put("content", "发送一个文件");
				break;
			default:
				String sessionContent = msgBean.getContent();
				// Resource messages get a fixed "shared a resource" preview and skip the @
				// handling below.
				if(EduUtils.isResourceMessage(msgBean))
				{
					sessionContent = "分享一个资源";
					sessionValues.put("content", sessionContent);
					break;
				}
				
				int msgType = msgBean.getMsgType();
				// For type 2 each "@username " is replaced by "@showname "; for example "@u1 hi"
				// becomes "@Alice hi" when u1's show name is Alice. The trailing space stops "@ab
				// " from matching inside "@abc ".
				if (msgType == 2)
				{
					String[] atMembers = EmoUtils.getAtMembers(sessionContent);
					ArrayList<GroupMemberVO> groupMembers = contactHelper.queryGroupMembers(atMembers);
					for(GroupMemberVO gm : groupMembers)
					{
						String atStr = "@"+gm.getUserName()+" ";
						sessionContent = sessionContent.replace(atStr, ("@"+gm.getShowName()+" "));
					}
					boolean atMe = false;
					for(String member: atMembers)
					{
						if(MyXMPPStringUtils.isMySelf(member))
						{
							atMe = true;
							break;
						}
					}
					// The "@" marker is stored only when the current user is among the @-mentioned
					// members.
					if(atMe)
					{
						sessionValues.put("participant_name", "@");
					}
				}
				sessionValues.put("content", sessionContent);
				break;
		}
		// adjustSession later prunes rows by this value.
		sessionValues.put("come_from", msgBean.getMsgType());
		sessionValues.put("status", msgBean.getStatus());
		sessionValues.put("timestamp", msgBean.getTimestamp());

		// The empty string is used only for the lookup; when no contact is found, the sender
		// column gets the raw getSenderId(), which may be null.
		String senderId = msgBean.getSenderId() == null ? "" : msgBean.getSenderId();
		UserDetailVO user = contactHelper.query(senderId);
		sessionValues.put("sender", user == null?msgBean.getSenderId():user.getShowName());
		contactHelper.recycle();
		
		int resultTag = -1;
		if(!slient)
		{
			// _participantid and _priority are not in the values yet, so an updated row keeps its
			// existing priority.
			resultTag = mContext.getContentResolver().update(UserDataMeta.SessionTable.SLIENT_URI, sessionValues, "_participantid=?", new String[]{participant});
		}
		if (resultTag <= 0)
		{
			sessionValues.put("_participantid", participant);
			// A silent insert gets priority 1 and a normal insert 0.
			sessionValues.put("_priority", slient?1:0);
			mContext.getContentResolver().insert(UserDataMeta.SessionTable.CONTENT_URI, sessionValues);
		}//END resultTag <= 0
		// Runs after both the update path and the insert path.
		UserDataProvider.notifyChange(mContext, UserDataMeta.SessionTable.CONTENT_URI);
	}
}
