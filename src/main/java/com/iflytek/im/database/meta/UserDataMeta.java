package com.iflytek.im.database.meta;

import android.net.Uri;
import android.provider.BaseColumns;

public class UserDataMeta {
    public static final String AUTHORITY = "com.iflytek.im.database.userdata_provider";

    public static final String SLIENT_SUFFIX = "_slient";

    /**
     * 自定义表定义
     */
    public static final class Custom {
        /**
         * This path is "mysession", not SessionTable's "session", so SESSION_URI and
         * SessionTable.CONTENT_URI are two distinct paths.
         */
        public final static String TABLE_SESSION = "mysession";
        // 聊天会话,列表页
        public static final Uri SESSION_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_SESSION);
        public static final String SESSION_AVATAR = "session_avatar";// 聊天会话头像
        public static final String SESSION_NICK = "session_nick";// 聊天会话的联系人或者团队名称
        public static final String SESSION_REAL = "session_real";
        public static final String SESSION_MARK = "session_mark";
    }

    /**
     * 会话表结构
     */
    public static final class SessionTable implements BaseColumns {
        /**
         * Used both as the SQL table name and as the last path segment of CONTENT_URI and
         * SLIENT_URI.
         */
        public final static String TABLE_NAME = "session";
        /**
         * Follows Android's MIME convention: the "dir" type stands for a set of rows and the
         * "item" type for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/session";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/session";

        public static final Uri CONTENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_NAME);
        /**
         * Same table as CONTENT_URI; only the final path segment differs ("session" versus
         * "session_slient").
         */
        public static final Uri SLIENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_NAME + SLIENT_SUFFIX);

        public static final String SENDER = "sender";
        // 单聊：双方JID ,群聊:TEAM ID,系统信息:为空
        public static final String PARTICIPANTID = "_participantid";
        // timestamp string
        public static final String TIMESTAMP = "timestamp";
        // lastest message id
        public static final String LASTMSGID = "lastmsgid";
        public static final String CONTENT = "content";
        // 0已读 1 未读
        public static final String UNREAD = "unread";
        // 0 : 已发出 1：发送失败
        public static final String STATUS = "status";
        /**
         * The value is "come_from" because a bare column named from would clash with the SQL
         * keyword FROM; NewFriendTable.FROM uses the same value.
         */
        public static final String FROM = "come_from";
        public static final String _PRIORITY = "_priority";
        // 0单聊 1群聊 2系统信息
        public static final String MEMBER = "member";
        // 对方真实姓名
        public static final String PARTICIPANT_NAME = "participant_name";
    }

    /**
     * 好友表结构
     */
    public static final class ContactTable implements BaseColumns {
        /**
         * ContactDao.quickInsert fills JID, NAME, STATUS, PINYIN, JIANPIN and MARKNAME in this
         * table.
         */
        public final static String TABLE_NAME = "contact";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/contact";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/contact";

        public static final Uri CONTENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_NAME);
        public static final Uri SLIENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_NAME + SLIENT_SUFFIX);

        // jid : string
        public static final String JID = "jid";
        // name : string
        public static final String NAME = "name";
        // sex : string
        public static final String SEX = "sex";
        // org name : string
        public static final String DEPARTMENT_NAME = "department_name";
        // job name : string
        public static final String JOB_NAME = "job_name";
        // pinyin : string
        public static final String PINYIN = "pinyin";
        // pinyinjianpin : string
        public static final String JIANPIN = "jianpin";
        // photo : string
        public static final String AVATAR = "photo";
        // 手机号
        public static final String TEL = "telephone";
        // 邮箱
        public static final String MAIL = "mail_address";
        // 签名
        public static final String SIGNATURE = "signature";
        // 开启信息免打扰
        public static final String MESSAGE_FREE = "message_free";
        // 称呼
        public static final String APPELLATION = "appellation";
        // 昵称
        public static final String NICKNAME = "nickname";
        // 公司名称
        public static final String COMPANY_NAME = "company_name";
        // 部门id
        public static final String DEPARTID = "departid";
        // 职位
        public static final String POSITION = "position";
        // 学校
        public static final String SCHOOL = "school";
        // 专业
        public static final String SUBJECT = "subject";
        // 个人简介
        public static final String PERSONAL_PROFILE = "personal_profile";
        // 好友关系
        public static final String RELATION = "relationship";
        // 备注名
        public static final String MARKNAME = "markname";
        // 联系人状态
        public static final String STATUS = "status";
    }

    /**
     * 团队表结构
     */
    public static final class TeamTable implements BaseColumns {
        public final static String TABLE_NAME = "team";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/team";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/team";

        /**
         * The bare AUTHORITY resolves to the enclosing UserDataMeta.AUTHORITY, so this URI has the
         * same form as the other tables' URIs.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final Uri SLIENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_NAME + SLIENT_SUFFIX);
        // TEAM ID : string
        public static final String TEAMID = "teamid";
        // team name : string
        public static final String NAME = "team_name";
        // desc : string
        public static final String DESC = "team_desc";
        // 头像
        public static final String PHOTO = "photo";
        // 管理员
        public static final String ADMIN_ID = "admin_id";
        // 成员ids
        public static final String MEMBERS = "members";
        // 成员个数
        public static final String MEMBER_COUNT = "member_count";
        // 拼音
        public static final String PINYIN = "pinyin";
        // 简拼
        public static final String JIANPIN = "jianpin";
        // 开启信息免打扰
        public static final String MESSAGE_FREE = "message_free";
    }

    /**
     * 好友请求表结构
     */
    public static final class NewFriendTable implements BaseColumns {
        /**
         * Several column values here ("jid", "name", "photo", "relationship", "department_name")
         * match ContactTable's, but this is a separate table with its own rows.
         */
        public final static String TABLE_NAME = "newfriend";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/newfriend";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/newfriend";

        public static final Uri CONTENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_NAME);
        public static final Uri SLIENT_URI = Uri.parse("content://" + UserDataMeta.AUTHORITY + "/" + TABLE_NAME + SLIENT_SUFFIX);

        // jid : string
        public static final String JID = "jid";
        // name : string
        public static final String NAME = "name";
        // 手机号
        public static final String TEL = "tel";
        // 备注
        public static final String REMARK = "remark";

        public static final String RELATION = "relationship";
        // org name : string
        public static final String DEPARTMENT_NAME = "department_name";
        /**
         * Same column value "come_from" as SessionTable.FROM.
         */
        public static final String FROM = "come_from";
        // photo : string
        public static final String AVATAR = "photo";
    }
}
