/*
 * Recommended-friends get request: an empty query in the iflytek:iq:recommendfriend namespace. It
 * uses IQUserList to write the request and to parse the JSON array reply.
 */
package com.iflytek.im.smack.user;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 推荐好友。请求（get）不带内容。
 * 回复：&lt;query xmlns='iflytek:iq:recommendfriend'&gt;[UserDetailVO 的 JSON 数组]&lt;/query&gt;。
 */
public class IQRecommendFriends extends IQUserList {
    public static final String NAMESPACE = "iflytek:iq:recommendfriend";

    public IQRecommendFriends() {
        // With null content, IQUserList writes no body.
        super(NAMESPACE, null);
    }

    public static class UserListProvider extends IQProvider<IQRecommendFriends> {
        @Override
        public IQRecommendFriends parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException,
                SmackException {
            return readUsers(new IQRecommendFriends(), parser);
        }
    }
}
