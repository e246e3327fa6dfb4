package com.torvitor.cameralibrary.util;

import android.content.Context;

/**
 * The screen's size.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
