/*
 * Process-wide singleton that hands out SharedPreferences files. There is a global file with a
 * fixed name, a per-server file named by the current XMPP host from UserConfig, and per-user files
 * named from that host and the user name. init must run before any getter, because each getter
 * calls getSharedPreferences on the stored Context. UserConfig sets the user name through
 * switchUser.
 */
package com.iflytek.im.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Preferences {

    private static final String GLOBAL_PREFS = "iflytek_im";

    private Context mContext = null;
    private String mUsername = null;

    /**
     * 初始化底层包上下文
     */
    public void init(Context c) {
        mContext = c;
    }

    /**
     * 上下文的单例实现
     */
    public static Preferences getInstance() {
        return instance;
    }

    private static Preferences instance = new Preferences();

    /**
     * 用户名发生变化时，将用户名通知底层，便于动态构造用户偏好文件名
     */
    void switchUser(String name) {
        mUsername = name;
    }

    /**
     * 是否已经初始化
     */
    boolean isInit() {
        return mContext != null;
    }

    /**
     * 是否有用户名的设置
     */
    boolean hasName() {
        return !TextUtils.isEmpty(mUsername);
    }

    /**
     * 获取用户偏好配置文件名
     */
    public String getProfileName() {
        // String concatenation turns a null host or name into the text "null"; for example, host
        // "h" with no user gives "h_null".
        return wrapHost() + "_" + mUsername;
    }

    public String getCoreProfileName() {
        return "iflytek_" + wrapHost() + "_" + mUsername;
    }

    public SharedPreferences getUserPreference() {
        return mContext.getSharedPreferences(getProfileName(), Context.MODE_PRIVATE);
    }

    public SharedPreferences getServerPreference() {
        return mContext.getSharedPreferences(wrapHost(), Context.MODE_PRIVATE);
    }

    public SharedPreferences getGlobalPreferences() {
        return mContext.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
    }

    private String wrapHost() {
        String host = UserConfig.getXMPPHost();

        return host;
    }
}
