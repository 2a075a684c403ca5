package com.iflytek.im.core.db;

import android.net.Uri;

/**
 * 聊天记录库（ChatHelper）对外的内容地址，由 ChatDataProvider 提供；
 * 两张“表”是同一张 chatmsg 按 msgtype 分开：ChatMsgTable 单聊，ConversationTable 群聊。
 * 列：_id, msgid, participantid, senderid, msgtype, mimetype, content, extra, description, status, timestamp。
 */
public class UserDataMeta {

    public static final String AUTHORITY = "com.iflytek.im.core.db.chat_provider";

    public static final class ChatMsgTable {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chatmsg");
    }

    public static final class ConversationTable {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/conversation");
    }
}
