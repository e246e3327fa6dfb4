package com.torvitor.pinsble.utils

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import java.util.Locale

/** Bytes as upper-case hex, separated by spaces: "0A FF 01". */
fun ByteArray.toHexStringWithFormat(): String = joinToString(" ") { String.format("%02X", it.toInt() and 0xFF) }

/** Bytes as upper-case hex without separators. */
fun byteArrayToHexString(bytes: ByteArray): String = PinsBLEUtils.byteArrayToHex(bytes)

/** The key a blocking operation waits under: its kind and the device it concerns. */
fun createBlockingIdentifier(name: String, deviceId: String): String = name + deviceId

/** A copy whose nested maps and lists are copies too, so the original stays as it was. */
@Suppress("UNCHECKED_CAST")
fun <K, V> Map<K, V>.deepCopy(): MutableMap<K, V> {
    val copy = LinkedHashMap<K, V>()
    for ((key, value) in this) copy[key] = deepCopyValue(value) as V
    return copy
}

private fun deepCopyValue(value: Any?): Any? = when (value) {
    is Map<*, *> -> value.deepCopy()
    is List<*> -> value.map { deepCopyValue(it) }.toMutableList()
    is ByteArray -> value.copyOf()
    else -> value
}

/**
 * The serial a stimulator advertises is the last word of its broadcast name. It is taken when the
 * handshake gave none, or when it is the fuller form of the handshake's serial.
 */
fun extractSerialFromBroadcastName(sn: String, broadcastName: String): String {
    val fromName = broadcastName.trim().split(" ").last()
    return if (sn.isEmpty() || (fromName.length > sn.length && fromName.endsWith(sn))) fromName else sn
}

/** A command's answer as hex for the logs, or its error when it has none. */
val PinsBLEResult<CommandResponseInfo, PinsBLEError>.responseInfoString: String
    get() = resultInfo?.response?.toHexStringWithFormat() ?: PinsBLEErrorDescription(error)

/** Chargers that report stimulator voltage in millivolts rather than in hundredths of a volt. */
fun reformIpgVoltageRefine(): Boolean =
    PinsBLE.shared.patientProgrammer?.deviceType?.supportChargeVoltageRefine() ?: false

fun formatDateY_D(year: Int, month: Int, day: Int): String =
    String.format(Locale.US, "%04d-%02d-%02d", year, month, day)

fun formatDateY_S(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): String =
    String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second)

/** Text up to the first zero byte, with malformed sequences replaced. */
fun ByteArray.toUtf8StringWithReplacement(): String {
    val end = indexOf(0.toByte()).let { if (it < 0) size else it }
    return String(this, 0, end, Charsets.UTF_8)
}

/** Unsigned value of up to four bytes; [turn] reads them little-endian. */
fun ByteArray.toInt(turn: Boolean = false): Int {
    val bytes = if (turn) reversedArray() else this
    var value = 0
    for (b in bytes) value = (value shl 8) or (b.toInt() and 0xFF)
    return value
}
