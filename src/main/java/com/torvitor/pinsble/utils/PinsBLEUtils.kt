/*
 * Stateless byte-level helpers for BLE payloads. They parse a MAC address into reversed bytes,
 * append and verify a 16-bit checksum, check a CCITT-style CRC inside a framed buffer, pack and
 * unpack little-endian integers, read bit ranges, render hex or binary, search for a byte pattern,
 * and format a serial number. The methods do not call each other except for shared helpers such as
 * unsigned and the digit table. generateCRC and crc16Check use the same register update, so
 * running crc16Check over data plus the two bytes generateCRC appended yields a zero register and
 * returns true.
 */
package com.torvitor.pinsble.utils

import java.util.Locale

class PinsBLEUtils{
    companion object{

        /**
         * The split parts come back in reverse order, so "AA:BB:CC:DD:EE:FF" becomes bytes FF EE
         * DD CC BB AA; anything without six two-character hex groups throws.
         */
        public fun macAddressToReversedByteArray(macAddress: String): ByteArray {
            val parts = macAddress.split(":")
            if (parts.size != 6 || parts.any { it.length != 2 || it.toIntOrNull(16) == null }) {
                throw IllegalArgumentException("Invalid MAC address: $macAddress")
            }
            return parts.asReversed().map { it.toInt(16).toByte() }.toByteArray()
        }

        /**
         * The buffer must hold at least _nLen + 2 bytes because the checksum is written right
         * after the data, otherwise an index exception is thrown; a null buffer is silently
         * ignored.
         */
        fun generateCRC(_inBuff:ByteArray?, _nLen: Int) {
            _inBuff?.let {
                val CRCbuf = IntArray(_nLen)
                var CRCL: Int = 0xFF
                var CRCH: Int = 0xFF//CRC
                var temp: Int
                var j: Int
                var temp1:Int
                var temp2:Int
                var temp3:Int
                for (i in 0..<_nLen) {
                    CRCbuf[i] = it[i].toInt() and 0x00FF
                    CRCL = CRCL xor CRCbuf[i]
                    j = 0
                    // Each of the 8 passes shifts the 16-bit register CRCH:CRCL right by one,
                    // moving CRCH bit 0 into CRCL bit 7, and xors in 0xA001 when the bit shifted
                    // out of CRCL was 1.
                    while (j < 8) {
                        temp1 = CRCH / 2
                        temp2 = CRCL / 2
                        temp = if ((CRCH and 1) == 1) {
                            temp2 or 0x80
                        } else {
                            temp2
                        }
                        if ((CRCL and 1) == 1) {
                            temp3 = temp1 xor 0xA0
                            CRCH = temp3
                            temp2 = temp xor 0x01
                            CRCL = temp2
                        } else {
                            CRCL = temp
                            CRCH = temp1
                        }
                        j += 1
                    }
                }
                // Low byte first, so a register of 0x1234 is stored as 0x34 then 0x12.
                it[_nLen] = CRCL.toByte()
                it[_nLen + 1] = CRCH.toByte()
            }
        }

        /**
         * The whole buffer, trailing checksum included, is run through the register; a match
         * leaves it at zero. A null buffer gives false, and so does an empty one, since the
         * register stays 0xFFFF.
         */
        fun crc16Check(_inBuff:ByteArray?):Boolean{
            return _inBuff?.let {
                val CRCbuf = IntArray(it.size)
                var CRCL: Int = 0xFF
                var CRCH: Int = 0xFF//CRC
                var temp: Int
                var j: Int
                var temp1:Int
                var temp2:Int
                var temp3:Int
                for (i in it.indices) {
                    CRCbuf[i] = it[i].toInt() and 0x00FF
                    CRCL = CRCL xor CRCbuf[i]
                    j = 0
                    while (j < 8) {
                        temp1 = CRCH / 2
                        temp2 = CRCL / 2
                        temp = if ((CRCH and 1) == 1) {
                            temp2 or 0x80
                        } else {
                            temp2
                        }
                        if ((CRCL and 1) == 1) {
                            temp3 = temp1 xor 0xA0
                            CRCH = temp3
                            temp2 = temp xor 0x01
                            CRCL = temp2
                        } else {
                            CRCL = temp
                            CRCH = temp1
                        }
                        j += 1
                    }
                }
                return (CRCL == 0 && CRCH == 0)
            } ?: false
        }

        /**
         * Buffers under 8 bytes fail; for size 10, bytes 4 to 7 are checksummed and bytes 8 (low)
         * and 9 (high) hold the expected value, while bytes 0 to 3 are skipped.
         */
        fun crcCcittCheck(_inBuff:ByteArray):Boolean{
            if(_inBuff.size < 8){
                return false
            }
            val tmp = ByteArray(_inBuff.size - 6)
            System.arraycopy( _inBuff, 4,tmp
                , 0, _inBuff.size - 6)
            var crc:Int = 0x0000FFFF
            for(i in tmp.indices){
                // The mask matters because a negative byte sign-extends: -1 shl 8 is 0xFFFFFF00,
                // and masking leaves 0xFF00.
                crc = (crc xor (tmp[i].toInt() shl 8)) and 0xFFFF
                for(j in 0..7){
                    // MSB-first update with polynomial 0x1021 from a start of 0xFFFF; the unmasked
                    // branch cannot exceed 0xFFFE because bit 15 was clear.
                    crc = if ((crc and 0x00008000) != 0) {
                        (crc shl 1) xor 0x1021 and 0xFFFF
                    }else{
                        (crc shl 1)
                    }
                }
            }
            return (unsigned(_inBuff[_inBuff.size - 1]) shl 8) + unsigned(_inBuff[_inBuff.size - 2]) == crc
        }

        /**
         * Negative bytes gain 256, so -1 becomes 255.
         */
        fun byteArrayToUnsignedIntArray(data: ByteArray): IntArray =
            IntArray(data.size) { i -> if (data[i] >= 0) data[i].toInt() else 256 + data[i] }

        /**
         * Little-endian: intFrom(0x34, 0x12) weights the first byte by 1 and the second by 256,
         * giving 0x1234.
         */
        fun intFrom(vararg bytes:Byte):Int{
            var i = 0
            var wt = 1
            bytes.forEach {
                i += unsigned(it) * wt
                wt *= 256
            }
            return i
        }

        /**
         * Every byte, the last included, is followed by a space, so [0x0A, 0xFF] gives "0A FF ".
         */
        fun toHexString(bytes: ByteArray): String {
            val sb = StringBuilder()
            for (b in bytes) {
                sb.append(UPPER_CASE_DIGITS[b.toInt() shr 4 and 0x0F])
                sb.append(UPPER_CASE_DIGITS[b.toInt() and 0x0F])
                sb.append(" ") // Add a space between byte
            }
            return sb.toString()
        }

        /**
         * Bytes are printed last to first with bit 7 leftmost, so [0x01, 0x80] gives "10000000
         * 00000001".
         */
        fun toBinaryString(bytes: ByteArray): String {
            val sb = StringBuilder()
            for (i in bytes.indices.reversed()) {
                val byte = bytes[i]
                for (j in 7 downTo 0) {
                    sb.append(getBit(byte.toInt(),j))
                }
                if (i > 0) {
                    sb.append(' ') // Add a space between each byte
                }
            }
            return sb.toString()
        }

        fun getBit(number:Int, index:Int): Int{
            return (number shr index) and 1
        }

        fun setBit1(number:Int, i:Int):Int{
            if(i < 0)
                throw RuntimeException("弄啥勒")
            return number or (1 shl i)
        }

        fun setBit0(number:Int, i:Int):Int{
            if(i < 0)
                throw RuntimeException("")
            return number and (1 shl i).inv()
        }

        /**
         * Same mapping as byteArrayToUnsignedIntArray for one byte: -128 becomes 128.
         */
        fun unsigned(_input:Byte):Int{
            return if(_input >= 0){
                _input.toInt()
            }else {
                _input + 256
            }
        }

        /**
         * Bits highBit down to lowBit are returned right-aligned; for 0xB4 with 5 and 2 the mask
         * is 0x3C, giving 0x34 shifted right by 2, which is 13.
         */
        fun Byte.extractBitsAsInt(highBit: Int, lowBit: Int): Int {
            return this.getBitRangeAsInt(highBit, lowBit)
        }

        private fun Byte.getBitRangeAsInt(startBit: Int, endBit: Int): Int {
            require(startBit in 0..7 && endBit in 0..7) {
                "位必须在0-7范围内"
            }
            require(startBit >= endBit) {
                "起始位必须大于等于结束位"
            }
            val length = startBit - endBit + 1
            require(length in 1..8) {
                "提取的位数必须在1-8之间"
            }
            val unsignedByte = this.toInt() and 0xFF
            val mask = ((1 shl length) - 1) shl endBit
            return (unsignedByte and mask) shr endBit
        }

        /**
         * Emits the lowest count bytes least significant first: intToByte(0x1234, 3) gives [0x34,
         * 0x12, 0x00].
         */
        fun intToByte(number: Int, count: Int): MutableList<Byte> {
            val byteList = mutableListOf<Byte>()
            for (i in 0 until count) {
                val byte = (number shr (i * 8)) and 0xFF
                byteList.add(byte.toByte())
            }
            return byteList
        }

        /**
         * Returns the tail of mainArray starting at the first match rather than an index:
         * [1,2,3,4] with [2,3] gives [2,3,4]; null on empty input, a longer pattern or no match.
         */
        fun findSubArrayIndex(mainArray: ByteArray, subArray: ByteArray): ByteArray? {
            if (mainArray.size == 0 || subArray.size == 0) {
                return null
            }
            if (mainArray.size < subArray.size) {
                return null
            }
            var temp = ByteArray(subArray.size)
            var startIdx = -1
            for (i in 0..(mainArray.size - subArray.size)) {
                System.arraycopy(mainArray, i, temp, 0, temp.size)
                if (temp.contentEquals(subArray)) {
                    startIdx = i
                    break
                }
            }
            return if (startIdx > -1) mainArray.copyOfRange(startIdx, mainArray.size) else null
        }

        /**
         * Unlike toHexString there are no separators, so [0x0A, 0xFF] gives "0AFF".
         */
        fun byteArrayToHex(data: ByteArray): String =
            buildString {
                data.forEach { byte ->
                    appendByteAsHex(this, byte)
                }
            }

        private fun appendByteAsHex(sb: StringBuilder, b: Byte): StringBuilder {
            sb.append(UPPER_CASE_DIGITS[(b.toInt() shr 4) and 0x0F])
                .append(UPPER_CASE_DIGITS[b.toInt() and 0x0F ])
            return sb
        }

        /**
         * Callers mask with 0x0F, so only the first sixteen entries are ever read.
         */
        private val UPPER_CASE_DIGITS = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
            'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
            'W', 'X', 'Y', 'Z'
        )

