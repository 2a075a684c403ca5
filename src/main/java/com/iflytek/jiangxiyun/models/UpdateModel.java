/*
 * Holds the result of an app update check: the remote version and download URL next to the local
 * version, a mustUpdate int, and two public counters for download progress. No version comparison
 * happens inside this class.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 版本更新信息
 */
public class UpdateModel {

    private String description;
    private String url;
    private String versionName;
    private String localVersionName;
    /**
     * An int, not a boolean; the class does not define which values mean forced.
     */
    private int mustUpdate;
    private int versionCode;
    private int localVersionCode;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setLocalVersionName(String localVersionName) {
        this.localVersionName = localVersionName;
    }

    public int getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(int mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getLocalVersionCode() {
        return localVersionCode;
    }

    public void setLocalVersionCode(int localVersionCode) {
        this.localVersionCode = localVersionCode;
    }

    /** 下载安装包时的总大小与已下载大小 */
    public int maxSize;
    /**
     * Public and without accessors, so any code can change both values directly.
     */
    public int nowSize;
}
