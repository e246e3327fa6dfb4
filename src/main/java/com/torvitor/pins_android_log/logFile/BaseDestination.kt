package com.torvitor.pins_android_log.logFile

import android.os.Build

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.torvitor.base_common.utils.DateFormatUtils
import com.torvitor.base_common.utils.MD5

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 1.每个destination 都有自己的级别过滤
 * 2.每个destination 有自己的样式
 */
open class BaseDestination {
    open var format: String = "[\$D][\$L] \$M \$X\$x \$T \$N \$F"

    // 用于统计日志时间的赋值
    var logTime: Long = 0

    var sign: String = ""

    // 级别名称
    val levelStringMap: Map<LogLevel, String> = mapOf(
            LogLevel.VERBOSE to "verbose",
            LogLevel.DEBUG to "debug",
            LogLevel.INFO to "info",
            LogLevel.WARN to "warning",
            LogLevel.ERROR to "error"
    )

    init {
        logTime = System.currentTimeMillis()
    }

    open var minLevel: LogLevel = LogLevel.INFO

    /**
     * 级别不低于 minLevel 时记录
     */
    fun shouldLevelBeLogged(level: LogLevel): Boolean {
        return level.ordinal >= minLevel.ordinal
    }

    // 外部 log 入口。
    open fun send(level: LogLevel, message: String, info: LinkedHashMap<String, Any>): String {
        return if (format.isEmpty() || format.startsWith("\$J")) {
            messageToJSON(level, message, info)
        } else {
            formatMessage(format, level, message, info)
        }
    }

    /**
     * 打印样式
     * @param format 以 $ 分隔的格式占位符
     */
    open fun formatMessage(format: String, level: LogLevel, message: String, info: LinkedHashMap<String, Any>): String {
        var formattedMessage = ""
        format.split("\$").forEach { text ->
            if (text.isNotEmpty()) {
                val firstLetter = text[0]
                val remainingText = text.substring(1)
                formattedMessage += when (firstLetter) {
                    'D' -> getFormatNow() + remainingText
                    'L' -> levelStringMap[level] + remainingText + ",\n"
                    'M' -> message + remainingText + ",\n"
                    'T' -> getInfo("thread", info) + remainingText + ",\n"
                    'N' -> getInfo("file_line", info) + remainingText + ",\n"
                    'F' -> getInfo("func", info) + remainingText + ",\n"
                    'X' -> getContextInfo(info, remainingText) + ",\n"
                    'x' -> remainingText + ",\n"
                    else -> text
                }
            }
        }
        return formattedMessage
    }

    fun getInfo(key: String,info: LinkedHashMap<String, Any>): String {
        return info[key]?.toString() ?: "null"
    }

    private fun getContextInfo(info: LinkedHashMap<String, Any>, remainingText: String): String {
        val gson = GsonBuilder().setPrettyPrinting().create()
        val keys = PinsLog.KEYS

        // 避免map 中存在string 读取不到对应响应头
        val map = (info["info"] as? Map<*, *>) ?: emptyMap<Any?, Any>()
        if (map.containsKey("responseBody")) {
            val responseBody= map["responseBody"] as? Map<*, *> ?: emptyMap<Any?, Any?>()
            if (!responseBody.isNullOrEmpty()) {
                val serverTime = responseBody["server_time"] as? Long ?: 0L
                if (serverTime > 0 && PinsLogger.serviceTime == 0L) {
                    PinsLogger.setLogServiceTime(serverTime)
                }
            }
        }
        val filteredInfo = info.filterNot { keys.contains(it.key) }
        var json = gson.toJson(filteredInfo)
        return json
    }

