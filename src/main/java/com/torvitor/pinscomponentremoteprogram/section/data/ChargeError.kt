/*
 * Holds the title, message and button text of a charge error.
 */
package com.torvitor.pinscomponentremoteprogram.section.data

data class ChargeError(
    val title: String,
    val message: String,
    val button: String
)
