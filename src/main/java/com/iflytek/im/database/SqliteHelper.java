/*
 * Creates the per-user schema of four tables in onCreate, which SQLiteOpenHelper runs only when
 * the database file named in the constructor does not exist yet. The version is fixed at 1 and
 * onUpgrade does nothing, so schema changes made here reach only newly created files.
 */
package com.iflytek.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户库（&lt;xmppHost&gt;_&lt;user&gt;.db）的表结构：会话、联系人、群、新的朋友，列见 meta.UserDataMeta。
 * 联系人、新的朋友每个 jid 一行，群每个 teamid 一行：同一 jid / teamid 再插入时替换旧行（插入不报 duplicated row）。
 */
public class SqliteHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;

    public SqliteHelper(Context context, String name) {
        super(context, name, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // session has no unique column, so inserting a row for a participant who already has one
        // adds a second row instead of replacing it.
        db.execSQL("CREATE TABLE session ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "_participantid TEXT,"
                + "participant_name TEXT,"
                + "lastmsgid TEXT,"
                + "content TEXT,"
                + "sender TEXT,"
                + "status INTEGER DEFAULT 0,"
                + "timestamp INTEGER DEFAULT 0,"
                + "unread INTEGER DEFAULT 0,"
                + "_priority INTEGER DEFAULT 0,"
                + "come_from INTEGER DEFAULT 0,"
                + "member INTEGER DEFAULT 0)");
        // ON CONFLICT REPLACE deletes the old row with the same jid before inserting, so the new
        // row gets a fresh AUTOINCREMENT _id, and any column left out of the insert takes its
        // default, not its old value. relationship defaults to 2, which the relationship<=1 filter
        // in ContactSearch excludes.
        db.execSQL("CREATE TABLE contact ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "jid TEXT UNIQUE ON CONFLICT REPLACE,"
                + "name TEXT,"
                + "sex INTEGER DEFAULT 0,"
                + "department_name TEXT,"
                + "job_name TEXT,"
                + "pinyin TEXT,"
                + "jianpin TEXT,"
                + "photo TEXT,"
                + "telephone TEXT,"
                + "mail_address TEXT,"
                + "signature TEXT,"
                + "message_free INTEGER DEFAULT 0,"
                + "appellation TEXT,"
                + "nickname TEXT,"
                + "company_name TEXT,"
                + "departid TEXT,"
                + "position TEXT,"
                + "school TEXT,"
                + "subject TEXT,"
                + "personal_profile TEXT,"
                + "relationship INTEGER DEFAULT 2,"
                + "markname TEXT,"
                + "status INTEGER DEFAULT 0)");
        // teamid works like jid in contact: inserting an existing teamid replaces the whole row
        // and gives it a new _id.
        db.execSQL("CREATE TABLE team ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "teamid TEXT UNIQUE ON CONFLICT REPLACE,"
                + "team_name TEXT,"
                + "team_desc TEXT,"
                + "photo TEXT,"
                + "admin_id TEXT,"
                + "members TEXT,"
                + "member_count INTEGER DEFAULT 0,"
                + "pinyin TEXT,"
                + "jianpin TEXT,"
                + "message_free INTEGER DEFAULT 0)");
        // Same replace-on-jid rule as contact, but relationship defaults to 0 here rather than 2.
        db.execSQL("CREATE TABLE newfriend ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "jid TEXT UNIQUE ON CONFLICT REPLACE,"
                + "name TEXT,"
                + "tel TEXT,"
                + "remark TEXT,"
                + "relationship INTEGER DEFAULT 0,"
                + "department_name TEXT,"
                + "come_from INTEGER DEFAULT 0,"
                + "photo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
