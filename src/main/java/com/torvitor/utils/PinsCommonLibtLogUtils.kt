/*
 * Static helpers that forward messages to PinsLogger at four levels, each with an overload that
 * supplies an empty LinkedHashMap when no extra info is given. Warn, info and error first rewrite
 * double quotes in the message and always tag it AppBusinessType.request_network with the same
 * trailing arguments. Debug passes the message unchanged.
 */
package com.torvitor.utils

import com.torvitor.pins_android_log.logFile.AppBusinessType
import com.torvitor.pins_android_log.logFile.PinsLogger

import java.util.LinkedHashMap

class PinsCommonLibtLogUtils {
    companion object {

        fun logDebug(msg: String) {
            // A new empty map is built on each call, so no info map is shared between messages.
            PinsLogger.logDebug(msg, LinkedHashMap())
        }

        /**
         * The caller's map is passed through as is.
         */
        fun logDebug(msg: String, info: LinkedHashMap<String, Any>) {
            PinsLogger.logDebug(msg, info)
        }

        fun logWarn(msg: String) {
            // Each double quote becomes a comma, so say "hi" is logged as say ,hi, here.
            val assignMessage = msg.replace("\"", ",")
            PinsLogger.logWarn(assignMessage, LinkedHashMap(), AppBusinessType.request_network, null, 1)
        }

        fun logWarn(msg: String, info: LinkedHashMap<String, Any>) {
            val assignMessage = msg.replace("\"", ",")
            PinsLogger.logWarn(assignMessage, info, AppBusinessType.request_network, null, 1)
        }

        fun logInfo(msg: String) {
            val assignMessage = msg.replace("\"", ",")
            PinsLogger.logInfo(assignMessage, LinkedHashMap(), AppBusinessType.request_network, null, 1)
        }

        fun logInfo(msg: String, info: LinkedHashMap<String, Any>) {
            val assignMessage = msg.replace("\"", ",")
            PinsLogger.logInfo(assignMessage, info, AppBusinessType.request_network, null, 1)
        }

        fun logError(msg: String) {
            val assignMessage = msg.replace("\"", ",")
            PinsLogger.logError(assignMessage, LinkedHashMap(), AppBusinessType.request_network, null, 1)
        }

        fun logError(msg: String, info: LinkedHashMap<String, Any>) {
            val assignMessage = msg.replace("\"", "")
            PinsLogger.logError(assignMessage, info, AppBusinessType.request_network, null, 1)
        }

    }
}
