/*
 * Holds one comment on a resource. Ids, avatar, text, time and commenter fields are strings and
 * the comment count is an int. Several fields are only set, while avatar, content, time, login
 * name and count can be read back.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 资源的一条评论
 */
public class ResCommentModel {

    private String commentId;
    private String avatar;
    private String commentContent;
    /**
     * Already text; no date parsing happens here.
     */
    private String commentTime;
    private String login;
    private String loginName;
    /**
     * Stored independently of commentId; nothing here links the two.
     */
    private String toCommentId;
    private String resId;
    private String userId;
    /**
     * An int that defaults to 0; it is not derived from any other field.
     */
    private int commentCount;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setToCommentId(String toCommentId) {
        this.toCommentId = toCommentId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getLoginName() {
        return loginName;
    }
}
