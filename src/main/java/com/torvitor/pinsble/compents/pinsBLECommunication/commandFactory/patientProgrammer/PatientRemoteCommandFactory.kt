/*
 * Builds the Bluetooth Low Energy command descriptors that a patient programmer sends, one public
 * method per request or setting. Each method turns its arguments into a byte payload: a fixed
 * leading byte, then parameter bytes, then zero padding. It wraps that payload in a single
 * PinsBLECommand of type patientInfoProgram, together with a text label and a shared set of
 * numeric arguments. Nothing is sent from here, and no method depends on another having been
 * called first. The only state is reformedInfo, which none of the builders read or write.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.patientProgrammer

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEPatientProgrammerCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import java.util.Calendar
import java.util.Date

class PatientRemoteCommandFactory : PinsBLEPatientProgrammerCommandFactory {

    // 保存已解析的结果
    override var reformedInfo: MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo> = linkedMapOf()

    /**
     * Takes no arguments, so the payload is the single leading byte. Of the shared numeric
     * arguments, only the fourth changes from one command to the next.
     */
    override fun requestBaseInfo(): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "requestBaseInfo",
                byteArrayOf(0x03),
                20, 1700, 0, 36, 1, 1
            )
        )
    }

    override fun requestChargeLog(): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "requestChargeLog",
                byteArrayOf(0x07, 0xB0.toByte(), 0x00, 0x00, 0x10, 0x00),
                20, 1700, 0, 16, 1, 1
            )
        )
    }

    override fun requestChargerParameter(): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "requestChargerParameter",
                byteArrayOf(0x21),
                20, 1700, 0, 50, 1, 1
            )
        )
    }

    /**
     * Only the low 8 bits of volume reach the payload because of toByte. For example, 5 is sent as
     * 0x05, and 300 is sent as 44, since 300 - 256 = 44.
     */
    override fun volumeSetting(volume: Int): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "volumeSetting",
                byteArrayOf(0x22, volume.toByte(), 0x00, 0x00, 0x00),
                20, 1700, 0, 3, 1, 1
            )
        )
    }

    /**
     * The type and tipStatus arguments each take one byte, which truncates them the same way as
     * volume, followed by three zero bytes.
     */
    override fun promptToneTypeSetting(type: Int, tipStatus: Int): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "promptToneTypeSetting",
                byteArrayOf(
                    0x23,
                    type.toByte(),
                    tipStatus.toByte(),
                    (0x00).toByte(),
                    (0x00).toByte()
                ),
                20, 1700, 0, 3, 1, 1
            )
        )
    }

    override fun communicationModeSetting(mode: Int): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "communicationModeSetting",
                byteArrayOf(
                    0x24,
                    mode.toByte(),
                    0x00,
                    0x00,
                    0x00,
                ),
                20, 1700, 0, 3, 1, 1
            )
        )
    }

    /**
     * Reads the fields through Calendar.getInstance(), so the bytes follow the default time zone
     * and locale of the device, not UTC.
     */
    override fun clockSetting(now: Date): List<PinsBLECommand> {
        val nowCalendar = Calendar.getInstance()
        nowCalendar.time = now
        // Only two digits of the year fit the field. For example, 2024 % 100 gives 24.
        val year = nowCalendar.get(Calendar.YEAR) % 100
        // Calendar.MONTH counts from zero, so January gives 0. Adding 1 sends it as 1.
        val month = nowCalendar.get(Calendar.MONTH) + 1
        val day = nowCalendar.get(Calendar.DAY_OF_MONTH)
        // HOUR_OF_DAY uses the 24-hour clock, so 3 PM is sent as 15 and never as 3 with an AM/PM
        // flag.
        val hour = nowCalendar.get(Calendar.HOUR_OF_DAY)
        val minute = nowCalendar.get(Calendar.MINUTE)
        val second = nowCalendar.get(Calendar.SECOND)
        // Unlike most builders, this one passes an empty list and a final 1 after the usual
        // numeric arguments. chargeControl does the same.
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "clockSetting",
                byteArrayOf(
                    0x25,
                    year.toByte(),
                    month.toByte(),
                    day.toByte(),
                    hour.toByte(),
                    minute.toByte(),
                    second.toByte(),
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                ),
                20, 1700, 0, 3, 1, 1, arrayListOf(), 1
            )
        )
    }

    /**
     * Only type values 1 through 5 produce a command. For any other value, the method returns an
     * empty list, so the caller gets nothing to send instead of an exception.
     */
    override fun chargeControl(type: Int, mode: Int): List<PinsBLECommand> {
        // Each accepted type is repeated in both nibbles of the byte. For example, type 3 gives
        // 0x33, which is 3 * 0x11.
        val i = when (type) {
            1 -> 0x11
            2 -> 0x22
            3 -> 0x33
            4 -> 0x44
            5 -> 0x55
            else -> return arrayListOf()
        }

        // The label includes both arguments, so a call with type 2 and mode 1 is named
        // "chargeControl-(2)-(1)".
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "chargeControl-($type)-($mode)",
                byteArrayOf(
                    0x30,
                    i.toByte(),
                    mode.toByte(),
                    0x00,
                    0x00,
                    0x00,
                    0x00
                ),
                20, 1700, 0, 3, 1, 1, arrayListOf(), 1
            )
        )
    }

    override fun chargeStatus(): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "chargeStatus",
                byteArrayOf(
                    0x31
                ),
                20, 1700, 0, 20, 1, 1
            )
        )
    }

    override fun testInfo(on: Boolean): List<PinsBLECommand> {
        // The boolean is encoded as a whole byte rather than as 0 or 1: true sends 0x11 and false
        // sends 0x22.
        val i = when (on) {
            true -> 0x11
            false -> 0x22
        }

        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "chargeTestInfo",
                byteArrayOf(
                    0x32,
                    i.toByte()
                ),
                20, 1700, 0, 4, 1, 1
            )
        )
    }

    override fun coilCalibration(): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "coilCalibration",
                byteArrayOf(
                    0x33
                ),
                20, 1700, 0, 8, 1, 1
            )
        )
    }

    /**
     * This is the only builder whose last numeric argument is 0. Every other builder passes 1
     * there.
     */
    override fun resetFactorySetting(): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "resetFactorySetting",
                byteArrayOf(
                    0x34
                ),
                20, 1700, 0, 4, 1, 0
            )
        )
    }

    /**
     * sn.toInt() throws NumberFormatException for text that is not a decimal integer, such as
     * "A12" or "". Only the low byte of the number is placed in the payload, so "300" is sent as
     * 44.
     */
    override fun testSetPatientControllerSn(sn: String): List<PinsBLECommand> {
        val snTemp = sn.toInt()

        // The payload is twelve bytes: the leading byte, the serial byte, and ten zero bytes.
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "setSn",
                byteArrayOf(
                    0x32,
                    snTemp.toByte(),
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00,
                    0x00
                ),
                20, 1700, 0, 4, 1, 1
            )
        )
    }

    /**
     * The coil type is truncated to one byte and followed by three zero bytes, the same layout as
     * volumeSetting.
     */
    override fun r803CoilSelect(coilType: Int): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "coli-select",
                byteArrayOf(
                    0x28,
                    coilType.toByte(),
                    0x00,
                    0x00,
                    0x00
                ),
                20, 1700, 0, 4, 1, 1
            )
        )
    }

    /**
     * The logType byte uses the same layout as r803CoilSelect. Only the leading byte and the
     * fourth numeric argument differ: this command passes 200, the largest value in this class.
     */
    override fun r803ErrorLog(logType: Int): List<PinsBLECommand> {
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "coli-select",
                byteArrayOf(
                    0x39,
                    logType.toByte(),
                    0x00,
                    0x00,
                    0x00
                ),
                20, 1700, 0, 200, 1, 1
            )
        )
    }
}
