package com.torvitor.base_common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings in the app's shared preferences file.
 */
public class SpTools {
    private static final String NAME = "pins_sp";

    private static SharedPreferences sp() {
        return SystemTools.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveProp(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void saveProp(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void saveProp(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public static String getString(String key) {
        return sp().getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    /**
     * 0 when the key is absent.
     */
    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public static boolean contains(String key) {
        return sp().contains(key);
    }
}
