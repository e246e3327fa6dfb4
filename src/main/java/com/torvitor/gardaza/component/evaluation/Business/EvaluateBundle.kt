/*
 * Stores and reads per-user evaluation data as JSON strings in key-value preferences through
 * SpTools. Each save method takes text the caller has already serialized, and the matching get
 * method parses it back with JsonTools, so writer and reader must agree on its shape. Every key is
 * a fixed prefix followed by the userId, which gives each user a separate entry.
 */
package com.torvitor.gardaza.component.evaluation.Business

import com.torvitor.base_common.utils.SpTools
import com.torvitor.utils.JsonTools

// 负责缓存评估相关的数据
object EvaluateBundle {
    //评估问卷缓存
    fun getSurveyBundleBundle(userId: String): SurveyBean? {
        // The prefix spelling must match saveSurveyBundleBundle exactly, or the cached survey is
        // never found.
        val cacheStr = SpTools.getString("kEY_SURVEY_CACHE$userId")
        return JsonTools.fromJson(cacheStr, SurveyBean::class.java)
    }

    fun saveSurveyBundleBundle(cache: String?, userId: String) {
        SpTools.saveProp("kEY_SURVEY_CACHE$userId", cache)
    }

    //用药名称缓存
    fun getMedicineName(userId: String): MutableList<String>? {
        val cacheStr = SpTools.getString("KEY_MEDICINE_NAME$userId")
        return JsonTools.fromJsonToList(cacheStr, String::class.java)
    }

    fun saveMedicineName(cache: String, userId: String) {
        SpTools.saveProp("KEY_MEDICINE_NAME$userId", cache)
    }

    //用药数量缓存
    fun getMedicineNumber(userId: String): MutableList<String>? {
        val cacheStr = SpTools.getString("KEY_MEDICINE_NUMBER$userId")
        return JsonTools.fromJsonToList(cacheStr, String::class.java)
    }

    fun saveMedicineNumber(cache: String, userId: String) {
        SpTools.saveProp("KEY_MEDICINE_NUMBER$userId", cache)
    }

    //运动视频list
    fun getVideoList(userId: String): MutableList<String?>? {
        // Unlike the other getters, a missing value returns null here before any parsing is
        // attempted.
        val cacheStr = SpTools.getString("KEY_VIDEO_LIST$userId") ?: return null
        return JsonTools.fromJsonToList(cacheStr, String::class.java)
    }

    fun saveVideoList(cache: String?, userId: String) {
        SpTools.saveProp("KEY_VIDEO_LIST$userId", cache)
    }

    //运动视频内容缓存
    fun saveVideoDataInfo(cache: String, userId: String) {
        SpTools.saveProp("KEY_PDAI_VIDEO_INFO$userId", cache)
    }

    fun getVideoDataInfo(userId: String): VideoDataInfo {
        // Missing and empty values both fall through to the default VideoDataInfo() below, so a
        // user with nothing saved still gets a newly constructed object.
        val info = SpTools.getString("KEY_PDAI_VIDEO_INFO$userId") ?: ""
        return if (info.isEmpty()) {
            VideoDataInfo()
        } else {
            JsonTools.fromJson(info, VideoDataInfo::class.java)
        }
    }
}
