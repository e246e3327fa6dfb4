/*
 * Writes log entries as a JSON array into one dated .log file under logDir. send turns the entry
 * into a JSON string through messageToJSON, which this class inherits, and saveToFile appends it:
 * the first write opens the array with "[", and each later write puts a comma before the new
 * entry. closeWriteFile appends the closing "]", so it has to be the last write to the file.
 * updateLog is separate from send: it builds a signed record map, and when the entry has a
 * group_id it copies that signature onto the group's last LogInfo in PinsLogger.summaryLogMap.
 */
package com.torvitor.pins_android_log.logFile

import android.os.Build
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.MD5
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 写入文件类（将日志记录到文件）
 */
class FileDestination(logDir: String) : BaseDestination() {


    /**
     * The backslashes keep each $ literal, so the tokens stay as placeholder text instead of being
     * read as Kotlin string templates.
     */
    override var format = "\$J[\$D][\$L] \$M \$X\$x \$T \$N \$F"


    /**
     * The file size of each .log file.
     */
    var logFileMaxSize = 5 * 1024 * 1024 //5MB

    /**
     * Total file quantity.
     * 1 means only the current file will be recorded
     */
    var logFileAmount: Int = 1

    /**
     * Only one thread at a time can run the empty-file check and the append inside saveToFile, so
     * entries and commas from different threads do not mix.
     */
    @Synchronized
    override fun send(level: LogLevel, message: String, info: LinkedHashMap<String, Any>): String {
        //1.转json
        val logStr = messageToJSON(level, message, info)
        //2.写入文件
        validateSaveFile(logStr)
        // The JSON string is returned even when it was empty and nothing was written.
        return logStr
    }

    /**
     * The file is resolved once per instance, so the date in its name is fixed at first use, and
     * later writes go to that same file even after the day changes.
     */
    val logFile: File by lazy {
        val date = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
        //默认格式:year-month-day.log
        val logFilePath = "$date.log"
        File(logDir, logFilePath).apply {
            if (!exists()) {
                createNewFile()
            }
        }
    }


    /**
     * 更新日志内容
     * @param level LogLevel
     * @param message str
     * @param logMap LinkedHashMap<String, Any?>
     * @return Map<String, Any?>
     */
    fun updateLog(
        level: LogLevel,
        message: String,
        logMap: LinkedHashMap<String, Any?>
    ): Map<String, Any?> {
        val dateTime = Date()
        val userInfo = PinsLogConfig.userInfo
        // If the entry is missing or of another type, a new empty map is used, and it is not
        // connected to logMap; the same holds for the two lines below.
        val infoMap = logMap["info"] as? LinkedHashMap<String, Any?> ?: LinkedHashMap()
        val timeInfoMap = logMap["time_info"] as? LinkedHashMap<String, Any?> ?: LinkedHashMap()
        val context = logMap["context"] as? LinkedHashMap<String, Any?> ?: LinkedHashMap()
        val env = PinsLogConfig.env
        val levelStr = levelStringMap[level] as? String ?: "info"
        val nowTime = DateFormatUtils.STANDED_DF_MILI.format(dateTime)
        // Gives a key such as "[<millisecond timestamp>][<env>][<level>] <message>", and the same
        // timestamp is reused for ts.
        val bindKey = "[$nowTime][$env][$levelStr] $message"
        val data = linkedMapOf<String, Any?>(
            "key_info" to bindKey,
            "message" to message,
            "context" to context,
            "info" to infoMap
        )
        // time_info 仅在非空时写入
        if (timeInfoMap.isNotEmpty()) {
            data["time_info"] = timeInfoMap
        }
        data["level"] = levelStr
        data["business_type"] = getBusinessType(PinsLogConfig.businessType)
        data["app_build"] = PinsLogConfig.appBuildInfo
        data["env"] = PinsLogConfig.env
        data["device_info"] = getDeviceInfoMap()
        data["user_info"] = userInfo
        data["log_version"] = "1.0.0"
        data["ts"] = nowTime
        // The signature is computed before "sign" is added, so it covers every other field in
        // their insertion order; reordering fields or adding one below this line changes what is
        // signed.
        val signStr = MD5.toMD5(JsonTools.toString(data))
        // also returns the same map, so newData and data are one object.
        val newData = data.also { it["sign"] = signStr }
        if (timeInfoMap.containsKey("group_id")) {
            // A group_id that is not a String maps to the key "".
            val groupLogs = (timeInfoMap["group_id"] as? String ?: "").let { gid ->
                PinsLogger.summaryLogMap[gid] as? MutableList<LogInfo> ?: mutableListOf()
            }
            // With no logs in the group nothing is signed, but the empty list is still stored
            // under the group key below.
            groupLogs.takeIf { it.isNotEmpty() }?.last()?.apply {
                sign = signStr
            }?.let { groupLogs[groupLogs.lastIndex] = it }
            PinsLogger.summaryLogMap[timeInfoMap["group_id"] as? String ?: ""] = groupLogs
        }
        return newData
    }

    /**
     * 验证文件
     * @param str string（纯字符串）
     */
    private fun validateSaveFile(str: String) {
        // Skipping an empty string stops a bare "[" or a stray comma from being written.
        if (str.isEmpty()) {
            return
        }
        saveToFile(str)
    }

    /**
     * 获取设备信息
     * @return LinkedHashMap<String, Any?>
     */
    fun getDeviceInfoMap(): LinkedHashMap<String, Any?> {
        val deviceInfo = LinkedHashMap<String, Any?>()
        // Values from the config are copied first and win; the Build-based defaults only fill keys
        // that are missing, for example model becomes "MANUFACTURER-MODEL".
        deviceInfo.putAll(PinsLogConfig.deviceInfo)
        if (!deviceInfo.containsKey("model")) {
            deviceInfo["model"] = "${Build.MANUFACTURER}-${Build.MODEL}"
        }
        if (!deviceInfo.containsKey("os")) {
            deviceInfo["os"] = "Android"
        }
        if (!deviceInfo.containsKey("os_version")) {
            deviceInfo["os_version"] = "android_${Build.VERSION.RELEASE}"
        }
        return deviceInfo
    }

    /**
     * 保存内容到.log文件
     * @param str string
     */
    private fun saveToFile(str: String) {
        try {
            if (logFile.exists()) {
                // An empty file means no entry exists yet, so the array has to be opened here.
                if (logFile.length().toInt() == 0) {
                    logFile.writeText("""[""" + "\n" + str)
                } else {
                    logFile.appendText(",\n" + str) // 写入日志并加上逗号
                }
            } else {
                // Reached only if the file was deleted after it was first resolved.
                logFile.createNewFile()
                logFile.writeText("[\n" + str) // 写入数组开头
            }
        } catch (e: IOException) {
            // The error is printed and swallowed, so that entry is lost.
            System.err.println("Error writing to file: ${e.message}")
        }
    }


    /**
     * 完善记录文件内容（统一格式）
     */
    fun closeWriteFile() {
        try {
            if (logFile.exists()) {
                // An empty file gets no bracket; each call appends another "]".
                if (logFile.length() > 0) {
                    logFile.appendText("\n]") // 追加结束符号
                }
            }
        } catch (e: IOException) {
            System.err.println("Error closing file: ${e.message}")
        }
    }
}
