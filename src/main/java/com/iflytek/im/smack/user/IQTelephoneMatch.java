/*
 * Phone-number match request. The caller passes the JSON array of numbers as a finished string,
 * and IQUserList escapes it into the query body. The provider parses the user array in the reply
 * through readUsers.
 */
package com.iflytek.im.smack.user;

import com.iflytek.im.vo.UserDetailVO;

import java.io.IOException;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 手机号匹配用户。请求（get）内容为手机号的 JSON 数组，如 ["13800000000"]。
 * 回复：&lt;query xmlns='iflytek:iq:telephonematch'&gt;[UserDetailVO 的 JSON 数组]&lt;/query&gt;。
 */
public class IQTelephoneMatch extends IQUserList {
    public static final String NAMESPACE = "iflytek:iq:telephonematch";

    public IQTelephoneMatch(String phones) {
        super(NAMESPACE, phones);
    }

    public List<UserDetailVO> getUsers() {
        return getUserList();
    }

    public static class TelephoneMatchProvider extends IQProvider<IQTelephoneMatch> {
        @Override
        public IQTelephoneMatch parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            // A parsed reply needs no phone numbers, so content is null and only the user list is
            // filled.
            return readUsers(new IQTelephoneMatch(null), parser);
        }
    }
}
