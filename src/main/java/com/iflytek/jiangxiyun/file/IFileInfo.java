/*
 * Plain mutable holder for one local file in upload or download lists, keeping a display size
 * beside the raw byte length.
 */
package com.iflytek.jiangxiyun.file;

/**
 * 本地文件(上传/下载记录)
 */
public class IFileInfo {

    /** 文件的完整路径 */
    public String path;
    public String name;
    /** 显示用的大小 */
    public String size;
    public String date;
    public String time;
    /** 字节数 */
    public long length;
    public int downloadStatus;
    public int uploadStatus;
    /** 上传记录在数据库中的 _id */
    public int uploadId;
    /** 列表中是否选中 */
    public boolean selected;
}
