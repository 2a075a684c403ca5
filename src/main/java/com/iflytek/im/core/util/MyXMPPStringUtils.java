/*
 * Parses and builds XMPP JID strings: comparing users by localpart, splitting group id and sender
 * out of "@conference" JIDs, and appending a domain or "@conference". parseLocalpart is the shared
 * step that the comparison and completion methods use to strip domain and resource.
 */
package com.iflytek.im.core.util;

import android.text.TextUtils;

import com.iflytek.im.core.config.UserConfig;

import org.jxmpp.util.XmppStringUtils;

public class MyXMPPStringUtils {

    /**
     * jid与要比较的目标jid，在本地部分相等，则认为两个jid相等。
     * @param destJid
     * @return
     */
    public static boolean sameJid(String srcJid, String destJid) {
        String localpart1 = parseLocalpart(srcJid);
        // A null or empty source never matches, so two null JIDs are not equal.
        if (TextUtils.isEmpty(localpart1)) {
            return false;
        }

        String localpart2 = parseLocalpart(destJid);
        // Only localparts are compared, so "a@x/r" and "a@y" count as the same user.
        return localpart1.equals(localpart2);
    }

    /**
     * 判断是否和我自己相同。
     * @return
     */
    public static boolean isMySelf(String jid) {
        String myJid = UserConfig.getUserName();
        return sameJid(myJid, jid);
    }
	
	/**
	 * 取localpart，即@之前的部分
	 * @param jid
	 * @return
	 */
	public static String parseLocalpart (String jid) {
		if (jid == null) {
			return null;
		}
		final int atIndex = jid.indexOf('@');
        // "bob@host/res" gives "bob"; when '@' is at index 0 or a slash comes before it, the input
        // is returned whole.
        if (atIndex > 0) {
        	final int slashIndex = jid.indexOf('/');
            if (slashIndex < 0 || slashIndex >= atIndex) {
            	return jid.substring(0, atIndex);
            }
        }
        
        return jid;
	}
	
	/**
	 * 取roomJid或roomName，即3216065d-a8d0-4aaa-957b-f507fd703958@conference
	 * @param groupJidAndSender
	 * @return
	 */
	public static String parseGroupId (String groupJidAndSender) {
		if (groupJidAndSender == null) {
			return null;
		}
		// Only conference JIDs are cut to their bare form; anything else is returned unchanged.
		if (groupJidAndSender.contains("@conference")) {
			return XmppStringUtils.parseBareJid(groupJidAndSender);
		}
		
		return groupJidAndSender;
	}

    /**
     * 完善标准的jid。即完成字眼包含@字符。
     * @param jid
     * @param xmppDomain
     * @return
     */
    public static String completeStandardJid(String jid, String xmppDomain) {
        if (TextUtils.isEmpty(jid)) {
            return "";
        }

        String localpart = jid;
        // Any existing domain is dropped before completing, so "bob@old/r" with domain "new" is
        // rebuilt from "bob" and "new".
        if (localpart.contains("/") || localpart.contains("@")) {
            localpart = parseLocalpart(localpart);
        }
        return XmppStringUtils.completeJidFrom(localpart, xmppDomain);
    }

	/**
	 * 完成标准的JID
	 * @param jid
	 * @return
	 */
	public static String completeJidFrom (String jid, String xmppDomain) {
        if (TextUtils.isEmpty(jid)) {
            return "";
        }

        // Unlike completeStandardJid, "bob@old" is kept as is; only a slash forces stripping, so
        // "bob@old/r" becomes "bob" and then gets xmppDomain.
        if (jid.contains("/")) {
            jid = parseLocalpart(jid);
        }
        if (!jid.contains("@")) {
            jid = XmppStringUtils.completeJidFrom(jid, xmppDomain);
        }
        return jid;
    }

    /**
     * 取roomJid或roomName中的发送者字符。即3216065d-a8d0-4aaa-957b-f507fd703958@conference/sender
     * @param groupJidAndSender
     * @return
     */
    public static String parseSender (String groupJidAndSender) {
        if (groupJidAndSender == null) {
            return null;
        }
        // For "g@conference/sender" the resource after the slash, "sender", is returned.
        if (groupJidAndSender.contains("@conference")) {
            return XmppStringUtils.parseResource(groupJidAndSender);
        }

        return groupJidAndSender;
    }
	
	/**
	 * 完成group-ID，即3216065d-a8d0-4aaa-957b-f507fd703958变为3216065d-a8d0-4aaa-957b-f507fd703958@conference
	 * @param groupId
	 * @return
	 */
	public static String completeGroupId (String groupId) {
		if (TextUtils.isEmpty(groupId)) {
			return "";
		}
		
		// "g1@conference/bob" is cut to "g1", then gets "@conference" appended back; an id already
		// holding "@conference" is left alone.
		if (groupId.contains("/")) {
			groupId = parseLocalpart(groupId);
		}
		if (!groupId.contains("@conference")) {
			groupId = groupId.concat("@conference");
		}
		
		return groupId;
	}

}
