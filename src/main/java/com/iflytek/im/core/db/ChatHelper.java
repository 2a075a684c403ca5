package com.iflytek.im.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.im.core.bean.MessageBean;
import com.iflytek.im.core.config.UserConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;

import org.jivesoftware.smack.UnicLog;

/**
 * 聊天记录库（每个用户一个文件：UserConfig.getChatDBName() + ".db"），
 * 与会话/联系人所在的用户库（database.UserDataProvider）分开。
 */
public class ChatHelper {

    private static final String TAG = ChatHelper.class.getSimpleName();

    public static final String TABLE_CHATMSG = "chatmsg";

    private static ChatHelper sInstance = null;

    private Context mContext;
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

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /** 按当前登录用户打开聊天库；未登录时返回 null */
    private synchronized SQLiteDatabase getDatabase() {
        if (mContext == null || !UserConfig.isLogined()) {
            return null;
        }
        String name = UserConfig.getChatDBName();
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
        db.insertWithOnConflict(TABLE_CHATMSG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateStatus(String msgId, int status) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update(TABLE_CHATMSG, values, "msgid=?", new String[]{msgId});
    }

    /** 清空与某人的单聊记录 */
    public void clearChatMsg(String participantId) {
        clear(participantId, 1);
    }

    /** 清空某群的聊天记录 */
    public void clearGroupMsg(String groupId) {
        clear(groupId, 2);
    }

    private void clear(String participantId, int msgType) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        db.delete(TABLE_CHATMSG, "participantid=? and msgtype=?",
                new String[]{MyXMPPStringUtils.parseLocalpart(participantId), String.valueOf(msgType)});
    }

    private static class ChatDBOpenHelper extends SQLiteOpenHelper {
        private static final int VERSION = 1;

        ChatDBOpenHelper(Context context, String name) {
            super(context, name, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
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
                    + "filelength INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
