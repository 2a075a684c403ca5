/*
 * Pairs a sharing user's uid and share time with a NetDiskResInfo object. The long id has a setter
 * but no getter, so it can be stored but not read back through this class.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 用户分享的一条网盘资源
 */
public class UserShareInfo {

    private long id;
    private String uid;
    private NetDiskResInfo resourceinfo;
    private String sharetime;

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public NetDiskResInfo getResourceinfo() {
        return resourceinfo;
    }

    public void setResourceinfo(NetDiskResInfo resourceinfo) {
        this.resourceinfo = resourceinfo;
    }

    public String getSharetime() {
        return sharetime;
    }

    public void setSharetime(String sharetime) {
        this.sharetime = sharetime;
    }
}
