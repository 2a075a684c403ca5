/*
 * Defines the SQLite schema of TransferDB.db, which the download, user and favorite managers
 * share. SQLiteOpenHelper calls onCreate on the first open to build four tables, and calls
 * onUpgrade whenever the stored version is lower than DATABASE_VERSION. onUpgrade drops all four
 * tables and rebuilds them, so every stored row is lost on an upgrade. The managers pass the
 * table-name constants to their queries.
 */
package com.iflytek.jiangxiyun.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";
    /**
     * Raising this number triggers onUpgrade on existing databases. For example, a database at 13
     * opened with 14 is wiped and recreated.
     */
    private static final int DATABASE_VERSION = 14;
    private static final String DATABASE_NAME = "TransferDB.db";
    public static final String DOWNLOAD_TABLE_NAME = "DownloadTable";
    public static final String UPLOAD_TABLE_NAME = "upload_table";
    public static final String USER_TABLE_NAME = "user_table";

    public static final String FAVORITE_TABLE_NAME = "FavoriteTable";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                          DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Log.d(TAG, "DatabaseHelper Constructor");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "DatabaseHelper onCreate");

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("CREATE TABLE [" + DOWNLOAD_TABLE_NAME + "] (");
        // This column order must match the positional INSERT in DBManager.add: _id, then path,
        // name, size, date, time and download_status.
        sBuffer.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        sBuffer.append("[path] TEXT,");
        sBuffer.append("[name] TEXT,");
        sBuffer.append("[size] TEXT,");
        sBuffer.append("[date] TEXT,");
        sBuffer.append("[time] TEXT,");
        // Declared TEXT while DBManager writes an int here; SQLite's TEXT affinity stores the
        // value as text, and Cursor.getInt converts it back when read.
        sBuffer.append("[download_status] TEXT)");
        db.execSQL(sBuffer.toString());

        StringBuffer uploadStr = new StringBuffer();
        uploadStr.append("CREATE TABLE [" + UPLOAD_TABLE_NAME + "] (");
        uploadStr.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        uploadStr.append("[login_name] TEXT,");
        uploadStr.append("[path] TEXT,");
        uploadStr.append("[name] TEXT,");
        uploadStr.append("[length] TEXT,");
        uploadStr.append("[date] TEXT,");
        uploadStr.append("[upload_status] TEXT)");
        db.execSQL(uploadStr.toString());

        StringBuffer userStr = new StringBuffer();
        userStr.append("CREATE TABLE [" + USER_TABLE_NAME + "] (");
        // DBUserManager finds rows by user_id plus login_name, and no unique constraint is
        // declared on that pair.
        userStr.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        userStr.append("[user_id] TEXT,");
        userStr.append("[login_name] TEXT,");
        userStr.append("[password] TEXT,");
        userStr.append("[mail] TEXT,");
        userStr.append("[last_login_time] TEXT,");
        userStr.append("[avatar_url] TEXT)");
        db.execSQL(userStr.toString());

        StringBuffer favoriteStr = new StringBuffer();
        // This column order must match the positional INSERT in ResDBManager.addResInfo, with
        // login_name last so that favorites are kept per user.
        favoriteStr.append("CREATE TABLE [" + FAVORITE_TABLE_NAME + "] (");
        favoriteStr.append("[_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,");
        favoriteStr.append("[res_id] TEXT,");
        favoriteStr.append("[res_name] TEXT,");
        favoriteStr.append("[res_desc] TEXT,");
        favoriteStr.append("[res_extension] TEXT,");
        favoriteStr.append("[res_score] INTEGER,");
        favoriteStr.append("[login_name] TEXT)");
        db.execSQL(favoriteStr.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "DatabaseHelper onUpgrade");
        // IF EXISTS lets each drop succeed even when an older schema lacks that table.
        db.execSQL("DROP TABLE IF EXISTS DownloadTable");
        db.execSQL("DROP TABLE IF EXISTS " + UPLOAD_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FAVORITE_TABLE_NAME);
        // Rebuilds the current schema in the now empty database.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.d(TAG, "DatabaseHelper onOpen");
    }
}
