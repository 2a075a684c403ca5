/*
 * Holds one entry from a personal page feed. The publish time is turned into display text at the
 * moment it is set, so the stored field is already formatted and the raw seconds are not kept.
 */
package com.iflytek.jiangxiyun.models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 个人主页的一条动态
 */
public class FeedInfo {

    private String feed_id;
    private String uname;
    private String feed_content;
    private String publish_time;

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public void setFeed_content(String feed_content) {
        this.feed_content = feed_content;
    }

    public String getPublish_time() {
        return publish_time;
    }

    /** 秒数, 显示为 yyyy-MM-dd HH:mm */
    public void setPublish_time(long publish_time) {
        // A new formatter is built on every call. The result uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // Seconds × 1000 gives the milliseconds that Date expects, e.g. 1500000000 becomes
        // 1500000000000.
        this.publish_time = sdf.format(new Date(publish_time * 1000L));
    }
}
