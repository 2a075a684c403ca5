/*
 * Keeps login details in the server preference store under one-letter keys, returning "" when a
 * key is missing.
 */
package com.iflytek.im.config;

import com.iflytek.im.core.config.Preferences;

/**
 * 保存登录的一些信息
 */
public class ServerConfig {
    private static final String USERNAME = "n";
    private static final String PASSWORD = "z";
    private static final String LOGINNAME = "a";

    /**
     * 获取最后一次登录的账户名
     */

    public static String getLoginName() {
        return Preferences.getInstance().getServerPreference().getString(LOGINNAME, "");
    }

    /**
     * 保存账户名
     */
    public static void setLoginName(String loginName) {
        Preferences.getInstance().getServerPreference().edit()
                .putString(LOGINNAME, loginName)
                .commit();
    }

    /**
     * 获取该账号所对应的用户名
     */

    public static String getUserName(String loginName) {
        // The login name itself is the key, so each account gets its own entry beside the fixed
        // keys.
        return Preferences.getInstance().getServerPreference().getString(loginName, "");
    }

    /**
     * 存储账户名对应的用户名
     */
    public static void setUserName(String loginName, String username) {
        // Records this login name as the most recent one, then maps it to the user name.
        setLoginName(loginName);
        Preferences.getInstance().getServerPreference().edit()
                .putString(loginName, username)
                .commit();
    }


    /**
     * 获取当前用户名
     */

    public static String getUserName() {
        return Preferences.getInstance().getServerPreference().getString(USERNAME, "");
    }

    /**
     * 保存用户名
     *
     * @param username 用户名
     */
    public static void setUserName(String username) {
        Preferences.getInstance().getServerPreference().edit()
                .putString(USERNAME, username)
                .commit();
    }

    public static String getPassword() {
        return Preferences.getInstance().getServerPreference().getString(PASSWORD, "");
    }

    public static void setPassword(String password) {
        Preferences.getInstance().getServerPreference().edit()
                .putString(PASSWORD, password)
                .commit();
    }

}
