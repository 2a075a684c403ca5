/*
 * Contract for checking for a newer app version and stopping an update.
 */
package com.iflytek.jiangxiyun.update;

public interface IVersionUpdate {
    /**提供检测版本的方法**/
    public void checkVersion();
    public void stopUpdate();
}
