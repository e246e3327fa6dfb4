package com.torvitor.pinsble.utils

import com.torvitor.pins_android_log.logFile.LogProcessType

// This enum enumerates different types of communication process
enum class CommunicationType(override val processName : String) : LogProcessType {

    /**
     * scan
     */
    SCAN(processName = ""),

    /**
     * connect device
     */
    CONNECT(processName = ""),

    /**
     * telemetry
     */
    TELEMETRY(processName = ""),

    /**
     * security authentication
     */
    SECURITY_AUTH(processName = ""),

    /**
     * send command
     */
    SENDCOMMAND(processName = ""),

    /**
     * Default
     */
    Default(processName = "")
}
