/*
 * Produces MD5 hex digests of UTF-8 text, and a sign value from a phone number and an already
 * encrypted password.
 */
package com.braverex.dd.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

    /**
     * MD5 摘要，32位小写十六进制
     */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0 to 255, so %02x always gives two
                // digits: byte -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 由手机号和加密后的密码生成的密钥
     */
    public static String sign(String phone, String encryptedPassword) {
        // The phone comes first, directly followed by the encrypted password, and the joined text
        // is hashed.
        return encrypt(phone + encryptedPassword);
    }
}
