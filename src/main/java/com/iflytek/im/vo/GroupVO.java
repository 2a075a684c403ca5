/*
 * Group record as sent by the server, with one field per JSON property. teamId is set only in the
 * constructor. memberSize and the members string are stored as received and are never synced with
 * groupMemberVO, so either may not match the list.
 */
package com.iflytek.im.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 群（团队）。服务端以 JSON 给出，字段名即以下属性名；teamId 可为 "uuid" 或 "uuid@conference…"。
 * members 为 "a,b,c,"（末尾带逗号）。
 */
public class GroupVO {

    private String teamId;
    private String teamName;
    private String desc;
    private String photo;
    private int memberSize;
    private String adminId;
    /**
     * Accounts joined by commas, with a trailing comma. String.split on commas drops the trailing
     * empty entry.
     */
    private String members;
    private List<GroupMemberVO> groupMemberVO;

    public GroupVO(String teamId) {
        this.teamId = teamId;
    }

    public GroupVO(String teamId, String teamName) {
        this.teamId = teamId;
        this.teamName = teamName;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getMemberSize() {
        return memberSize;
    }

    public void setMemberSize(int memberSize) {
        this.memberSize = memberSize;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    /** 成员列表，服务端未给出时为空列表 */
    public List<GroupMemberVO> getGroupMemberVO() {
        // Created on first access, so callers can add to the returned list and the additions stay
        // in this object. It is the same list that was passed to setGroupMemberVO, not a copy.
        if (groupMemberVO == null) {
            groupMemberVO = new ArrayList<GroupMemberVO>();
        }
        return groupMemberVO;
    }

    public void setGroupMemberVO(List<GroupMemberVO> groupMemberVO) {
        // If null is passed here, the next getGroupMemberVO call replaces it with a new empty
        // list.
        this.groupMemberVO = groupMemberVO;
    }
}
