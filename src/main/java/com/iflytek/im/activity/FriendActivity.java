package com.iflytek.im.activity;

/**
 * 能加好友的界面（查找、推荐、详细资料）的基类：列表里的“添加”“接受”按钮调 addFriend。
 */
public abstract class FriendActivity extends KickOutActivity {

    /**
     * @param jid      对方账号
     * @param positive true 发出好友申请，false 接受对方的申请
     */
    public abstract void addFriend(String jid, boolean positive);
}
