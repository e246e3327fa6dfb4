/*
 * Holds a C703 start-programming reply: payload, command codes, a handshake-only flag and an
 * optional first business response.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

internal data class C703StartProgrammingResponse(
    val payload: ByteArray,
    val commandCodes: List<Int>,
    val handshakeOnly: Boolean,
    val firstBusinessResponse: ByteArray?,
)
