/*
 * Keeps settings items as JSON files in one settings directory, mirrors each in an SpTools prop
 * keyed by its identifier, and falls back to bundled asset JSON. getLocalRemoteSetting returns the
 * stored or default Update for an area and then starts getRemoteConfig. getRemoteConfig sends the
 * locally known item versions from getAllManageMap, writes returned updates to files and props,
 * and removes deleted items. Versions are read from the props, not the files, so both must stay in
 * step. One instance is shared through get().
 */
package com.torvitor.gardaza.manageCenter

import android.app.Activity
import com.torvitor.base_common.utils.SpTools
import com.torvitor.network.Ant
import com.torvitor.network.Callback
import com.torvitor.gardaza.network.ApiService
import com.torvitor.gardaza.network.RetrofitTools
import com.torvitor.gardaza.support.http.ParamMap
import com.torvitor.gardaza.utils.FileUtils
import com.torvitor.support.listerner.ResultCallback
import com.torvitor.utils.JsonTools
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class SettingDispatcher private constructor() {
    private val settingPath = FileUtils.getSdcardPath("/PINS/PinsLife2/manage/")

    /**
     * Reads assets/<configArea>.json line by line, joining lines without newlines, and parses the
     * text as Update; a missing asset throws from assets.open.
     */
    private fun getDefaultSetting(context: Activity, configArea: String): Update {
        val stringBuilder = StringBuilder()
        val assets = InputStreamReader(context.assets.open("$configArea.json"))
        val bufferedReader = BufferedReader(assets)
        var line: String? = null
        bufferedReader.use {
            while (bufferedReader.readLine()?.also { line = it } != null) {
                stringBuilder.append(line)
            }
        }
        return JsonTools.fromJson(stringBuilder.toString(), Update::class.java)
    }

    /**
     * Falls back to the asset default when the file is missing or empty, when reading or parsing
     * throws, or when the item is group-specific (user_group_id != 0) and userId is null or empty;
     * for example, user_group_id 5 with userId "" yields the default. The result is computed
     * before the refresh in finally, so it reflects the old file.
     */
    fun getLocalRemoteSetting(context: Activity, configArea: String, userId: String?, publishId: Int): Update {
        return try {
            val stringBuilder = StringBuilder()
            val file = File(File(settingPath), "$configArea.json")
            if (!file.exists() || file.length() <= 0) {
                getDefaultSetting(context, configArea)
            } else {
                val reader = InputStreamReader(FileInputStream(file))
                val bufferedReader = BufferedReader(reader)
                var line: String?
                bufferedReader.use {
                    while (bufferedReader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }
                }
                val item = JsonTools.fromJson(stringBuilder.toString(), Update::class.java)
                if (item.user_group_id != 0 && userId.isNullOrEmpty()) {
                    getDefaultSetting(context, configArea)
                } else {
                    item
                }
            }
        } catch (e: Exception) {
            getDefaultSetting(context, configArea)
        } finally {
            // Runs on every call, including after the catch, with identifies null so every stored
            // version is sent, and with no callback.
            getRemoteConfig(context, userId, publishId, null, null)
        }
    }

    /**
     * The request carries the app version code, publishId, userId, a fixed user_level of 3 and a
     * version map. That map covers every stored file when identifies is null or empty, otherwise
     * only identifies.
     */
    fun getRemoteConfig(
        context: Activity, userId: String?, publishId: Int,
        identifies: String?, callback: ResultCallback<RemoteSettingBean>?,
    ) {
            val apiMap: ApiService = RetrofitTools.createApi(ApiService::class.java)
            val params = ParamMap()
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            params["publish_version_code"] = packageInfo.versionCode
            params["publish_id"] = publishId
            params["user_id"] = userId
            params["user_level"] = 3
            if (identifies.isNullOrEmpty()) {
                params["config_version_map"] = getAllManageMap(context, "")
            } else {
                params["config_version_map"] = getAllManageMap(context, identifies)
            }

            Ant.fly(context, apiMap.getManage(params), object : Callback<RemoteSettingBean?>() {
                override fun onSuccess(data: RemoteSettingBean?) {
                    if (data == null) return
                    data.update.forEach {
                        // Updates with empty content are skipped, leaving the existing file and
                        // prop as they are.
                        if (it.item_content.isEmpty()) return@forEach

                        val localSettingItemFile = File(File(settingPath), it.item_identify + ".json")
                        // Identifiers that resolve outside the settings directory, such as ones
                        // containing "../", are skipped.
                        if (!isInsideSettingDir(localSettingItemFile)) return@forEach

                        // The prop holds the same JSON as the file, and getAllManageMap and
                        // clearNoGlobalSetting read versions from this prop.
                        SpTools.saveProp(it.item_identify, JsonTools.toString(it))
                        if (!localSettingItemFile.parentFile.exists()) {
                            localSettingItemFile.parentFile.mkdirs()
                        }
                        // Deleting and then re-creating the file means it holds only the new JSON.
                        if (localSettingItemFile.exists()) {
                            localSettingItemFile.delete()
                        }
                        localSettingItemFile.createNewFile()
                        val out = OutputStreamWriter(FileOutputStream(localSettingItemFile), "UTF-8")
                        out.write(JsonTools.toString(it))
                        out.flush()
                        out.close()
                    }
                    // The callback fires after updates are written but before deletions are
                    // applied.
                    callback?.call(data)

                    data.delete.forEach {
                        val localSettingItemFile = File(File(settingPath), "$it.json")
                        if (!isInsideSettingDir(localSettingItemFile)) return@forEach
                        if (localSettingItemFile.exists()) {
                            // The prop is reset to 0 only when the file existed; a listed
                            // identifier with no file is left untouched.
                            SpTools.saveProp(it, 0)
                            localSettingItemFile.delete()
                        }
                    }
                }

                override fun onError(e: Throwable?): Boolean {
                    return super.onError(e)
                }
            })
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved; the trailing separator stops a
     * sibling directory whose name starts with the same text from matching.
     */
    private fun isInsideSettingDir(file: File): Boolean {
        val basePath = File(settingPath).canonicalPath
        val base = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return file.canonicalPath.startsWith(base)
    }

    /**
     * Returns null only when the directory has no files and configArea is empty; with no files and
     * a configArea, it uses the bundled default's version. Otherwise it reads the prop keyed by
     * the file name before its first dot ("a.b.json" gives "a"), or by configArea for every file,
     * which yields at most one entry, and drops versions 0 and -1.
     */
    private fun getAllManageMap(context: Activity, configArea: String): Map<String, Int>? {
        val allManageMap = mutableMapOf<String, Int>()
        val files = File(settingPath).listFiles()
        if (files.isNullOrEmpty()) {
            if (configArea.isEmpty()) {
                return null
            }
            val defaultSetting = getDefaultSetting(context, configArea)
            allManageMap[configArea] = defaultSetting.item_version
        } else {
            for (it in files) {
                val modelType = if (configArea.isEmpty()) it.name.split(".")[0] else configArea
                val localSetting = JsonTools.fromJson(SpTools.getString(modelType), Update::class.java)
                if (localSetting.item_version != 0 && localSetting.item_version != -1) {
                    allManageMap[modelType] = localSetting.item_version
                }
            }
        }
        return allManageMap
    }

    /**
     * Deletes each stored file whose prop shows a nonzero user_group_id and resets that
     * identifier's prop to 0, so only group-0 items remain.
     */
    fun clearNoGlobalSetting() {
        val files = File(settingPath).listFiles()
        if (files.isNullOrEmpty()) return
        for (it in files) {
            val localSetting = JsonTools.fromJson(SpTools.getString(it.name.split(".")[0]), Update::class.java)
            if (localSetting.user_group_id != 0) {
                it.delete()
                SpTools.saveProp(localSetting.item_identify, 0)
            }
        }
    }

    companion object {
        private var instance: SettingDispatcher? = null

        private fun getInstance(): SettingDispatcher? {
            if (instance == null) {
                instance = SettingDispatcher()
            }
            return instance
        }

        @Synchronized
        fun get(): SettingDispatcher {
            return getInstance()!!
        }
    }
}
