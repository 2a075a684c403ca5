/*
 * Keeps per-user download records for net-disk files in a SQLite table named Downloader and reads
 * them back as NetDiskFile objects. The constructor takes the current user's uid from the global
 * cache. Every insert, update, query and delete is filtered by that uid, so an instance only sees
 * its own user's rows. save adds a row once per fid, the update methods later change the size and
 * status columns, and the query methods select rows by status value: all, below 3, exactly 3, or
 * exactly 4.
 */
package com.ralvazo.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.iflytek.jiangxiyun.common.EduApplication;
import com.iflytek.jiangxiyun.common.GlobalInfoCache;
import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.iflytek.jiangxiyun.models.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储下载信息类
 */
public class DownloadDao {
	private final static String TAG = "DownloadDao";

	/**
	 * Database handle from DownloadDBHelper, used by every method of this instance.
	 */
	private SQLiteDatabase mDb = null;

	/**
	 * Fixed at construction; to see another user's rows, create a new instance after the cached
	 * user changes.
	 */
	private String uid;

	/**
	 * Requires GlobalInfoCache to already hold user info, since its uid is read here.
	 */
	public DownloadDao(Context context) {
		EduApplication app = (EduApplication) context.getApplicationContext();
		UserInfo userInfo = GlobalInfoCache.getInstance().getUserInfo();
		uid = userInfo.getUid();
		mDb = DownloadDBHelper.getInstance(context);
	}

