/*
 * Names the normal Bluetooth steps, each with a readable label.
 */
package com.torvitor.base_log.log

/**
 * 蓝牙正常流程
 */
enum class CommunicationType(val typeName: String) {
    SCAN("扫描"), CONNECT("连接"), TELEMETRY("遥测"), SECURITY_AUTH("安全认证"),
}
