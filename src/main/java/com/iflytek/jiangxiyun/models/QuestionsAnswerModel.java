/*
 * Holds one answer to a question. Id, author, body, time and avatar URL are strings, and two
 * boolean permission flags, canDelete and canAdopt, default to false until set.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 问题的一条回答
 */
public class QuestionsAnswerModel {

    private String answerId;
    private String author;
    private String content;
    /**
     * A preformatted string; no parsing or time conversion happens here.
     */
    private String ctime;
    private String headerUrl;
    /**
     * Both flags start false, so an answer with no setter call reads as neither deletable nor
     * adoptable.
     */
    private boolean canDelete;
    private boolean canAdopt;

    public String getAnswerId() {
        return answerId;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public boolean isCanDelete() {
        return canDelete;
    }

    public boolean isCanAdopt() {
        return canAdopt;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public void setCanAdopt(boolean canAdopt) {
        this.canAdopt = canAdopt;
    }
}
