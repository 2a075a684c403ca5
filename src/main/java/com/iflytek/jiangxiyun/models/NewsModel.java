/*
 * Exposes a title, a date and an image path for one news item through getters only, with no
 * assignment inside the class.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 首页新闻
 */
public class NewsModel {

    private String tittle;
    private String date;
    private String newsImagePath;

    public String getTittle() {
        return tittle;
    }

    public String getDate() {
        return date;
    }

    public String getNewsImagePath() {
        return newsImagePath;
    }
}
