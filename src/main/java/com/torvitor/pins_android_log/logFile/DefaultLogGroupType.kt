/*
 * Provides the default LogGroupType, whose group name is empty.
 */
package com.torvitor.pins_android_log.logFile

enum class DefaultLogGroupType(override val groupName: String) : LogGroupType {
    Default("")
}
