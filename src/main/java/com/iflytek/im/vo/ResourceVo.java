/*
 * Carries one resource shared in chat as two read-only strings: its id and its title.
 */
package com.iflytek.im.vo;

/**
 * 聊天里分享的资源：{"resId":…,"title":…}
 */
public class ResourceVo {
    private String resId;
    private String title;

    public String getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }
}
