/*
 * Abstracts sending a Smack message within one conversation; it throws when not connected.
 */
package com.iflytek.im.core.api;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;

/**
 * 一个会话（单聊或群聊）的发送端。
 */
public interface IChat {
    void sendMessage(Message message) throws SmackException.NotConnectedException;
}
