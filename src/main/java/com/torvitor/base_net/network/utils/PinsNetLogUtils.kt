/*
 * Forwards network-layer log messages to PinsLogger at four levels. Debug calls pass the message
 * unchanged and without a business type. Warn, info and error calls tag the message with
 * AppBusinessType.request_network and strip double quotes from it first.
 */
package com.torvitor.base_net.network.utils

import com.torvitor.pins_android_log.logFile.AppBusinessType
import com.torvitor.pins_android_log.logFile.PinsLogger

/**
 * 日志工具
 */
class PinsNetLogUtils {
    companion object {
        /**
         * With no extra fields, an empty insertion-ordered map is passed instead.
         */
        fun logDebug(msg: String) {
            PinsLogger.logDebug(msg, linkedMapOf())
        }

        fun logDebug(msg: String, info: LinkedHashMap<String, Any>) {
            PinsLogger.logDebug(msg, info)
        }

        fun logWarn(msg: String) {
            // Example: say "hi" becomes say ,hi, before it is logged.
            PinsLogger.logWarn(msg.replace("\"", ","), linkedMapOf(),
                AppBusinessType.request_network)
        }

        fun logWarn(msg: String, info: LinkedHashMap<String, Any>) {
            PinsLogger.logWarn(msg.replace("\"", ","), info, AppBusinessType.request_network)
        }

        fun logInfo(msg: String) {
            PinsLogger.logInfo(msg.replace("\"", ","), linkedMapOf(),
                AppBusinessType.request_network)
        }

        fun logInfo(msg: String, info: LinkedHashMap<String, Any>) {
            PinsLogger.logInfo(msg.replace("\"", ","), info, AppBusinessType.request_network)
        }

        fun logError(msg: String) {
            PinsLogger.logError(msg.replace("\"", ","), linkedMapOf(),
                AppBusinessType.request_network)
        }

        fun logError(msg: String, info: LinkedHashMap<String, Any>) {
            // Here double quotes are removed, not turned into commas, so say "hi" becomes say hi.
            PinsLogger.logError(msg.replace("\"", ""), info, AppBusinessType.request_network)
        }
    }
}
