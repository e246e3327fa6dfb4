/*
 * Maps each protocol identifier string to the command baler, response opener and numeric type used
 * for a device, and defines the status byte patterns responses begin with. A caller resolves the
 * string with getBleAgreement, then asks the resulting constant for its baler and opener. The
 * opener for OK300 and OKBOOT compares a response's first bytes with
 * responseSuccessSeparator(OK300). Only OK300 uses doubled status bytes; every other constant,
 * OKBOOT included, gets single-byte patterns.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck


import com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler.PinsBLE200AgreementCommandBaler
import com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler.PinsBLE300AgreementCommandBaler
import com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler.PinsBLECommandBaler
import com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler.PinsBLEUnder200AgreementCommandBaler
import com.torvitor.pinsble.compents.pinsBLECommunication.responseBaleOpener.PinsBLE300AgreementBaleOpener
import com.torvitor.pinsble.compents.pinsBLECommunication.responseBaleOpener.PinsBLECommandResponseBaleOpener
import com.torvitor.pinsble.compents.pinsBLECommunication.responseBaleOpener.PinsUnderBLE300AgreementBaleOpener

/**
 * getBleAgreement matches these same literals separately, so a new constant or a changed string
 * must also be added there.
 */
enum class PinsBLEAgreement(val rawValue: String) {
    OK100("OK"),
    OK200("OK200"),
    OK300("OK300"),
    /**
     * The Kotlin literal "OKBOOT\\0" is a backslash followed by the digit zero, not a NUL
     * character, so the string is eight characters long.
     */
    OKBOOT("OKBOOT\\0");

    /**
     * Exposes the getter to Java as protocolTypeValue, because its default JVM name
     * getProtocolType would clash with the explicit method of that name.
     */
    @get:JvmName("protocolTypeValue")
    val protocolType: Int
        get() = getProtocolType()


    /**
     * commandIdentify is only forwarded to the 300-style baler, which both OK300 and OKBOOT use;
     * for OK100 and OK200 it is ignored.
     */
    fun createCommandBaler(commandIdentify: Int = 0): PinsBLECommandBaler {
        return when (this) {
            OK100 ->  PinsBLEUnder200AgreementCommandBaler()
            OK200 ->  PinsBLE200AgreementCommandBaler()
            OK300 -> PinsBLE300AgreementCommandBaler(commandIdentify)
            OKBOOT -> PinsBLE300AgreementCommandBaler(commandIdentify)
        }
    }

    /**
     * The values follow declaration order, 0 to 3, but they are written out, so reordering the
     * constants does not change them.
     */
    fun getProtocolType(): Int {
        return when (this) {
            OK100 ->  0
            OK200 ->  1
            OK300 -> 2
            OKBOOT -> 3
        }
    }

    /**
     * OK100 and OK200 get the pass-through opener, so their responses are never length-checked or
     * split; OK300 and OKBOOT get the parsing opener.
     */
    fun createCommandResponseBaleOpener(): PinsBLECommandResponseBaleOpener {
        return when (this) {
            OK100 ->  PinsUnderBLE300AgreementBaleOpener()
            OK200 ->  PinsUnderBLE300AgreementBaleOpener()
            OK300 -> PinsBLE300AgreementBaleOpener()
            OKBOOT -> PinsBLE300AgreementBaleOpener()
        }
    }

