/*
 * Bundles the title, message and button text that the mappers post as an error.
 */
package com.torvitor.gardaza.component.ipgUpdate

data class IPGUpdateError(
    val title: String,
    val message: String,
    val button: String
)
