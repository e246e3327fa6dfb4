// Stand-in for the NetEase IM UIKit's ScreenUtil (com.netease.nim.uikit.common.util.sys).
package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;

public class ScreenUtil {

    /** The screen height in pixels. */
    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
