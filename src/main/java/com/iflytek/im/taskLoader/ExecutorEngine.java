/*
 * Runs RequestTask jobs on a cached thread pool and keeps a table of locks by key, guarded by this
 * object's monitor. A key exists from when getLock4Task creates its lock until removeLocker
 * removes it. While it exists, isLock returns true for that key. stop shuts down the pool and
 * clears every key.
 */
package com.iflytek.im.taskLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 线程池加按键的锁表。一个键从提交起即视为加锁，任务结束时由 RequestTask 移除。
 */
public class ExecutorEngine {

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private final Map<String, ReentrantLock> mLockers = new HashMap<String, ReentrantLock>();

    public synchronized boolean isLock(String key) {
        return mLockers.containsKey(key);
    }

    public synchronized ReentrantLock getLock4Task(String key) {
        ReentrantLock lock = mLockers.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            mLockers.put(key, lock);
        }
        return lock;
    }

    public synchronized void removeLocker(String key) {
        mLockers.remove(key);
    }

    public void submit(RequestTask task) {
        // After stop, submit drops the task without running it.
        if (!mExecutor.isShutdown()) {
            mExecutor.execute(task);
        }
    }

    public synchronized void stop() {
        mExecutor.shutdown();
        mLockers.clear();
    }

    public boolean isShutDown() {
        return mExecutor.isShutdown();
    }
}
