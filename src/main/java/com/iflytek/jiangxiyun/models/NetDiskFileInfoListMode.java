/*
 * One level of a network-disk folder stack, holding that folder's file list with its name, parent
 * id, a list position and an update flag. The list is kept by reference, so later changes to the
 * caller's list are seen here too.
 */
package com.iflytek.jiangxiyun.models;

import com.iflytek.jiangxiyun.file.NetDiskFile;
import java.util.List;

/**
 * 网盘目录栈的一层: 目录的文件列表、名字、父目录和列表位置
 */
public class NetDiskFileInfoListMode {

    private List<NetDiskFile> listFileInfo;
    private String name;
    private String parentId;
    /**
     * A plain int with no range check; it is not adjusted when the list changes.
     */
    private int pos;
    /**
     * False until setUpdate is called.
     */
    private boolean update;

    public List<NetDiskFile> getListFileInfo() {
        return listFileInfo;
    }

    public void setListFileInfo(List<NetDiskFile> listFileInfo) {
        this.listFileInfo = listFileInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
