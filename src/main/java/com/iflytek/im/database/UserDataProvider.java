/*
 * Serves per-user session, contact, newfriend and team tables from SQLite through a
 * ContentProvider. Each query, insert, update and delete first calls setDatabase, which reopens
 * the helper when the logged-in user's database name changes. While no helper is open, those calls
 * return null, the same URI, or 0. Each table's URIs address the whole table, one row by numeric
 * id, or a _slient variant that reaches the same table but sends no change notification. Only
 * query builds a source for the mysession URI: a union of sessions joined with contacts and
 * sessions joined with teams. Writes that change rows notify observers through the static
 * notifyChange.
 */
package com.iflytek.im.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.database.meta.UserDataMeta;

import java.util.regex.Pattern;

import org.jivesoftware.smack.UnicLog;

public class UserDataProvider extends ContentProvider {

	private static final String TAG = UserDataProvider.class.getSimpleName();
	
	/**
	 * Names of query parameters read from the URI in query and passed to SQLiteQueryBuilder as
	 * GROUP BY, HAVING and LIMIT.
	 */
	public static final String KEY_GROUPBY = "groupBy";
	public static final String KEY_HAVING = "having";
	public static final String KEY_LIMIT = "limit";
	
	/**
	 * Name of the user database the helper is open on; setDatabase compares it with UserConfig's
	 * current name to detect a user switch.
	 */
	private String mDatabaseName = null;
	private SqliteHelper mOpenHelper;
	
	/**
	 * Match codes: each table has one for the whole table, one for a single row by numeric id, and
	 * one for the _slient variant.
	 */
	private static final int SESSION = 4;
	private static final int SESSION_ID = 5;
	private static final int SESSION_SLIENT = 6;
	
	private static final int CONTACT = 7;
	private static final int CONTACT_ID = 8;
	private static final int CONTACT_SLIENT = 9;
	
	private static final int NEWCOMING = 10;
	private static final int NEWCOMING_ID = 11;
	private static final int NEWCOMING_SLIENT = 12;

