/*
 * Holds one comment on a feed post as plain fields set one at a time. The commenter, reply target,
 * comment id and avatar are strings, and the creation time is a long.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 动态的一条评论
 */
public class DynamicCommentModel {

    private String uid;
    private String uname;
    private String content;
    private String comment_id;
    private String avatar_middle;
    private String toUid;
    /**
     * Kept as a raw long with no conversion. Unlike the publish times in FeedInfo and
     * UserDynamicInfo it is not formatted here, so callers decide how to display it.
     */
    private long ctime;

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

    public void setContent(String content) {
        this.content = content;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setAvatar_middle(String avatar_middle) {
        this.avatar_middle = avatar_middle;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar_middle() {
        return avatar_middle;
    }

    public long getCtime() {
        return ctime;
    }
}
