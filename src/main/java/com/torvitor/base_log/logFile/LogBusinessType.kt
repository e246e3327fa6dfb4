/*
 * Requires implementers to expose businessName, which getBusinessType reads.
 */
package com.torvitor.base_log.logFile

interface LogBusinessType {
    val businessName: String
}
