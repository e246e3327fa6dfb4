/*
 * Records one response: its position in the run, the command that produced it, and the bytes
 * received.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand

data class PinsBLEResponseInfo(val index: Int,
                               val command: PinsBLECommand,
                               val responseData: ByteArray) {

    // Compares the response bytes by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PinsBLEResponseInfo

        if (index != other.index) return false
        if (command != other.command) return false
        if (!responseData.contentEquals(other.responseData)) return false

        return true
    }

    /**
     * Combines the index, the command hash and the content hash of the bytes with a factor of 31.
     * Two instances that are equal under equals, including separate arrays with the same bytes,
     * therefore get the same hash.
     */
    override fun hashCode(): Int {
        var result = index
        result = 31 * result + command.hashCode()
        result = 31 * result + responseData.contentHashCode()
        return result
    }
}
