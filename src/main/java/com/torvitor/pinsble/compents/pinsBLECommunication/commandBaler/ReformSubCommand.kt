/*
 * Carries one packed sub-command's bytes, response length and timeout in seconds.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler

internal data class ReformSubCommand(
    val content : ByteArray,
    val realResponseLength : Int,
    val subTimeout : Int
)
