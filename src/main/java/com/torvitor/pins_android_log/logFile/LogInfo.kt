/*
 * Holds a signature, timestamp and open extras for one summarised log.
 */
package com.torvitor.pins_android_log.logFile

/**
 * 一段日志的摘要信息
 */
data class LogInfo(
    var sign: String,
    var ts: Long
) {
    val extendInfo: MutableMap<String, Any?> = mutableMapOf()
}
