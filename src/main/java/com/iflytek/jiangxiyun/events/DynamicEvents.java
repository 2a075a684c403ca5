/*
 * Event with a code and an optional object. getObject returns the same value as getData.
 */
package com.iflytek.jiangxiyun.events;

/**
 * 动态(评论、转发、刷新)相关的事件
 */
public class DynamicEvents extends BaseEvents {

    public DynamicEvents(int type) {
        super(type);
    }

    public DynamicEvents(int type, Object object) {
        super(type, object);
    }

    public Object getObject() {
        return getData();
    }
}
