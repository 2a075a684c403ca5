/*
 * Round-trips a password of symbols, Chinese and digits through EncryptUtil under one key. The
 * stored form must differ from the input and decrypt back to it exactly.
 */
package com.iflytek.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * DBUserManager 把密码加密后存库, StartPageView 用解密读回的密码自动登录: 两者必须互逆。
 */
public class EncryptUtilTest {

    @Test
    public void storedPasswordDecryptsToWhatWasTyped() {
        String key = "YOUR_DES_KEY_HEX"; // DBUserManager.DES_KEY
        String stored = EncryptUtil.encrypt(key, "p@ss密码123");
        assertNotEquals("p@ss密码123", stored);
        assertEquals("p@ss密码123", EncryptUtil.decrypt(key, stored));
    }
}
