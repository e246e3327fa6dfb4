/*
 * Holds the result of one command exchange: the PinsBLEAgreement, the raw response bytes and an
 * optional list of byte arrays. equals and hashCode are written by hand so that the response array
 * counts by its content, not by its identity.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.writeRead

import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement

data class CommandResponseInfo(
    val agreement: PinsBLEAgreement,
    val response: ByteArray,
    val responseList: List<ByteArray>? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommandResponseInfo) return false

        if (agreement != other.agreement) return false
        // response is compared by content, matching hashCode
        if (!response.contentEquals(other.response)) return false
        if (responseList != other.responseList) return false

        return true
    }

    /**
     * Mixes each field in with the multiplier 31; a null responseList adds 0.
     */
    override fun hashCode(): Int {
        var result = agreement.hashCode()
        result = 31 * result + response.contentHashCode()
        result = 31 * result + (responseList?.hashCode() ?: 0)
        return result
    }
}
