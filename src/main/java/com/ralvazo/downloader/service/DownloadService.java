/*
 * Runs network-disk downloads one at a time on a single worker thread, writing each file by its
 * name under CloudClient/Download in external storage. Callers hand files to the static addTasks;
 * while no service instance exists, the files wait in pending until onCreate queues them. Every
 * record change (status, total size, current size) is posted to the main looper. DownloadDao and
 * the NetDiskFile fields are therefore written on the main thread, in the order the worker posts
 * the changes.
 */
package com.ralvazo.downloader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.iflytek.jiangxiyun.file.NetDiskFile;
import com.ralvazo.downloader.db.DownloadDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网盘文件下载服务: 按顺序下载加入的文件到 SD 卡的 CloudClient/Download 目录,
 * 下载记录与进度存在 DownloadDao 中 (状态 0 等待, 1 下载中, 3 完成, 4 失败)
 */
public class DownloadService extends Service {
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_DOWNLOADED = 3;
	public static final int STATUS_FAILED = 4;

	/**
	 * Set in onCreate, and cleared in onDestroy only if it still refers to the destroyed service.
	 * addTasks reads it to choose between queuing a file now and parking it in pending.
	 */
	private static DownloadService instance;
	// 服务启动前加入的任务
	private static final List<NetDiskFile> pending = new ArrayList<NetDiskFile>();

	private ExecutorService executor;
	private DownloadDao downloadDao;
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// The executor must exist before pending files are drained below, because addTask submits
		// to it.
		executor = Executors.newSingleThreadExecutor();
		handler = new Handler(Looper.getMainLooper());
		instance = this;
		// addTasks holds the same lock. A file it adds concurrently is therefore either drained
		// here or queued directly, never left in pending after the drain.
		synchronized (pending) {
			for (NetDiskFile file : pending) {
				instance.addTask(file);
			}
			pending.clear();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts the running download and drops queued ones. The records of
		// dropped files keep the waiting status that addTask saved.
		executor.shutdownNow();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * 加入下载任务
	 */
	public static void addTasks(List<NetDiskFile> files) {
		synchronized (pending) {
			for (NetDiskFile file : files) {
				if (instance != null) {
					instance.addTask(file);
				} else {
					pending.add(file);
				}
			}
		}
	}

	/**
	 * 下载文件的存放目录
	 */
	public static File getDownloadDir() {
		return new File(Environment.getExternalStorageDirectory(), "CloudClient/Download");
	}

	private DownloadDao getDao() {
		if (downloadDao == null) {
			downloadDao = new DownloadDao(this);
		}
		return downloadDao;
	}

	private void addTask(final NetDiskFile file) {
		// Each add starts the file over at status 0 with no bytes. deleteByFid runs with this
		// file's fid before the fresh record is saved.
		file.downloadStatus = STATUS_WAITING;
		file.currentSize = 0;
		getDao().deleteByFid(file.fid);
		getDao().save(file);
		// The single-thread executor runs these in submission order, so a file starts only after
		// the one before it has finished or failed.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(file);
			}
		});
	}

	private void download(final NetDiskFile file) {
		// Starts as failed. Any exception from the connection, stream or file skips the success
		// assignment and leaves this value for the final setStatus.
		int status = STATUS_FAILED;
		try {
			setStatus(file, STATUS_DOWNLOADING);
			HttpURLConnection conn = (HttpURLConnection) new URL(file.url).openConnection();
			// getContentLength gives -1 when the server sends no length, and that -1 is stored as
			// the total.
			final long total = conn.getContentLength();
			runOnMain(new Runnable() {
				@Override
				public void run() {
					file.totalSize = total;
					getDao().updateTotalSizeByFid(file.fid, total);
				}
			});
			File dir = getDownloadDir();
			// If the directory cannot be made, the FileOutputStream below throws and the download
			// ends as failed.
			dir.mkdirs();
			InputStream in = null;
			FileOutputStream out = null;
			long current = 0;
			try {
				in = conn.getInputStream();
				// An existing file of the same name is overwritten.
				out = new FileOutputStream(new File(dir, file.name));
				byte[] buffer = new byte[8192];
				int n;
				// Bytes are counted only locally. The record's current size is written once, after
				// the stream ends, not during the copy.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					current += n;
				}
			} finally {
				// Nested finally blocks close the output, then the input, then disconnect, and
				// each step runs even if the one before it threw.
				try {
					if (out != null) {
						out.close();
					}
				} finally {
					try {
						if (in != null) {
							in.close();
						}
					} finally {
						conn.disconnect();
					}
				}
			}
			final long size = current;
			runOnMain(new Runnable() {
				@Override
				public void run() {
					file.currentSize = size;
					getDao().updateCurrentSizeByFid(file.fid, size);
				}
			});
			status = STATUS_DOWNLOADED;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posted last, so on the main thread the final status lands after the size updates posted
		// above.
		setStatus(file, status);
	}

	private void setStatus(final NetDiskFile file, final int status) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				file.downloadStatus = status;
				getDao().updateStatusByFid(file.fid, status);
			}
		});
	}

	private void runOnMain(Runnable runnable) {
		handler.post(runnable);
	}
}
