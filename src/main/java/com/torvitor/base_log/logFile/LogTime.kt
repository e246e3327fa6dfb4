/*
 * Declares three ordered constants: START, LOG and END.
 */
package com.torvitor.base_log.logFile

enum class LogTime {
    START,
    LOG,
    END;
}
