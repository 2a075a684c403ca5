/*
 * Plain holder for one net disk entry. NetPanFilesMgr.parseFiles fills most fields from the server
 * JSON, but does not set currentSize or downloadStatus.
 */
package com.iflytek.jiangxiyun.file;

/**
 * 网盘里的一个文件或目录
 */
public class NetDiskFile {

    public String fid;
    public String name;
    /** 下载地址 */
    public String url;
    public String extension;
    public String thumbUrl;
    public String date;
    public String time;
    /** 所在目录的 id */
    public String parentId;
    /** 上传者 */
    public String uploaderUid;
    public boolean isDir;
    public long createTime;
    public long modifiedDate;
    /** 文件总大小与已下载大小(字节) */
    public long totalSize;
    public long currentSize;
    public int downloadStatus;
}