    /**
     * 获取日志格式化时间
     */
    private fun getFormatNow(): String {
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault())
        return simpleDateFormat.format(Date())
    }

    /**
     * 生成日志上传所用的 JSON 格式
     */
    open fun messageToJSON(level: LogLevel, message: String, logMap: LinkedHashMap<String, Any>): String {
        // 创建 Gson 实例
        val gson = GsonBuilder().setPrettyPrinting().create()

        val appBuildMap = getAppInfoMap()
        val deviceInfoMap = getDeviceInfoMap()
        val userInfoMap = PinsLogConfig.userInfo
        val moduleInfoMap = getModuleInfoMap()
        val info = (logMap["info"] as? LinkedHashMap<String, Any>) ?: LinkedHashMap()
        val timeInfo = (logMap["time_info"] as? LinkedHashMap<String, Any>) ?: LinkedHashMap()
        val logContext = (logMap["context"] as? LinkedHashMap<String, Any>) ?: LinkedHashMap()

        val env = PinsLogConfig.env
        val levelString = levelStringMap[level] ?: "info"

        // 唯一key 时间采集,
        logTime = System.currentTimeMillis() - PinsLogger.duringTime

        val timestamp = DateFormatUtils.STANDED_DF_MILI.format(logTime)

        val currentInfo = "[${timestamp}][${env}][${levelString}] ${message}"

        //key_info: [时间戳][环境][级别] message

        val map = JsonObject()
        map.addProperty("key_info", currentInfo)
        map.addProperty("message", message)

        map.add("context", gson.toJsonTree(logContext))
        map.add("info", gson.toJsonTree(info))
        if (timeInfo.isNotEmpty()) {
            map.add("time_info", gson.toJsonTree(timeInfo))
        }
        map.addProperty("level", levelString)
        map.addProperty("business_type", getBusinessType(PinsLogConfig.businessType))
        map.add("app_build", gson.toJsonTree(appBuildMap))
        map.addProperty("env", env)
        map.add("device_info", gson.toJsonTree(deviceInfoMap))
        map.add("user_info", gson.toJsonTree(userInfoMap))
        map.add("module_build", gson.toJsonTree(moduleInfoMap))
        // 时间戳
        map.addProperty("ts", timestamp)
        // 签名
        val account = PinsLogConfig.userInfo["account"] as? String ?: ""
        sign = MD5.toMD5("key_info=$currentInfo&model=${Build.MANUFACTURER}-${Build.MODEL}&os_version=android_${Build.VERSION.RELEASE}&account=$account")
        // 用 sign 补全同组最后一条日志的签名
        var groupId = ""
        if(timeInfo.containsKey("group_id")) {
            groupId = timeInfo["group_id"] as? String ?: ""
            val summaryLogList = PinsLogger.summaryLogMap[groupId] as? MutableList<LogInfo> ?: mutableListOf()
            if (summaryLogList.isNotEmpty()) {
                val endLog = summaryLogList.last()
                if (endLog.sign.isEmpty()) {
                    endLog.sign = sign
                    summaryLogList[summaryLogList.size - 1] = endLog
                }
            }
            // 刷新数据
            PinsLogger.summaryLogMap[groupId] = summaryLogList
        }
        map.addProperty("sign", sign)

        return gson.toJson(map)
    }


    private fun escapeJsonString(text: String): String {
        if (text.isBlank()) return text

        // 检查是否看起来像JSON（以{或[开始，以}或]结束）
        if (isLikelyJson(text)) {
            return text // 看起来已是JSON格式，直接返回
        }

        return text
            .replace("\\", "\\\\")    // 反斜杠
            .replace("\"", "\\\"")    // 双引号
            .replace("\b", "\\b")      // 退格
            .replace("\u000C", "\\f")      // 换页
            .replace("\n", "\\n")     // 换行
            .replace("\r", "\\r")     // 回车
            .replace("\t", "\\t")     // 制表符
    }

    private fun isLikelyJson(text: String): Boolean {
        val trimmed = text.trim()
        return (trimmed.startsWith("{") && trimmed.endsWith("}")) ||
                (trimmed.startsWith("[") && trimmed.endsWith("]")) ||
                (trimmed.startsWith("\"{") && trimmed.endsWith("}\"")) || // 被引号包围的JSON
                (trimmed.startsWith("\"[") && trimmed.endsWith("]\""))    // 被引号包围的JSON
    }

    fun getBusinessType(businessType: LogBusinessType?): String {
        return businessType?.businessName ?: ""
    }


    /**
     * 获取业务上报 app 信息
     */
    private fun getAppInfoMap(): Map<String, Any> {
        return PinsLogConfig.appBuildInfo.toMap()
    }

    private fun getDeviceInfoMap(): MutableMap<String, Any> {
        val deviceInfo = mutableMapOf<String, Any>()
        deviceInfo.putAll(PinsLogConfig.deviceInfo)

        // 避免代理空数据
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
     * 获取日志上报组件信息
     */
    private fun getModuleInfoMap(): MutableMap<String, Any> {
        val moduleInfo = mutableMapOf<String, Any>()
        moduleInfo.putAll(PinsLogConfig.moduleInfo)
        moduleInfo["log"] = mapOf(
                "ref" to "1.0.20-SNAPSHOT", "date" to "2025.10.14"
        )
        return moduleInfo
    }

    fun getAppInfo(): String {
        val appInfo = mutableMapOf<String, Any>()
        appInfo.putAll(PinsLogConfig.appBuildInfo)
        var json = ""
        if (appInfo.isNotEmpty()) {
            json = Gson().toJson(appInfo)
            json = json.replace("\\{", "{").replace("\\}", "}")
        } else {
            json = "{}"
        }
        return json
    }

    fun getModuleInfo(): String {
        val moduleInfo = mutableMapOf<String, Any>()
        moduleInfo.putAll(PinsLogConfig.moduleInfo)
        moduleInfo["log"] = mapOf(
                "ref" to "1.0.20-SNAPSHOT", "date" to ""
        )
        var json = ""
        if (moduleInfo.isNotEmpty()) {
            json = Gson().toJson(moduleInfo)
            json = json.replace("\\{", "{").replace("\\}", "}")
        } else {
            json = "{}"
        }
        return json
    }

    fun getDeviceInfo(): String {
        val deviceInfo = mutableMapOf<String, Any>()
        deviceInfo.putAll(PinsLogConfig.deviceInfo)

        // 避免代理空数据
        if (!deviceInfo.containsKey("model")) {
            deviceInfo["model"] = "${Build.MANUFACTURER}-${Build.MODEL}"
        }
        if (!deviceInfo.containsKey("os")) {
            deviceInfo["os"] = "Android"
        }
        if (!deviceInfo.containsKey("os_version")) {
            deviceInfo["os_version"] = "android_${Build.VERSION.RELEASE}"
        }
        var json = ""
        if (deviceInfo.isNotEmpty()) {
            json = Gson().toJson(deviceInfo)
            json = json.replace("\\{", "{").replace("\\}", "}")
        } else {
            json = "{}"
        }
        return json
    }

}

/**
 * The extra data of one log entry, keyed by name.
 */
typealias FinalInfo = LinkedHashMap<String, Any>
