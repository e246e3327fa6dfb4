/*
 * Holds the three texts of an update error: title, message and button label.
 */
package com.torvitor.gardaza.component.remoteUpdate

data class UpdateError(
    val title: String,
    val message: String,
    val button: String
)
