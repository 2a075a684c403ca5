/*
 * Keeps the logged-in user in one process-wide object that is created the first time it is
 * requested. The user stays null until something calls setUserInfo. It lasts only as long as the
 * process, since nothing here saves it.
 */
package com.iflytek.jiangxiyun.common;

import com.iflytek.jiangxiyun.models.UserInfo;

/**
 * 全局缓存：当前登录的用户
 */
public class GlobalInfoCache {

    private static GlobalInfoCache instance;

    private UserInfo userInfo;

    /**
     * The method is synchronized, so two threads calling it first at the same time still get one
     * instance.
     */
    public static synchronized GlobalInfoCache getInstance() {
        if (instance == null) {
            instance = new GlobalInfoCache();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
