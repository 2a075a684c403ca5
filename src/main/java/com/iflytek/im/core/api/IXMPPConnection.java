/*
 * Declares the contract for an XMPP connection wrapper. It covers setup from an Android Context
 * and a ConnectionConfigurationTemplate, connect and login with their reverses, and access to the
 * underlying Smack XMPPConnection. It also offers three ways to send stanzas: a plain send, a send
 * that returns the IQ reply, and a send with a filter, a listener and an exception callback. The
 * interface itself enforces no call order.
 */
package com.iflytek.im.core.api;

import android.content.Context;

import org.jivesoftware.smack.ExceptionCallback;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public interface IXMPPConnection {

    boolean initialize(Context inContext);

    void prepare(ConnectionConfigurationTemplate inConfiguration);

    boolean connect();

    void disconnect();

    int login();

    void logout();

    void release();

    XMPPConnection connection();

    void sendStanza(final Stanza packet) throws SmackException.NotConnectedException;

    IQ sendIQAndReply(final IQ packet);

    void sendStanzaWithCallback(final Stanza packet, final StanzaFilter stanzaFilter,
                                final StanzaListener stanzaListener, final ExceptionCallback callback) throws SmackException.NotConnectedException;

    String getUser();

    String getServiceName();

}
