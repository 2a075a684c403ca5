/*
 * Holds one shared network-disk resource. Its id, name, extension and size can be read back, while
 * the thumbnail and download path are stored through setters only.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 网盘分享的资源
 */
public class NetDiskResInfo {

    private String id;
    private String resName;
    private String extension;
    private String thumbnail;
    private String downloadpath;
    /**
     * A long, so sizes past the int limit of 2147483647 still fit; it is 0 until set.
     */
    private long size;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDownloadpath(String downloadpath) {
        this.downloadpath = downloadpath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
