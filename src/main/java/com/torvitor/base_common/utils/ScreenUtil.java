package com.torvitor.base_common.utils;

import android.content.Context;

public class ScreenUtil {
    public static int dip2px(float dp) {
        return (int) (dp * SystemTools.getApplication().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
