/*
 * Reads and writes rows of the contact table through one ContentResolver, matching rows on the jid
 * column, which holds a JID local part. Single-contact reads and edits go straight to CONTENT_URI.
 * The bulk paths (roster sync, group members, pinyin refresh) build ContentProviderOperation
 * batches on SLIENT_URI and apply them to the userdata_provider authority. Upserts first run a
 * batch of updates, then insert a row for each update whose result count is zero, matching results
 * to inputs by position. Relationship 2 is what the delete methods write, what queryFriends
 * filters out and what getRelation returns for an unknown contact.
 */
package com.iflytek.im.database.helper;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.database.UserDataProvider;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.po.ContactPo;
import com.iflytek.im.vo.GroupMemberVO;
import com.iflytek.im.vo.RosterVo;
import com.iflytek.im.vo.UserDetailVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

import unic.props.ChineseHelper;

public class ContactHelper {

	private static final String TAG = ContactHelper.class.getSimpleName();

	/**
	 * Every method dereferences this resolver, so once recycle() has set it to null any further
	 * call on this helper throws NullPointerException.
	 */
	private ContentResolver mContentResolver;

	public ContactHelper(Context context) {
		this.mContentResolver = context.getContentResolver();
	}

	public ContactHelper(ContentResolver relsover) {
		this.mContentResolver = relsover;
	}

	/**
	 * update relation by jid
	 */
	public int updateRelation(String jid, int relation) {
		// Returns the number of rows changed; it is 0 when no row has that local part, because
		// this method never inserts.
		ContentValues values = new ContentValues();
		values.put("relationship", relation);
		return mContentResolver.update(
				UserDataMeta.ContactTable.CONTENT_URI,
				values,
				"jid=?",
				new String[] { MyXMPPStringUtils.parseLocalpart(jid) });
	}

