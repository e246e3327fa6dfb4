/*
 * Saves and reads a plain list of category name strings as JSON in the shared cache under
 * CATEGORY_NAME. Saving turns the list into JSON with JsonTools and puts it in the cache; reading
 * gets the string back and parses it into a list of strings.
 */
package com.torvitor.gardaza.component.diary.business;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.torvitor.gardaza.support.cache.CacheFactory;
import com.torvitor.utils.JsonTools;

import java.util.List;

public class DiaryCache {

    /**
     * Not DiaryCategoryFactory.CATEGORY_NAME: that entry holds the category objects, this one the
     * plain strings.
     */
    public static String  CATEGORY_NAME = "categoryNameList_v2";
    /**
     * Same string as DiaryCategoryFactory.VNS_MEDICINE_TAG, so both constants name one cache key.
     */
    public static String  VNS_MEDICINE_TAG = "VNS_MEDICINE_TAG_v2";

    public static void  saveDiaryCategoryList(List<String> diaryCategoryList){
        String diaryCategoryJson = JsonTools.toJson(diaryCategoryList);
        CacheFactory.getCache().put(CATEGORY_NAME ,diaryCategoryJson);
    }

    /**
     * There is no asset fallback here: the cached string goes straight to the parser.
     */
    public static List<String> getDiaryCategoryList(Context context){
        String diaryCategoryJson = CacheFactory.getCache().getAsString(CATEGORY_NAME);
        return  JsonTools.fromJson(diaryCategoryJson, new TypeToken<List<String>>() {
        });
    }

}
