package com.torvitor.pins_android_log.logFile

/**
 * Implementations supply the group name through getGroupName.
 */
interface LogGroupType {
    fun getGroupName(): String
}
