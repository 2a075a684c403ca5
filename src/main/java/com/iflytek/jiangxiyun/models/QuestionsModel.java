/*
 * Holds one question from the online Q&A list. Number, title and time are kept as text, and a
 * boolean state flag is false until set.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 在线答疑的一个问题
 */
public class QuestionsModel {

    private String number;
    private String title;
    private String time;
    /**
     * Defaults to false; the class gives it no further meaning.
     */
    private boolean state;
    /**
     * Question id, separate from number; both are stored as given.
     */
    private String qid;

    public String getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public boolean isState() {
        return state;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
