/*
 * Process-wide entry point for background jobs. Each submit wraps a Runnable in a RequestTask that
 * carries a key and that key's lock from the shared ExecutorEngine. The runnable is dropped when
 * the engine reports its key as locked. stop shuts the engine down and clears the singleton, so
 * the next getInstance builds a fresh engine.
 */
package com.iflytek.im.taskLoader;

import org.jivesoftware.smack.UnicLog;

import java.util.UUID;

public class UnicExecutorPool {

    private static UnicExecutorPool sInstance = null;

    private ExecutorEngine engine;

    private UnicExecutorPool() {
        engine = new ExecutorEngine();
    }

    public static synchronized UnicExecutorPool getInstance() {
        if (sInstance == null) {
            synchronized (UnicExecutorPool.class) {
                if (sInstance == null) {
                    sInstance = new UnicExecutorPool();
                }
            }
        }
        return sInstance;
    }

    /**
     * Clearing sInstance after stopping means getInstance never hands out the stopped engine
     * again.
     */
    private void release() {
        engine.stop();
        sInstance = null;
        UnicLog.mine();
    }

    public static void stop() {
        if (sInstance != null) {
            sInstance.release();
        }
    }

    public boolean isIng(String key) {
        return engine.isLock(key);
    }

    public boolean isShutDown() {
        return engine.isShutDown();
    }

    /**
     * KeyGenerator tasks use their own key, so resubmitting the same key while one is running is
     * ignored. Other tasks are each given a fresh random key.
     */
    public void submit(Runnable runnable) {
        if (runnable instanceof KeyGenerator) {
            KeyGenerator generator = (KeyGenerator) runnable;
            submit(generator.genKey(), runnable);
        } else {
            // unique submit
            submit(UUID.randomUUID().toString(), runnable);
        }
    }

    public void submit(String key, Runnable runnable) {
        // A key the engine reports as locked means the new runnable is discarded, not queued.
        if (!engine.isLock(key)) {
            RequestTask task = new RequestTask(engine, new RequestInfo(key, engine.getLock4Task(key), runnable));
            engine.submit(task);
        }
    }
}
