/*
 * Appends each event to a per-day .log file under logDir as one element of a JSON array. send
 * always builds the entry with the overridden messageToJSON, which merges the info map with app,
 * device, user and environment data from PinsLogConfig. saveToFile then writes an opening bracket
 * before the first entry and a comma before each later one. closeWriteFile appends the closing
 * bracket, so it must follow the last send for the file to parse as a single array.
 */
package com.torvitor.base_log.logFile

import com.google.gson.GsonBuilder
import com.torvitor.base_common.utils.DateFormatUtils
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class FileDestination(logDir: String) : BaseDestination() {
    override var format = "\$J[\$D][\$L] \$M \$X\$x \$T \$N \$F"
    var logFileMaxSize = 1024 * 1024 * 5 //日志文件最大5M
    var logFileAmount = 1 //日志文件默认只保留一份
    /**
     * The name is taken from the date at first access, so this instance keeps using that file even
     * after the day changes.
     */
    val logFile by lazy {
        var file = File(
            logDir,
            SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()) + ".log"
        )
        if (!file.exists()) {
            file.createNewFile()
        }
        file
    }


    /**
     * Synchronized because saveToFile reads the file length to choose between "[" and ","; without
     * it, two concurrent calls could both see an empty file.
     */
    @Synchronized
    override fun send(
        level: LogLevel,
        message: String,
        info: LinkedHashMap<String, Any>
    ): String {
        val jsonMessage = messageToJSON(level, message, info)
        validateSaveFile(jsonMessage)
        return jsonMessage
    }


    override fun messageToJSON(
        level: LogLevel,
        message: String,
        info: LinkedHashMap<String, Any>
    ): String {
        val time = Date()
        val jsonBuilder = GsonBuilder().create()
        val appBuildJson = getAppInfo()
        val deviceInfoJson = getDeviceInfo()
        val userInfoJson = PinsLogConfig.userInfo
        val infoExtra = mutableMapOf<String, Any>().apply {
            info.entries.filter { it.key != "TimeInfo" }.forEach {
                put(it.key, it.value)
            }
        }
        // TimeInfo is moved out of Info into its own field. A value that is not a LinkedHashMap
        // becomes empty, and an empty map omits the field.
        val timeInfoExtra = if (info.containsKey("TimeInfo")) {
            info["TimeInfo"] as? LinkedHashMap<String, Any> ?: LinkedHashMap()
        } else {
            LinkedHashMap()
        }
        val infoJson = jsonBuilder.toJson(infoExtra)
        val userInfo = jsonBuilder.toJson(userInfoJson)
        val envName = PinsLogConfig.env
        // Gives a summary line such as "[<time>][<env>][ERROR] upload failed".
        val keyInfo = "[${DateFormatUtils.STANDED_DF_MILI.format(time)}][$envName][${level.name}] $message"
        // Message text is written as an escaped JSON string so quotes and line breaks keep the file valid
        val jsonStr: StringBuilder = StringBuilder()
            .append("{\n")
            .append("  \"KeyInfo\": " + jsonBuilder.toJson(keyInfo) + ",\n")
            .append("  \"Message\": " + jsonBuilder.toJson(message) + ",\n")
            .append("  \"Info\": $infoJson,\n")
            .apply {
                if (timeInfoExtra.isNotEmpty()) {
                    append("  \"TimeInfo\": ${jsonBuilder.toJson(timeInfoExtra)},\n")
                }
            }
            .append("  \"LogLevel\": " + "\"${level.name}\"" + ",\n")
            .append("  \"BusinessType\": " + "\"${getBusinessType(PinsLogConfig.businessType)}\"" + ",\n")
            .append("  \"AppBuild\": $appBuildJson,\n")
            .append("  \"EnvironmentCode\": " + "\"${PinsLogConfig.env}\"" + ",\n")
            .append("  \"DeviceInfo\": $deviceInfoJson,\n")
            .append("  \"UserInfo\": $userInfo,\n")
            .append("  \"Time\": " + "\"${DateFormatUtils.STANDED_DF_MILI.format(time)}\"" + "\n")
            .append("}")
        return jsonStr.toString()
    }

    private fun validateSaveFile(str: String) {
        if (str.isEmpty()) {
            return
        }
        saveToFile(str)
    }

    private fun saveToFile(str: String) {
        try {
            if (logFile.exists()) {
                // Zero length means no entry has been written yet, so the array is opened here.
                if (logFile.length().toInt() == 0) {
                    logFile.writeText("[\n$str")
                } else {
                    logFile.appendText(",\n$str")
                }
            } else {
                logFile.createNewFile()
                logFile.writeText("[\n$str")
            }
        } catch (e: IOException) {
            System.err.println("Error writing to file: ${e.message}")
        }
    }

    fun closeWriteFile() {
        try {
            if (logFile.exists() && logFile.length() > 0) {
                logFile.appendText("\n]")
            }
        } catch (e: IOException) {
            System.err.println("Error closing file: ${e.message}")
        }
    }
}
