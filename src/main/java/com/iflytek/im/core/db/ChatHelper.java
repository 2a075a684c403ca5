/*
 * Stores chat messages in a per-user SQLite file and offers inserts, paged reads, history merges,
 * field updates and deletes over a single chatmsg table. init must be called with a Context first.
 * Every operation then goes through getDatabase, which opens or swaps the file for the logged-in
 * user and returns null otherwise, so each method does nothing or returns empty when logged out.
 * Participant ids are stored in the form parseLocalpart gives, lookups and deletes convert their
 * argument the same way, and every write notifies both provider URIs so that ChatDataProvider
 * cursors reload.
 */
package com.iflytek.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.constants.MessageConstant;
import com.iflytek.im.core.util.MyXMPPStringUtils;
import com.iflytek.im.core.vo.HistoryItemVo;
import com.iflytek.im.database.helper.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.UnicLog;

/**
 * 聊天记录库（每个用户一个文件：UserConfig.getChatDBName() + ".db"），
 * 与会话/联系人所在的用户库（database.UserDataProvider）分开。
 */
public class ChatHelper {

    private static final String TAG = ChatHelper.class.getSimpleName();

    public static final String TABLE_CHATMSG = "chatmsg";

    /**
     * Created lazily by getInstance; it holds the open helper shared by all callers.
     */
    private static ChatHelper sInstance = null;

    /**
     * Application context from init; it stays null until init runs, which makes getDatabase return
     * null.
     */
    private Context mContext;
    /**
     * The file base name the current helper was opened for, compared with
     * UserConfig.getChatDBName() to detect a user switch.
     */
    private String mDatabaseName;
    private ChatDBOpenHelper mOpenHelper;

    private ChatHelper() {
    }

