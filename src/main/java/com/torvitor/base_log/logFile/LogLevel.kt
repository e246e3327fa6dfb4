/*
 * Five severities; their declaration order sets the threshold in shouldLevelBeLogged.
 */
package com.torvitor.base_log.logFile

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
}
