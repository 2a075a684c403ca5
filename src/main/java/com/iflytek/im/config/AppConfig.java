/*
 * Stores connection settings in the global preferences, one key each. Every getter returns the
 * stored value when one exists and otherwise a default. Hosts fall back to mConfig, while ports,
 * service name and resource fall back to MyConnectionConfiguration statics. Once a setter has
 * stored a value, it overrides the default for good, because nothing here removes a key.
 */
package com.iflytek.im.config;

import com.iflytek.im.controller.MyConnectionConfiguration;
import com.iflytek.im.core.api.ConnectionConfigurationTemplate;
import com.iflytek.im.core.config.Preferences;

public class AppConfig {
    private static final String AUTH_PORT_PREFS = "xmpp_auth_port";
    private static final String PORT_PREFS = "xmpp_port";
    private static final String HOST_PREFS = "xmpp_host";
    private static final String IS_SSL_OPEN = "is_ssl_open";
    private static final String UPLOAD_HOST = "file_upload_host";
    private static final String DOWNLOAD_HOST = "file_download_host";
    private static final String RESOURCE = "resource";
    private static final String SERVICE_NAME = "service_name";

    private static final String IS_FIRST_LOGIN = "is_first_login";

    /**
     * This placeholder returns null for every host until init replaces it. MyApplication.onCreate
     * does that with the MyConnectionConfiguration singleton, so a host getter called earlier
     * falls back to null.
     */
    public static ConnectionConfigurationTemplate mConfig = new ConnectionConfigurationTemplate() {
        @Override
        public String getXMPPHost() {
            return null;
        }

        @Override
        public String getUploadHost() {
            return null;
        }

        @Override
        public String getDownloadHost() {
            return null;
        }
    };

    public static void init(ConnectionConfigurationTemplate config) {
        mConfig = config;
    }

    /**
     * 是否是第一次登录
     */
    public static boolean isFirstLogin() {
        // The default of true means a fresh install counts as a first login until doneFirstLogin
        // stores false.
        return Preferences.getInstance().getGlobalPreferences().getBoolean(IS_FIRST_LOGIN,
                true);
    }

    public static void doneFirstLogin() {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        Preferences.getInstance().getGlobalPreferences().edit().putBoolean(IS_FIRST_LOGIN, false).commit();
    }

    /**
     * 是否启用加密传输
     */
    public static boolean isSSLOpen() {
        return Preferences.getInstance().getGlobalPreferences()
                .getBoolean(IS_SSL_OPEN, false);
    }

    /**
     * 保存使用SSL选择
     */
    public static void setUseSSL(boolean useSSL) {
        Preferences.getInstance().getGlobalPreferences().edit().putBoolean(IS_SSL_OPEN, useSSL)
                .commit();
    }

    /**
     * 获取服务器地址
     */
    public static String getXMPPHost() {
        // The default is read from mConfig on every call, so a later init or mode change affects
        // hosts that were never stored.
        return Preferences.getInstance().getGlobalPreferences().getString(HOST_PREFS, mConfig.getXMPPHost());
    }

    /**
     * 获取文件上传服务器地址
     */
    public static String getUploadHost() {
        return Preferences.getInstance().getGlobalPreferences().getString(UPLOAD_HOST, mConfig.getUploadHost());
    }

    public static String getDownloadHost() {
        return Preferences.getInstance().getGlobalPreferences().getString(DOWNLOAD_HOST, mConfig.getDownloadHost());
    }

    public static void setUploadHost(String host) {
        Preferences.getInstance().getGlobalPreferences().edit().putString(UPLOAD_HOST, host)
                .commit();
    }

    public static void setDownloadHost(String host) {
        Preferences.getInstance().getGlobalPreferences().edit().putString(DOWNLOAD_HOST, host)
                .commit();
    }


    public static String getServiceName() {
        return Preferences.getInstance().getGlobalPreferences().getString(SERVICE_NAME, MyConnectionConfiguration.getServiceName());
    }

    public static void setServiceName(String serviceName) {
        Preferences.getInstance().getGlobalPreferences().edit().putString(SERVICE_NAME, serviceName)
                .commit();
    }

    public static String getResource() {
        // No setter for RESOURCE exists here, so this returns the constant resource unless the key
        // was written elsewhere.
        return Preferences.getInstance().getGlobalPreferences().getString(RESOURCE, MyConnectionConfiguration.getResource());
    }

    public static void setXMPPHost(String host) {
        Preferences.getInstance().getGlobalPreferences().edit().putString(HOST_PREFS, host)
                .commit();
    }

    /**
     * 获取服务器验证端口
     */
    public static int getAuthPort() {
        return Preferences.getInstance().getGlobalPreferences()
                .getInt(AUTH_PORT_PREFS, MyConnectionConfiguration.getAuthPort());
    }

    /**
     * 获取服务器端口
     */
    public static int getXMPPPort() {
        return Preferences.getInstance().getGlobalPreferences()
                .getInt(PORT_PREFS, MyConnectionConfiguration.getXMPPPort());
    }

    public static void setAuthPort(int port) {
        Preferences.getInstance().getGlobalPreferences().edit().putInt(AUTH_PORT_PREFS, port)
                .commit();
    }

    public static void setXMPPPort(int port) {
        Preferences.getInstance().getGlobalPreferences().edit().putInt(PORT_PREFS, port)
                .commit();
    }

    /**
     * Unlike getXMPPPort, this skips preferences and always reports the host-table default.
     */
    public static int getDefXMPPPort() {
        return MyConnectionConfiguration.getXMPPPort();
    }

    public static int getDefAuthPort() {
        return MyConnectionConfiguration.getAuthPort();
    }

}
