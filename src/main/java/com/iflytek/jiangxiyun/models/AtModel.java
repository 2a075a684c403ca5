/*
 * Holds one user who can be picked for an @ mention, as an avatar string and a display name that
 * are stored and returned as given.
 */
package com.iflytek.jiangxiyun.models;

/**
 * @ 时可选的关注用户
 */
public class AtModel {

    private String head;
    private String name;

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }
}
