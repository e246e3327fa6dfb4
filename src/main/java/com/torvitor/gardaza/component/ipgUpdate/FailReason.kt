/*
 * Wraps a single error message string in a data class with value equality.
 */
package com.torvitor.gardaza.component.ipgUpdate

data class FailReason(
    val errorMsg: String
)
