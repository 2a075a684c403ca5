/*
 * Holds one album photo as int ids and counters plus a name, a save path and a creation time
 * string. It is Serializable so it can pass through Java serialization, and only id and savepath
 * can be read back.
 */
package com.iflytek.jiangxiyun.models;

import java.io.Serializable;

/**
 * 相册里的一张照片
 */
public class PhotoInfo implements Serializable {

    /**
     * The explicit id keeps old serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int attachId;
    private int commentCount;
    private int readCount;
    private int size;
    private String name;
    private String savepath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAttachId(int attachId) {
        this.attachId = attachId;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSavepath() {
        return savepath;
    }

    public void setSavepath(String savepath) {
        this.savepath = savepath;
    }

    /**
     * Declared after the methods, but it is serialized like the other fields.
     */
    private String cTime;

    public void setcTime(String cTime) {
        this.cTime = cTime;
    }
}
