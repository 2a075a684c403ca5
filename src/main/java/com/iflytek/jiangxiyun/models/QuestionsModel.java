package com.iflytek.jiangxiyun.models;

/**
 * 在线答疑的一个问题
 */
public class QuestionsModel {

    private String number;
    private String title;
    private String time;
    private boolean state;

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
}
