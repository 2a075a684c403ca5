/*
 * Wraps android.util.Log for the IM code. Verbose, debug and info output, and the cat and mine
 * helpers, print only while the public DEBUG flag is true; w and e always print. Each message
 * passes through String.valueOf, so a null message logs as "null".
 */
package org.jivesoftware.smack;

import android.util.Log;

/**
 * IM 模块的日志工具。DEBUG 打开时输出调试级别的日志（也用作 Smack 调试器开关），
 * 警告和错误总是输出。
 */
public class UnicLog {

    private static final String TAG = "UnicLog";

    /**
     * Any caller can change it at run time. Every logging call reads it, so a change takes effect
     * at once.
     */
    public static boolean DEBUG = false;

    /**
     * 打印调用者的类名和方法名，用于跟踪执行流程。
     */
    public static void mine() {
        if (!DEBUG) {
            return;
        }
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // 0: getStackTrace, 1: mine, 2: 调用者
        if (trace.length > 3) {
            // Logs the frame at index 3 of the current thread's stack as class.method(line).
            // Nothing is logged when the stack is not deeper than that.
            StackTraceElement caller = trace[3];
            Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + "(" + caller.getLineNumber() + ")");
        }
    }

    public static void cat(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
