/*
 * Requires implementers to expose a groupName string, as DefaultLogGroupType does.
 */
package com.torvitor.base_log.logFile

interface LogGroupType {
    val groupName: String
}
