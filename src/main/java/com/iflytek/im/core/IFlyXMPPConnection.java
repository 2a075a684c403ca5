/*
 * Extends the Smack TCP connection with a public entry point that shuts the connection down on an
 * error and notifies its listeners.
 */
package com.iflytek.im.core;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * 客户端的 XMPP 连接：XMPPTCPConnection 加上由上层报告连接错误的入口。
 */
public class IFlyXMPPConnection extends XMPPTCPConnection {

    public IFlyXMPPConnection(XMPPTCPConnectionConfiguration config) throws XmppStringprepException {
        super(config);
    }

    /**
     * 发送时发现连接已断开：立即关闭连接并通知连接监听者（ReconnectionManager 随后重连）。
     * Smack 自己的 notifyConnectionError 是私有的。
     */
    public synchronized void notifyConnectionErr(Exception e) {
        // Once the connection is neither connected nor authenticated, later reports are ignored,
        // so only the first error triggers the shutdown and the listener calls.
        if (!isConnected() && !isAuthenticated()) {
            return;
        }
        instantShutdown();
        callConnectionClosedOnErrorListener(e);
    }
}