	/**
	 * Inserts only when no row exists for this fid and uid. A second save of the same fid leaves
	 * the stored row, including its sizes and status, unchanged.
	 */
	public void save(NetDiskFile fileInfo) {
		boolean isExist = false;
		try {
			// If the lookup throws SQLiteException, isExist stays false and the insert is still
			// attempted.
			isExist = exist(fileInfo.fid);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (!isExist) {
			ContentValues cv = new ContentValues();
			cv.put("uid", uid);
			cv.put("fid", fileInfo.fid);
			cv.put("url", fileInfo.url);
			cv.put("extension", fileInfo.extension);
			cv.put("thumb_url", fileInfo.thumbUrl);
			cv.put("name", fileInfo.name);
			cv.put("date", fileInfo.date);
			cv.put("time", fileInfo.time);
			cv.put("total_size", fileInfo.totalSize);
			cv.put("current_size", fileInfo.currentSize);
			cv.put("status", fileInfo.downloadStatus);
			mDb.insert("Downloader", null, cv);
		}
	}

	/**
	 * This method and the two below each write one column on the row matching fid and the current
	 * uid; if no row matches, nothing changes.
	 */
	public void updateTotalSizeByFid(String fid, long totalSize) {
		ContentValues cv = new ContentValues();
		cv.put("total_size", totalSize);
		mDb.update("Downloader", cv, "fid=? and uid=?", new String[] { fid, uid });
	}

	public void updateCurrentSizeByFid(String fid, long currentSize) {
		ContentValues cv = new ContentValues();
		cv.put("current_size", currentSize);
		mDb.update("Downloader", cv, "fid=? and uid=?", new String[] { fid, uid });
	}

	public void updateStatusByFid(String fid, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		mDb.update("Downloader", cv, "fid=? and uid=?", new String[] { fid, uid });
	}
	/**
	 * Returns 0 when no row matches, so a missing row reads the same as a row stored with status
	 * 0.
	 */
	public int getStatusByFid(String fid){
		String sql = "select status from Downloader where fid=? and uid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { fid, uid });
		int status = 0;
		if (cursor.moveToFirst()) {
			status = cursor.getInt(0);
		}
		cursor.close();
		return status;
	}
	/**
	 * Tests only whether a matching row exists; the selected columns are never read.
	 */
	public boolean exist(String fid) {
		String sql = "select * from Downloader where fid=? and uid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { fid, uid });
		boolean status = false;
		if (cursor.moveToFirst()) {
			status = true;
		}
		cursor.close();
		return status;
	}

	/**
	 * True when this user's row for fid has status 3, the same value queryDownloaded selects.
	 */
	public boolean isDownloaded(String fid){
		String sql = "select * from Downloader where fid=? and  + status=3 and uid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { fid, uid });
		boolean status = false;
		if (cursor.moveToFirst()) {
			status = true;
		}
		cursor.close();
		return status;
	}

	/**
	 * True when this user's row for fid has status 4, the same value queryDownloadFailed selects.
	 */
	public boolean isDownloadFailed(String fid){
		String sql = "select * from Downloader where fid=? and  + status=4 and uid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] { fid, uid });
		boolean status = false;
		if (cursor.moveToFirst()) {
			status = true;
		}
		cursor.close();
		return status;
	}

	/**
	 * Returns every row for the uid whatever its status, or an empty list when there are none.
	 */
	public List<NetDiskFile> query() {
		List<NetDiskFile> listFileInfo = new ArrayList<NetDiskFile>();
		String sql = "select * from Downloader where uid=?";
		Log.d(TAG, "--------------------query--------------------uid:" + uid);
		Cursor c = mDb.rawQuery(sql, new String[] { uid });
		while (c.moveToNext()) {
			NetDiskFile fileInfo = new NetDiskFile();
			fileInfo.fid = c.getString(c.getColumnIndex("fid")); //fid
			fileInfo.url = c.getString(c.getColumnIndex("url")); //url
			fileInfo.extension = c.getString(c.getColumnIndex("extension")); //extension
			fileInfo.thumbUrl = c.getString(c.getColumnIndex("thumb_url")); //thumbUrl
			fileInfo.name = c.getString(c.getColumnIndex("name")); //fileName
			fileInfo.totalSize = c.getInt(c.getColumnIndex("total_size")); //fileSize
			fileInfo.currentSize = c.getInt(c.getColumnIndex("current_size")); //completeSize
			fileInfo.date = c.getString(c.getColumnIndex("date")); //date
			fileInfo.time = c.getString(c.getColumnIndex("time")); //time
			fileInfo.downloadStatus = c.getInt(c.getColumnIndex("status")); //downloadStatus
			listFileInfo.add(fileInfo);
		}
		c.close();
		return listFileInfo;
	}
	/**
	 * Selects rows with status below 3 and maps the same columns as query.
	 */
	public List<NetDiskFile> queryUnDownloaded() {
		List<NetDiskFile> listFileInfo = new ArrayList<NetDiskFile>();
		String sql = "select * from Downloader where status<3 and uid=?";
		Cursor c = mDb.rawQuery(sql, new String[] { uid });
		while (c.moveToNext()) {
			NetDiskFile fileInfo = new NetDiskFile();
			fileInfo.fid = c.getString(c.getColumnIndex("fid")); 
			fileInfo.url = c.getString(c.getColumnIndex("url"));
			fileInfo.extension = c.getString(c.getColumnIndex("extension")); 
			fileInfo.thumbUrl = c.getString(c.getColumnIndex("thumb_url")); 
			fileInfo.name = c.getString(c.getColumnIndex("name"));
			fileInfo.totalSize = c.getInt(c.getColumnIndex("total_size"));
			fileInfo.currentSize = c.getInt(c.getColumnIndex("current_size"));
			fileInfo.date = c.getString(c.getColumnIndex("date")); 
			fileInfo.time = c.getString(c.getColumnIndex("time")); 
			fileInfo.downloadStatus = c.getInt(c.getColumnIndex("status")); 
			listFileInfo.add(fileInfo);
		}
		c.close();
		return listFileInfo;
	}
	/**
	 * Selects rows with status 3; current_size is not read, so currentSize keeps the value a new
	 * NetDiskFile starts with.
	 */
	public List<NetDiskFile> queryDownloaded() {
		List<NetDiskFile> listFileInfo = new ArrayList<NetDiskFile>();
		String sql = "select * from Downloader where status=3 and uid=?";
		Cursor c = mDb.rawQuery(sql, new String[] { uid });
		while (c.moveToNext()) {
			NetDiskFile fileInfo = new NetDiskFile();
			fileInfo.fid = c.getString(c.getColumnIndex("fid")); 
			fileInfo.url = c.getString(c.getColumnIndex("url"));
			fileInfo.extension = c.getString(c.getColumnIndex("extension")); 
			fileInfo.thumbUrl = c.getString(c.getColumnIndex("thumb_url")); 
			fileInfo.name = c.getString(c.getColumnIndex("name"));
			fileInfo.totalSize = c.getInt(c.getColumnIndex("total_size"));
			fileInfo.date = c.getString(c.getColumnIndex("date")); 
			fileInfo.time = c.getString(c.getColumnIndex("time")); 
			fileInfo.downloadStatus = c.getInt(c.getColumnIndex("status")); 
			listFileInfo.add(fileInfo);
		}
		c.close();
		return listFileInfo;
	}
	/**
	 * Selects rows with status 4, mapping the same columns as queryDownloaded.
	 */
	public List<NetDiskFile> queryDownloadFailed() {
		List<NetDiskFile> listFileInfo = new ArrayList<NetDiskFile>();
		String sql = "select * from Downloader where status=4 and uid=?";
		Cursor c = mDb.rawQuery(sql, new String[] { uid });
		while (c.moveToNext()) {
			NetDiskFile fileInfo = new NetDiskFile();
			fileInfo.fid = c.getString(c.getColumnIndex("fid")); 
			fileInfo.url = c.getString(c.getColumnIndex("url"));
			fileInfo.extension = c.getString(c.getColumnIndex("extension")); 
			fileInfo.thumbUrl = c.getString(c.getColumnIndex("thumb_url")); 
			fileInfo.name = c.getString(c.getColumnIndex("name"));
			fileInfo.totalSize = c.getInt(c.getColumnIndex("total_size"));
			fileInfo.date = c.getString(c.getColumnIndex("date")); 
			fileInfo.time = c.getString(c.getColumnIndex("time")); 
			fileInfo.downloadStatus = c.getInt(c.getColumnIndex("status")); 
			listFileInfo.add(fileInfo);
		}
		c.close();
		return listFileInfo;
	}

	/**
	 * Deletes only the current user's row for fid; rows with the same fid under other uids remain.
	 */
	public void deleteByFid(String fid) {
		mDb.delete("Downloader", "fid=? and uid=?", new String[]{fid, uid});
		Log.d(TAG, "--------------------query--------------------uid:" + uid + ",fid:"
				+ fid);
	}
}
