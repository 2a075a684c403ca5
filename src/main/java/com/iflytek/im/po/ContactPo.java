/*
 * Holds the four contact columns needed to pick a display name; getShowName returns the first
 * non-empty one of mark name, nick name and real name, falling back to jid.
 */
package com.iflytek.im.po;

import android.text.TextUtils;

/**
 * 联系人表里参与拼音计算的几列
 */
public class ContactPo {
    private String jid;
    private String realName;
    private String nickName;
    private String markName;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    /** 显示名：备注名 > 昵称 > 姓名 > 账号（与 UserDetailVO.getShowName 相同） */
    public String getShowName() {
        // Empty strings count as missing: markName "" with nickName "lily" gives "lily"; when all
        // three are empty, jid is returned even if it is null.
        return !TextUtils.isEmpty(markName) ? markName :
                !TextUtils.isEmpty(nickName) ? nickName :
                        !TextUtils.isEmpty(realName) ? realName : jid;
    }
}
