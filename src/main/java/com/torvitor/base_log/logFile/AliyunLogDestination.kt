/*
 * Converts a level, a message and an info map into an Aliyun SLS producer Log and hands it to the
 * LogStorePrinter singleton; send returns the message unchanged. Each record holds a formatted
 * summary line, the raw message, and the info map as JSON without its TimeInfo entry. TimeInfo is
 * stored as a separate JSON field. App, device, environment and user context are read from
 * PinsLogConfig and helper functions on every call.
 */
package com.torvitor.base_log.logFile

import com.aliyun.sls.android.producer.Log
import com.google.gson.GsonBuilder
import com.torvitor.base_common.utils.DateFormatUtils
import java.util.Date

/**
 * describe: AliyunLogDestination 继承自 BaseDestination，用于将日志发送到阿里云日志服务。
 *
 * 该类主要负责将日志等级、消息内容和日志参数转换为阿里云日志格式（Log 对象），
 * 然后将其发送到阿里云日志服务。
 */
class AliyunLogDestination : BaseDestination() {

    override var minLevel: LogLevel = LogLevel.WARN
    override var format = ""

    val logStorePrinter = LogStorePrinter.getInstance()

    override fun send(level: LogLevel, message: String, info: LinkedHashMap<String, Any>): String {
        val log = messageToAliyunLog(level, message,info)
        logStorePrinter.putEvent(log)
        return message
    }

    /**
     * 将日志等级、消息和日志参数转换为阿里云 Log 对象的函数。
     *
     * 该函数会补充当前时间、环境、应用、设备和用户信息，生成阿里云日志格式的 Log 对象，便于发送到阿里云日志服务。
     */
    private fun messageToAliyunLog(level: LogLevel, message: String, info: LinkedHashMap<String, Any>): Log {
        val timestamp = Date()// 获取当前时间
        val gson = GsonBuilder().create()// 使用 GsonBuilder 创建 Gson 对象
        val appInfo = getAppInfo()
        val deviceInfo = getDeviceInfo()
        val userInfo = PinsLogConfig.userInfo
        val envir = PinsLogConfig.env
        // 创建 Log 对象，并填充字段
        val logLevel = level.name
        // One formatted timestamp feeds both the PINS_LOG line and the Time field, so the two
        // always match.
        val dataTime = DateFormatUtils.STANDED_DF_MILI.format(timestamp)
        // 生成本地日志格式：[yyyy-MM-dd HH:mm:ss.SSS][env][LOG_LEVEL] Message
        val logMessage =
            "[${dataTime}][${envir}][${logLevel}] $message"


        val aliyunLog = Log()
        aliyunLog.putContent("PINS_LOG", logMessage)
        aliyunLog.putContent("Message", message)
        // 创建一个新的 Map，排除 TimeInfo 字段
        val filteredMap = info.filter { it.key != "TimeInfo" }

        // If TimeInfo is present but is not a LinkedHashMap, an empty map is used and the field is
        // omitted. The cast checks only the map class, not its key or value types.
        val timeInfo = if(info.containsKey("TimeInfo")) {
            (info["TimeInfo"] as? LinkedHashMap<String, Long>) ?: LinkedHashMap()
        } else {
            LinkedHashMap<String, Long>()
        }
        // Info is always written, as "{}" when the map is empty or holds only TimeInfo.
        aliyunLog.putContent("Info", gson.toJson(filteredMap))
        //时间相关
        if(!timeInfo.isEmpty()){
            aliyunLog.putContent("TimeInfo", gson.toJson(timeInfo))
        }
        aliyunLog.putContent("LogLevel", logLevel)
        aliyunLog.putContent("BusinessType", getBusinessType(PinsLogConfig.businessType))
        aliyunLog.putContent("AppBuild", appInfo)
        aliyunLog.putContent("EnvironmentCode", envir)
        aliyunLog.putContent("DeviceInfo", deviceInfo)
        aliyunLog.putContent("UserInfo", gson.toJson(userInfo))
        // Keys missing from userInfo are written as the text "null", so every record carries
        // UserId, Username and RealUserId.
        if(userInfo.containsKey("UserId")) {
            aliyunLog.putContent("UserId", userInfo["UserId"].toString())
        }else{
            aliyunLog.putContent("UserId", "null")
        }
        if(userInfo.containsKey("Username")) {
            aliyunLog.putContent("Username", userInfo["Username"].toString())
        }else{
            aliyunLog.putContent("Username", "null")
        }
        if(userInfo.containsKey("RealUserId")) {
            aliyunLog.putContent("RealUserId", userInfo["RealUserId"].toString())
        }else{
            aliyunLog.putContent("RealUserId", "null")
        }
        
        
        aliyunLog.putContent("Time", dataTime)
        return aliyunLog
    }


}
