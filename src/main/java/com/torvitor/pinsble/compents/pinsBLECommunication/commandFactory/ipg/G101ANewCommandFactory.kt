/*
 * Supplies an IPG command factory profile with a six-byte safe code and a fixed handshake response
 * length.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo

class G101ANewCommandFactory(override var ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory {
    override var safeCode: ByteArray = ByteArray(6)
    /**
     * Returns 26 regardless of what ipgInfo contains.
     */
    override fun shakeHandsResponseLength() = 26
}
