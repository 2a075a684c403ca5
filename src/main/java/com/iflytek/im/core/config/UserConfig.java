/*
 * Static facade over the current session's hosts and user id and the per-user preferences file.
 * loginToWrite stores the hosts and user id and passes the id to Preferences, which then names the
 * user file "<xmppHost>_<userId>". Every per-user getter and setter goes through that file, so
 * values are kept apart for each host and user pair. Directory and database names derive from the
 * same profile name.
 */
package com.iflytek.im.core.config;

import com.iflytek.im.core.constants.IFlyIMConstant;

public class UserConfig {

    public static final String REMIND_SESSION = "remind_session";
    public static final String REMIND_FRIEND = "remind_new_friend";
    public static final String REMIND_CONTACT = "remind_contact";
    public static final String REMIND_SETTING = "remind_setting";

    private static final String ACCEPT_ASK             = "accept_ask";
    private static final String MY_INFO_UPDATE_TIME    = "my_info_update_time";
    // 免打扰
    private static final String GLOBAL_MESSAGE_FREE = "global_message_free";
    // 需不需要在移动网络下发送文件
    private static final String SEND_FILE_IN_WIFI = "send_file_in_wifi";

    /**
     * The key is supplied by the caller, normally one of the REMIND_ constants, and an unset key
     * reads as false. commit writes synchronously on the calling thread.
     */
    public static void setRemind(String key, boolean value) {
        Preferences.getInstance().getUserPreference().edit().putBoolean(key, value).commit();
    }

    public static boolean getRemind(String key) {
        return Preferences.getInstance().getUserPreference().getBoolean(key, false);
    }

    public static boolean isTransferWifiOnly() {
        return false;
    }

    public static int getAcceptAsk() {
        return Preferences.getInstance().getUserPreference().getInt(ACCEPT_ASK, 0);
    }

    /**
     * Returns true when the stored value is 0 or the key was never written, since 0 is the
     * default; a stored 1 gives false.
     */
    public static boolean needAcceptASK() {
        return Preferences.getInstance().getUserPreference().getInt(ACCEPT_ASK, 0) == 0;
    }

    public static void setAcceptAsk(int value) {
        Preferences.getInstance().getUserPreference().edit().putInt(ACCEPT_ASK, value).commit();
    }

    public static int getGlobalMessageFree() {
        return Preferences.getInstance().getUserPreference().getInt(GLOBAL_MESSAGE_FREE, 0);
    }

    /**
     * Only the exact value 1 counts as enabled, so 0, an unset key or a value such as 2 all read
     * as off.
     */
    public static boolean isGlobalMessageFree() {
        return Preferences.getInstance().getUserPreference().getInt(GLOBAL_MESSAGE_FREE, 0) == 1;
    }

    public static void setGlobalMessageFree(int value) {
        Preferences.getInstance().getUserPreference().edit().putInt(GLOBAL_MESSAGE_FREE, value).commit();
    }

    public static void switchUser(String uid) { Preferences.getInstance().switchUser(uid); }

    private static String mXMPPHost = null;
    private static String mUploadHost = null;
    private static String mDownloadHost = null;
    private static String mUserName = null;
    /**
     * File names are rebuilt from these fields on every access, so per-user values reflect this
     * host and user only after this call.
     */
    public static void loginToWrite(String xmppHost, String uploadHost, String downloadHost, String userId) {
        mXMPPHost = xmppHost;
        mUploadHost = uploadHost;
        mDownloadHost = downloadHost;
        mUserName = userId;

        Preferences.getInstance().switchUser(userId);
    }
    /**
     * After this call, profile names become "null_null" and isLogined returns false.
     */
    public static void logoutToClear() {
        mXMPPHost = null;
        mUploadHost = null;
        mDownloadHost = null;
        mUserName = null;

        Preferences.getInstance().switchUser(null);
    }

    public static String getUserName() { return mUserName; }
    public static String getXMPPHost() {
        return mXMPPHost;
    }
    public static String getUploadHost() {
        return mUploadHost;
    }
    public static String getDownloadHost() {
        return mDownloadHost;
    }

    /**
     * 判断用户是否已登录
     */
    public static boolean isLogined() {
        // Checks only that Preferences has a Context and a non-empty user name; the stored hosts
        // are not checked.
        return Preferences.getInstance().isInit() && Preferences.getInstance().hasName();
    }


    /**
     * 用户的数据库文件名
     */
    public static String getUserDBName() {
        return Preferences.getInstance().getProfileName();
    }
    /**
     * 聊天记录的数据库文件名
     */
    public static String getChatDBName() {
        return Preferences.getInstance().getCoreProfileName();
    }

    /**
     * 用户文件的储存目录
     */
    public static String getDir() {
        // The profile name fills the format in IFlyIMConstant.USER_PATH, and the getters below
        // append their subfolder names with a trailing slash.
        return String.format(IFlyIMConstant.USER_PATH , Preferences.getInstance().getProfileName());
    }

    public static String getVoiceDir() { return getDir() + "voice/"; }
    public static String getFileDir() {
        return getDir() + "recv_file/";
    }
    public static String getImageDir() {
        return getDir() + "img/";
    }

    /**
     * The team id itself is the key, stored as a boolean in the same user file as the other keys
     * and defaulting to false.
     */
    public static boolean getGroupMessageFree(String teamId) {
        return Preferences.getInstance().getUserPreference().getBoolean(teamId, false);
    }

    public static void setGroupMessageFree(String teamId, boolean value) {
        Preferences.getInstance().getUserPreference().edit().putBoolean(teamId, value).commit();
    }

    public static int getFileForbidInGPRS() {
        return Preferences.getInstance().getUserPreference().getInt(SEND_FILE_IN_WIFI, 0);
    }

    /**
     * Backed by the send_file_in_wifi key; only the value 1 counts as forbidden, and an unset key
     * reads as 0.
     */
    public static boolean isFileForbidInGPRS() {
        return Preferences.getInstance().getUserPreference().getInt(SEND_FILE_IN_WIFI, 0) == 1;
    }

    public static void setFileForbidInGPRS(int value) {
        Preferences.getInstance().getUserPreference().edit().putInt(SEND_FILE_IN_WIFI, value).commit();
    }

    /**
     * Stored as a long, and 0 when never set.
     */
    public static long getMyInfoUpdateTime() {
        return Preferences.getInstance().getUserPreference().getLong(MY_INFO_UPDATE_TIME, 0);
    }

    public static void setMyInfoUpdateTime(long value) {
        Preferences.getInstance().getUserPreference().edit().putLong(MY_INFO_UPDATE_TIME, value).commit();
    }
}
