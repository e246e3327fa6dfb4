/*
 * Groups one business type's log entries, with success and duration kept as strings.
 */
package com.torvitor.base_log.log

data class SummaryLogBean(
  var businessType: String,
  var success: String = "",
  var logList: List<LogInfo>,
  var duration: String = ""
)
