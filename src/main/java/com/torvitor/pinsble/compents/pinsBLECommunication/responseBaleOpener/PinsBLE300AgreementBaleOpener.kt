/*
 * Unpacks an OK300-style response bale into its data chunks. It returns null if the bale fails the
 * size, success-prefix or length check, or if it yields no chunk.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseBaleOpener

import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.utils.PinsBLEUtils

class PinsBLE300AgreementBaleOpener : PinsBLECommandResponseBaleOpener {

    override fun open(response: ByteArray): List<ByteArray>? {
        if (response.size < 6) {
            return null
        }
        if (!byteArrayOf(response[0], response[1]).contentEquals(PinsBLEAgreement.responseSuccessSeparator(PinsBLEAgreement.OK300))) {
            return null
        }
        // Little-endian 16-bit total length from bytes 2 and 3, e.g. 0x10,0x00 gives 16; it must
        // equal the array size.
        val responseBaleLength = PinsBLEUtils.unsigned(response[2]) + PinsBLEUtils.unsigned(response[3]) * 256
        if (responseBaleLength != response.size) {
            return null
        }
        // Chunks sit between the 6-byte header and the last 2 bytes.
        var remain = response.filterIndexed { index, _ -> index >= 6 && index < responseBaleLength - 2 }

        val contents = mutableListOf<ByteArray>()
        // Chunk layout: byte 0 unread, bytes 1-2 chunk length, bytes 3-4 data length, data from
        // byte 5. For example, [t,08,00,03,00,a,b,c] yields a,b,c and then drops 8 bytes. Parsing
        // stops at the first chunk that checkResponseContent rejects.
        while (remain.isNotEmpty() && checkResponseContent(remain)) {
            val responseContentLength = PinsBLEUtils.unsigned(remain[1]) + PinsBLEUtils.unsigned(remain[2]) * 256
            val responseDataLength = PinsBLEUtils.unsigned(remain[3]) + PinsBLEUtils.unsigned(remain[4]) * 256
            val responseData = remain.filterIndexed { index, _ -> index >= 5 && index < 5 + responseDataLength}.toByteArray()
            contents.addAll(listOf(responseData))
            remain = remain.filterIndexed { index, _ -> index >= responseContentLength }
        }
        return if (contents.isNotEmpty()) contents else null
    }
}
