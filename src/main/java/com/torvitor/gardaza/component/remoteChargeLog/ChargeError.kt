/*
 * Holds the title, message and button text describing a charge error.
 */
package com.torvitor.gardaza.component.remoteChargeLog

data class ChargeError(
    val title: String,
    val message: String,
    val button: String
)
