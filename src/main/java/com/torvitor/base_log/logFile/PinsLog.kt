/*
 * Describes one log entry as a data class whose nine mutable fields all have defaults, so an empty
 * record can be built and filled in afterwards.
 */
package com.torvitor.base_log.logFile

data class PinsLog(
    var level: LogLevel = LogLevel.INFO,
    var message: String = "",
    var dateTime: String = "",
    var thread: String = "",
    var bundleName: String = "",
    var func: String = "",
    var fileLine: String = "",
    var stack: String = "",
    var timestamp: Long = 0,
) {
    companion object {
        const val KEY_LEVEL = "level"
        const val KEY_MESSAGE = "message"
        const val KEY_DATE_TIME = "dateTime"
        const val KEY_THREAD = "thread"
        const val KEY_BUNDLE_NAME = "bundleName"
        const val KEY_FUNC = "func"
        const val KEY_FILE_LINE = "fileLine"
        const val KEY_STACK = "stack"
        const val KEY_TIMESTAMP = "timestamp"

        /**
         * Lists every key constant once, in the same order as the constructor parameters.
         */
        val KEYS = listOf(
            KEY_LEVEL, KEY_MESSAGE, KEY_DATE_TIME, KEY_THREAD,
            KEY_BUNDLE_NAME, KEY_FUNC, KEY_FILE_LINE, KEY_STACK, KEY_TIMESTAMP
        )
    }
}
