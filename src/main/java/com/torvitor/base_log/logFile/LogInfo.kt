/*
 * Pairs an info map with a Long timestamp in a mutable data class.
 */
package com.torvitor.base_log.logFile

data class LogInfo(var LogInfo: LinkedHashMap<String, Any>, var logTime: Long)
