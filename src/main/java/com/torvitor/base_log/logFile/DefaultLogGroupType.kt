/*
 * Single-constant enum giving LogGroupType a fixed Default group name.
 */
package com.torvitor.base_log.logFile

enum class DefaultLogGroupType(override val groupName: String) : LogGroupType {
    Default("默认")
}
