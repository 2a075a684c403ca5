/*
 * Gives the string key that identifies a task for locking by key.
 */
package com.iflytek.im.taskLoader;

/**
 * 任务的锁键：同一个键的任务在执行期间不会重复提交。
 */
public interface KeyGenerator {
    String genKey();
}
