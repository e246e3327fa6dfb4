/*
 * Marks an entry's point in a timed sequence: start, log, end.
 */
package com.torvitor.pins_android_log.logFile

enum class LogTime {
    START,
    LOG,
    END
}
