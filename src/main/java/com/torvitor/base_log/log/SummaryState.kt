/*
 * Marks a log's summary stage, from default through start to success or failure.
 */
package com.torvitor.base_log.log

// Defult ：默认，UseSummary:使用汇总，start:开始，success:成功，fail:失败
enum class SummaryState(val stateName: String) {
  DEFULT("默认"),
  USE_SUMMARY("使用汇总"),
  START("开始"),
  END_SUCCESS("成功"),
  END_FAIL("失败"),
}
