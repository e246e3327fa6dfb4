// Stand-in for the string helper of the Aliyun push SDK's common library (com.alibaba.sdk.android.ams.common.util).
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {

    /** True for null, "" and text of whitespace only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