	public void deleteAll() {
		// Nothing is removed: every row (null selection) is set to relationship 2, and its profile
		// data stays in place.
		ContentValues values = new ContentValues();
		values.put("relationship", 2);
		mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values, null,
				null);

	}
	public void recycle() {
		mContentResolver = null;
	}
	
	public void deleteByJid(String jid) {
		// Marks one contact as relationship 2 and blanks its markname, pinyin and jianpin with
		// empty strings, so the row stays but its alias and search keys are gone.
		ContentValues values = new ContentValues();
		values.put("relationship", 2);
		values.put("markname", "");
		values.put("pinyin", "");
		values.put("jianpin", "");
		mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values, "jid=?",
				new String[] { MyXMPPStringUtils.parseLocalpart(jid) });
	}

	public int getRelation(String jid) {
		// Returned unchanged when the cursor is null or no row matches, so an unknown contact
		// reads as relationship 2.
		int result = 2;
		Cursor cursor = mContentResolver
				.query(UserDataMeta.ContactTable.CONTENT_URI,
						new String[] { "relationship" },
						"jid=?",
						new String[] { MyXMPPStringUtils.parseLocalpart(jid) }, null);
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result;
	}

	
	public void updateRosterExt(List<RosterVo> rosters) {
		// An empty list returns before any query; a null list throws NullPointerException here.
		if (rosters.isEmpty()) {
			return;
		}
		// Builds one placeholder per roster for the IN clause: three rosters give "?,?,?," and the
		// trailing comma is cut off below to leave "?,?,?".
		String jids = "";
		String[] jidArgs = new String[rosters.size()];
		int index = 0;
		for (RosterVo roster : rosters) {
			jids += "?,";
			// String.valueOf turns a null local part into the four-letter string "null", so the
			// argument array never holds null.
			jidArgs[index++] = String.valueOf(roster.getLocalPart());
		}
		jids = jids.substring(0, jids.length() - 1);
		Cursor cursor = mContentResolver
				.query(UserDataMeta.ContactTable.CONTENT_URI,
						new String[] { "jid", "markname" },
						"jid in (" + jids + ")" , jidArgs,null);
		HashMap<String, Boolean> tels = new HashMap<String, Boolean>();
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				tels.put(MyXMPPStringUtils.parseLocalpart(cursor.getString(0)), TextUtils.isEmpty(cursor
						.getString(1)));
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		
		// One ContentValues is reused and cleared after each build, so the fields of one roster
		// are not carried into the next roster's update.
		ContentValues values = new ContentValues();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (RosterVo roster : rosters) {
			// Rosters with an empty local part are skipped, so the batch can hold fewer operations
			// than the input list.
			if (!TextUtils.isEmpty(roster.getLocalPart())) {
				values.put("name", roster.getRealName());
				values.put("photo", roster.getAvatarId());
				values.put("nickname", roster.getNick());
				// Update only: a roster with no existing row is not inserted by this method.
				operations.add(ContentProviderOperation
						.newUpdate(UserDataMeta.ContactTable.SLIENT_URI)
						.withValues(values)
						.withSelection(
								"jid=?",
								new String[] { roster.getLocalPart() })
						.build());
				values.clear();
			}
		}
		// A failed batch is only printed; the pinyin refresh below runs either way.
		if(! operations.isEmpty()) {
			try {
				mContentResolver.applyBatch("com.iflytek.im.database.userdata_provider", operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
		// Recomputes pinyin and jianpin for every row in the table, not just the rosters passed
		// in.
		updatePinyin();
	}

	public List<UserDetailVO> queryFriends() {
		List<UserDetailVO> list = new ArrayList<UserDetailVO>();
		// Column indexes below follow this projection: name is 0, telephone is 1, relationship is
		// 2.
		Cursor cursor = mContentResolver.query(UserDataMeta.ContactTable.CONTENT_URI,
				new String[] { "name",
						"telephone",
						"relationship" }, null, null, null);

		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				UserDetailVO vo = new UserDetailVO();
				vo.setName(cursor.getString(0));
				vo.setTel(cursor.getString(1));
				vo.setRelationship(cursor.getInt(2));
				// Duplicates are judged by UserDetailVO.equals, and rows with relationship 2 are
				// left out.
				if (!list.contains(vo)
						&& vo.getRelationship().intValue() != 2) {
					list.add(vo);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}

		return list;
	}

	public void quickInsert(Set<RosterEntry> rosters) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// 过滤后
		List<RosterEntry> filteredRosters = new ArrayList<RosterEntry>();
		for (RosterEntry roster : rosters) {
			// Only entries with subscription type both (mutual) are kept for the sync.
			if (roster.getType() == RosterPacket.ItemType.both) {
				filteredRosters.add(roster);
			}
		}

		// Empties the caller's set, so the set must be mutable and is empty when this method
		// returns.
		rosters.clear();

		ContentValues values = new ContentValues();
		// The first pass marks existing rows as friends (relationship 1) and copies the roster
		// name into markname.
		for (RosterEntry roster : filteredRosters) {
			String markName = roster.getName();
			values.put("relationship", 1);
			values.put("markname", markName);
			operations.add(ContentProviderOperation
					.newUpdate(UserDataMeta.ContactTable.SLIENT_URI)
					.withValues(values)
					.withSelection("jid=?",
							new String[] { MyXMPPStringUtils.parseLocalpart(roster.getUser()) })
					.build());
			values.clear();
		}


		// Stays null when the update batch throws; then the insert pass and the change
		// notification below are both skipped.
		ContentProviderResult[] results = null;
		
		try {
			results = mContentResolver.applyBatch("com.iflytek.im.database.userdata_provider",
					operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
		
		if(results != null) {
			operations.clear();
			
			// Batch results come back in the same order as the operations, so i indexes
			// filteredRosters. For example, counts [1, 0, 1] insert only the second entry.
			int i = -1;
			for (ContentProviderResult result : results) {
				i++;
				if (result.count <= 0) {
					// insert
					RosterEntry roster = filteredRosters.get(i);
					String markName = roster.getName();
					// values was cleared after the last update, and each insert puts the same
					// three keys, so every put overwrites the previous entry's values.
					values.put("jid", MyXMPPStringUtils.parseLocalpart(roster.getUser()));
					values.put("relationship", 1);
					values.put("markname", markName);
					operations
							.add(ContentProviderOperation
									.newInsert(
											UserDataMeta.ContactTable.SLIENT_URI)
									.withValues(values).build());
				}
			}
			if(!operations.isEmpty()) {
				try {
					mContentResolver.applyBatch("com.iflytek.im.database.userdata_provider",
							operations);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			}
			// Observers of CONTENT_URI are notified once, after both batches, and only when the
			// first batch returned results.
			UserDataProvider.notifyChange(this.mContentResolver ,UserDataMeta.ContactTable.CONTENT_URI);
			
		}
	}
	
	/**
	 * The jid is used as given, without parsing. pinyin and jianpin are derived from
	 * ContactPo.getShowName over the stored name, nickname and markname.
	 */
	private void updatePinyinByJID(String jid) {
		Cursor cursor = mContentResolver.query(UserDataMeta.ContactTable.CONTENT_URI,
				new String[]{ "jid", "name", "nickname", "markname"},
				"jid=?",
				new String[]{jid}, null);
		ContactPo contact = new ContactPo();
		if(cursor != null && !cursor.isClosed()) {
			// If no row matches, contact keeps its defaults, and the update below selects on
			// whatever getJid() then returns.
			if(cursor.moveToFirst() && !cursor.isAfterLast()) {
				contact.setJid(cursor.getString(0));
				contact.setRealName(cursor.getString(1));
				contact.setNickName(cursor.getString(2));
				contact.setMarkName(cursor.getString(3));
			}
			cursor.close();
		}
		
		ContentValues values = new ContentValues();
		String origion = contact.getShowName();
		values.put("pinyin", ChineseHelper.hanziToPinYin(origion));
		values.put("jianpin", ChineseHelper.hanziToJianPin(origion));
		
		mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values, "jid=?", new String[]{contact.getJid()});
	}

	/**
	 * Reads every contact, recomputes both search keys from each show name, and writes them back
	 * in one batch.
	 */
	private void updatePinyin() {
		Cursor cursor = mContentResolver.query(UserDataMeta.ContactTable.CONTENT_URI,
				new String[]{ "jid", "name", "nickname", "markname" },
				null, null, null );
		List<ContactPo> contacts = new ArrayList<ContactPo>();
		if(cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				ContactPo po = new ContactPo();
				po.setJid(cursor.getString(0));
				po.setRealName(cursor.getString(1));
				po.setNickName(cursor.getString(2));
				po.setMarkName(cursor.getString(3));
				contacts.add(po);
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		if(!contacts.isEmpty()) {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentValues values = new ContentValues();
			// values is not cleared between contacts; this is harmless because every pass puts the
			// same two keys again.
			for (ContactPo contact : contacts) {
				String origion = contact.getShowName();
				values.put("pinyin", ChineseHelper.hanziToPinYin(origion));
				values.put("jianpin", ChineseHelper.hanziToJianPin(origion));
				operations.add(ContentProviderOperation.newUpdate(UserDataMeta.ContactTable.SLIENT_URI)
						.withValues(values)
						.withSelection("jid=?", new String[]{contact.getJid()})
						.build());
			}
			try {
				mContentResolver.applyBatch("com.iflytek.im.database.userdata_provider", operations);
				// The notification runs only when applyBatch returns without throwing.
				UserDataProvider.notifyChange(mContentResolver ,UserDataMeta.ContactTable.CONTENT_URI);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * create or update contacts from group members
	 * 
	 * @param members
	 */
	public void createOrUpdateMembers(List<GroupMemberVO> members) {
		// A null or empty list returns without touching the provider.
		if (members == null || members.isEmpty()) {
			return;
		}
		AppConfig.getServiceName();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentValues values = new ContentValues();

		// Updates are keyed on getUserName() as given, unlike the roster paths, which parse the
		// local part first.
		for (GroupMemberVO m : members) {
			values.put("nickname", m.getNick());
			values.put("name", m.getName());
			values.put("photo", m.getPhoto());
			operations.add(ContentProviderOperation
					.newUpdate(UserDataMeta.ContactTable.SLIENT_URI)
					.withValues(values)
					.withSelection("jid=?",
							new String[] { m.getUserName() }).build());
			values.clear();
		}

		ContentProviderResult[] results = null;
		try {
			results = mContentResolver.applyBatch("com.iflytek.im.database.userdata_provider",
					operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

		// Cleared even when the batch failed, so the list can be reused for the insert pass.
		operations.clear();

		int i = -1;
		if (results != null) {
			for (ContentProviderResult result : results) {
				i++;
				// A zero count means no row existed for that member, found by position i. The row
				// is inserted with relationship 2, so queryFriends does not list group-only
				// contacts.
				if (result.count <= 0) {
					// insert
					GroupMemberVO m = members.get(i);
					values.put("jid", m.getUserName());
					values.put("relationship", 2);
					values.put("nickname", m.getNick());
					values.put("name", m.getName());
					values.put("photo", m.getPhoto());
					operations
							.add(ContentProviderOperation
									.newInsert(
											UserDataMeta.ContactTable.SLIENT_URI)
									.withValues(values).build());
					values.clear();
				}
			}

			if (!operations.isEmpty()) {
				try {
					mContentResolver.applyBatch("com.iflytek.im.database.userdata_provider",operations);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void createOrUpdate(UserDetailVO vo) {
		// Delegates with forceIn false, which updates first and inserts only if no row matched.
		createOrUpdate(vo, false);
	}

	public void createOrUpdate(UserDetailVO vo, boolean forceIn) {
		String jid = vo.getJid();
		// A VO with an empty jid is ignored; the jid is used as given, without parsing.
		if (TextUtils.isEmpty(jid))
			return;
		ContentValues values = new ContentValues();
		String name = vo.getName();
		String nick = vo.getNick();
		values.put("name", name);
		values.put("sex", vo.getSex());
		values.put("job_name", vo.getJob());
		values.put("department_name", vo.getOrganization());
		values.put("nickname", nick);
		values.put("telephone", vo.getTel());
		// The VO's relationship is always written, so an update replaces the stored value with
		// whatever the VO carries.
		values.put("relationship", vo.getRelationship());
		values.put("photo", vo.getPhoto());
		values.put("mail_address", vo.getEmail());
		values.put("school", vo.getSchool());
		values.put("subject", vo.getSubject());
		values.put("position", vo.getPosition());
		values.put("appellation", vo.getAppellation());
		values.put("personal_profile", vo.getPersonalProfile());

		// With forceIn the row is inserted without checking for an existing one. Otherwise the
		// update runs first, and the jid is added to values only for the fallback insert.
		if (forceIn) {
			values.put("jid", jid);
			mContentResolver.insert(UserDataMeta.ContactTable.CONTENT_URI, values);
		} else {
			int count = mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI,
					values, "jid=?", new String[] { jid });
			if (count <= 0) {
				values.put("jid", jid);
				mContentResolver.insert(UserDataMeta.ContactTable.CONTENT_URI,values);
			}
		}
		// Runs after both paths so the search keys match the newly written names.
		updatePinyinByJID(jid);
	}

	public void updateMarkName(String jid, String markName) {
		
		// Only the parsed local part is used, both for the lookup and for the update selection.
		String localpart = MyXMPPStringUtils.parseLocalpart(jid);
		String origion = markName;
		
		// An empty alias means the contact is indexed by its other names: the stored contact's
		// show name, computed with the markname blanked, becomes the pinyin source. If no row
		// exists, origion stays empty.
		if(TextUtils.isEmpty(origion)) {
			UserDetailVO vo = query(localpart);
			if(vo != null) {
				vo.setMarkName(markName);
				origion = vo.getShowName();;
			}
		}
		
		ContentValues values = new ContentValues();
		// The markname column receives the passed value even when it is empty, which clears the
		// alias.
		values.put("markname", markName);
		values.put("jianpin", ChineseHelper.hanziToJianPin(origion));
		values.put("pinyin", ChineseHelper.hanziToPinYin(origion));
		mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values,
				"jid=?",
				new String[] { localpart });
	}
	
	public void updateNickName(String jid, String nickName) {
		ContentValues values = new ContentValues();
		values.put("nickname", nickName);
		// Both search keys are derived from the new nickname alone; the stored markname and name
		// are not consulted.
		values.put("pinyin", ChineseHelper.hanziToPinYin(nickName));
		values.put("jianpin", ChineseHelper.hanziToJianPin(nickName));
		mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values,
				"jid=?",
				new String[] { MyXMPPStringUtils.parseLocalpart(jid) });
	}
	
	public void updateMessageFree(String jid, boolean isMessageFree) {
		ContentValues values = new ContentValues();
		if(isMessageFree) {
			// The flag is stored as the integer 1 for true and 0 for false.
			values.put("message_free", 1);
		} else {
			values.put("message_free", 0);
		}
		mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values,
				"jid=?",
				new String[] { MyXMPPStringUtils.parseLocalpart(jid) });
	}

	public void updatePhoto(String jid, String photo) {
		ContentValues values = new ContentValues();
		values.put("photo", photo);
		
		mContentResolver.update(UserDataMeta.ContactTable.CONTENT_URI, values,
				"jid=?",
				new String[] { MyXMPPStringUtils.parseLocalpart(jid) });
	}
	
	public boolean queryMessageFree(String jid) {
		// Stays 0 when no row matches, so an unknown contact reads as false.
		int result = 0;
		Cursor cursor = mContentResolver
				.query(UserDataMeta.ContactTable.CONTENT_URI,
						new String[] { "message_free" },
						"jid=?",
						new String[] { MyXMPPStringUtils.parseLocalpart(jid) }, null);
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}
		return result == 1?true:false;
	}

	public UserDetailVO query(String jid) {
		UserDetailVO vo = null;
		String localpart = MyXMPPStringUtils.parseLocalpart(jid);
		// A null projection returns every column, so fields are read by column name below instead
		// of by position.
		Cursor cursor = mContentResolver.query(
				UserDataMeta.ContactTable.CONTENT_URI,
				null,
				"jid=?",
				new String[] { localpart }, null);

		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				String userName = cursor.getString(cursor
						.getColumnIndex("jid"));
				int sex = cursor.getInt(cursor
						.getColumnIndex("sex"));
				String tel = cursor.getString(cursor
						.getColumnIndex("telephone"));
				String email = cursor.getString(cursor
						.getColumnIndex("mail_address"));
				String markName = cursor.getString(cursor
						.getColumnIndex("markname"));
				String job = cursor.getString(cursor
						.getColumnIndex("job_name"));
				String photo = cursor.getString(cursor
						.getColumnIndex("photo"));
				String department = cursor.getString(cursor
						.getColumnIndex("department_name"));
				String nick = cursor.getString(cursor
						.getColumnIndex("nickname"));
				int relation = cursor.getInt(cursor
						.getColumnIndex("relationship"));
				String school = cursor.getString(cursor
						.getColumnIndex("school"));
				String subject = cursor.getString(cursor
						.getColumnIndex("subject"));
				String position = cursor.getString(cursor
						.getColumnIndex("position"));
				String appellation = cursor.getString(cursor
						.getColumnIndex("appellation"));
				String personalProfile = cursor.getString(cursor
						.getColumnIndex("personal_profile"));
				vo = new UserDetailVO(userName, name, markName, department, sex,
						email, job, tel, photo);
				vo.setNick(nick);
				vo.setRelationship(relation);
				// The jid is overwritten with the parsed local part of the argument, replacing the
				// value read from the row.
				vo.setJid(localpart);
				vo.setSchool(school);
				vo.setSubject(subject);
				vo.setPosition(position);
				vo.setAppellation(appellation);
				vo.setPersonalProfile(personalProfile);
			}
			cursor.close();
		}

		// Null when the cursor is null or no row matches.
		return vo;
	}


	public ArrayList<GroupMemberVO> queryGroupMembers(String[] jids) {
		ArrayList<GroupMemberVO> members = new ArrayList<GroupMemberVO>();
		// A null or empty array yields an empty list without querying.
		if(jids == null || jids.length == 0) {
			return members;
		}
		String[] originJIDs = new String[jids.length];
		for (int i = 0; i < jids.length; i++) {
			// The local parts are bound as the IN arguments, one per placeholder built in the next
			// loop.
			String jid = MyXMPPStringUtils.parseLocalpart(jids[i]);
			originJIDs[i] = jid;
		}
		String jidString = "";
		// Two JIDs give "?,?," here, then "?,?" after the trailing comma is cut.
		for (int i = 0, len = jids.length; i < len; i++) {
			jidString += "?,";
		}

		jidString = jidString.substring(0, jidString.length() - 1);

		Cursor cursor = mContentResolver.query(
				UserDataMeta.ContactTable.CONTENT_URI,
				new String[] { "jid", "name",
						"photo", "nickname" ,"markname"},
				"jid in (" + jidString + ")", originJIDs,
				null);
		if (cursor != null && !cursor.isClosed()) {
			cursor.moveToFirst();
			// Rows come back in provider order, not in input order, and JIDs without a row simply
			// do not appear in the list.
			while (!cursor.isAfterLast()) {
				GroupMemberVO m = new GroupMemberVO(cursor.getString(0));
				m.setName(cursor.getString(1));
				m.setPhoto(cursor.getString(2));
				m.setNick(cursor.getString(3));
				m.setMarkName(cursor.getString(4));
				members.add(m);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return members;
	}
	
	public GroupMemberVO queryGroupMember(String jid) {
		// Null is returned when no row matches the parsed local part.
		GroupMemberVO m = null;
		Cursor cursor = mContentResolver.query(UserDataMeta.ContactTable.CONTENT_URI,
				 new String[] { "jid", "name",
						"photo", "nickname" ,"markname"},
						"jid=?",
						new String[] { MyXMPPStringUtils.parseLocalpart(jid) }, null);
		
		if (cursor != null && !cursor.isClosed()) {
			if (cursor.moveToFirst()) {
				m = new GroupMemberVO(cursor.getString(0));
				m.setNick(cursor.getString(3));
				m.setPhoto(cursor.getString(2));
				m.setName(cursor.getString(1));
				m.setMarkName(cursor.getString(4));
			}
			cursor.close();
		}
		
		return m;
	}

}
