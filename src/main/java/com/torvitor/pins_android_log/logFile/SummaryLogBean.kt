/*
 * A summary record that pairs a success or failure outcome with its log entries and the elapsed
 * duration.
 */
package com.torvitor.pins_android_log.logFile

data class SummaryLogBean(
  //成功（成功：success、失败：failure）
  var success: String = "",
  //日志列表
  var logList: List<LogInfo>,
  //持续时间，用时
  var duration: String = ""
)
