/*
 * Holds the details of one network-disk resource. Ids, name, extension and URL are strings,
 * creation time and length are longs, and there is a list of thumbnail strings and a collect flag.
 */
package com.iflytek.jiangxiyun.models;

import java.util.List;

/**
 * 网盘资源详情
 */
public class NetDiskResDetailInfo {

    private String fid;
    private String name;
    private String extension;
    private String url;
    /**
     * Stored as the raw long; no unit conversion or formatting is applied here.
     */
    private long createtime;
    /**
     * A long, so values past the int limit of 2147483647 still fit.
     */
    private long length;
    /**
     * Kept by reference and null until set, so callers need a null check before iterating.
     */
    private List<String> thumbnails;
    /**
     * False until setCollect is called.
     */
    private boolean collect;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<String> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }
}
