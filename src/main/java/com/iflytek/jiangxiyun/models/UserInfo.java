/*
 * Carries the logged-in user's profile as a Serializable bean, so it can be written out and read
 * back whole. Every field is a String, including ids, flags, timestamps and counts, so callers
 * compare or parse them as text. Getters exist for only some fields. The rest, such as login_salt,
 * ctime and the is_* flags, can be set but not read back through this class. Setters store the
 * value as given, with no null check or trimming.
 */
package com.iflytek.jiangxiyun.models;

import java.io.Serializable;

/**
 * 登录用户的资料(登录接口 data 里的字段)
 */
public class UserInfo implements Serializable {

    /**
     * Fixed at 1 so objects serialized earlier still deserialize after compatible field changes;
     * changing it makes those stored objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ids are held as strings, so an id such as "42" must be compared with equals, not ==, and
     * parsed before any arithmetic.
     */
    private String uid;
    private String login;
    private String password;
    private String login_salt;
    private String role;
    private String uname;
    private String email;
    private String sex;
    private String location;
    private String school_id;
    private String school;
    /**
     * These flags are strings too, so a check against a value such as "1" must use equals on the
     * text.
     */
    private String is_audit;
    private String is_active;
    private String is_init;
    /**
     * Time values are kept as unparsed text, so ordering or date math needs parsing first. String
     * order matches time order only when all values share one length and format.
     */
    private String ctime;
    private String identity;
    private String domain;
    private String province;
    private String city;
    private String area;
    private String reg_ip;
    private String lang;
    private String timezone;
    private String is_del;
    private String first_letter;
    private String intro;
    private String last_login_time;
    private String last_feed_id;
    private String last_post_time;
    private String search_key;
    private String cyuid;
    private String updatetime;
    private String grade;
    private String subject;
    private String top_level;
    private String space_name;
    private String imgPrefixUrl;
    /**
     * Five avatar size variants plus avatar_url are separate strings; only avatar_middle and
     * avatar_small have getters.
     */
    private String avatar_original;
    private String avatar_big;
    private String avatar_middle;
    private String avatar_small;
    private String avatar_tiny;
    private String avatar_url;
    private String space_url;
    private String space_link;
    private String space_link_no;
    private String user_position;
    private String user_title;

    /**
     * Returns the stored reference, which is null until setUid runs.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * No getter exists for login_salt, so code outside the class cannot read it back, though it is
     * still part of the object's serialized state.
     */
    public void setLogin_salt(String login_salt) {
        this.login_salt = login_salt;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * school_id has only a setter while school has both accessors, so only the school name can be
     * read back.
     */
    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setIs_audit(String is_audit) {
        this.is_audit = is_audit;
    }

    public void setIs_active(String is_active) {
        this.is_active = is_active;
    }

    public void setIs_init(String is_init) {
        this.is_init = is_init;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setReg_ip(String reg_ip) {
        this.reg_ip = reg_ip;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }

    public void setFirst_letter(String first_letter) {
        this.first_letter = first_letter;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    public void setLast_feed_id(String last_feed_id) {
        this.last_feed_id = last_feed_id;
    }

    public void setLast_post_time(String last_post_time) {
        this.last_post_time = last_post_time;
    }

    public void setSearch_key(String search_key) {
        this.search_key = search_key;
    }

    public String getCyuid() {
        return cyuid;
    }

    public void setCyuid(String cyuid) {
        this.cyuid = cyuid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * Grade and subject are free text; nothing here limits them to a fixed set of values.
     */
    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTop_level(String top_level) {
        this.top_level = top_level;
    }

    public String getSpace_name() {
        return space_name;
    }

    public void setSpace_name(String space_name) {
        this.space_name = space_name;
    }

    public String getImgPrefixUrl() {
        return imgPrefixUrl;
    }

    public void setImgPrefixUrl(String imgPrefixUrl) {
        this.imgPrefixUrl = imgPrefixUrl;
    }

    public void setAvatar_original(String avatar_original) {
        this.avatar_original = avatar_original;
    }

    public void setAvatar_big(String avatar_big) {
        this.avatar_big = avatar_big;
    }

    public String getAvatar_middle() {
        return avatar_middle;
    }

    public void setAvatar_middle(String avatar_middle) {
        this.avatar_middle = avatar_middle;
    }

    public String getAvatar_small() {
        return avatar_small;
    }

    public void setAvatar_small(String avatar_small) {
        this.avatar_small = avatar_small;
    }

    public void setAvatar_tiny(String avatar_tiny) {
        this.avatar_tiny = avatar_tiny;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setSpace_url(String space_url) {
        this.space_url = space_url;
    }

    public void setSpace_link(String space_link) {
        this.space_link = space_link;
    }

    public void setSpace_link_no(String space_link_no) {
        this.space_link_no = space_link_no;
    }

    public String getUser_position() {
        return user_position;
    }

    public void setUser_position(String user_position) {
        this.user_position = user_position;
    }

    public String getUser_title() {
        return user_title;
    }

    public void setUser_title(String user_title) {
        this.user_title = user_title;
    }
}
