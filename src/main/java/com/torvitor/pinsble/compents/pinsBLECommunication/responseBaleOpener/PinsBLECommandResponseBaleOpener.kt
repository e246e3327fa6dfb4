/*
 * Defines the contract for splitting a raw response into chunks, and the validity test applied
 * before each chunk header is read.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseBaleOpener

interface PinsBLECommandResponseBaleOpener {
    fun open(response: ByteArray): List<ByteArray>?
}

/**
 * False when there are fewer than 5 bytes or either 16-bit length field is zero, which also keeps
 * the parse loop from stalling.
 */
fun checkResponseContent(content: List<Byte>): Boolean {
    if (content.size < 5) {
        return false
    }
    if (content[1] == 0x00.toByte() && content[2] == 0x00.toByte()) {
        return false
    }
    if (content[3] == 0x00.toByte() && content[4] == 0x00.toByte()) {
        return false
    }
    return true
}
