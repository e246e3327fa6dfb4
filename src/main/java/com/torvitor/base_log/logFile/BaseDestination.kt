/*
 * Turns one log event (level, message, info map) into a single string, either by expanding a
 * $-token format or by building JSON. send chooses the path: an empty format or one starting with
 * $J goes to messageToJSON, anything else to formatMessage. Subclasses override minLevel, format,
 * send and messageToJSON. send never checks minLevel itself, so filtering through
 * shouldLevelBeLogged is up to the caller. getAppInfo and getDeviceInfo read shared data from
 * PinsLogConfig.
 */
package com.torvitor.base_log.logFile

import android.os.Build
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.torvitor.base_common.utils.DateFormatUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Format string variables:
 *
 * "\$D" :      The Date at which the log occurred
 * "\$L" :      The short representation of the Log Level
 * "\$M" :      The message to log
 *
 */
open class BaseDestination {
    open var minLevel = LogLevel.INFO
    /**
     * Each token is $ plus one letter, and any text after the letter up to the next $ is kept as a
     * literal suffix.
     */
    open var format = "[\$D][\$L] \$M \$X\$x \$T \$N \$F"

    /**
     * Names every LogLevel constant; a level missing here would print "null" for the L token.
     */
    val levelStringMap: Map<LogLevel, String> = mapOf(
        LogLevel.VERBOSE to "VERBOSE",
        LogLevel.DEBUG to "DEBUG",
        LogLevel.INFO to "INFO",
        LogLevel.WARN to "WARN",
        LogLevel.ERROR to "ERROR"
    )

    /**
     * Relies on LogLevel declaration order: with minLevel INFO (ordinal 2), WARN (3) passes and
     * DEBUG (1) is rejected.
     */
    fun shouldLevelBeLogged(level: LogLevel): Boolean {
        // Checks to see if a level should be logged by comparing a message's level with the destination's level.
        return level.ordinal >= minLevel.ordinal
    }

    open fun send(level: LogLevel, message: String, info: LinkedHashMap<String, Any>): String {
        return when {
            format.isEmpty() -> {
                messageToJSON(level, message, info)
            }

            // With the $J prefix, the rest of the format string is ignored.
            format.startsWith("\$J") -> {
                messageToJSON(level, message, info)
            }

            else -> {
                formatMessage(format, level, message, info)
            }
        }
    }


    open fun formatMessage(
        format: String,
        level: LogLevel,
        message: String,
        info: LinkedHashMap<String, Any>
    ): String {
        var args = ""
        // Splitting on $ drops the separators, and empty pieces are skipped. For "[$D][$L] $M" the
        // pieces are "[", "D][", "L] " and "M". The first falls to the else branch, so the output
        // is "[<time>][INFO] message".
        format.split("$")
            .filter { it.isNotEmpty() }
            .forEach {
                val key = it[0]
                val remainingPhrase = it.substring(1)
                args += when (key) {
                    'D' -> {
                        getFormatNow() + remainingPhrase
                    }

                    'L' -> {
                        levelStringMap[level] + remainingPhrase
                    }

                    'M' -> {
                        message + remainingPhrase
                    }

                    'T' -> {
                        getInfo("thread", info) + remainingPhrase
                    }

                    'N' -> {
                        getInfo("fileLine", info) + remainingPhrase
                    }

                    'F' -> {
                        getInfo("func", info) + remainingPhrase
                    }

                    'X' -> {
                        // The suffix after X is passed to getContextInfo as a prefix for each
                        // line, or dropped when bodies or headers are printed.
                        getContextInfo(info, remainingPhrase)
                    }

                    'x' -> {
                        remainingPhrase
                    }

                    else -> {
                        // An unknown first letter keeps the whole piece, letter included, but the
                        // $ before it is lost.
                        it
                    }
                }
            }
        return args
    }

    /**
     * Always returns "key=value", including the key name; a missing key gives "key=null".
     */
    fun getInfo(key: String, info: LinkedHashMap<String, Any>): String {
        var msg = ""
        val value = info[key]?.toString() ?: "null"
        msg += "$key=$value"
        return msg
    }

