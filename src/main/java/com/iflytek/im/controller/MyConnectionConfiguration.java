/*
 * Supplies connection defaults from a fixed table of host entries selected by mMode, plus host and
 * login values set at run time. Hosts set through setLoginInfo or setHost take precedence over the
 * table. Otherwise the row at mMode is used, and an mMode past the end gives null hosts and
 * service name, ports 5222 and 9090, and no SASL. mMode is static, so the chosen row is shared by
 * the singleton and by the static getters AppConfig calls.
 */
package com.iflytek.im.controller;

import com.iflytek.im.core.api.ConnectionConfigurationTemplate;

public class MyConnectionConfiguration extends ConnectionConfigurationTemplate {
    private static MyConnectionConfiguration sInstance = null;

    /**
     * 当前使用的 HostConfigs 下标
     */
    private static int mMode = 10;
    /**
     * With mMode at 10, the last of these eleven entries is used, giving XMPP port 5222 and auth
     * port 80.
     */
    private static HostConfig[] HostConfigs = new HostConfig[]{
            new HostConfig("172.16.16.34", 5222, 9090, "172.16.16.34",
                    "172.16.20.65", "chat.example", false),
            new HostConfig("192.168.4.114", 5222, 9090, "172.16.16.34",
                    "172.16.20.65", "localhost", false),
            new HostConfig("172.16.16.35", 5222, 9090, "172.16.16.35",
                    "172.16.16.35", "chat.example", false),
            new HostConfig("172.16.20.65", 5222, 9090, "172.16.16.61",
                    "172.16.16.61", "chat.example", false),
            new HostConfig("192.168.57.116", 5222, 9090, "172.16.16.34",
                    "172.16.20.65", "ubuntu", false),
            new HostConfig("172.16.16.41", 5222, 9090, "172.16.16.40",
                    "172.16.16.40", "chat.example", false),
            new HostConfig("172.16.20.110", 5222, 9090, "172.16.16.35",
                    "172.16.16.35", "chat.example", false),
            new HostConfig("172.16.16.61", 5222, 9090, "172.16.16.61",
                    "172.16.16.61", "chat.example", false),
            new HostConfig("203.0.113.10", 5222, 9090, "203.0.113.10:81",
                    "203.0.113.10:81", "chat.example", false),
            new HostConfig("203.0.113.20", 5222, 80, "203.0.113.20:80",
                    "203.0.113.20:80", "chat.example", false),
            new HostConfig("im.example", 5222, 80, "im.example:80",
                    "im.example:80", "chat.example", false)
    };
    private String mUserName;
    private String mPassword;

    private String mDownloadHost;
    private String mUploadHost;
    private String mXmppHost;

    private MyConnectionConfiguration() {
    }

    public static MyConnectionConfiguration getInstance() {
        if (sInstance == null) {
            sInstance = new MyConnectionConfiguration();
        }

        return sInstance;
    }

    public void setLoginInfo(String username, String password) {
        mUserName = username;
        mPassword = password;
    }

    public void setLoginInfo(String username, String password, String host,
                             String fileHost) {
        mUserName = username;
        mPassword = password;

        mXmppHost = host;
        mUploadHost = fileHost;
        mDownloadHost = fileHost;
    }

    public void setHost(String host, String fileHost) {
        mXmppHost = host;
        mUploadHost = fileHost;
        mDownloadHost = fileHost;
    }

    /**
     * Only the upper bound of mode is checked by the getters, so it must not be negative. The
     * change reaches AppConfig only for keys that are not stored in preferences.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public String getUploadHost() {
        // For example, with no upload host set and mMode 10, this returns entry 10's UploadHost.
        // With mMode 11 or more, it returns null.
        return mUploadHost == null ? mMode < HostConfigs.length ? HostConfigs[mMode].UploadHost
                : null
                : mUploadHost;
    }

    @Override
    public String getDownloadHost() {
        return mDownloadHost == null ? mMode < HostConfigs.length ? HostConfigs[mMode].DownloadHost
                : null
                : mDownloadHost;
    }

    @Override
    public String getXMPPHost() {
        return mXmppHost == null ? mMode < HostConfigs.length ? HostConfigs[mMode].XmppHost
                : null
                : mXmppHost;
    }

    public static int getXMPPPort() {
        // An out-of-range mode falls back to port 5222 here and 9090 for the auth port, unlike the
        // hosts, which become null.
        return mMode < HostConfigs.length ? HostConfigs[mMode].XmppPort : 5222;
    }

    public static int getAuthPort() {
        return mMode < HostConfigs.length ? HostConfigs[mMode].AuthPort : 9090;
    }

    public static String getServiceName() {
        return mMode < HostConfigs.length ? HostConfigs[mMode].ServiceName : null;
    }

    public static String getResource() {
        return "Android";
    }

    public static boolean isSASLAuthenticationEnabled() {
        return mMode < HostConfigs.length ? HostConfigs[mMode].SASLAuthEnable : false;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    private static class HostConfig {

        String XmppHost;
        int XmppPort;
        int AuthPort;
        String UploadHost;
        String DownloadHost;
        String ServiceName;
        boolean SASLAuthEnable;

        /**
         * The fourth argument is the download host and the fifth the upload host, the reverse of
         * the field order below.
         */
        public HostConfig(String host, int xmppPort, int authPort, String downloadHost,
                          String uploadHost, String serviceName, boolean saslEnable) {
            this.XmppHost = host;
            this.XmppPort = xmppPort;
            this.AuthPort = authPort;
            this.UploadHost = uploadHost;
            this.DownloadHost = downloadHost;
            this.ServiceName = serviceName;
            this.SASLAuthEnable = saslEnable;
        }
    }
}
