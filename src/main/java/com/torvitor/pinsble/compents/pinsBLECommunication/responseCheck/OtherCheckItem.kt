/*
 * Immutable pair of an integer offset and an integer value.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck

data class OtherCheckItem(
    val offset: Int,
    val value: Int
)
