/*
 * Serves chat-message cursors to content resolvers by forwarding each query to ChatHelper,
 * filtered by message type. Each cursor is tied to its URI so that ChatHelper's change
 * notifications refresh it. Every write operation throws.
 */
package com.iflytek.im.core.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 只读地提供聊天记录（UserDataMeta.ChatMsgTable / ConversationTable），供 CursorLoader 使用；
 * 写入都经 ChatHelper，写后通知这两个地址。
 */
public class ChatDataProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the exact conversation URI selects group messages (2); the chat URI and any other
        // URI fall back to single chats (1).
        int msgType = UserDataMeta.ConversationTable.CONTENT_URI.equals(uri) ? 2 : 1;
        Cursor cursor = ChatHelper.getInstance().query(msgType, projection, selection, selectionArgs, sortOrder);
        // ChatHelper returns null when no user is logged in, and that null is passed on unchanged.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
