/*
 * Requires implementers to expose a processName string, as DefaultLogProcessType does.
 */
package com.torvitor.base_log.logFile

interface LogProcessType {
    val processName: String
}
