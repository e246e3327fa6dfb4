package com.torvitor.base_common.utils;

import com.quavitia.base_security_android.utils.SecurityMD5Utils;

/**
 * MD5 of a text as 32 lower-case hex digits.
 */
public class MD5 {
    public static String toMD5(String text) {
        return SecurityMD5Utils.getMD5(text);
    }
}
