/*
 * Holds one post in a friends' feed, with many server fields kept as strings, a publish time
 * converted from seconds to display text when set, and three lists for diggList, attachments and
 * comments. The diggList and comment lists start as empty ArrayLists, so callers can append
 * without a null check, while the attachment list starts null. Getters return the live lists
 * rather than copies, so edits made through them change this object.
 */
package com.iflytek.jiangxiyun.models;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 动态(好友动态的一条)
 */
public class UserDynamicInfo {

    private String feed_id;
    private String uid;
    private String uname;
    private String avatar_middle;
    /**
     * A count kept as text, alongside comment_count. The two are set separately and never
     * reconciled here.
     */
    private String comment_all_count;
    /**
     * A string flag, not a boolean; nothing here checks it against whether attach is null or
     * empty.
     */
    private String has_attach;
    private String feed_content;
    private String api_source;
    private String app;
    private String avatar_big;
    private String avatar_small;
    private String client_ip;
    private String comment_count;
    private String ctime;
    private String description;
    private String digg_count;
    private String feedType;
    private String from;
    private String gid;
    private String is_repost;
    private String other;
    private String record_id;
    private String repost_count;
    private String type;
    private String user_group;
    /**
     * Starts as an empty list rather than null, so getDiggList returns a list that can be iterated
     * or appended to before setDiggList runs.
     */
    private ArrayList<String> diggList = new ArrayList<String>();
    /**
     * Unlike the other two lists this starts null, so getAttach returns null until setAttach is
     * called.
     */
    private ArrayList<UserDynamicAttach> attach;
    /**
     * Starts empty. getCommentModelList returns this same list, so appends made through the getter
     * change this object.
     */
    private ArrayList<DynamicCommentModel> commentModelList = new ArrayList<DynamicCommentModel>();
    /**
     * Defaults to false and has only a setter in this class.
     */
    private boolean commentShow;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getAvatar_middle() {
        return avatar_middle;
    }

    public void setAvatar_middle(String avatar_middle) {
        this.avatar_middle = avatar_middle;
    }

    public String getComment_all_count() {
        return comment_all_count;
    }

    public void setComment_all_count(String comment_all_count) {
        this.comment_all_count = comment_all_count;
    }

    public String getHas_attach() {
        return has_attach;
    }

    public void setHas_attach(String has_attach) {
        this.has_attach = has_attach;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public void setFeed_content(String feed_content) {
        this.feed_content = feed_content;
    }

    public void setApi_source(String api_source) {
        this.api_source = api_source;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setAvatar_big(String avatar_big) {
        this.avatar_big = avatar_big;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDigg_count(String digg_count) {
        this.digg_count = digg_count;
    }

    public void setFeedType(String feedType) {
        this.feedType = feedType;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setIs_repost(String is_repost) {
        this.is_repost = is_repost;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public void setRepost_count(String repost_count) {
        this.repost_count = repost_count;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_group(String user_group) {
        this.user_group = user_group;
    }

    public ArrayList<String> getDiggList() {
        // Returns the live list, not a copy.
        return diggList;
    }

    public void setDiggList(ArrayList<String> diggList) {
        // Replaces the list with the caller's reference; passing null makes getDiggList return
        // null.
        this.diggList = diggList;
    }

    public ArrayList<UserDynamicAttach> getAttach() {
        return attach;
    }

    public void setAttach(ArrayList<UserDynamicAttach> attach) {
        this.attach = attach;
    }

    public ArrayList<DynamicCommentModel> getCommentModelList() {
        return commentModelList;
    }

    public void setCommentShow(boolean commentShow) {
        this.commentShow = commentShow;
    }

    /** 显示用的发布时间, 由接口给的秒数转换而来 */
    private String publish_time;

    public String getPublish_time() {
        return publish_time;
    }

    /**
     * @param publish_time 发布时间, 接口给的是秒(10 位)
     */
    public void setPublish_time(long publish_time) {
        // A formatter is built on every call, and its output uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Seconds × 1000 gives milliseconds for Date, e.g. 1500000000 becomes 1500000000000. The
        // raw seconds are not kept.
        this.publish_time = sdf.format(new Date(publish_time * 1000L));
    }

    public void setCommentModelList(List<DynamicCommentModel> commentModelList) {
        // 调用方传入的就是 ArrayList 时沿用同一个列表, 以后对它的增删在这里也看得到
        if (commentModelList instanceof ArrayList) {
            // The instanceof check above guarantees that this cast succeeds; the element type is
            // not checked at runtime.
            this.commentModelList = (ArrayList<DynamicCommentModel>) commentModelList;
        } else {
            // Other List types, e.g. an unmodifiable or fixed-size list, are copied into a fresh
            // ArrayList, so later edits to the caller's list are not seen here. A null argument
            // reaches this branch and throws NullPointerException.
            this.commentModelList = new ArrayList<DynamicCommentModel>(commentModelList);
        }
    }
}
