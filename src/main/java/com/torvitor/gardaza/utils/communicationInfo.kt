package com.torvitor.gardaza.utils

/**
 * Both fields have defaults, so communicationInfo() gives repeating 0 and an empty topic.
 */
data class communicationInfo(
    val repeating: Int = 0,
    val topic: String = ""
)
