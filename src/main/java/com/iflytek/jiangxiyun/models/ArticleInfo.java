/*
 * Carries one article as plain string fields, with the read count kept as text rather than a
 * number. It implements Serializable so instances can pass through Java serialization.
 */
package com.iflytek.jiangxiyun.models;

import java.io.Serializable;

/**
 * 日志(文章); content 是 HTML
 */
public class ArticleInfo implements Serializable {

    /**
     * Without this explicit id, Java computes one from the class shape, and any field change would
     * then reject previously serialized instances.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String uid;
    private String title;
    private String content;
    /**
     * Text, not an int, so callers must parse it themselves.
     */
    private String readcount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReadcount() {
        return readcount;
    }

    public void setReadcount(String readcount) {
        this.readcount = readcount;
    }
}
