/*
 * Profile record for one IM user, with Gson @Expose marks on the JSON-facing fields and plain
 * fields for locally kept data. Derived getters decide what is shown: the display name falls back
 * from markName through nick and name to the local part of userName, and getLocalPart, getJid and
 * getBareJid all start from userName, using jid only when userName is empty. Integer flags are
 * read through boolean helpers that treat null as false, and equals and hashCode rest on tel
 * alone.
 */
package com.iflytek.im.vo;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.iflytek.im.config.AppConfig;
import com.iflytek.im.core.util.MyXMPPStringUtils;

/**
 * 用户详细信息
 */
public class UserDetailVO {

    private String jid;// 用户IM用户名

    /**
     * Defaults to 0, and no derived getter here reads it.
     */
    private int from = 0;

    @Expose
    private String userName; // 用户名

    @Expose
    private String name;// 用户姓名

    @Expose
    private String nick;// 呢称

    private String markName; // 标注名

    @Expose
    private String organization;// 组织名称

    @Expose
    private Integer sex;// 性别

    @Expose
    private String email;// 邮件

    @Expose
    private String job;// 职业

    @Expose
    private String tel;// 电话

    @Expose
    private String photo;// 头像地址


    private Integer relationship;//关系

    @Expose
    private Integer isBlacklist;

    @Expose
    private Integer acceptAsk;

    @Expose
    private Integer opFlag;


    @Expose
    private String school;// 学校名

    @Expose
    private String subject;// 任教学科

    @Expose
    private String position;// 岗位

    @Expose
    private String appellation;// 称谓

    @Expose
    private String personalProfile;// 个人简介


    private String remark;

    public UserDetailVO() {

    }

    public UserDetailVO(String jid) {
        this.jid = jid;
    }

    /**
     * Leaves jid, nick, the three flags and the school-related fields null, while from stays 0.
     */
    public UserDetailVO(String userName, String name, String markName,
                        String organization, Integer sex, String email, String job,
                        String tel, String photo) {
        this.userName = userName;
        this.name = name;
        this.markName = markName;
        this.organization = organization;
        this.sex = sex;
        this.email = email;
        this.job = job;
        this.tel = tel;
        this.photo = photo;
    }

    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike. Example: markName "", nick null and name
        // "Li" give "Li"; if all three are empty, the result is parseLocalpart of userName.
        return !TextUtils.isEmpty(markName) ? markName :
                !TextUtils.isEmpty(nick) ? nick :
                        !TextUtils.isEmpty(name) ? name : MyXMPPStringUtils.parseLocalpart(userName);
    }

    public String getLocalPart() {
        // A non-empty userName always wins, and jid is consulted only as a fallback; both go
        // through parseLocalpart.
        return !TextUtils.isEmpty(userName) ? MyXMPPStringUtils.parseLocalpart(userName) : MyXMPPStringUtils.parseLocalpart(jid);
    }

    public String getBareJid() {
        // Joins getLocalPart with AppConfig.getServiceName through completeJidFrom, a different
        // helper from the one RosterVo.getBareJid uses.
        return MyXMPPStringUtils.completeJidFrom(getLocalPart(), AppConfig.getServiceName());
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    /**
     * @return the jid
     */
    public String getJid() {
        // Returns getLocalPart, not the stored field. After setJid("x"), a non-empty userName
        // still takes precedence, and otherwise the result is parseLocalpart("x").
        return getLocalPart();

    }

    /**
     * @param jid the jid to set
     */
    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * @return the from
     */
    public int getFrom() {
        return from;
    }

    /**
     * @param from the from to set
     */
    public void setFrom(int from) {
        this.from = from;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the markName
     */
    public String getMarkName() {
        return markName;
    }

    /**
     * @param markName the markName to set
     */
    public void setMarkName(String markName) {
        this.markName = markName;
    }

    /**
     * @return the nick
     */
    public String getNick() {
        return nick;
    }

    /**
     * @param nick the nick to set
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * @return the organization
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * @param organization the organization to set
     */
    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * @return the sex
     */
    public Integer getSex() {
        return sex;
    }

    /**
     * @param sex the sex to set
     */
    public void setSex(Integer sex) {
        this.sex = sex;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the job
     */
    public String getJob() {
        return job;
    }

    /**
     * @param job the job to set
     */
    public void setJob(String job) {
        this.job = job;
    }

    /**
     * @return the tel
     */
    public String getTel() {
        return tel;
    }

    /**
     * @param tel the tel to set
     */
    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * @return the photo
     */
    public String getPhoto() {
        return photo;
    }

    /**
     * @param photo the photo to set
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getIsBlacklist() {
        return isBlacklist;
    }

    public boolean isBlackList() {
        // Only the value 1 counts as blacklisted; null and any other number give false.
        return isBlacklist != null && isBlacklist == 1;
    }

    public void setIsBlacklist(Integer isBlacklist) {
        this.isBlacklist = isBlacklist;
    }

    public Integer getAcceptAsk() {
        return acceptAsk;
    }

    public boolean isAcceptAsk() {
        // True only for 0, unlike isBlackList and isOpSuccess, which test for 1; null gives false.
        return acceptAsk != null && acceptAsk == 0;
    }

    public void setAcceptAsk(Integer acceptAsk) {
        this.acceptAsk = acceptAsk;
    }

    public Integer getOpFlag() {
        return opFlag;
    }

    public void setOpFlag(Integer opFlag) {
        this.opFlag = opFlag;
    }

    public boolean isOpSuccess() {
        // Only 1 means success; null, 0 or any other value give false.
        return opFlag != null && opFlag == 1;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAppellation() {
        return appellation;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
    }

    public String getPersonalProfile() {
        return personalProfile;
    }

    public void setPersonalProfile(String personalProfile) {
        this.personalProfile = personalProfile;
    }

    @Override
    public String toString() {
        // Prints every field except from and remark.
        return "UserDetailVO{" +
                "jid='" + jid + '\'' +
                ", userName='" + userName + '\'' +
                ", name='" + name + '\'' +
                ", nick='" + nick + '\'' +
                ", markName='" + markName + '\'' +
                ", organization='" + organization + '\'' +
                ", sex=" + sex +
                ", email='" + email + '\'' +
                ", job='" + job + '\'' +
                ", tel='" + tel + '\'' +
                ", photo='" + photo + '\'' +
                ", relationship='" + relationship + '\'' +
                ", isBlacklist='" + isBlacklist + '\'' +
                ", acceptAsk='" + acceptAsk + '\'' +
                ", opFlag='" + opFlag + '\'' +
                ", school='" + school + '\'' +
                ", subject='" + subject + '\'' +
                ", position='" + position + '\'' +
                ", appellation='" + appellation + '\'' +
                ", personalProfile='" + personalProfile + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object other) {
        // Equality depends on tel alone: two profiles with the same tel, or both with a null tel,
        // are equal whatever their names. Because of the getClass test, a subclass instance never
        // equals a plain UserDetailVO.
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (this.getClass() != other.getClass()) {
            return false;
        } else {
            UserDetailVO otherUser = (UserDetailVO) other;
            if (this.tel == null) {
                if (otherUser.tel != null)
                    return false;
            } else if (!this.tel.equals(otherUser.tel))
                return false;
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals: only tel is hashed, with 0 for null, so objects that are equal
        // by tel share a hash.
        return tel == null ? 0 : tel.hashCode();
    }
}
