/*
 * Event with a code, an optional object and an optional catalog type string.
 */
package com.iflytek.jiangxiyun.events;

/**
 * 资源中心与网盘相关的事件; catalogType 标明结果属于哪一类目录(或哪个模块)
 */
public class ResourceEvents extends BaseEvents {

    /**
     * Null unless the three-argument constructor is used. NetPanFilesMgr passes its module name
     * here.
     */
    private String catalogType;

    public ResourceEvents(int type) {
        super(type);
    }

    public ResourceEvents(int type, Object object) {
        super(type, object);
    }

    public ResourceEvents(int type, Object object, String catalogType) {
        super(type, object);
        this.catalogType = catalogType;
    }

    public Object getObject() {
        return getData();
    }

    public String getCatalogType() {
        return catalogType;
    }
}
