/*
 * Static helpers for file paths, human-readable sizes, MD5 digests and turning a Uri into a
 * filesystem path. renameFileIfNeed builds on makeDirs, which builds on getFolderName, so a path
 * with no directory part fails early and yields "". The two getProperStorage overloads share the
 * static sUnitIndex: the public one resets it, the private recursive one raises it once per
 * division by 1024, and the public one then reads it to pick the unit letter.
 */
package com.iflytek.im.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

/**
 * 文件业务辅助类。
 */
public class FileUtils {
	
	/**
	 * Unit letters indexed by sUnitIndex; each step up is one division by 1024.
	 */
	private static final char STORAGE_UNIT [] = {'B','K','M','G','T'};

	/**
	 * Written by the recursive getProperStorage and read right after by the public overload.
	 */
	private static int sUnitIndex = 0;
	/**
	 * Pattern ".##" prints at most two fraction digits and drops trailing zeros, so 2.0 formats as
	 * "2" and 1.5 as "1.5".
	 */
	private static DecimalFormat keep2Decimal = new DecimalFormat(".##");
	
	/**
	 * 自动返回合适的存储单位值。
	 * 
	 * @param byteStorage
	 * @return
	 */
	public static String getProperStorage (long byteStorage) {
		// Reset first, or the unit index left by the previous call would carry over.
		sUnitIndex = 0;
		float tmp = getProperStorage((float)byteStorage);
		// Example: 2048 becomes 2.0 with index 1, giving "2K"; zero or negative input never
		// divides, so it gives "0B".
		return tmp>0 ? (keep2Decimal.format(tmp) + STORAGE_UNIT[sUnitIndex]) : ("0"+STORAGE_UNIT[sUnitIndex]);
	}
	
	/**
	 * 获取文件目录名。
	 * 
	 * @param sourceFilePath
	 * @return
	 */
	public static String getFolderName(String sourceFilePath) {
		if (!StringUtils.isEmpty(sourceFilePath)) {
			// "/a/b.txt" gives "/a"; a name with no separator gives "", which makes makeDirs
			// return false.
			final int filePosi = sourceFilePath.lastIndexOf(File.separator);
			sourceFilePath = (filePosi == -1) ? "" : sourceFilePath.substring(0, filePosi);
		}
		
		return sourceFilePath;
	}
	
	/**
	 * 根据文件名创建目录。
	 * 
	 * @param sourceFilePath
	 * @return
	 */
	public static boolean makeDirs(String sourceFilePath) {
		final String folderName = getFolderName(sourceFilePath);
		if (StringUtils.isEmpty(folderName)) {
			return false;
		}
		
		final File folder = new File(folderName);
		// An existing directory returns true without calling mkdirs; otherwise the result is
		// whatever mkdirs reports.
		return (folder.exists() && folder.isDirectory()) ? true
													: folder.mkdirs();
	}
	
	/**
	 * 若文件存在，自动重命名文件（在文件名后带上数字括号[N]）。
	 * 
	 * @param sourceFilePath
	 * @return 处理生成的最终文件路径。
	 */
	public static String renameFileIfNeed(String sourceFilePath) {
		if (TextUtils.isEmpty(sourceFilePath)) {
			return "";
		}
		// The parent directory must exist or be creatable, else "" is returned before any name is
		// tried.
		if (!makeDirs(sourceFilePath)) {
			return "";
		}
		
		String fileName = sourceFilePath;
		String fileExtension = "";
		// A dot counts as the extension start only after the last separator, so "/a.b/c" keeps the
		// whole path as the name and gets no extension.
		if (sourceFilePath.lastIndexOf(".") > sourceFilePath.lastIndexOf(File.separator)) {
			fileName = sourceFilePath.substring(0, sourceFilePath.lastIndexOf("."));
			fileExtension = sourceFilePath.substring(sourceFilePath.lastIndexOf("."));
		}
		
		int counter = 0;
		File file = new File(sourceFilePath);
		// For "/d/x.txt" already present, the loop tries "/d/x[1].txt", then "/d/x[2].txt", until
		// a name is free.
		while (file.exists()) {
			counter += 1;
			sourceFilePath = fileName + "[" +counter + "]" + fileExtension;
			
			file = new File(sourceFilePath);
		}
		
		return file.getAbsolutePath();
	}

	/**
	 * 计算合适的存储单位及其取值。2048B->2K->等等
	 * 
	 * @param storage
	 * @return
	 */
	private static float getProperStorage(float storage) {
		// The test is strict, so exactly 1024 stays "1024B"; 3145728 goes to 3072 (K) and then to
		// 3 (M).
		if (storage > 1024) {
			storage /= 1024;
			sUnitIndex++;

			storage = getProperStorage(storage);
		}
		return storage;
	}

	/**
	 * 取文件的MD5摘要值。
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileMD5(File file) {
		if (file == null) {
			return null;
		}
		if (!file.exists() || !file.isFile()) {
			return null;
		}
		
		String md5String = null;
		MessageDigest digest = null;
		FileInputStream in = null;
		byte [] buffer = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in 1024-byte chunks so a large file is never held in memory at once.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
			   digest.update(buffer, 0, len);
			}
			final BigInteger bigInt = new BigInteger(1, digest.digest());
			// Signum 1 keeps the value positive. Leading zeros are padded back, so the hex string
			// always has 32 characters.
			md5String = String.format("%032x", bigInt);
		} catch (NoSuchAlgorithmException e) {
			// On any failure md5String stays null, so the caller gets null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream on success and on error alike.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return md5String;
	}
	
	/**
	 * 取文件的MD5摘要值。
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFileMD5(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		
		File file = new File(filePath);
		return getFileMD5(file);
	}
	
	/**
	 * Get a file path from a Uri.
     */
	public static String getPath(final Context context, final Uri uri) {
		String result = null;
		// For content Uris the DATA column is queried; any exception, including one from a null
		// cursor, is swallowed and leaves result null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					result = cursor.getString(column_index);
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			// File Uris give their path directly; other schemes return null.
			result = uri.getPath();
		}
		return result;
	}
	
	/**
	 * 取文件名。
	 *
	 * @param sourceFilePath
	 * @return
	 */
	public static String getFileName (String sourceFilePath) {
        if (!StringUtils.isEmpty(sourceFilePath)) {
            final int filePosi = sourceFilePath.lastIndexOf(File.separator);
            // "/a/b.txt" gives "b.txt"; without a separator the input comes back unchanged.
            sourceFilePath = (filePosi == -1) ? sourceFilePath : sourceFilePath.substring(filePosi + 1);
        }

        return sourceFilePath;
    }

	/**
	 * 判断文件是否是个空文件
	 * @param filePath
	 */
	public static boolean isEmptyFile(String filePath) {
		if (!StringUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			// File.length returns 0 for a file that does not exist, so a missing path also counts
			// as empty.
			return file.length() == 0;
		}
		// A null or empty path is treated as an empty file.
		return true;
	}

}
