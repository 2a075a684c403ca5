/*
 * Holds one of the user's own answers together with the question title, a date string and the
 * question id qid. All are plain nullable strings with no parsing.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 我的回答
 */
public class QuestionsMyAnswerModel {

    private String content;
    private String title;
    /**
     * Text as given; it is not converted to a date type.
     */
    private String date;
    private String qid;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
