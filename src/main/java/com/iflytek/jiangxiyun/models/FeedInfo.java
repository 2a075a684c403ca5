package com.iflytek.jiangxiyun.models;

/**
 * 个人主页的一条动态
 */
public class FeedInfo {

}