        /**
         * Bytes 2 to 4 form a little-endian 24-bit number passed to GetSN; shorter arrays give an
         * empty string.
         */
        public fun getPulserSerial(data: ByteArray): String {
            if (data.size < 5) return ""
            val version = data[1]
            val sn_num = unsigned(data[2]) + unsigned(data[3]) * 256 + unsigned(data[4]) * 256 * 256
            return GetSN(sn_num)
        }

        /**
         * Values under 0xD1000 print as six zero-padded decimal digits, for example 1234 as
         * "001234". Larger ones split into bits 16 to 23 minus 10, one hex nibble from bits 12 to
         * 15, and the low 12 bits. For 0x1A3005, above 0x181000, that gives "16", "3", "0005" and
         * the suffix "A", so "1630005A".
         */
        public fun GetSN(Option_sn_num: Int): String {
            if (Option_sn_num == 0xFFFFFF) return "FFFFFF"
            return if (Option_sn_num < 0xD1000) {
                String.format(Locale.getDefault(), "%06d", Option_sn_num)
            }  else {
                val SN_DailyNUM = ((Option_sn_num and 0xFFF))
                val SN_NUMV4 = ((Option_sn_num shr 12) and 0xf)
                val SN_year = (((Option_sn_num shr 16) and 0xff)) - 10
                if (Option_sn_num > 0x181000) String.format(Locale.getDefault(), "%02d%01X%04d", SN_year, SN_NUMV4, SN_DailyNUM) + "A"
                else String.format(Locale.getDefault(), "%02d%01X%03d", SN_year, SN_NUMV4, SN_DailyNUM) + ""
            }
        }

        /**
         * toShort keeps the low 16 bits as two's complement: low 0x34 with hight 0xFF forms
         * 0xFF34, which is -204.
         */
        fun convertToSignedNumber(low: Int, hight: Int): Short {
            return (hight shl 8 or (low and 0xFF)).toShort()
        }
    }
}
