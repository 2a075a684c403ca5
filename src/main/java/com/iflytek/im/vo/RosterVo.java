/*
 * Roster entry whose fields are annotated for Gson @Expose and mapped by field name; getBareJid
 * joins the local part u with the configured service name through
 * MyXMPPStringUtils.completeStandardJid.
 */
package com.iflytek.im.vo;

import com.google.gson.annotations.Expose;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;

public class RosterVo {

    @Expose
    private String name;
    @Expose
    private String nick;
    // 头像ID（Gson按字段名映射）
    @Expose
    private String p;
    // 用户名本地部分（Gson按字段名映射）
    @Expose
    private String u;

    /**
     * The u value is passed to completeStandardJid unchanged, null included, so the result depends
     * entirely on that helper.
     */
    public String getBareJid() {
        return MyXMPPStringUtils.completeStandardJid(u, AppConfig.getServiceName());
    }

    public String getNick() {
        return nick;
    }

    public String getRealName() {
        return name;
    }

    public String getLocalPart() {
        return u;
    }

    public String getAvatarId() {
        return p;
    }

}
