package com.torvitor.gardaza.support.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.torvitor.base_common.utils.SystemTools;
import com.torvitor.gardaza.utils.UserUtils;
import com.torvitor.utils.JsonTools;

/**
 * The logged-in user's data cache (diary categories, medicine tags...), kept per user so that
 * another account on the phone doesn't see it.
 */
public class CacheFactory {
    private static Cache cache;

    /**
     * Opens the cache of the user now logged in.
     */
    public static synchronized void init() {
        cache = new Cache(SystemTools.getApplication().getSharedPreferences("data_cache_" + UserUtils.getUserId(), Context.MODE_PRIVATE));
    }

    public static synchronized Cache getCache() {
        if (cache == null) {
            init();
        }
        return cache;
    }

    /**
     * Stores the object as JSON under key.
     */
    public static void putObject(String key, Object value) {
        getCache().put(key, JsonTools.toString(value));
    }

    /**
     * The object stored under key, or null.
     */
    public static <T> T getObject(String key, Class<T> type) {
        String json = getCache().getAsString(key);
        return json == null ? null : JsonTools.fromJson(json, type);
    }

    public static <T> T getObject(String key, TypeToken<T> typeToken) {
        String json = getCache().getAsString(key);
        return json == null ? null : JsonTools.getGson().fromJson(json, typeToken.getType());
    }

    public static class Cache {
        private final SharedPreferences preferences;

        Cache(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void put(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }

        /**
         * The value stored under key, or null.
         */
        public String getAsString(String key) {
            return preferences.getString(key, null);
        }

        public void clear() {
            preferences.edit().clear().apply();
        }
    }
}
