/*
 * Callback that receives the name and id of a user to reply to.
 */
package com.iflytek.jiangxiyun.callback;

/**
 * 评论或回复回调
 */
public interface SupportAtCommentCallback {
    public void onCommentByUser(String userName, String userId);
}
