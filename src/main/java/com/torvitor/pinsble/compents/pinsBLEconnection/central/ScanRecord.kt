package com.torvitor.pinsble.compents.pinsBLEconnection.central

import android.os.ParcelUuid
import java.util.UUID

/**
 * A device's advertisement read from its raw bytes: the length-type-value structures give the
 * local name (types 0x08, 0x09) and the advertised service UUIDs (types 0x02 to 0x07, 16-, 32-
 * and 128-bit, little-endian).
 */
class ScanRecord private constructor(
    val deviceName: String?,
    val serviceUuids: List<ParcelUuid>?
) {
    companion object {
        private const val BASE_UUID_LSB = -0x7fffff7fa064cb05L // 0000xxxx-0000-1000-8000-00805F9B34FB
        private const val BASE_UUID_MSB_LOW = 0x1000L

        /** Null when there are no bytes or a structure runs past their end. */
        fun parseFromBytes(bytes: ByteArray?): ScanRecord? {
            if (bytes == null) return null
            var name: String? = null
            val uuids = mutableListOf<ParcelUuid>()
            var at = 0
            while (at < bytes.size) {
                val length = bytes[at].toInt() and 0xFF
                if (length == 0) break
                if (at + length >= bytes.size) return null
                val type = bytes[at + 1].toInt() and 0xFF
                val data = bytes.copyOfRange(at + 2, at + 1 + length)
                when (type) {
                    0x08, 0x09 -> name = String(data, Charsets.UTF_8)
                    0x02, 0x03 -> data.toList().chunked(2).filter { it.size == 2 }.forEach { uuids.add(shortUuid(it)) }
                    0x04, 0x05 -> data.toList().chunked(4).filter { it.size == 4 }.forEach { uuids.add(shortUuid(it)) }
                    0x06, 0x07 -> data.toList().chunked(16).filter { it.size == 16 }.forEach { uuids.add(longUuid(it)) }
                }
                at += length + 1
            }
            return ScanRecord(name, if (uuids.isEmpty()) null else uuids)
        }

        private fun shortUuid(bytes: List<Byte>): ParcelUuid {
            var value = 0L
            bytes.forEachIndexed { i, b -> value = value or ((b.toLong() and 0xFF) shl (8 * i)) }
            return ParcelUuid(UUID((value shl 32) or BASE_UUID_MSB_LOW, BASE_UUID_LSB))
        }

        private fun longUuid(bytes: List<Byte>): ParcelUuid {
            var lsb = 0L
            var msb = 0L
            for (i in 0 until 8) lsb = lsb or ((bytes[i].toLong() and 0xFF) shl (8 * i))
            for (i in 0 until 8) msb = msb or ((bytes[8 + i].toLong() and 0xFF) shl (8 * i))
            return ParcelUuid(UUID(msb, lsb))
        }
    }
}