    companion object {

        /**
         * Exact, case-sensitive match on the literal strings; any other input, including one with
         * extra whitespace, returns null.
         */
        fun getBleAgreement(bleAgreementString: String): PinsBLEAgreement? {
            return when (bleAgreementString) {
                "OK" -> OK100
                "OK200" -> OK200
                "OK300" -> OK300
                "OKBOOT\\0" -> OKBOOT
                else -> null
            }
        }

        /**
         * Index i holds the pattern for status byte 0x81 + i, so index 0 is 0x81 and index 12 is
         * 0x8D. For OK300 each byte appears twice; for every other constant it appears once.
         */
        fun responseSeparators(pinsBLEAgreement: PinsBLEAgreement): List<ByteArray> {
            return when (pinsBLEAgreement) {
                OK300 -> listOf(
                    byteArrayOf(0x81.toByte(), 0x81.toByte()), // successSeparator
                    byteArrayOf(0x82.toByte(), 0x82.toByte()), // timeoutSeparator
                    byteArrayOf(0x83.toByte(), 0x83.toByte()), // crcErrorSeparator
                    byteArrayOf(0x84.toByte(), 0x84.toByte()),
                    byteArrayOf(0x85.toByte(), 0x85.toByte()),
                    byteArrayOf(0x86.toByte(), 0x86.toByte()),
                    byteArrayOf(0x87.toByte(), 0x87.toByte()),
                    byteArrayOf(0x88.toByte(), 0x88.toByte()),
                    byteArrayOf(0x89.toByte(), 0x89.toByte()),
                    byteArrayOf(0x8A.toByte(), 0x8A.toByte()),
                    byteArrayOf(0x8B.toByte(), 0x8B.toByte()),
                    byteArrayOf(0x8C.toByte(), 0x8C.toByte()),
                    byteArrayOf(0x8D.toByte(), 0x8D.toByte())
                )
                else -> listOf(
                    byteArrayOf(0x81.toByte()), // successSeparator
                    byteArrayOf(0x82.toByte()), // timeoutSeparator
                    byteArrayOf(0x83.toByte()), // crcErrorSeparator
                    byteArrayOf(0x84.toByte()),
                    byteArrayOf(0x85.toByte()),
                    byteArrayOf(0x86.toByte()),
                    byteArrayOf(0x87.toByte()),
                    byteArrayOf(0x88.toByte()),
                    byteArrayOf(0x89.toByte()),
                    byteArrayOf(0x8A.toByte()),
                    byteArrayOf(0x8B.toByte()),
                    byteArrayOf(0x8C.toByte()),
                    byteArrayOf(0x8D.toByte())
                )
            }
        }

        /**
         * The OK300 opener always calls this with OK300, so its header check expects 0x81,0x81
         * even for an OKBOOT response.
         */
        fun responseSuccessSeparator(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x81.toByte(), 0x81.toByte()) } else { byteArrayOf(0x81.toByte()) }
        }

        /**
         * Each of these helpers returns the same bytes as the matching entry of
         * responseSeparators. For example, 0x83 sits at index 2 and gives 0x83,0x83 for OK300 and
         * 0x83 otherwise.
         */
        fun responseTimeoutSeparator(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x82.toByte(), 0x82.toByte()) } else { byteArrayOf(0x82.toByte()) }
        }

        fun crcValidationErrorSeparator(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x83.toByte(), 0x83.toByte()) } else { byteArrayOf(0x83.toByte()) }
        }

        fun commandValidationErrorSeparator(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x84.toByte(), 0x84.toByte()) } else { byteArrayOf(0x84.toByte()) }
        }

        /**
         * The suffixed variants follow the same doubling rule, one for each status byte from 0x85
         * to 0x8D.
         */
        fun commandValidationErrorSeparator85(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x85.toByte(), 0x85.toByte()) } else { byteArrayOf(0x85.toByte()) }
        }

        fun commandValidationErrorSeparator86(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x86.toByte(), 0x86.toByte()) } else { byteArrayOf(0x86.toByte()) }
        }

        fun commandValidationErrorSeparator87(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x87.toByte(), 0x87.toByte()) } else { byteArrayOf(0x87.toByte()) }
        }

        fun commandValidationErrorSeparator88(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x88.toByte(), 0x88.toByte()) } else { byteArrayOf(0x88.toByte()) }
        }

        fun commandValidationErrorSeparator89(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x89.toByte(), 0x89.toByte()) } else { byteArrayOf(0x89.toByte()) }
        }

        fun commandValidationErrorSeparator8A(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x8A.toByte(), 0x8A.toByte()) } else { byteArrayOf(0x8A.toByte()) }
        }

        fun commandValidationErrorSeparator8B(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x8B.toByte(), 0x8B.toByte()) } else { byteArrayOf(0x8B.toByte()) }
        }

        fun commandValidationErrorSeparator8C(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x8C.toByte(), 0x8C.toByte()) } else { byteArrayOf(0x8C.toByte()) }
        }

        fun commandValidationErrorSeparator8D(pinsBLEAgreement: PinsBLEAgreement): ByteArray {
            return if (pinsBLEAgreement == OK300) { byteArrayOf(0x8D.toByte(), 0x8D.toByte()) } else { byteArrayOf(0x8D.toByte()) }
        }

        /**
         * Unlike the others, this pattern takes no agreement, so it is the same two bytes for
         * every protocol.
         */
        fun commandValidationErrorForIpgPairEffectiveness(): ByteArray {
            return byteArrayOf(0xFB.toByte(), 0xFF.toByte())
        }
    }
}
