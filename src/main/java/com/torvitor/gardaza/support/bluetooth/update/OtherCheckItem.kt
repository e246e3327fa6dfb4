/*
 * Holds an offset and value pair, used in an UpdateItem's other_check list.
 */
package com.torvitor.gardaza.support.bluetooth.update

data class OtherCheckItem(
    val offset: Int,
    val value: Int
)
