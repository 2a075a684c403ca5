/*
 * Base for chat controllers that keeps only a weak reference to the Smack connection, so
 * connection() returns null once that connection has been garbage-collected. sendMessage looks up
 * a chat by the message's participant id and message type through the subclass's getChat, then
 * passes both to onSendMessage. destroy simply calls the overridable onDestroy hook.
 */
package com.iflytek.im.core.api;

import com.iflytek.im.core.bean.MessageBean;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.UnicLog;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.Objects;

public abstract class ChatControllerTemplate implements IChatController {

    private static final String TAG = ChatControllerTemplate.class.getSimpleName();
    private final WeakReference<XMPPConnection> weakConnection;

    public ChatControllerTemplate(XMPPConnection inConnection) {
        Objects.requireNonNull(inConnection, "XMPPConnection must not be null");

        weakConnection = new WeakReference<>(inConnection);
    }

    public final XMPPConnection connection() {
        return weakConnection.get();
    }

    @Override
    public void destroy() {
        onDestroy();
    }

    public void onDestroy() {}

    @Override
    public void sendMessage(MessageBean aMsg) {

        IChat chat = getChat(aMsg.getParticipantId(), aMsg.getMsgType());
        // A null chat is only logged, and the message is dropped without any error reaching the
        // caller.
        if (chat != null) {
            onSendMessage(chat, aMsg);
        } else {
            UnicLog.i(TAG, "Cannot create chat.");
        }

    }

    public abstract IChat getChat(String nameId, int chatType);

    protected abstract void onSendMessage(IChat chat, MessageBean mb);
}
