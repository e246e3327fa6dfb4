/*
 * Five severity levels, in increasing ordinal from VERBOSE to ERROR.
 */
package com.torvitor.pins_android_log.logFile

enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
