/*
 * Single-constant enum giving LogProcessType a fixed Default process name.
 */
package com.torvitor.base_log.logFile

enum class DefaultLogProcessType(override val processName: String) : LogProcessType {
    Default("默认")
}