	private static final int TEAM = 13;
	private static final int TEAM_ID = 14;
	private static final int TEAM_SLIENT = 15;

	
	/**
	 * Code for the joined session view, which only query handles.
	 */
	private static final int CUSTOM_SESSION = 1001;
	
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "session", SESSION);
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "session/#", SESSION_ID);
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "session_slient", SESSION_SLIENT);
		
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "contact", CONTACT);
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "contact/#", CONTACT_ID);
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "contact_slient", CONTACT_SLIENT); 
		
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "newfriend", NEWCOMING);
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "newfriend/#", NEWCOMING_ID);
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "newfriend_slient", NEWCOMING_SLIENT); 

		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "team", TEAM);
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "team/#", TEAM_ID);
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "team_slient", TEAM_SLIENT); 

		
		uriMatcher.addURI("com.iflytek.im.database.userdata_provider", "mysession", CUSTOM_SESSION);
		
	}
	
	/**
	 * Accepts a single count or an offset and count separated by a comma, such as "20" or " 10, 20
	 * "; query drops any other limit.
	 */
	private static final Pattern sLimitPattern =
        Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");
	
	/**
	 * Returns the table for any code of the four tables, and null for mysession or unmatched URIs;
	 * insert, update and delete use it.
	 */
	private String matchTable(Uri uri) {
		String table = null;
		int id = uriMatcher.match(uri);
		switch (id) {
		case SESSION:
		case SESSION_SLIENT:
		case SESSION_ID:
			table = "session";
			break;		
		case CONTACT:
		case CONTACT_SLIENT:
		case CONTACT_ID:
			table = "contact";
			break;
		case NEWCOMING:
		case NEWCOMING_ID:
		case NEWCOMING_SLIENT:
			table = "newfriend";
			break;
		case TEAM:
		case TEAM_ID:
		case TEAM_SLIENT:
			table = "team";
			break;
		}
		
		return table;

	}

	/**
	 * Adds the id condition for single-row URIs and wraps any caller filter in parentheses so an
	 * OR inside it stays grouped. Example: session/5 with "unread>0" gives "(unread>0) AND _id=?";
	 * an empty filter gives "_id=?".
	 */
	private String idSelection(Uri uri, String selection) {
		switch (uriMatcher.match(uri)) {
		case SESSION_ID:
		case CONTACT_ID:
		case NEWCOMING_ID:
		case TEAM_ID:
			return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
		}
		return selection;
	}

	/**
	 * With a null selection, idSelection returns non-null only for single-row URIs, and that is
	 * the test used here. The parsed id is appended last so it lines up with the trailing ?; for
	 * example, ["x"] on session/5 becomes ["x","5"].
	 */
	private String[] idArgs(Uri uri, String[] selectionArgs) {
		if (idSelection(uri, null) == null) {
			return selectionArgs;
		}
		return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { String.valueOf(ContentUris.parseId(uri)) });
	}

	/**
	 * Synchronized because every operation calls it. Nothing changes while logged out, so the
	 * helper from the last login stays open. The open-and-close call makes sure the name.db file
	 * exists before the helper is built on it.
	 */
	private synchronized void setDatabase() {
		if (UserConfig.isLogined()) {
			Context context = getContext();
			if (context != null) {
				String newName = UserConfig.getUserDBName();
				if (!newName.equals(mDatabaseName)) {
					UnicLog.d(TAG, "OldName:"+mDatabaseName+"&newName:"+newName);
					if (mOpenHelper != null) {
						mOpenHelper.close();
					}
					String dbFileName = newName+".db";
					context.openOrCreateDatabase(dbFileName, Context.MODE_PRIVATE, null).close();
					mDatabaseName = newName;

					mOpenHelper = new SqliteHelper(context, dbFileName);
				}
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case SESSION:
		case SESSION_SLIENT:
			return "vnd.android.cursor.dir/session";
		case CONTACT:
		case CONTACT_SLIENT:
			return "vnd.android.cursor.dir/contact";
		case NEWCOMING:
		case NEWCOMING_SLIENT:
			return "vnd.android.cursor.dir/newfriend";
		case TEAM:
		case TEAM_SLIENT:
			return "vnd.android.cursor.dir/team";

		case SESSION_ID:
			return "vnd.android.cursor.item/session";
		case CONTACT_ID:
			return "vnd.android.cursor.item/contact";
		case NEWCOMING_ID:
			return "vnd.android.cursor.item/newfriend";
		case TEAM_ID:
			return "vnd.android.cursor.item/team";

		}
		
		throw new IllegalArgumentException("Unknown URI"+uri);
	}

	@Override
	public boolean onCreate() {
		setDatabase();
		return true;
	}

	/**
	 * Stays false until setDatabase has opened a helper; each operation then returns early without
	 * touching the database.
	 */
	private boolean isConnected() {
		return mOpenHelper != null && getContext() != null;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		setDatabase();
		
		if (!isConnected()) {
			return null;
		}
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		// The single-row cases append the last path segment as an _id filter; the # in the matcher
		// limits that segment to digits.
		switch (uriMatcher.match(uri)) {
		case SESSION_SLIENT:
		case SESSION:
			qb.setTables("session");
			break;
		case SESSION_ID:
			qb.setTables("session");
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case CONTACT_SLIENT:
		case CONTACT:
			qb.setTables("contact");
			break;
		case CONTACT_ID:
			qb.setTables("contact");
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case NEWCOMING_SLIENT:
		case NEWCOMING:
			qb.setTables("newfriend");
			break;
		case NEWCOMING_ID:
			qb.setTables("newfriend");
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case TEAM_SLIENT:
		case TEAM:
			qb.setTables("team");
			break;
		case TEAM_ID:
			qb.setTables("team");
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;

		case CUSTOM_SESSION:
			// sessions joined with contacts, plus sessions joined with teams
			StringBuilder builder = new StringBuilder();
			// Both halves list the same columns in the same order, so in team rows the aliases
			// hold team data. There, session_real is teamid, session_nick is member_count,
			// session_mark is team_name and session_avatar is photo. The union is aliased
			// mysession so it acts as one table.
			builder.append("(")
				.append("select ")
				.append("session").append(".").append("_id")
				.append(",")
				.append("session").append(".").append("_participantid")
				.append(",")
				.append("session").append(".").append("participant_name")
				.append(",")
				.append("session").append(".").append("lastmsgid")
				.append(",")
				.append("session").append(".").append("content")
				.append(",")
				.append("session").append(".").append("sender")
				.append(",")
				.append("session").append(".").append("status")
				.append(",")
				.append("session").append(".").append("timestamp")
				.append(",")
				.append("session").append(".").append("unread")
				.append(",")
				.append("session").append(".").append("_priority")
				.append(",")
				.append("session").append(".").append("come_from")
				.append(",")
				.append("session").append(".").append("member")
				.append(",")
				.append("contact").append(".").append("name").append(" as ").append("session_real")
				.append(",")
				.append("contact").append(".").append("nickname").append(" as ").append("session_nick")
				.append(",")
				.append("contact").append(".").append("markname").append(" as ").append("session_mark")
				.append(",")
				.append("contact").append(".").append("photo").append(" as ").append("session_avatar")
				.append(" from ")
				.append("session")
				.append(" JOIN ")
				.append("contact")
				.append(" ON ")
				.append("session").append(".").append("_participantid")
				.append("=")
				.append("contact").append(".").append("jid")
				.append(" UNION ALL ")
				
				.append("select ")
				.append("session").append(".").append("_id")
				.append(",")
				.append("session").append(".").append("_participantid")
				.append(",")
				.append("session").append(".").append("participant_name")
				.append(",")
				.append("session").append(".").append("lastmsgid")
				.append(",")
				.append("session").append(".").append("content")
				.append(",")
				.append("session").append(".").append("sender")
				.append(",")
				.append("session").append(".").append("status")
				.append(",")
				.append("session").append(".").append("timestamp")
				.append(",")
				.append("session").append(".").append("unread")
				.append(",")
				.append("session").append(".").append("_priority")
				.append(",")
				.append("session").append(".").append("come_from")
				.append(",")
				.append("session").append(".").append("member")
				.append(",")
				.append("team").append(".").append("teamid").append(" as ").append("session_real")
				.append(",")
				.append("team").append(".").append("member_count").append(" as ").append("session_nick")
				.append(",")
				.append("team").append(".").append("team_name").append(" as ").append("session_mark")
				.append(",")
				.append("team").append(".").append("photo").append(" as ").append("session_avatar")
				.append(" from ")
				.append("session")
				.append(" JOIN ")
				.append("team")
				.append(" ON ")
				.append("session").append(".").append("_participantid")
				.append("=")
				.append("team").append(".").append("teamid")
				.append(")").append("mysession");
				
			qb.setTables(builder.toString());
			break;
		}

		String orderBy;
        // The default order puts the highest _id first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "_id desc";
        } else {
            orderBy = sortOrder;
        }
		
        // groupBy and having are taken from the URI as given; only limit is checked against
        // sLimitPattern.
        String groupBy = uri.getQueryParameter(KEY_GROUPBY);
        String having = uri.getQueryParameter(KEY_HAVING);
        String limit = uri.getQueryParameter(KEY_LIMIT);
        if (TextUtils.isEmpty(limit)) {
        	limit = null;
        } else if (!sLimitPattern.matcher(limit).matches()) {
        	UnicLog.w(TAG, "Limit string is not match the pattern! Limit string is: "+limit);
        	limit = null;
        }
        
        SQLiteDatabase dataBase = mOpenHelper.getReadableDatabase();
        // selection and selectionArgs pass through unchanged here, because id URIs are filtered by
        // appendWhere instead of idSelection.
        Cursor cursor = qb.query(dataBase, projection, selection, selectionArgs, groupBy, having, orderBy, limit);
		registerNotifyUri(cursor, getContext().getContentResolver(), uri);
		
		return cursor;
	}
	

	/**
	 * Ties the cursor to the request URI, so a notifyChange on that URI reaches the cursor's
	 * observers.
	 */
	private void registerNotifyUri(Cursor cursor, ContentResolver cr, Uri uri) {
		uriMatcher.match(uri);
		cursor.setNotificationUri(cr, uri);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		setDatabase();
		
		if (!isConnected()) {
			return uri;
		}
		
		String tableName = matchTable(uri);
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = db.insert(tableName, null, values);
		// A positive row id yields the row URI, and the change is notified on the URI that was
		// passed in.
		if (rowId > 0) {
			Uri insertUri = ContentUris.withAppendedId(uri, rowId);
			notifyChange(uri);
			return insertUri;
		}

		// SQLiteDatabase.insert returns -1 on failure, and that value is reported as a duplicated
		// row; any other value that is not positive reaches the final exception.
		if (rowId == -1) {
			throw new SQLException("duplicated row " +uri); 
		}
		
		throw new SQLException("failed insert " +uri);
	}

	/**
	 * 根据uri过滤操作：_slient 的uri不发通知，
	 * 本方法在会话UriMatcher不匹配时只执行最后的notifyChange(uri)，小心改动
	 * @param context
	 * @param uri
	 */
	public static void notifyChange(Context context, Uri uri) {
		notifyChange(context.getContentResolver(), uri);
	}
	/**
	 * SESSION, CONTACT and TEAM also notify the custom session URI, then fall into default to
	 * notify the URI itself. Id URIs, the whole newfriend URI and unmatched URIs notify only the
	 * URI itself; the four _slient codes notify nothing.
	 */
	public static void notifyChange(ContentResolver resolver, Uri uri) {
		
		switch (uriMatcher.match(uri)) {
		case SESSION:
		case CONTACT:
		case TEAM:
			resolver.notifyChange(UserDataMeta.Custom.SESSION_URI, null);
			// fall through
		default:
			resolver.notifyChange(uri, null);
			break;
		case SESSION_SLIENT:
		case CONTACT_SLIENT:
		case NEWCOMING_SLIENT:
		case TEAM_SLIENT:
			break;
		}
		
	}
	
	/**
	 * Instance shortcut that uses the provider's own context.
	 */
	private void notifyChange(Uri uri) {
		notifyChange(getContext(), uri);
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		setDatabase();
		
		if (!isConnected()) {
			return 0;
		}
		
		int updateRows = 0;
		// For session/5 with selection "unread>0" and no args, the update runs on session with
		// "(unread>0) AND _id=?" and ["5"].
		selectionArgs = idArgs(uri, selectionArgs);
		selection = idSelection(uri, selection);
		String tableName = matchTable(uri);
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		updateRows = db.update(tableName, values, selection, selectionArgs);
		// Observers are told only when at least one row changed.
		if (updateRows > 0) {
			notifyChange(uri);
		}
		
		return updateRows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		setDatabase();
		
		if (!isConnected()) {
			return 0;
		}
		
		int deleteRows = 0;
		selectionArgs = idArgs(uri, selectionArgs);
		selection = idSelection(uri, selection);
		String tableName = matchTable(uri);
		
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		deleteRows = db.delete(tableName, selection, selectionArgs);
		if (deleteRows > 0) {
			notifyChange(uri);
			// An empty selection here means a whole-table delete, because by this point id URIs
			// always have "_id=?" added.
			if (TextUtils.isEmpty(selection)) {
				db.execSQL("update sqlite_sequence SET seq = 0 where name ='"+tableName+"';"); //所有记录都被删除时，重置该表的自增序列
			}
		}
		
		return deleteRows;
	}
	
	
}
