/*
 * Writes roster contacts into the contact table through a shared DbHelper. deleteAll empties the
 * table. quickInsert adds one row for each roster entry whose subscription type is both, and it
 * does all inserts in a single transaction.
 */
package com.iflytek.im.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.im.database.meta.UserDataMeta.ContactTable;

import java.util.Set;

import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jxmpp.util.XmppStringUtils;

import unic.props.ChineseHelper;

public class ContactDao {
    private DbHelper mDbHelper;
    public ContactDao(DbHelper dbhelper) {
        mDbHelper = dbhelper;
    }

    public void deleteAll() {
        // A null where-clause deletes every row in the table.
        mDbHelper.getDb().delete(ContactTable.TABLE_NAME, null, null);
    }
    /**
     * 快速插入数据，只插入双向好友
     * 
     * @param set 花名册条目
     */
    public void quickInsert(Set<RosterEntry> set) {
        SQLiteDatabase db = mDbHelper.getDb();
        // Every insert commits together. If insertOrThrow throws, endTransaction in the finally
        // block runs without the success mark, so all rows are rolled back.
        db.beginTransaction();
        try {
            // One ContentValues is reused for every row. It is cleared after each insert so that
            // no value carries over to the next row.
            ContentValues contentValues = new ContentValues();
            for (RosterEntry entry : set) {
                // Only entries subscribed both ways are stored; entries of every other ItemType
                // are skipped.
                if (entry.getType() == RosterPacket.ItemType.both) {
                    String name = entry.getName();
                    // Drops any resource part of the address, e.g. "a@b/c" is stored as "a@b".
                    contentValues.put(ContactTable.JID, XmppStringUtils.parseBareJid(entry.getUser()));
                    contentValues.put(ContactTable.NAME, name);
                    contentValues.put(ContactTable.STATUS, 1);
                    contentValues.put(ContactTable.PINYIN, ChineseHelper.hanziToPinYin(name));
                    contentValues.put(ContactTable.JIANPIN, ChineseHelper.hanziToJianPin(name));
                    // The mark name starts out equal to the roster name.
                    contentValues.put(ContactTable.MARKNAME, name);
                    db.insertOrThrow(ContactTable.TABLE_NAME, null, contentValues);
                    contentValues.clear();
                }
            }
            // This must run before endTransaction, or the inserts are discarded.
            db.setTransactionSuccessful();
            UnicLog.mine();
        } finally {
            db.endTransaction();
        }
    }
}
