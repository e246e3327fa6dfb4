/*
 * Builds the byte payloads for a patient programmer and charger and wraps each one in a list of
 * PinsBLECommand for the BLE write/read layer to send. Every method puts an opcode in the first
 * byte, narrows its Int or Boolean arguments to single bytes and pads with zeros to a fixed
 * length. It then passes the same positional settings used throughout the class, apart from a few
 * commands that change them. Methods keep no state between calls and need no call order. Each
 * returns one command, except chargeControl, which returns an empty list for an unknown coil, and
 * the two methods that throw on bad input.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.patientProgrammer

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEPatientProgrammerCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEUtils
import java.util.Calendar
import java.util.Date
import kotlin.text.Charsets

/**
 * 患者程控器命令工厂
 *
 * 本类别用于建立与设备交互时所需的各种 BLE 指令，
 * 会返回 [PinsBLECommand] 列表。
 */
class R803CommandFactory : PinsBLEPatientProgrammerCommandFactory {

    /**
     * 回传值大小类型
     */
    override var reformedInfo: MutableMap<
            PinsBLEPatientProgrammarResReformerKey,
            ParserInfo
            > = mutableMapOf()

    /**
     * 0x03：请求返回设备基础信息。
     */
    override fun requestBaseInfo(): List<PinsBLECommand> {
        // The request is the single opcode byte with no parameters, so the array is always one
        // byte long.
        val cmd = byteArrayOf(0x03)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "requestBaseInfo",
                cmd,
                20,
                1700,
                0,
                36,
                1,
                0
            )
        )
    }

    /**
     * 0x07：请求返回充电log。
     */
    override fun requestChargeLog(): List<PinsBLECommand> {
        // Unlike the other requests, the charge log request carries five fixed bytes after the
        // opcode, and no argument changes them.
        val cmd = byteArrayOf(0x07, 0xB0.toByte(), 0x00, 0x00, 0x10, 0x00)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "requestChargeLog",
                cmd,
                20,
                1700,
                0,
                17,
                1,
                0
            )
        )
    }

    /**
     * 0x21：请求回传充电器参数
     */
    override fun requestChargerParameter(): List<PinsBLECommand> {
        val cmd = byteArrayOf(0x21)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "requestChargerParameter",
                cmd,
                20,
                1700,
                0,
                50,
                1,
                0
            )
        )
    }

    /**
     * 0x22：音量设置
     */
    override fun volumeSetting(
        volume: Int,
    ): List<PinsBLECommand> {
        // toByte keeps only the low 8 bits, so a volume of 200 goes out as 0xC8 (read as -56 in
        // Kotlin), and 256 wraps to 0. The three trailing zeros keep the payload at five bytes.
        val cmd = byteArrayOf(0x22, volume.toByte(), 0x00, 0x00, 0x00)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "volumeSetting",
                cmd,
                20,
                1700,
                0,
                4,
                1,
                0
            )
        )
    }

    /**
     * 0x23：按键提示音模式设置
     *
     * @param type 声音种类
     * @param tipStatus 提示状态
     */
    override fun promptToneTypeSetting(
        type: Int,
        tipStatus: Int,
    ): List<PinsBLECommand> {
        // The tone type goes in byte 1 and the tip status in byte 2, each narrowed to 8 bits,
        // followed by two padding zeros.
        val cmd = byteArrayOf(0x23, type.toByte(), tipStatus.toByte(), 0x00, 0x00)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "promptToneTypeSetting",
                cmd,
                20,
                1700,
                0,
                4,
                1,
                0
            )
        )
    }

    /**
     * 0x24：通讯模式设置
     *
     * @param mode 通讯模式
     */
    override fun communicationModeSetting(
        mode: Int,
    ): List<PinsBLECommand> {
        // The mode value is narrowed to one byte. The payload uses the same five-byte layout as
        // volumeSetting.
        val cmd = byteArrayOf(0x24, mode.toByte(), 0x00, 0x00, 0x00)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "communicationModeSetting",
                cmd,
                20,
                1700,
                0,
                4,
                1,
                0
            )
        )
    }

    /**
     * 0x25：设置当前系统时间
     *
     * @param now 当前时间(为本地时间)
     */
    override fun clockSetting(
        now: Date,
    ): List<PinsBLECommand> {
        // Calendar.getInstance uses the default time zone and locale, so the fields below are the
        // wall-clock values of now in that zone. The caller is expected to pass local time.
        val cal = Calendar.getInstance().apply { time = now }
        // Only the last two digits of the year are sent. For example, 2025 % 100 gives 25, which
        // is 0x19.
        val yearLow = cal.get(Calendar.YEAR) % 100
        // Calendar.MONTH is zero-based, so January (0) is sent as 1 and December (11) as 12.
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DATE)
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        val second = cal.get(Calendar.SECOND)

        // Every field is below 100, so toByte never changes its value. The payload is the opcode,
        // six date/time bytes and four zeros, 11 bytes in all.
        val cmd = byteArrayOf(
            0x25,
            yearLow.toByte(),
            month.toByte(),
            day.toByte(),
            hour.toByte(),
            minute.toByte(),
            second.toByte(),
            0x00, 0x00, 0x00, 0x00
        )

        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "clockSetting",
                cmd,
                20,
                1700,
                0,
                4,
                1,
                0
            )
        )
    }

    /**
     * 0x30：充电控制
     *
     * @param type  线圈ID
     * @param mode  工作模式
     */
    override fun chargeControl(
        type: Int,
        mode: Int,
    ): List<PinsBLECommand> {
        // The coil id is mapped to a repeated-nibble code. For example, type 3 becomes 0x33.
        val controlCode = when (type) {
            1 -> 0x11
            2 -> 0x22
            3 -> 0x33
            4 -> 0x44
            5 -> 0x55
            else -> return ArrayList()
        }

        // With type 3 and mode 2 the 11-byte payload is 30 33 02 followed by eight zero bytes.
        val cmd = byteArrayOf(
            0x30.toByte(),
            controlCode.toByte(),
            mode.toByte(),
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00
        )

        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "chargeControl-(${type})-(${mode})",
                cmd,
                20,
                1700,
                0,
                4,
                1,
                0
            )
        )
    }

    /**
     * 0x31：返回充电、测试的一系列数据
     */
    override fun chargeStatus(): List<PinsBLECommand> {
        val cmd = byteArrayOf(0x31)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "chargeStatus",
                cmd,
                20,
                1700,
                0,
                20,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * 0x32：设置是否获取阻抗
     *
     * @param on true: 获取 / false: 不获取
     */
    override fun testInfo(on: Boolean): List<PinsBLECommand> {
        // true is encoded as 0x11 and false as 0x22, not as 1 and 0.
        val flag = if (on) 0x11 else 0x22
        val cmd = byteArrayOf(0x32, flag.toByte(), 0x00, 0x00, 0x00)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "chargeTestInfo",
                cmd,
                20,
                1700,
                0,
                4,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * 0x33：标定线圈
     */
    override fun coilCalibration(): List<PinsBLECommand> {
        val cmd = byteArrayOf(0x33)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "coilCalibration",
                cmd,
                20,
                1700,
                0,
                8,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * 0x34：恢复出厂设置
     */
    override fun resetFactorySetting(): List<PinsBLECommand> {
        // Only the opcode is sent. The constructor call below has one fewer positional argument
        // than the other commands, so the last positional parameter takes its default.
        val cmd = byteArrayOf(0x34)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "resetFactorySetting",
                cmd,
                20,
                1700,
                0,
                4,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * 0x09：重启设备或进入升级模式
     */
    override fun r803Reset(): List<PinsBLECommand> {
        // The payload is 0x09 followed by the four bytes of "PINS" in the platform default
        // charset, five bytes in total.
        val cmd: ByteArray = byteArrayOf(0x09) + "PINS".toByteArray()
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientProgrammer,
                "reset-update",
                cmd,
                20,
                1700,
                0,
                0,
                0,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * Builds a 12-byte payload whose first byte is 0x32 and whose second byte is the low 8 bits of
     * the serial parsed as a decimal Int.
     */
    override fun testSetPatientControllerSn(
        sn: String,
    ): List<PinsBLECommand> {

        // sn.toInt throws NumberFormatException for text that is not a decimal Int within Int
        // range, so no command is built in that case.
        val snLong = sn.toInt()

        val cmd = ByteArray(6 + 6)
        cmd[0] = 0x32
        // Only the low byte of the number is kept. For example, "300" becomes 300 and 0xFF = 44
        // (0x2C). The remaining ten bytes stay zero.
        cmd[1] = (snLong and 0xFF).toByte()

        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "setSn",
                cmd,
                20,
                1700,
                0,
                4,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * 选择线圈
     * @param coilType: 线圈类型
     */
    override fun r803CoilSelect(
        coilType: Int
    ): List<PinsBLECommand> {
        // The coil type goes in byte 1 of a five-byte payload, after opcode 0x28.
        val cmd = byteArrayOf(0x28, coilType.toByte(), 0x00, 0x00, 0x00)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "coli-select",
                cmd,
                20,
                1700,
                0,
                4,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * 获取故障log
     * @param logType: 故障类型
     */
    override fun r803ErrorLog(
        logType: Int
    ): List<PinsBLECommand> {
        // The log type selects which fault log is requested. This command uses 200 in the slot
        // where most other commands use 4.
        val cmd = byteArrayOf(0x39, logType.toByte(), 0x00, 0x00, 0x00)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "recharge-log",
                cmd,
                20,
                1700,
                0,
                200,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * 0x2A 設置Stroke功能 / Set Stroke function
     *
     * @param onOff 是否開啟Stroke功能 / Whether Stroke function is enabled
     * @param mode 刺激方法 / Stimulation method
     */
    override suspend fun setStrokeFunction(
        onOff: Int,
        mode: Int
    ): List<PinsBLECommand> {
        // The flag goes in byte 1 and the stimulation method in byte 2, padded to seven bytes.
        val cmd = byteArrayOf(
            0x2A,
            onOff.toByte(),
            mode.toByte(),
            0x00, 0x00, 0x00, 0x00
        )
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "setStrokeFunction",
                cmd,
                20,
                1700,
                0,
                6,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * 0x36：设置充电器与IPG的蓝牙安全开关
     */
    override fun setBlueSecurity(chargeOnOff: Boolean, ipgOnOff: Boolean): List<PinsBLECommand> {
        // Each switch is sent as 1 for on and 0 for off, in the order charger then IPG.
        val cmd = byteArrayOf(
            0x36,
            (if (chargeOnOff) 1 else 0).toByte(),
            (if (ipgOnOff) 1 else 0).toByte(),
            0x00, 0x00, 0x00, 0x00
        )
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "setChargeBlueSecurity",
                cmd,
                20,
                1700,
                0,
                6,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * Set PPM frequency mode
     */
    override fun setPPMFrequencyMode(mode: Int): List<PinsBLECommand> {
        // The frequency mode follows opcode 0x29 in a five-byte payload.
        val cmd = byteArrayOf(0x29.toByte(), mode.toByte(), 0x00, 0x00, 0x00)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "setPPMFrequencyMode",
                cmd,
                20,
                1700,
                0,
                4,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * Set Remote Mode
     */
    override fun setRemoteMode(mode: Int): List<PinsBLECommand> {
        // The remote mode payload is seven bytes long, two more than the other single-value
        // settings, and uses 6 in the slot where setPPMFrequencyMode uses 4.
        val cmd = byteArrayOf(0x38.toByte(), mode.toByte(), 0x00, 0x00, 0x00, 0x00, 0x00)
        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "setRemoteMode",
                cmd,
                20,
                1700,
                0,
                6,
                1,
                0,
                retryCnt = 0
            )
        )
    }

    /**
     * 0x3A：写入IPG的MAC地址与序列号
     */
    override fun setIPGMac(
        operatorType: Int,
        status: Int,
        mac: String,
        serial: String
    ): List<PinsBLECommand> {
        // The MAC is converted by PinsBLEUtils into the byte order the device expects. Its result
        // is copied into the payload starting at index 3.
        val macBytes = PinsBLEUtils.macAddressToReversedByteArray(mac)
        // US_ASCII encoding yields one byte per character, and any non-ASCII character becomes one
        // replacement byte. The length check therefore counts characters.
        val snBytes = serial.toByteArray(Charsets.US_ASCII).apply {
            if (size > 12) {
                // A serial longer than 12 bytes throws here, before any payload is built. Shorter
                // serials are zero-padded by the array.
                throw IllegalArgumentException("IPG serial must not exceed 12 ASCII bytes")
            }
        }

        // 2 + 12 + 12 + 12 + 3 = 41 bytes, all zero at first. Only indices 0 to 20 are written
        // below, and the rest stay zero.
        val cmd = ByteArray(2 + 12 + 12 + 12 + 3)
        cmd[0] = 0x3A.toByte()
        cmd[1] = operatorType.toByte()
        cmd[2] = status.toByte()

        // MAC 从第3字节开始，序列号从第9字节开始
        macBytes.copyInto(cmd, 3)
        // The serial starts at index 9, which leaves indices 3 to 8 (six bytes) for the MAC. A
        // 12-byte serial ends at index 20.
        snBytes.copyInto(cmd, 9)

        return listOf(
            PinsBLECommand(
                PinsBLECommandType.patientInfoProgram,
                "setIPGMac",
                cmd,
                20,
                1700,
                0,
                40,
                1,
                0,
                retryCnt = 0
            )
        )
    }
}
