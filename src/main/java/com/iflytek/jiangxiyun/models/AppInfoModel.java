/*
 * Holds one app-center entry as five independent strings, each read and written through a plain
 * getter and setter. Nothing validates the values, and every field stays null until its setter
 * runs.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 应用中心的一个应用
 */
public class AppInfoModel {

    private String appName;
    private String iconURL;
    private String compPKG;
    private String compCLS;
    /**
     * Stored exactly as given; nothing here checks that it is a well-formed URL.
     */
    private String downloadURL;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconURL() {
        return iconURL;
    }

    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }

    public String getCompPKG() {
        return compPKG;
    }

    public void setCompPKG(String compPKG) {
        this.compPKG = compPKG;
    }

    public String getCompCLS() {
        return compCLS;
    }

    public void setCompCLS(String compCLS) {
        this.compCLS = compCLS;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }
}
