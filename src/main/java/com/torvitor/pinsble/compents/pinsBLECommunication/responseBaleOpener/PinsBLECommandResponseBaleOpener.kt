package com.torvitor.pinsble.compents.pinsBLECommunication.responseBaleOpener

interface PinsBLECommandResponseBaleOpener {
    /**
     * Returns the data payloads found in a raw response, or null when it cannot be opened.
     */
    fun open(response: ByteArray): List<ByteArray>?
}
