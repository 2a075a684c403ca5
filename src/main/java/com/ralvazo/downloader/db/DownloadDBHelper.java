/*
 * Opens the SQLite file that holds the Downloader table of download records and hands out one
 * shared writable database for the process.
 */
package com.ralvazo.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库, 表 Downloader
 */
public class DownloadDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "Downloader.db";
	private static final int DB_VERSION = 1;
	/**
	 * Shared handle. getInstance replaces it when it was never opened or has been closed, and
	 * because getInstance is synchronized, two threads cannot open it at once.
	 */
	private static SQLiteDatabase db;

	private DownloadDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized SQLiteDatabase getInstance(Context context) {
		if (db == null || !db.isOpen()) {
			// A new helper is built each time. getWritableDatabase runs onCreate on first use of
			// the file, and onUpgrade when the stored version is below DB_VERSION.
			db = new DownloadDBHelper(context.getApplicationContext()).getWritableDatabase();
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS Downloader(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, fid TEXT, url TEXT,"
				+ " extension TEXT, thumb_url TEXT, name TEXT, date TEXT, time TEXT, total_size INTEGER,"
				+ " current_size INTEGER, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, with every record in it, and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS Downloader");
		onCreate(db);
	}
}
