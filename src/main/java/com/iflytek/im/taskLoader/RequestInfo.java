/*
 * Fixed set of values for one submission: the task's key, the lock taken for that key, and the
 * Runnable to run.
 */
package com.iflytek.im.taskLoader;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 一次提交：键、键对应的锁和真正要执行的任务。
 */
public class RequestInfo {
    public final String requestKey;
    public final ReentrantLock requestLocker;
    public final Runnable actualWorker;

    public RequestInfo(String key, ReentrantLock lock, Runnable worker) {
        requestKey = key;
        requestLocker = lock;
        actualWorker = worker;
    }
}
