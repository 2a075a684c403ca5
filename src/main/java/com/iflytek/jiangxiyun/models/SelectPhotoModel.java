/*
 * Pairs an image path with a type string that records where the image came from. The type is free
 * text and is not checked against any fixed set.
 */
package com.iflytek.jiangxiyun.models;

/**
 * 发动态时选中的图片: 路径与来源(相册/拍照)
 */
public class SelectPhotoModel {

    private String path;
    private String type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
