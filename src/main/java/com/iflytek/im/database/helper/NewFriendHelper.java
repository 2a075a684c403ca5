/*
 * Stores and reads new-friend rows through the content resolver, always addressing
 * UserDataMeta.NewFriendTable. Single inserts go through CONTENT_URI and are tagged come_from 1.
 * quickInsert batches rows tagged come_from 2 through SLIENT_URI, upserts each person into the
 * contact table via ContactHelper, and sends one change notification for the whole batch.
 * adjustRelation and updateRelation keep relationship values in step with the contact table and
 * incoming updates. The resolver is held from construction until recycle() sets it to null, after
 * which any method call fails.
 */
package com.iflytek.im.database.helper;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.UserDataProvider;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.vo.UserDetailVO;

import java.util.ArrayList;
import java.util.List;

public class NewFriendHelper
{
	private ContentResolver mContentResolver;
	
	public NewFriendHelper(Context ctx)
	{
		mContentResolver = ctx.getContentResolver();
	}
	
	/**
	 * Writes one row built from the detail object, with come_from fixed at 1; no lookup for an
	 * existing jid is done first.
	 */
	public void insert(UserDetailVO userDetail)
	{
		ContentValues values = new ContentValues();
		values.put("jid", userDetail.getJid());
		values.put("name", userDetail.getShowName());
		values.put("department_name", userDetail.getOrganization());
		values.put("relationship", userDetail.getRelationship());
		values.put("photo", userDetail.getPhoto());
		values.put("remark", userDetail.getRemark());
		values.put("come_from", 1);
		values.put("tel", userDetail.getTel());
		mContentResolver.insert(UserDataMeta.NewFriendTable.CONTENT_URI, values);
	}
	
	/**
	 * Returns at once on null or empty input, so no batch, notification or ContactHelper is
	 * created then.
	 */
	public void quickInsert(List<UserDetailVO> newfriendQueue)
	{
		if(newfriendQueue == null || newfriendQueue.isEmpty())
			return;
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContactHelper contactHelper = new ContactHelper(mContentResolver);
		// One ContentValues is reused for every person and cleared after its operation is added,
		// so each row starts from an empty set.
		ContentValues values = new ContentValues();
		for(UserDetailVO userDetail : newfriendQueue)
		{
			// The contact upsert runs immediately for each person, before the batch below is
			// applied, so contact rows are written even if the batch later fails.
			contactHelper.createOrUpdate(userDetail);
			
			values.put("jid", userDetail.getJid());
			values.put("name", userDetail.getShowName());
			values.put("department_name", userDetail.getOrganization());
			values.put("relationship", userDetail.getRelationship());
			values.put("photo", userDetail.getPhoto());
			values.put("remark", userDetail.getRemark());
			values.put("come_from", 2);
			values.put("tel", userDetail.getTel());
			operations.add(ContentProviderOperation.newInsert(UserDataMeta.NewFriendTable.SLIENT_URI).withValues(values).build());
			values.clear();
		}
		
		try
		{
			// The authority string must match the provider serving these URIs; if the batch
			// throws, the trace is printed and neither the notification nor recycle below runs.
			mContentResolver.applyBatch("com.iflytek.im.database.userdata_provider", operations);
			// Rows were inserted through SLIENT_URI; this single notifyChange on CONTENT_URI
			// follows the whole batch.
			UserDataProvider.notifyChange(mContentResolver, UserDataMeta.NewFriendTable.CONTENT_URI);
			contactHelper.recycle();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (OperationApplicationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets relationship to 1 on every new-friend row whose jid appears in the contact table with
	 * relationship 1 or lower; the subquery runs inside the provider's SQL.
	 */
	public void adjustRelation()
	{
		ContentValues values = new ContentValues();
		values.put("relationship", 1);
		mContentResolver.update(UserDataMeta.NewFriendTable.CONTENT_URI, 
				values, 
				"jid in (select contact.jid from contact where relationship<=1)", 
				null);
	}

	/**
	 * Matches on the local part of fromJid, so a full id and its bare local part update the same
	 * row.
	 */
	public void updateRelation(String fromJid, int relationship)
	{
		ContentValues values = new ContentValues();
		values.put("relationship", relationship);
		mContentResolver.update(UserDataMeta.NewFriendTable.CONTENT_URI, 
				values, 
				"jid=?", 
				new String[]{MyXMPPStringUtils.parseLocalpart(fromJid)});
	}

	/**
	 * Reads only name and tel; a row is skipped when List.contains, through UserDetailVO.equals,
	 * finds it already present. A null or closed cursor yields an empty list.
	 */
	public List<UserDetailVO> queryAll()
	{
		List<UserDetailVO> newFriendList = new ArrayList<UserDetailVO>();
		Cursor c = mContentResolver.query(UserDataMeta.NewFriendTable.CONTENT_URI, 
			new String[]{"name", "tel"}, 
			null, 
			null, 
			null);
		if(c == null || c.isClosed())
			return newFriendList;
		
		c.moveToFirst();
		while(!c.isAfterLast())
		{
			UserDetailVO newFriend = new UserDetailVO();
			newFriend.setName(c.getString(0));
			newFriend.setTel(c.getString(1));
			if(!newFriendList.contains(newFriend))
				newFriendList.add(newFriend);
			c.moveToNext();
		}
		c.close();
		
		return newFriendList;
	}
	
	/**
	 * fromJid is matched as given, without taking its local part. Only the first matching row is
	 * read, and null is returned when none matches or the cursor is null.
	 */
	public UserDetailVO query(String fromJid)
	{
		UserDetailVO userDetailVO = null;
		Cursor cursor = mContentResolver.query(UserDataMeta.NewFriendTable.CONTENT_URI,
				null,
				"jid=?",
				new String[]{fromJid},
				null);
		if(cursor != null)
		{
			if(cursor.moveToNext())
			{
				userDetailVO = new UserDetailVO();
				userDetailVO.setJid(fromJid);
				userDetailVO.setTel(cursor.getString(cursor.getColumnIndex("tel")));
				userDetailVO.setName(cursor.getString(cursor.getColumnIndex("name")));
				userDetailVO.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
				userDetailVO.setOrganization(cursor.getString(cursor.getColumnIndex("department_name")));
				userDetailVO.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				userDetailVO.setRelationship(cursor.getInt(cursor.getColumnIndex("relationship")));
			}
			cursor.close();
		}
		return userDetailVO;
	}

	/**
	 * Any later call on this helper throws NullPointerException, so this must be the last call.
	 */
	public void recycle()
	{
		mContentResolver = null;
	}

}
