/*
 * Writes each log entry to Android Logcat under one tag, at a priority that matches its level, and
 * forwards the same text to an optional upload listener. BaseDestination.send builds the text from
 * a multi-line placeholder pattern, so the JSON record is used only if format is set to an empty
 * or `$J` pattern.
 */
package com.torvitor.pins_android_log.logFile

import android.util.Log

import com.torvitor.pins_android_log.config.UploadLogListener

import java.util.LinkedHashMap

/**
 * 控制台日志输出
 */
class ConsoleDestination() : BaseDestination() {
    /**
     * VERBOSE lets every level pass shouldLevelBeLogged.
     */
    override var minLevel: LogLevel = LogLevel.VERBOSE
    /**
     * Expands to one block per entry: a header line with time, level, message and context, then
     * lines for the x tail, thread, function and file line, each placeholder adding its own ",\n".
     */
    override var format: String = "-|-[\$D][\$L] \$M\$X\n |-\$x\n |-\$T\n |-\$F\n |-\$N"
    var mUploadLogListener: UploadLogListener? = null
    private var domain = 0
    private val tag = "PINS_LOG"
    override fun send(level: LogLevel, message: String, info: LinkedHashMap<String, Any>) : String {
        // Formatting happens once; that one string is logged, passed to the listener and returned.
        val finalMessage = super.send(level, message, info)
        when (level) {
            LogLevel.VERBOSE -> {
                Log.v(tag, finalMessage)
            }
            LogLevel.DEBUG -> {
                Log.d(tag, finalMessage)
            }
            LogLevel.INFO -> {
                Log.i(tag, finalMessage)
            }
            LogLevel.WARN -> {
                Log.w(tag, finalMessage)
            }
            LogLevel.ERROR -> {
                Log.e(tag, finalMessage)
            }
        }
        // The listener runs after the Logcat output and only when one is set; null turns
        // forwarding off.
        mUploadLogListener?.uploadListener(finalMessage)
        return finalMessage
    }

    fun setUploadLogListener(uploadLogListener: UploadLogListener?) {
        mUploadLogListener = uploadLogListener
    }

}
