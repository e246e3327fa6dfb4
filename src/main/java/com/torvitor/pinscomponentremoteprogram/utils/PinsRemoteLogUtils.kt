/*
 * Wraps PinsLogger with a pair of overloads per log level. One overload takes an info map, and the
 * other passes a fresh empty LinkedHashMap so callers can log a bare message.
 */
package com.torvitor.pinscomponentremoteprogram.utils

import com.torvitor.pins_android_log.logFile.AppBusinessType
import com.torvitor.pins_android_log.logFile.PinsLogger

import java.util.LinkedHashMap

class PinsRemoteLogUtils {
    companion object {
        /**
         * Unlike the warn, info and error methods, debug logging passes no AppBusinessType, so
         * these entries are not tagged remote_control.
         */
        fun logDebug(msg: String) {
            PinsLogger.logDebug(msg, LinkedHashMap())
        }
        fun logDebug(msg: String, info: LinkedHashMap<String, Any>) {
            PinsLogger.logDebug(msg, info)
        }

        /**
         * Warn, info and error entries are all tagged with AppBusinessType.remote_control.
         */
        fun logWarn(msg: String) {
            PinsLogger.logWarn(msg, LinkedHashMap(), AppBusinessType.remote_control)
        }
        fun logWarn(msg: String, info: LinkedHashMap<String, Any>) {
            PinsLogger.logWarn(msg, info, AppBusinessType.remote_control)
        }

        fun logInfo(msg: String) {
            PinsLogger.logInfo(msg, LinkedHashMap(), AppBusinessType.remote_control)
        }
        fun logInfo(msg: String, info: LinkedHashMap<String, Any>) {
            PinsLogger.logInfo(msg, info, AppBusinessType.remote_control)
        }

        fun logError(msg: String) {
            PinsLogger.logError(msg, LinkedHashMap(), AppBusinessType.remote_control)
        }
        fun logError(msg: String, info: LinkedHashMap<String, Any>) {
            PinsLogger.logError(msg, info, AppBusinessType.remote_control)
        }
    }
}
