package com.torvitor.gardaza.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.utils.JsonTools;

import java.util.List;

/**
 * View and small text helpers shared by the screens.
 */
public class UiUtils {
    private static final int FAST_CLICK_DELAY_TIME = 200;
    private static final int FAST_CLICK_DELAY_TIME_LARGE = 500;
    private static long lastClickTime;

    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void show(View view, boolean show) {
        if (show) {
            show(view);
        } else {
            hide(view);
        }
    }

    /**
     * Rounds to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dpValue) {
        return dip2px(context, (float) dpValue);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(SystemTools.getApplication(), colorRes);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static void showInputMethod(Context context, View view) {
        if (view == null) {
            return;
        }
        view.postDelayed(() -> {
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }, 100);
    }

    public static void hideInputMethod(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when the last click was less than 200 ms ago. Every call counts as a click.
     */
    public static boolean isFastClick() {
        return fastClick(FAST_CLICK_DELAY_TIME);
    }

    /**
     * As isFastClick, with 500 ms.
     */
    public static boolean isFastClickLarge() {
        return fastClick(FAST_CLICK_DELAY_TIME_LARGE);
    }

    private static boolean fastClick(int delay) {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < delay;
        lastClickTime = now;
        return fast;
    }

    /**
     * True when this app's first running process is in the background.
     */
    public static boolean isBackGround(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null || processes.isEmpty()) {
            return false;
        }
        ActivityManager.RunningAppProcessInfo process = processes.get(0);
        return process.processName.equals(context.getPackageName())
                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
    }

    /**
     * A whole number is shown without its decimals: 5.0 gives "5", 5.5 gives "5.5".
     */
    public static String changeFloatInt2String(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /**
     * The short name of a service for a price label; null gives "".
     */
    public static String FormatGoodsName(String name) {
        return name == null ? "" : name;
    }

    /**
     * True when record_url (a JSON list of image URLs) holds at least one URL.
     */
    public static boolean checkInquiry(String recordUrl) {
        if (TextUtils.isEmpty(recordUrl)) {
            return false;
        }
        try {
            List<String> urls = JsonTools.fromJsonToList(recordUrl, String.class);
            return urls != null && !urls.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the text holds a character outside the Basic Multilingual Plane or a symbol
     * from the emoji blocks.
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Value of one parameter in a query string such as "a=1&b=2"; null when it is absent.
     */
    public static String getQueryString(String query, String name) {
        if (query == null) {
            return null;
        }
        return Uri.parse("?" + query).getQueryParameter(name);
    }

    public static String byteArrayToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }
}
