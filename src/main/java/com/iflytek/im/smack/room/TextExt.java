/*
 * Base for extension elements that hold one piece of text: a subclass gives the element name and
 * namespace, and toXML puts the escaped text inside that element.
 */
package com.iflytek.im.smack.room;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 群通知扩展的共同部分：元素里只有一段文本（JSON 或群 id）。
 */
public abstract class TextExt implements ExtensionElement {

    private String text;

    protected TextExt(String text) {
        this.text = text;
    }

    /** 元素里的文本 */
    public String getText() {
        return text;
    }

    @Override
    public CharSequence toXML() {
        // A null text is written as an empty element body, not as the word null.
        return "<" + getElementName() + " xmlns='" + getNamespace() + "'>"
                + StringUtils.escapeForXML(text == null ? "" : text) + "</" + getElementName() + ">";
    }
}
