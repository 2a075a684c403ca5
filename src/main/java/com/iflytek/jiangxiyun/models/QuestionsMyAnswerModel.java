package com.iflytek.jiangxiyun.models;

/**
 * 我的回答
 */
public class QuestionsMyAnswerModel {

    private String content;
    private String title;
    private String date;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
