/*
 * Provides the default LogProcessType, whose process name is empty.
 */
package com.torvitor.pins_android_log.logFile

enum class DefaultLogProcessType(override val processName: String) : LogProcessType {
    Default("")
}
