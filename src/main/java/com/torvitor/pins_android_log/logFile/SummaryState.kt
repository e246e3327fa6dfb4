/*
 * The states of a summary log flow, each with a display name; DEFULT's name is empty.
 */
package com.torvitor.pins_android_log.logFile

enum class SummaryState(val stateName: String) {
  DEFULT(""),
  USE_SUMMARY("使用汇总"),
  START("开始"),
  END_SUCCESS("成功"),
  END_FAIL("失败");
}
