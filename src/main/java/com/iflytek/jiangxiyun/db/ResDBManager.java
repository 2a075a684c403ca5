/*
 * Stores each user's favorite resources in FavoriteTable, with every row tied to a login_name. It
 * opens its own writable connection through DatabaseHelper. addResInfo inserts a row, isExist
 * checks for a resource-and-user pair, deleteByResId removes that pair, and queryResByUser lists
 * one user's favorites. closeDB ends the connection.
 */
package com.iflytek.jiangxiyun.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.iflytek.jiangxiyun.models.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

public class ResDBManager {
    private static final String TAG = "DatabaseHelper";
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public ResDBManager(Context context) {
        Log.d(TAG, "DBManager --> Constructor");
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }
    

    public void closeDB() {
        Log.d(TAG, "DBManager --> closeDB");
        db.close();
    }
    
    public List<ResourceInfo> queryResByUser(String loginName) {
        ArrayList<ResourceInfo> resInfos = new ArrayList<ResourceInfo>();
        // Reads only the rows of the given login name, in no guaranteed order.
        Cursor c = db.query(DatabaseHelper.FAVORITE_TABLE_NAME, null, "login_name=?", new String[]{loginName}, null, null, null);
        while (c.moveToNext()) {
        	ResourceInfo resInfo = new ResourceInfo();
        	resInfo.setResId(c.getString(c.getColumnIndex("res_id")));
        	resInfo.setExtension(c.getString(c.getColumnIndex("res_extension")));
        	resInfo.setResName(c.getString(c.getColumnIndex("res_name")));
        	resInfo.setResDescription(c.getString(c.getColumnIndex("res_desc")));
        	resInfo.setScoreCount(c.getInt(c.getColumnIndex("res_score")));
        	resInfos.add(resInfo);
        }
        c.close();
        return resInfos;
    }
    
    public boolean isExist(String resId, String loginName) {
    	Cursor c = db.query(DatabaseHelper.FAVORITE_TABLE_NAME, null, "res_id=? AND login_name=?", new String[]{resId, loginName}, null, null, null);
    	boolean isExist = false;
    	// One matching row is enough to return true; the cursor is closed in both cases.
    	if (c.moveToNext()) {
    		isExist = true;
    	}
    	c.close();
    	return isExist;
    }
    
    public boolean deleteByResId(String resId, String loginName) {
    	// addResInfo does not check for duplicates, so this removes every matching row and returns
    	// true if there was at least one.
    	int rows = db.delete(DatabaseHelper.FAVORITE_TABLE_NAME, "res_id=? AND login_name=?", new String[]{resId, loginName});
    	return rows > 0;
    }
    
    public void addResInfo(ResourceInfo resInfo, String loginName) {
    	db.beginTransaction();
        try {
        	// The positional values follow FavoriteTable's column order: null for _id, then
        	// res_id, res_name, res_desc, res_extension, res_score and login_name. The transaction
        	// commits only if execSQL does not throw.
        	db.execSQL("INSERT INTO FavoriteTable VALUES(null, ?, ?, ?, ?, ?, ?)",
        			new Object[]{resInfo.getResId(), resInfo.getResName(), resInfo.getResDescription(), resInfo.getExtension(),
        			resInfo.getScoreCount(), loginName});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
