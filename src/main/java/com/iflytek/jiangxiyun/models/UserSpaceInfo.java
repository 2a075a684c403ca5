/*
 * Holds counters for a user's personal space plus an AvatarInfo object. Every counter is a String,
 * so a caller must parse it, for example Integer.parseInt(getFeed_count()), and handle null or
 * non-numeric text before doing arithmetic. share has only a setter.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 个人空间的统计信息
 */
public class UserSpaceInfo {

    /**
     * Counts default to null rather than "0" when never set, so string concatenation that shows
     * them directly prints "null".
     */
    private String feed_count;
    private String follower_count;
    private String following_count;
    private String userCredit;
    private String unread_information_total;
    private String upload_yunpan_count;
    private String share;
    /**
     * The nested object is stored by reference; getAvatar returns that same instance, so changes
     * made to it show through here.
     */
    private AvatarInfo avatar;

    public String getFeed_count() {
        return feed_count;
    }

    public void setFeed_count(String feed_count) {
        this.feed_count = feed_count;
    }

    public String getFollower_count() {
        return follower_count;
    }

    public void setFollower_count(String follower_count) {
        this.follower_count = follower_count;
    }

    public String getFollowing_count() {
        return following_count;
    }

    public void setFollowing_count(String following_count) {
        this.following_count = following_count;
    }

    public String getUserCredit() {
        return userCredit;
    }

    public void setUserCredit(String userCredit) {
        this.userCredit = userCredit;
    }

    public String getUnread_information_total() {
        return unread_information_total;
    }

    public void setUnread_information_total(String unread_information_total) {
        this.unread_information_total = unread_information_total;
    }

    public String getUpload_yunpan_count() {
        return upload_yunpan_count;
    }

    public void setUpload_yunpan_count(String upload_yunpan_count) {
        this.upload_yunpan_count = upload_yunpan_count;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public AvatarInfo getAvatar() {
        return avatar;
    }

    public void setAvatar(AvatarInfo avatar) {
        this.avatar = avatar;
    }
}
