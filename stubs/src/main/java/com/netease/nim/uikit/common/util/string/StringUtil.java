// Stand-in for the NetEase IM UIKit's StringUtil (com.netease.nim.uikit.common.util.string).
package com.netease.nim.uikit.common.util.string;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
