/*
 * Serializable result of an EEG-collection check, with its error messages.
 */
package com.torvitor.gardaza.component.person.remotectrl.business

import java.io.Serializable

data class CheckCanEegCollectionBean(
    val success: Boolean,
    val error_msg: List<String>
) : Serializable
