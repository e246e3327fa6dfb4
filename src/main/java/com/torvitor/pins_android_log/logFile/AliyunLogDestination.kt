/*
 * Sends log entries to Aliyun Log Service, with a minimum level of WARN. send builds a JSON body
 * via messageToJSON, wraps it with time, user, environment and level fields in a producer Log, and
 * hands it to LogStorePrinter's shared instance.
 */
package com.torvitor.pins_android_log.logFile

import com.aliyun.sls.android.producer.Log
import com.torvitor.base_common.utils.DateFormatUtils
import java.util.Date

/**
 * 阿里云日志推送实现
 */
class AliyunLogDestination : BaseDestination() {
    override var minLevel: LogLevel = LogLevel.WARN
    override var format: String = ""
    override fun send(level: LogLevel, message: String, info: FinalInfo): String {
        val json = messageToJSON(level, message, info)
        val aliyunLog = messageToAliyunLog(level, message, info, json)
        LogStorePrinter.getInstance().putEvent(aliyunLog)
        return message
    }
    /**
     * 将message转换为阿里云Log格式
     */
    private fun messageToAliyunLog(
        level: LogLevel,
        message: String,
        info: FinalInfo,
        json: String
    ): com.aliyun.sls.android.producer.Log {
        // logTime and sign come from BaseDestination. The same Date feeds the PINS_LOG prefix, the
        // Time field and setLogTime in milliseconds.
        val time = Date(logTime)
        // Username is empty when account is absent or not a String.
        val username = PinsLogConfig.userInfo["account"] as? String ?: ""
        val env = PinsLogConfig.env
        val level1 = levelStringMap[level]
        return com.aliyun.sls.android.producer.Log().apply {
            putContent(
                "PINS_LOG",
                "[${DateFormatUtils.STANDED_DF_MILI.format(time)}][${env}][${level1}] $message"
            )
            putContent("LogLevel", level1)
            putContent("Username", username)
            putContent("Time", DateFormatUtils.STANDED_DF_MILI.format(time))
            setLogTime(time.time)
            putContent("Content", json)
            putContent("log_version", "1.0.20-SNAPSHOT")
            putContent("Sign", sign)
            putContent("EnvironmentCode", env)
        }
    }

}
