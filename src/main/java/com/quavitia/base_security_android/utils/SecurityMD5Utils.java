/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.quavitia.base_security_android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityMD5Utils {

    public static String getMD5(String message) {
        String md5str = "";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        digest.reset();
        digest.update(message.getBytes());
        byte[] bytes = digest.digest();
        for (byte b : bytes) {
            // %02x prints each byte as two unsigned digits, so 0x0a gives "0a" and -1 gives "ff".
            md5str += String.format("%02x", b);
        }
        return md5str;
    }

}
