/*
 * Extension element with no attributes or content; toXML always returns the same self-closing read
 * tag in its namespace.
 */
package com.iflytek.im.smack.receipts;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * 已读回执：放在发给会话对方的无正文消息里，告诉服务器该会话的消息已读，
 * &lt;read xmlns='iflytek:x:read'/&gt;。
 */
public class ReadReceipt implements ExtensionElement {
    public static final String ELEMENT = "read";
    public static final String NAMESPACE = "iflytek:x:read";

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        // Has no fields, so a single instance can be reused for every receipt.
        return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
    }
}