    /**
     * If headers, requestBody or responseBody is present, only those and Error are pretty-printed
     * as JSON after a newline. Otherwise each entry not in PinsLog.KEYS becomes
     * remainingPhrase+key=value, one per line, and an empty result is possible.
     */
    private fun getContextInfo(
        info: LinkedHashMap<String, Any>, remainingPhrase: String
    ): String {
        val reservedParams: List<String> = PinsLog.KEYS
        return if (info.containsKey("requestBody") || info.containsKey("responseBody") || info.containsKey(
                "headers"
            )
        ) {
            //只显示 Header 和 requestBody 和 responseBody
            val map = mutableMapOf<String, Any?>()
            if (info.containsKey("headers")) {
                map["headers"] = info["headers"]
            }
            if (info.containsKey("requestBody")) {
                map["requestBody"] = info["requestBody"]
            }
            if (info.containsKey("responseBody")) {
                map["responseBody"] = info["responseBody"]
            }
            if (info.containsKey("Error")) {
                map["Error"] = info["Error"]
            }
            "\n" + GsonBuilder().setPrettyPrinting().create().toJson(map)
        } else {
            //走入这里说明info中没有requestBody和responseBody和headers
            // 过滤
            info.filterNot { reservedParams.contains(it.key) }
                .map { "$remainingPhrase${it.key}=${it.value}" }
                .joinToString("\n")
        }
    }

    /**
     * Creates a new formatter on each call in the device locale, with milliseconds.
     */
    private fun getFormatNow(): String {
        val current = Date()
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault())
        return format.format(current)
    }

    /**
     * Apart from Message, Info, LogLevel and Time, every field comes from getInfo, so a value
     * looks like "userId=42", or "userId=null" when the key is absent.
     */
    open fun messageToJSON(
        level: LogLevel,
        message: String,
        info: LinkedHashMap<String, Any>
    ): String {
        val time = Date()
        val jsonObject = JsonObject()
        jsonObject.addProperty("Message", message)
        jsonObject.addProperty(
            "Info",
            info.entries.joinToString(", ") { "${it.key}=${it.value}" })
        jsonObject.addProperty("LogLevel", level.name)
        jsonObject.addProperty("BusinessType", getInfo("businessType", info))
        jsonObject.addProperty("AppBuild", getInfo("appBuild", info))
        jsonObject.addProperty("EnvironmentCode", getInfo("environmentCode", info))
        jsonObject.addProperty("deviceInfo", getInfo("deviceInfo", info))
        jsonObject.addProperty("UserId", getInfo("userId", info))
        jsonObject.addProperty("Username", getInfo("username", info))
        jsonObject.addProperty("RealUserId", getInfo("realUserId", info))
        jsonObject.addProperty("Time", DateFormatUtils.STANDED_DF_MILI.format(time))
        return Gson().toJson(jsonObject)
    }


    fun getBusinessType(businessType: LogBusinessType?): String {
        if (businessType == null) {
            return ""
        }
        return businessType.businessName

    }

    /**
     * Copies PinsLogConfig.appBuildInfo into a new map, so adding the os default leaves the shared
     * map unchanged. Literal \{ and \} in the JSON become bare braces.
     */
    fun getAppInfo(): String {
        val mapInfo = mutableMapOf<String, Any?>()
        mapInfo.putAll(PinsLogConfig.appBuildInfo)
        if (!mapInfo.containsKey("os")) {
            mapInfo["os"] = "Android"
        }
        return if (mapInfo.isNotEmpty()) {
            Gson().toJson(mapInfo)
                .replace("\\{", "{").replace("\\}", "}")
        } else {
            "{}"
        }
    }

    /**
     * Follows the same pattern as getAppInfo; phoneInfo defaults to manufacturer and model joined
     * by a dash.
     */
    fun getDeviceInfo(): String {
        val mapInfo = mutableMapOf<String, Any?>()
        mapInfo.putAll(PinsLogConfig.deviceInfo)
        if (!mapInfo.containsKey("phoneInfo")) {
            mapInfo["phoneInfo"] = "${Build.MANUFACTURER}-${Build.MODEL}"
        }
        return if (mapInfo.isNotEmpty()) {
            Gson().toJson(mapInfo)
                .replace("\\{", "{").replace("\\}", "}")
        } else {
            "{}"
        }
    }
}
