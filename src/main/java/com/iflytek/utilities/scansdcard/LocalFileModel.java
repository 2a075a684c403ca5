/*
 * Holds one local image's path and whether it is picked; the getters and setters do no checks, so
 * an unset model has a null path and is unselected.
 */
package com.iflytek.utilities.scansdcard;

/**
 * 相册里的一个本地图片文件
 */
public class LocalFileModel {

    private String filePath;
    private boolean select;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
