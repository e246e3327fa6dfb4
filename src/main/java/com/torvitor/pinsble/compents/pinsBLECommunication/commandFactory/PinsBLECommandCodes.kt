package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory

/**
 * The fixed frames the factories start from. The password, the handshake byte and the
 * connection-interval request are the ones the older Bluetooth stack of this app sends; the
 * other frames are templates whose fields the factories fill in (mode at [1], length at [2],
 * security code and flags further on).
 *
 * The arrays are shared: a factory that writes into one without copying it changes it for every
 * later caller.
 */
object PinsBLECommandCodes {
    /** Controller password, ASCII "TELEPINS". */
    val kPwdData: ByteArray = "TELEPINS".toByteArray(Charsets.US_ASCII)

    /** Pre-handshake: asks the stimulator for its 20-byte identity. */
    val kShakeHandsData: ByteArray = byteArrayOf(0x20)

    /** Confirm handshake: asks for the 25-byte confirmation carrying the confirm codes. */
    val kConfirmShakehandsData: ByteArray = byteArrayOf(0x21)

    /** Has the controller open the stimulator's own Bluetooth link (29 bytes). */
    val kOpenBLEForIpgData: ByteArray = frame(29, 0xD5, 0x01, 0x1D)

    /** The same for G106RS-type stimulators (29 bytes, code and flags at [9..17]). */
    val kopenBLEForIPGData_for106rs: ByteArray = frame(29, 0xD5, 0x01, 0x1D)

    /** The same for G113R/G114R stimulators. */
    val kopenBLEForIPGData_for113r: ByteArray = frame(29, 0xD5, 0x03, 0x1D)

    /** Acknowledges the stimulator's answer to an open-Bluetooth request. */
    val kOpenBLEIPGResponse: ByteArray = byteArrayOf(0xD6.toByte(), 0x01)

    /** Asks a controller for its security random number. */
    val kSecurityAuthRandomData_R80x: ByteArray = byteArrayOf(0x52, 0x01)

    /** Asks a T902 for its security random number. */
    val kSecurityAuthRandomData_forT902: ByteArray = byteArrayOf(0xD7.toByte(), 0x02)

    /** Asks a G106RS-type stimulator for its security random number. */
    val kSecurityAuthRandomData_forg106rs: ByteArray = byteArrayOf(0xD7.toByte(), 0x01)

    /**
     * Connection parameters written to ff05: interval min and max 0x14 (25 ms), latency 0x48,
     * little-endian.
     */
    val connectIntervalData: ByteArray = byteArrayOf(0x14, 0x00, 0x14, 0x00, 0x48, 0x00, 0x00, 0x00)

    private fun frame(size: Int, vararg head: Int): ByteArray =
        ByteArray(size).also { head.forEachIndexed { i, b -> it[i] = b.toByte() } }
}
