/*
 * Holds one C703 start-programming frame: counters, handshake bytes and integer-keyed byte
 * records.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

internal data class C703StartProgrammingFrame(
    val total: Int,
    val index: Int,
    val handshake: ByteArray,
    val records: List<Pair<Int, ByteArray>>,
)
