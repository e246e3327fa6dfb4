/*
 * Holds a success text, a list of log entries and a duration text.
 */
package com.torvitor.base_log.logFile

data class SummaryLogBean(
    var success: String = "",
    var logList: List<LogInfo>,
    var duration: String = ""
)
