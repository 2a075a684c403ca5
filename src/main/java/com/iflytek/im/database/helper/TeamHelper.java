/*
 * Maintains the team table, one row per group keyed by the local part of the group id. Each row
 * holds the name, description, photo, admin id, member count and a comma-terminated list of member
 * user names, plus jianpin and pinyin forms of the name from ChineseHelper. Bulk loads insert all
 * groups in one batch through SLIENT_URI, notify once, then pass every member to
 * ContactHelper.createOrUpdateMembers; single inserts and addMembers also hand members to
 * ContactHelper. addMembers and removeMembers read the stored list and count, edit them as strings
 * and write both back.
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
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.GroupVO;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.util.Objects;

import unic.props.ChineseHelper;

public class TeamHelper
{
	private static final String TAG = TeamHelper.class.getSimpleName();
	private ContentResolver mContentResolver;
	
	public TeamHelper(Context ctx)
	{
		mContentResolver = ctx.getContentResolver();
	}
	
	/**
	 * Returns null when the cursor is null or closed or no row matches; only the first row is
	 * read.
	 */
	public GroupVO queryGroupVO(String groupId)
	{
		GroupVO groupVO = null;
		String teamid = MyXMPPStringUtils.parseLocalpart(groupId);
		Cursor cursor = mContentResolver.query(UserDataMeta.TeamTable.CONTENT_URI, 
									  null, 
									  "teamid=?", 
									  new String[]{teamid}, 
									  null);
		if(cursor == null || cursor.isClosed()) 
			return groupVO;
		
		if(cursor.moveToFirst() && !cursor.isAfterLast())
		{
			groupVO = new GroupVO(teamid);
			groupVO.setAdminId(cursor.getString(cursor.getColumnIndex("admin_id")));
			groupVO.setTeamName(cursor.getString(cursor.getColumnIndex("team_name")));
			groupVO.setDesc(cursor.getString(cursor.getColumnIndex("team_desc")));
			groupVO.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
			groupVO.setMemberSize(cursor.getInt(cursor.getColumnIndex("member_count")));
			groupVO.setMembers(cursor.getString(cursor.getColumnIndex("members")));
		}
		cursor.close();
		return groupVO;
	}
	
	public void updateGroupName(String groupId, String groupName)
	{
		String teamid = MyXMPPStringUtils.parseLocalpart(groupId);
		ContentValues values = new ContentValues();
		values.put("team_name", groupName);
		mContentResolver.update(UserDataMeta.TeamTable.CONTENT_URI, 
				values, 
				"teamid=?", 
				new String[]{teamid});
	}
	
	/**
	 * teamId is matched as given, without taking its local part. The result is true only when the
	 * stored value is exactly 1, and false when no row exists.
	 */
	public boolean queryMessageFree(String teamId)
	{
		int messageFree = 0;
		Cursor cursor = mContentResolver.query(UserDataMeta.TeamTable.CONTENT_URI, 
									  new String[]{"message_free"}, 
									  "teamid=?", 
									  new String[]{teamId}, 
									  null);
		if(cursor == null || cursor.isClosed()) 
			return false;
		
		if(cursor.moveToFirst() && !cursor.isAfterLast())
		{
			messageFree = cursor.getInt(0);
		}
		cursor.close();
		
		return messageFree == 1;
	}
	
	/**
	 * A null selection deletes every team row.
	 */
	public void deleteAll()
	{
		mContentResolver.delete(UserDataMeta.TeamTable.CONTENT_URI, null, null);
	}
	
	/**
	 * Returns at once on null or empty input; otherwise one insert operation per group is applied
	 * in a single batch.
	 */
	public void quickInsert(List<GroupVO> groupQueue)
	{
		if(groupQueue == null || groupQueue.isEmpty())
			return;
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// Reused and cleared after each group, which matters for admin_id: a group with no level-1
		// member would otherwise inherit the previous group's admin.
		ContentValues values = new ContentValues();
		List<GroupMemberVO> allPersons = new ArrayList<GroupMemberVO>();
		for(GroupVO team : groupQueue)
		{
			String groupName = team.getTeamName();

			values.put("teamid", MyXMPPStringUtils.parseLocalpart(team.getTeamId()));
			values.put("team_name", groupName);
			values.put("team_desc", "");

			String memberIds = "";
			List<GroupMemberVO> members = team.getGroupMemberVO();
			
			// When several members have level 1, the last one wins as admin_id. The list ends up
			// comma-terminated, for example "a,b,c,".
			for(GroupMemberVO gm : members)
			{
				if(gm.getLvl() == 1)
					values.put("admin_id", gm.getUserName());
				memberIds += gm.getUserName()+",";
				allPersons.add(gm);
			}
			values.put("members", memberIds);
			// The count comes from getMemberSize, not from the length of the member list.
			values.put("member_count", team.getMemberSize());
			values.put("photo", team.getPhoto());
			values.put("jianpin", ChineseHelper.hanziToJianPin(groupName));
			values.put("pinyin", ChineseHelper.hanziToPinYin(groupName));
			operations.add(ContentProviderOperation.newInsert(UserDataMeta.TeamTable.SLIENT_URI).withValues(values).build());
			values.clear();
		}
		try
		{
			// If the batch throws, the trace is printed and neither the notification nor the
			// contact upsert below runs.
			mContentResolver.applyBatch("com.iflytek.im.database.userdata_provider", operations);
			UserDataProvider.notifyChange(mContentResolver, UserDataMeta.TeamTable.CONTENT_URI);
			// Members of all groups are upserted together, only after the team rows are in.
			new ContactHelper(mContentResolver).createOrUpdateMembers(allPersons);
			UnicLog.mine();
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
	 * With loadLocally true, admin_id comes from getAdminId and the list handed to ContactHelper
	 * stays null. Otherwise admin_id comes from the level-1 member and every member is collected
	 * for ContactHelper.
	 */
	public void insert(GroupVO groupVO, boolean loadLocally)
	{
		List<GroupMemberVO> members = null;
		ContentValues values = new ContentValues();
		String groupName = groupVO.getTeamName();

		values.put("teamid", MyXMPPStringUtils.parseLocalpart(groupVO.getTeamId()));
		values.put("team_name", groupName);
		values.put("team_desc", groupVO.getDesc());

		values.put("jianpin", ChineseHelper.hanziToJianPin(groupName));
		values.put("pinyin", ChineseHelper.hanziToPinYin(groupName));
		
		values.put("photo", groupVO.getPhoto());
		values.put("member_count", groupVO.getMemberSize());
		
		if(loadLocally)
		{
			List<GroupMemberVO> memberList = groupVO.getGroupMemberVO();
			String memberstr = "";
			for(GroupMemberVO gm : memberList)
			{
				memberstr += gm.getUserName()+",";
			}
			values.put("members", memberstr.substring(0, memberstr.length()));
			values.put("admin_id", groupVO.getAdminId());
		}
		else
		{
			members = new ArrayList<GroupMemberVO>();
			String memberstr = "";
			for(GroupMemberVO gm : groupVO.getGroupMemberVO())
			{
				if(gm.getLvl() == 1)
				{
					values.put("admin_id", gm.getUserName());
				}
				memberstr += gm.getUserName()+",";
				members.add(gm);
			}
			values.put("members", memberstr.substring(0, memberstr.length()));
		}
		// Unlike quickInsert, this single insert goes through CONTENT_URI.
		mContentResolver.insert(UserDataMeta.TeamTable.CONTENT_URI, values);
		new ContactHelper(mContentResolver).createOrUpdateMembers(members);
		UnicLog.mine();
	}
	
	
	public void deleteTeam(String groupId)
	{
		mContentResolver.delete(UserDataMeta.TeamTable.CONTENT_URI, 
				 "teamid=?", 
				 new String[]{MyXMPPStringUtils.parseLocalpart(groupId)});
	}

	/**
	 * When no row exists, the list starts as "" and the count as 0, so the written count becomes 0
	 * minus the number of ids found.
	 */
	public void removeMembers(String groupId, List<String> memberJids)
	{
		Cursor cursor = mContentResolver.query(UserDataMeta.TeamTable.CONTENT_URI, 
											   new String[]{"members", "member_count"}, 
											   "teamid=?", 
											   new String[]{MyXMPPStringUtils.parseLocalpart(groupId)}, 
											   null);
		String oldMembers = "";
		int memberCount = 0;
		if(cursor != null && !cursor.isClosed())
		{
			if(cursor.moveToFirst() && !cursor.isAfterLast())
			{
				oldMembers = cursor.getString(0);
				memberCount = cursor.getInt(1);
			}
			cursor.close();
		}
		
		int removed = 0;
		for(String jid : memberJids)
		{
			// The leading comma lets the first id match ",id,"; for example "a,b,c," removing b
			// becomes ",a,b,c,", then ",a,c,", then "a,c,". Ids are compared as given, without
			// taking their local part.
			String padded = "," + oldMembers;
			if(padded.contains(","+jid+","))
			{
				oldMembers = padded.replace(","+jid+",", ",").substring(1);
				// Only ids actually found are counted, so unknown ids leave both the list and the
				// count unchanged.
				removed++;
			}
		}
		ContentValues values = new ContentValues();
		values.put("members", oldMembers);
		// For example, a stored count of 5 minus 2 removed ids gives 3.
		values.put("member_count", memberCount - removed);
		mContentResolver.update(UserDataMeta.TeamTable.CONTENT_URI, 
				values, 
				"teamid=?", 
				new String[]{MyXMPPStringUtils.parseLocalpart(groupId)});		
	}

	public void addMembers(String teamId, List<GroupMemberVO> memberList)
	{
		Cursor cursor = mContentResolver.query(UserDataMeta.TeamTable.CONTENT_URI, 
				   new String[]{"members", "member_count"}, 
				   "teamid=?", 
				   new String[]{MyXMPPStringUtils.parseLocalpart(teamId)}, 
				   null);
		String oldMembers = "";
		int memberCount = 0;
		if(cursor != null && !cursor.isClosed())
		{
			if(cursor.moveToFirst() && !cursor.isAfterLast())
			{
				oldMembers = cursor.getString(0);
				memberCount = cursor.getInt(1);
			}
			cursor.close();
		}

		// Throws NullPointerException with this message when the stored members column is null; a
		// missing row leaves "" and passes.
		Objects.requireNonNull(oldMembers, "Already members shouldn't be null!!!");
		
		for(GroupMemberVO gm : memberList)
		{
			// Each local part is appended with a trailing comma, keeping the list comma-terminated
			// for removeMembers.
			oldMembers += MyXMPPStringUtils.parseLocalpart(gm.getUserName())+",";
		}
		ContentValues values = new ContentValues();
		values.put("members", oldMembers);
		// The count grows by the list size; for example, 3 stored plus 2 added gives 5.
		values.put("member_count", memberCount + memberList.size());
		mContentResolver.update(UserDataMeta.TeamTable.CONTENT_URI, 
				values, 
				"teamid=?", 
				new String[]{MyXMPPStringUtils.parseLocalpart(teamId)});
		
		// The added members are also upserted into the contact table.
		new ContactHelper(mContentResolver).createOrUpdateMembers(memberList);
	}
	
	/**
	 * Any later call on this helper throws NullPointerException.
	 */
	public void recycle()
	{
		mContentResolver = null;
	}
}
