/*
 * Builds the BLE command packets for this stimulator model and parses some of its replies. The
 * link-opening, response, patient-info and security-request commands are fixed templates, with one
 * optional byte patch. getIPGMac pulls a MAC string out of a long reply. securityAuthForIPGRandom
 * takes a device reply with two safe-code bytes at indices 1–2 and their CRC at 3–4. It checks
 * that CRC and answers with two random digits plus a new CRC. securityRandomCheck runs the same
 * CRC test but builds no reply.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

import java.nio.charset.Charset
import java.util.LinkedHashMap
import java.security.SecureRandom

class G122CommandFactory(
    override var ipgInfo: PinsBLEIpgInfo
) : PinsBLEIPGCommandFactory {

    override var safeCode: ByteArray = ByteArray(6)

    override fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand {
        // 获取原始数据的深拷贝，防止直接修改PinsBLECommandCodes里的数据
        val data = PinsBLECommandCodes.kOpenBLEForIpgData.copyOf()

        // Byte 1 becomes 0x04 only when the app type supports patient telemetry; otherwise the
        // template's own byte is sent.
        if (PinsBLE.shared.appType.supportPatientTelemetry()) {
            data[1] = 0x04.toByte()   // 更新第二个字节数据
        }

        return PinsBLECommand(
            PinsBLECommandType.openBLEForSimulator,
            "openBleForStimulator",
            data,
            15,
            5000,
            0,
            67,
            1,
            1)
    }

    override fun openBLEIPGResponse(): PinsBLECommand {
        return PinsBLECommand(
            PinsBLECommandType.openBLEForIPGResponse,
            "openBLEForIPGResponse",
            PinsBLECommandCodes.kOpenBLEIPGResponse
        )
    }

    override fun patientInfoParse(): PinsBLECommand {
        return PinsBLECommand(
            PinsBLECommandType.patientInfoProgram,
            "patientInfoProgram",
            PinsDeviceTestConfig.g122,
            sleepBeforeSend = 4_000,
            retryCnt = 1)
    }

    override fun getIPGMac(result: ByteArray, needSecurity: Boolean): String {
        // A reply shorter than 67 bytes gives an empty string rather than an error, so callers
        // must treat "" as no MAC.
        if (result.size < 67) {
            return ""
        }
        // 提取 48 到 59 位的数据并转换为字符串
        val macData = result.slice(48..59)
        // The 12 bytes are read as GBK text, so the MAC arrives as characters such as
        // AABBCCDDEEFF.
        var macString = String(macData.toByteArray(), Charset.forName("GBK"))

        // 在每隔两个字符之间添加冒号
        val sb = StringBuilder(macString)
        // Colons go in from the right, at positions 10, 8, 6, 4 and 2, so each insert leaves the
        // lower positions unshifted: AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF.
        for (i in 10 downTo 1 step 2) {
            sb.insert(i, ':')
        }
        macString = sb.toString()

        return macString
    }

    override fun securityRandomCheck(safeCodes: ByteArray): Pair<PinsBLEError?, ByteArray> {
        if (safeCodes.size < 7) {
            // 设备返回的安全认证数据长度不足7位，安全认证失败
            return Pair(PinsBLEProgramError.errorSecurityAuth, ByteArray(0))
        }

        // 计算安全码的CRC并与返回数据中的CRC比较
        val checkData = safeCodes.copyOfRange(1, 3) + byteArrayOf(0x00, 0x00)
        // After this call, the CRC of the two safe-code bytes is read back from the two trailing
        // slots of checkData.
        PinsBLEUtils.generateCRC(checkData, checkData.size - 2)
        val calculatedCRC = Pair(checkData[checkData.size - 2], checkData[checkData.size - 1])
        // Pair equality compares both bytes by value and in order, so a byte-swapped CRC fails the
        // check.
        val returnedCRC = Pair(safeCodes[3], safeCodes[4])

        if (calculatedCRC != returnedCRC) {
            // 安全认证数据校验失败
            return Pair(PinsBLEProgramError.errorSecurityAuth, ByteArray(0))
        }
        PinsBLELogUtils.share.PinsBLELog(
            object {}.javaClass.enclosingMethod.name,
            "T902蓝牙安全认证安全认证指令：${safeCodes.toHexStringWithFormat()}",
            LinkedHashMap()
        )
        // On success the same input array is handed back with the null error.
        return Pair(null, safeCodes)
    }

    override fun securityAuthForIPG(): PinsBLECommand {
        return PinsBLECommand(
            PinsBLECommandType.securityAuth,
            "securityAuth_fort902",
            PinsBLECommandCodes.kSecurityAuthRandomData_forT902,
            15,
            2_000,
            retryCnt = 1)
    }

    override fun securityAuthForIPGRandom(
        ipgRandom: ByteArray,
        isBleSecurity: Boolean
    ): PinsBLECommand? {
        // 安全认证的随机数
        val security = mutableListOf<Byte>()
        val random = mutableListOf<Byte>()

        // At least 7 bytes are required, though only indices 1–4 are read. Shorter input returns
        // null before any random digits are drawn.
        if (ipgRandom.size < 7) {
            return null
        }

        // 生成两位随机数并存储到random数组中
        val secureRandom = SecureRandom()
        // Each value is a digit 0–9, not a full-range byte; these two digits are the only fresh
        // data in the reply.
        for (j in 0 until 2) {
            random.add(secureRandom.nextInt(10).toByte())
        }

        // 设备返回的安全码1号和安全码2号
        security.add(ipgRandom[1])
        security.add(ipgRandom[2])

        // 对安全码1号和安全码2号进行CRC计算
        val checkData = ByteArray(security.size + 2)
        val returnedCRC = ipgRandom.copyOfRange(3, 5) // 设备返回的crc值,在索引3和4位置
        // checkData is filled before the random digits are appended to security, so the random
        // digits never enter this first CRC.
        for ((index, byte) in security.withIndex()) {
            checkData[index] = byte
        }
        PinsBLEUtils.generateCRC(checkData, security.size)
        // security now holds code1, code2, r0 and r1, which is the input for the reply's CRC
        // below.
        security.addAll(random.takeLast(2))
        val calculatedCRC = checkData.takeLast(2).toByteArray()

        PinsBLELogUtils.share.PinsBLELog(
            object {}.javaClass.enclosingMethod.name,
            "T902蓝牙安全认证crc比对,app计算的crc:${calculatedCRC.contentToString()},刺激器返回的crc:${returnedCRC.contentToString()}"
        )

        // Any mismatch returns null, so the caller gets no reply command to send.
        if (!calculatedCRC.contentEquals(returnedCRC)) {
            // 安全认证数据校验失败
            return null
        }

        val ngYiRandom = mutableListOf<Byte>()
        ngYiRandom.addAll(security)
        val crcCheckData = ngYiRandom.toByteArray() + byteArrayOf(0x00, 0x00)
        PinsBLEUtils.generateCRC(crcCheckData, crcCheckData.size - 2)
        // The reply is six bytes: 0xB6, 0x03, the two digits, then the CRC over code1, code2, r0
        // and r1. For example, codes 0x12 0x34 with digits 7 and 2 give B6 03 07 02 followed by
        // CRC(12 34 07 02).
        val securityData =
            byteArrayOf(0xB6.toByte(), 0x03) + random + crcCheckData.takeLast(2).toByteArray()
        return PinsBLECommand(
            PinsBLECommandType.securityAuth,
            "securityAuth_Random",
            securityData,
            15,
            1_000,
            0,
            3,
            1,
            1)
    }

    /**
     * This is a constant 2000, independent of ipgInfo or safeCode.
     */
    override fun securityDelayTime(): Int {
        return 2_000
    }

    override fun shakeHandsResponseLength(): Int {
        return 35
    }
}
