/*
 * Runs one submitted job under its key's lock. A torn-down task only logs. A task whose lock is
 * already held logs and skips. Otherwise the wrapped worker runs, then the lock is released and
 * the engine is told to remove the key's lock.
 */
package com.iflytek.im.taskLoader;

import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.UnicLog;

public class RequestTask implements Runnable {

    private RequestInfo requestInfo;

    private volatile boolean gameover;

    private ExecutorEngine engine;

    public RequestTask(ExecutorEngine engine, RequestInfo requestInfo) {
        this.engine = engine;
        this.requestInfo = requestInfo;
        this.gameover = false;
    }

    public void tearDown() {
        gameover = true;
    }

    @Override
    public void run() {
        if (gameover) {
            UnicLog.cat(requestInfo.requestKey + " Game Over!");
        } else {
            final ReentrantLock locker = requestInfo.requestLocker;
            UnicLog.cat("prepare-lock: " + requestInfo.requestKey);
            // tryLock rather than lock, so a second task for a busy key returns at once instead of
            // waiting behind it.
            if (locker.tryLock()) {
                try {
                    requestInfo.actualWorker.run();
                } finally {
                    locker.unlock();
                    engine.removeLocker(requestInfo.requestKey);
                    UnicLog.cat("unlock: " + requestInfo.requestKey);
                }
            } else {
                UnicLog.cat("locker is lock, do nothing!");
            }
        }
    }
}
