package com.torvitor.pins_android_log.logFile

/**
 * 流程类型
 */
interface LogProcessType {
    /**
     * @return 流程名称
     */
    val processName: String
}
