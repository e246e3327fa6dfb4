/*
 * Treats the whole response as one chunk, returned unchanged without checks.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseBaleOpener

class PinsUnderBLE300AgreementBaleOpener : PinsBLECommandResponseBaleOpener {

    override fun open(response: ByteArray): List<ByteArray> {
        return listOf(response)
    }
}
