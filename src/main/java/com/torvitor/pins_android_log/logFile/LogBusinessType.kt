package com.torvitor.pins_android_log.logFile

/**
 * 字段 business_type
 * 业务类型
 */
interface LogBusinessType {
    /**
     * @return 业务名称
     */
    val businessName: String
}
