/*
 * Event built with a code and an object, which is read back through getObject.
 */
package com.iflytek.jiangxiyun.events;

/**
 * 督导统计相关的事件, object 是接口返回的 JSON(失败时为空)
 */
public class RegulationEvents extends BaseEvents {

    public RegulationEvents(int type, Object object) {
        super(type, object);
    }

    public Object getObject() {
        return getData();
    }
}
