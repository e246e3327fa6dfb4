/*
 * Supplies the diary category list, parsed from JSON kept in the shared cache. When the cache
 * holds nothing, the list read loads a bundled asset file, stores that text in the cache and
 * parses it. The index lookup and the save use the same key. Every read parses the whole list
 * again.
 */
package com.torvitor.gardaza.component.diary.business;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torvitor.gardaza.support.cache.CacheFactory;
import com.torvitor.gardaza.utils.LogUtils;
import com.torvitor.utils.JsonTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DiaryCategoryFactory {

    public static String  CATEGORY_NAME = "categoryList_v2";
    public static String  DBS_SYSMPTOM = "DBS_SYSMPTOM";
    public static String  DBS_MEDICINE_NAME = " DBS_MEDICINE_NAME";
    public static String  DBS_MEDICINE_NUBER = "DBS_MEDICINE_NUBER";
    /**
     * Same string as DiaryCache.VNS_MEDICINE_TAG, so both constants name one cache key.
     */
    public static String  VNS_MEDICINE_TAG = "VNS_MEDICINE_TAG_v2";


    /**
     * Returns null for a negative index, for an index at or past the list size, or when the list
     * is missing; with three categories, index 3 gives null.
     */
    public static DiaryCategory getDiaryCategory(Context context,int index){
        List<DiaryCategory> diaryCategoryList = getDiaryCategoryList(context);
        DiaryCategory diaryCategory = null;
        if(index>=0 && diaryCategoryList!=null && index < diaryCategoryList.size()){
            diaryCategory = diaryCategoryList.get(index);
        }
        return diaryCategory;
    }

    public static void  saveDiaryCategoryList(List<DiaryCategory> diaryCategoryList){
        String diaryCategoryJson = JsonTools.toJson(diaryCategoryList);
        CacheFactory.getCache().put(CATEGORY_NAME ,diaryCategoryJson);
    }

    public static List<DiaryCategory> getDiaryCategoryList(Context context){
        String diaryCategoryJson = CacheFactory.getCache().getAsString(CATEGORY_NAME);
        if(TextUtils.isEmpty(diaryCategoryJson)){
            // Fall back to the bundled asset when nothing is cached yet
            diaryCategoryJson = loadDiaryCategory(context);
            // Caching the asset text lets later calls skip the asset read.
            CacheFactory.getCache().put(CATEGORY_NAME ,diaryCategoryJson);
        }
        return  JsonTools.fromJson(diaryCategoryJson, new TypeToken<List<DiaryCategory>>() {
        });
    }

    private static String  loadDiaryCategory(Context context){
        String diaryCategoryJson = null;
        InputStream in = null;
        try {
            in = context.getAssets().open("diarycategory.txt");
            // available() sizes the buffer for the whole asset; IOUtils.read keeps reading until
            // that buffer is full or the stream ends.
            byte[] buffer = new byte[in.available()];
            IOUtils.read(in, buffer);
            diaryCategoryJson = new String(buffer, "UTF-8");
        } catch ( IOException ex) {
            LogUtils.e("加载日记标签数据出错",ex);
        } finally {
            // Runs on success and on failure; closeQuietly also accepts the null stream left when
            // open throws.
            IOUtils.closeQuietly(in);
        }
        // Null if opening or reading the asset threw.
        return diaryCategoryJson;
    }
}
