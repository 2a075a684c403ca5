/*
 * Event payload for EventBus: an int code chosen by the sender plus optional data. Both are set
 * only by the constructors and are never changed.
 */
package com.iflytek.jiangxiyun.events;

/**
 * EventBus 事件的基类: type 是事件码, data 是随事件带的数据(可为空)
 */
public class BaseEvents {

    private int type;
    private Object data;

    public BaseEvents(int type) {
        this.type = type;
    }

    public BaseEvents(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
