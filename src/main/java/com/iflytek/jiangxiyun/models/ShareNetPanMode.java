/*
 * Holds one network disk shared with the user as three strings, pid, crtId and panName. Each is
 * stored and returned as given, with no checks.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 共享给我的网盘
 */
public class ShareNetPanMode {

    private String pid;
    private String crtId;
    private String panName;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCrtId() {
        return crtId;
    }

    public void setCrtId(String crtId) {
        this.crtId = crtId;
    }

    public String getPanName() {
        return panName;
    }

    public void setPanName(String panName) {
        this.panName = panName;
    }
}
