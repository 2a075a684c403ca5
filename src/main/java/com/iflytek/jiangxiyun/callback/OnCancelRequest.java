package com.iflytek.jiangxiyun.callback;

/**
 * * 取消请求,在点击取消时回调
 */

public interface OnCancelRequest {
    /**
     * 取消请求
     */
    public void cancelRequest();
}
