/*
 * Names the states of a log summary, each with a Chinese display name.
 */
package com.torvitor.base_log.logFile

enum class SummaryState(val stateName: String) {
    DEFULT("默认"),
    USE_SUMMARY("使用汇总"),
    START("开始"),
    END_SUCCESS("成功"),
    END_FAIL("失败")

}
