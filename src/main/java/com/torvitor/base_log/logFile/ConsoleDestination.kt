/*
 * Formats each event with the multi-line console format through the base send, writes it to
 * Android's Log at the matching priority under the PINS_LOG tag, and returns the same text.
 */
package com.torvitor.base_log.logFile

import android.util.Log

class ConsoleDestination : BaseDestination() {
    /**
     * Lowers the threshold so that verbose events pass shouldLevelBeLogged.
     */
    override var minLevel = LogLevel.VERBOSE
    override var format = "-|-[\$D][\$L] \$M\$X\n |-\$x\n |-\$T\n |-\$F\n |-\$N"
    private val tag = "PINS_LOG"
    private var domain = 0


    override fun send(level: LogLevel, message: String, info: LinkedHashMap<String, Any>): String {
        val toLog = super.send(level, message, info)

        when (level) {
            LogLevel.DEBUG -> {
                Log.d(tag, toLog)
            }

            LogLevel.INFO -> {
                Log.i(tag, toLog)
            }

            LogLevel.WARN -> {
                Log.w(tag, toLog)
            }

            LogLevel.ERROR -> {
                Log.e(tag, toLog)
            }

            LogLevel.VERBOSE -> {
                Log.v(tag, toLog)
            }
        }
        return toLog
    }
}
