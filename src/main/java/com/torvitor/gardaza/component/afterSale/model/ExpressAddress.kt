/*
 * Immutable holder for a contact name, telephone and address used in shipping.
 */
package com.torvitor.gardaza.component.afterSale.model

data class ExpressAddress(
    val name: String,
    val telephone: String,
    val address: String
)
