package com.torvitor.pins_android_log.logFile

/**
 * The extra data of one log entry, keyed by name.
 */
typealias FinalInfo = LinkedHashMap<String, Any>
