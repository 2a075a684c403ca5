/*
 * Stores and reads download records in DownloadTable. The constructor opens a writable connection
 * through DatabaseHelper, which creates or upgrades the schema first. add, updateDownloadStatus,
 * deleteFileInfo and query all use that one connection and find records by path, and closeDB must
 * come last.
 */
package com.iflytek.jiangxiyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.iflytek.jiangxiyun.file.IFileInfo;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private static final String TAG = "DatabaseHelper";
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        Log.d(TAG, "DBManager --> Constructor");
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }
    
    /**
     * Inserts every record inside one transaction, so either all rows commit or, if any insert
     * throws, none do. The positional VALUES list relies on the column order in
     * DatabaseHelper.onCreate: null lets _id autoincrement, then path, name, size, date, time and
     * download_status.
     */
    public void add(List<IFileInfo> fileInfos) {
    	Log.d(TAG, "DBManager --> add");
        db.beginTransaction();
        try {
            for (IFileInfo fileInfo : fileInfos) {
            	db.execSQL("INSERT INTO DownloadTable VALUES(null, ?, ?, ?, ?, ?, ?)", 
            			new Object[]{fileInfo.path, fileInfo.name, fileInfo.size, fileInfo.date, 
            					fileInfo.time, fileInfo.downloadStatus});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * Changes only download_status, on every row whose path equals the record's path; if no row
     * matches, nothing is written.
     */
    public void updateDownloadStatus(IFileInfo fileInfo) {
    	Log.d(TAG, "DBManager --> updateDownloadStatus");
        ContentValues cv = new ContentValues();
        cv.put("download_status", fileInfo.downloadStatus);
        db.update("DownloadTable", cv, "path = ?", new String[]{fileInfo.path});
    }
    
    /**
     * Each path is deleted on its own, outside a transaction, so if one delete fails the earlier
     * deletions stay done.
     */
    public void deleteFileInfo(List<IFileInfo> fileInfos) {
    	Log.d(TAG, "DBManager --> deleteFileInfo");
        for (IFileInfo fileInfo : fileInfos) {
            db.delete("DownloadTable", "path = ?", new String[]{fileInfo.path});
        }
    }
    
    /**
     * Reads every row of the table; the query has no ORDER BY, so the order is not guaranteed.
     */
    public List<IFileInfo> query() {
    	Log.d(TAG, "DBManager --> query");
    	ArrayList<IFileInfo> iFileInfos = new ArrayList<IFileInfo>();
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
            IFileInfo fileInfo = new IFileInfo();
            fileInfo.path = c.getString(c.getColumnIndex("path"));
            fileInfo.name = c.getString(c.getColumnIndex("name"));
            fileInfo.size = c.getString(c.getColumnIndex("size"));
            fileInfo.date = c.getString(c.getColumnIndex("date"));
            fileInfo.time = c.getString(c.getColumnIndex("time"));
            fileInfo.downloadStatus = c.getInt(c.getColumnIndex("download_status"));
            iFileInfos.add(fileInfo);
        }
        c.close();
        return iFileInfos;
    }
    
    private Cursor queryTheCursor() {
    	Log.d(TAG, "DBManager --> queryTheCursor");
        Cursor c = db.rawQuery("SELECT * FROM DownloadTable", null);
        return c;
    }
    
    public void closeDB() {
    	Log.d(TAG, "DBManager --> closeDB");
        db.close();
    }
    
}
