/*
 * Encrypts strings with DES to lowercase hex and decrypts them back. Both public methods get their
 * cipher from cipher() with the same key and the DES/ECB/PKCS5Padding transformation, so decrypt
 * reverses encrypt when given the same key. Every exception, including a null argument, is caught
 * and turned into a null result.
 */
package com.iflytek.utilities;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密(用于本地保存的密码); 密文以十六进制字符串保存
 */
public class EncryptUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @param key   密钥, 取其前 8 个字节
     * @param plain 明文
     * @return 十六进制的密文, 出错时为 null
     */
    public static String encrypt(String key, String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(UTF8));
            StringBuilder sb = new StringBuilder(out.length * 2);
            for (byte b : out) {
                // Each byte becomes two lowercase hex digits, high nibble first. Masking with 0xF
                // undoes sign extension, so the byte -1 becomes "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @param key    加密时用的密钥
     * @param cipher encrypt 得到的十六进制密文
     * @return 明文, 出错时为 null
     */
    public static String decrypt(String key, String cipher) {
        try {
            // Two hex characters make one byte, and an odd trailing character is ignored. "ff"
            // parses to 255 and casts to -1. A non-hex pair throws NumberFormatException, which
            // ends as null.
            byte[] in = new byte[cipher.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(cipher.substring(i * 2, i * 2 + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // DESKeySpec takes the first 8 bytes of the key's UTF-8 encoding. A key shorter than 8
        // bytes throws InvalidKeyException, which the callers turn into null.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8)));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, secretKey);
        return cipher;
    }
}
