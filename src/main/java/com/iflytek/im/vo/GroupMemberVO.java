/*
 * Parcelable group member. Identity is the userName alone: equals and hashCode ignore the other
 * fields, so two entries for the same account count as one in sets and maps. getShowName picks the
 * first non-empty value of remark name, nick and name. If all are empty, it falls back to the
 * local part of userName.
 */
package com.iflytek.im.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.iflytek.im.core.util.MyXMPPStringUtils;

/**
 * 群成员。userName 为成员的 jid 本地部分；lvl 1 为管理员，3 为普通成员，0 未设置。
 */
public class GroupMemberVO implements Parcelable {

    private String userName;
    private String name;
    private String nick;
    private String photo;
    private int lvl;
    private String markName;

    public GroupMemberVO(String userName) {
        this.userName = userName;
    }

    public GroupMemberVO(String userName, String name) {
        this.userName = userName;
        this.name = name;
    }

    public GroupMemberVO(String userName, String name, String photo) {
        this.userName = userName;
        this.name = name;
        this.photo = photo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    /**
     * 显示名：备注名 > 昵称 > 姓名 > 账号
     */
    public String getShowName() {
        // For example, with an empty remark name and a nick set, the nick is shown even if name is
        // also set.
        return !TextUtils.isEmpty(markName) ? markName :
                !TextUtils.isEmpty(nick) ? nick :
                        !TextUtils.isEmpty(name) ? name : MyXMPPStringUtils.parseLocalpart(userName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupMemberVO)) return false;
        GroupMemberVO other = (GroupMemberVO) o;
        // Two members whose userName is null are equal to each other.
        return userName == null ? other.userName == null : userName.equals(other.userName);
    }

    @Override
    public int hashCode() {
        return userName == null ? 0 : userName.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel. Changing one without the
        // other shifts every field that follows.
        dest.writeString(userName);
        dest.writeString(name);
        dest.writeString(nick);
        dest.writeString(photo);
        dest.writeInt(lvl);
        dest.writeString(markName);
    }

    public static final Creator<GroupMemberVO> CREATOR = new Creator<GroupMemberVO>() {
        @Override
        public GroupMemberVO createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString is userName and the
            // second is name, matching writeToParcel.
            GroupMemberVO vo = new GroupMemberVO(in.readString(), in.readString());
            vo.nick = in.readString();
            vo.photo = in.readString();
            vo.lvl = in.readInt();
            vo.markName = in.readString();
            return vo;
        }

        @Override
        public GroupMemberVO[] newArray(int size) {
            return new GroupMemberVO[size];
        }
    };
}
