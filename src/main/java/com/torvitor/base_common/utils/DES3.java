package com.torvitor.base_common.utils;

import com.quavitia.base_security_android.utils.SecurityDES3;

/**
 * 3DES (CBC) text decoding with the app's key; null when the text can't be decoded.
 */
public class DES3 {
    public static String decode(String data) {
        return SecurityDES3.decode(data);
    }
}
