package com.torvitor.pins_android_log.logFile

/**
 * Implementations supply the group name.
 */
interface LogGroupType {
    val groupName: String
}