    public static synchronized ChatHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ChatHelper();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        // 换了一个应用上下文（重新启动）时，库要按新的上下文重新打开
        if (appContext != mContext && mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
            // Clearing the name forces getDatabase to build a new helper on its next call.
            mDatabaseName = null;
        }
        mContext = appContext;
    }

    /** 按当前登录用户打开聊天库；未登录时返回 null */
    private synchronized SQLiteDatabase getDatabase() {
        if (mContext == null || !UserConfig.isLogined()) {
            return null;
        }
        String name = UserConfig.getChatDBName();
        // After a switch to another account the name differs, so the old file is closed and the
        // other user's file is opened; the same name reuses the open helper.
        if (!name.equals(mDatabaseName)) {
            if (mOpenHelper != null) {
                mOpenHelper.close();
            }
            mOpenHelper = new ChatDBOpenHelper(mContext, name + ".db");
            mDatabaseName = name;
        }
        return mOpenHelper.getWritableDatabase();
    }

    /** 保存一条消息，participantid 存本地部分（账号或群 id） */
    public void insert(MessageBean bean) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            UnicLog.w(TAG, "insert without login: " + bean.getMsgId());
            return;
        }
        ContentValues values = new ContentValues();
        values.put("msgid", bean.getMsgId());
        // Stored in parseLocalpart form; loads and clears convert their argument the same way so
        // that it matches this column.
        values.put("participantid", MyXMPPStringUtils.parseLocalpart(bean.getParticipantId()));
        values.put("senderid", bean.getSenderId());
        values.put("msgtype", bean.getMsgType());
        values.put("mimetype", bean.getMimeType());
        values.put("content", bean.getContent());
        values.put("extra", bean.getExtra());
        values.put("description", bean.getDescription());
        values.put("status", bean.getStatus());
        values.put("timestamp", bean.getTimestamp());
        values.put("filelength", bean.getFileLength());
        values.put("offlinecount", bean.getOfflineCount());
        // msgid is UNIQUE, so saving a message whose id already exists, such as a resend after
        // repairSendTxt, replaces the old row. SQLite's REPLACE deletes that row and inserts a new
        // one, so its _id changes.
        db.insertWithOnConflict(TABLE_CHATMSG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange();
    }

    /** 某会话最近的 count 条消息，新的在前 */
    public List<MessageBean> loadRecentMessage(String participantId, int count, int msgType) {
        return loadRecentMessageFrom(participantId, 0, count, msgType);
    }

    /** 某会话从第 offset 条（新的在前）起的 count 条消息 */
    public List<MessageBean> loadRecentMessageFrom(String participantId, int offset, int count, int msgType) {
        List<MessageBean> list = new ArrayList<MessageBean>();
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return list;
        }
        String localpart = MyXMPPStringUtils.parseLocalpart(participantId);
        // LIMIT uses SQLite's "offset,count" form: offset 40 and count 20 skip the 40 newest rows
        // and return the next 20, newest first. A negative offset is clamped to 0.
        Cursor cursor = db.query(TABLE_CHATMSG, null, "participantid=? and msgtype=?",
                new String[]{localpart, String.valueOf(msgType)}, null, null, "timestamp DESC",
                Math.max(0, offset) + "," + count);
        while (cursor.moveToNext()) {
            MessageBean bean = new MessageBean(cursor.getString(cursor.getColumnIndex("msgid")));
            // The caller's participantId is put back instead of the stored local part, so returned
            // beans keep the caller's form; msgType likewise comes from the argument.
            bean.setParticipantId(participantId);
            bean.setSenderId(cursor.getString(cursor.getColumnIndex("senderid")));
            bean.setMsgType(msgType);
            bean.setMimeType(cursor.getInt(cursor.getColumnIndex("mimetype")));
            bean.setContent(cursor.getString(cursor.getColumnIndex("content")));
            bean.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
            bean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            bean.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            bean.setFileLength(cursor.getLong(cursor.getColumnIndex("filelength")));
            bean.setOfflineCount(cursor.getInt(cursor.getColumnIndex("offlinecount")));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * 存入从服务器取回的历史（离线）消息：anchor 是取回这些消息的那一条（其离线数已由调用者改好），
     * 取回的最早一条记下 nextLoad，作为下次从哪里接着取（-1 表示没有更早的了）。
     */
    public void insertAndUpdateForOffline(List<HistoryItemVo> items, MessageBean anchor, int nextLoad) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        String localpart = MyXMPPStringUtils.parseLocalpart(anchor.getParticipantId());
        // The item with the smallest timestamp receives nextLoad, and on equal timestamps the
        // first in the list wins. Example: timestamps 300, 100 and 200 with nextLoad 5 store
        // offlinecount 5 on the 100 row and 0 on the others.
        HistoryItemVo oldest = null;
        for (HistoryItemVo item : items) {
            if (oldest == null || item.getTimestamp() < oldest.getTimestamp()) {
                oldest = item;
            }
        }
        // The inserts and the anchor update commit together; if any step throws, endTransaction
        // runs without setTransactionSuccessful and everything is rolled back.
        db.beginTransaction();
        try {
            for (HistoryItemVo item : items) {
                ContentValues values = new ContentValues();
                values.put("msgid", item.getMsgId());
                values.put("participantid", localpart);
                values.put("senderid", item.getSender());
                values.put("msgtype", anchor.getMsgType());
                values.put("mimetype", item.getMimeType());
                values.put("content", item.getContent());
                values.put("extra", item.getExtra());
                values.put("filelength", item.getFileLength());
                // A row whose sender passes isMySelf is stored as acknowledged; any other row is
                // stored as received.
                values.put("status", MyXMPPStringUtils.isMySelf(item.getSender())
                        ? MessageConstant.STATUS_ACK : MessageConstant.STATUS_RECV);
                values.put("timestamp", item.getTimestamp());
                values.put("offlinecount", item == oldest ? nextLoad : 0);
                // IGNORE leaves an already stored msgid untouched, so a message fetched twice
                // keeps its local status and description.
                db.insertWithOnConflict(TABLE_CHATMSG, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // With an empty list nothing is inserted, but the anchor's offline count is still
            // written.
            ContentValues values = new ContentValues();
            values.put("offlinecount", anchor.getOfflineCount());
            db.update(TABLE_CHATMSG, values, "msgid=?", new String[]{anchor.getMsgId()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange();
    }

    /** 记下一条消息的附加内容（例如图片原图的地址） */
    public void updateExtra(String msgId, int msgType, String extra) {
        update(msgId, "extra", extra);
    }

    /** 记下一条消息的本地文件路径（下载之后） */
    public void updateDescription(String msgId, String description) {
        update(msgId, "description", description);
    }

    /**
     * Used by both updateExtra and updateDescription to set one text column on the row with this
     * msgId. An unknown id changes nothing but still sends the change notifications.
     */
    private void update(String msgId, String column, String value) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(TABLE_CHATMSG, values, "msgid=?", new String[]{msgId});
        notifyChange();
    }

    /** 两条消息之间是否要显示时间（同 SessionHelper 的规则：相隔两分钟以上） */
    public boolean needShow(long newTs, long oldTs) {
        return SessionHelper.getInstance().needShow(newTs, oldTs);
    }

    /** 供 ChatDataProvider 查询：msgType 1 单聊、2 群聊 */
    Cursor query(int msgType, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // type filter: "a=? or b=?" with msgType 1 becomes "msgtype=1 and (a=? or b=?)".
        String where = "msgtype=" + msgType + (selection == null ? "" : " and (" + selection + ")");
        return db.query(TABLE_CHATMSG, projection, where, selectionArgs, null, null, sortOrder);
    }

    /**
     * This runs only after getDatabase has returned a database, which requires a non-null context.
     * Both URIs are notified because the provider serves this one table under both.
     */
    private void notifyChange() {
        mContext.getContentResolver().notifyChange(UserDataMeta.ChatMsgTable.CONTENT_URI, null);
        mContext.getContentResolver().notifyChange(UserDataMeta.ConversationTable.CONTENT_URI, null);
    }

    public void updateStatus(String msgId, int status) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update(TABLE_CHATMSG, values, "msgid=?", new String[]{msgId});
        notifyChange();
    }

    /** 清空与某人的单聊记录 */
    public void clearChatMsg(String participantId) {
        clear(participantId, 1);
    }

    /** 清空某群的聊天记录 */
    public void clearGroupMsg(String groupId) {
        clear(groupId, 2);
    }

    /**
     * Deletes every row of one conversation; 1 selects single chat and 2 group chat, the same
     * msgtype codes written on insert.
     */
    private void clear(String participantId, int msgType) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        db.delete(TABLE_CHATMSG, "participantid=? and msgtype=?",
                new String[]{MyXMPPStringUtils.parseLocalpart(participantId), String.valueOf(msgType)});
        notifyChange();
    }

    /**
     * Creates the chatmsg schema the first time a user's chat file is opened.
     */
    private static class ChatDBOpenHelper extends SQLiteOpenHelper {
        private static final int VERSION = 1;

        ChatDBOpenHelper(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE constraint on msgid is the key that the REPLACE and IGNORE conflict modes
            // act on; offlinecount defaults to 0 for rows inserted without it.
            db.execSQL("CREATE TABLE " + TABLE_CHATMSG + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "msgid TEXT UNIQUE,"
                    + "participantid TEXT,"
                    + "senderid TEXT,"
                    + "msgtype INTEGER,"
                    + "mimetype INTEGER,"
                    + "content TEXT,"
                    + "extra TEXT,"
                    + "description TEXT,"
                    + "status INTEGER,"
                    + "timestamp INTEGER,"
                    + "filelength INTEGER,"
                + "offlinecount INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
