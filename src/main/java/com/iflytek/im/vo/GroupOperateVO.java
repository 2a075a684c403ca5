/*
 * Holds a group operation request that is written only. Fields are set through setters, and this
 * class has no getters. Which fields matter depends on type.
 */
package com.iflytek.im.vo;

import java.util.List;

/**
 * 群操作请求：type 0 建群，1 加成员，2 删成员（退群时为自己），3 改名；groupCode 为 "id@conference"。
 */
public class GroupOperateVO {
    private int type;
    private String groupCode;
    private List<String> userNames;
    private String groupName;

    public void setType(int type) {
        this.type = type;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setUserNames(List<String> userNames) {
        this.userNames = userNames;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
