/*
 * Builds the BLE command objects that the G106RS stimulator uses to open communication and to run
 * security authentication, and parses the replies to those commands. The open command can go out
 * plain or with six random digits placed in it, and those digits are kept in the shared safeCode
 * field. In the authentication exchange, securityRandomCheck checks the CRC on the device's random
 * reply and returns the whole reply, and securityAuthForIPGRandom then reads bytes 2 to 5 of that
 * reply to build the answer. securityCheck reads the final two-byte result, in which only 00 00
 * means success.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

import java.security.SecureRandom

/**
 * G106RS（sd）的指令工厂
 */
class G106RSCommandFactory(override var ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory {

    // 安全认证码
    override var safeCode: ByteArray = ByteArray(6)

    /**
     * 打开蓝牙wifi通信
     * @param needSecurity 是否需要安全认证
     * @return PinsBLECommand 指令模型
     */
    override fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand {
        PinsLogger.logInfo("openBLEForIpg： needSecurity:$needSecurity")
        // 需要安全认证时直接返回安全认证指令（进行安全认证实际上和打开蓝牙WIFI是同一个指令，只是入参不同）
        if (needSecurity) {
            // The security variant builds the same kind of command from a copy of the constant,
            // and each call overwrites safeCode with new digits.
            return securityOpenBLEForIpg()
        }
        // The constant is passed as it is, with no copy, because this path never modifies it.
        val command: ByteArray = PinsBLECommandCodes.kopenBLEForIPGData_for106rs
        // responseLength 43 matches the minimum reply size that getIPGMac accepts.
        return PinsBLECommand(
            type = PinsBLECommandType.openBLEForSimulator, // 指令类型：打开蓝牙wifi
            label = "openBleForIpg_for106rs", // 指令名称
            value = command, // 指令内容
            retryCnt = 15, // 指令重试最大次数
            timeout = 5000, // 指令超时时间
            responseLength = 43, // 指令成功反馈字节长度
            crcValidateType = 1 // 指令反馈类型
        )
    }

    /**
     * 打开蓝牙wifi通信 反馈指令
     */
    override fun openBLEIPGResponse(): PinsBLECommand {
        val command: ByteArray = PinsBLECommandCodes.kOpenBLEIPGResponse
        // Only type, label and value are given, so every other command setting keeps its default.
        return PinsBLECommand(type = PinsBLECommandType.openBLEForIPGResponse, label = "openBLEForIPGResponse", value = command)
    }

    /**
     * 获取 IPG的mac地址
     */
    override fun getIPGMac(result: ByteArray, needSecurity: Boolean): String {
        // A reply shorter than 43 bytes gives an empty string instead of failing on an index.
        if (result.size < 43) {
            return ""
        }
        // 获取mac值
        var macByteArray = ByteArray(6)
        // Reply bytes 30 to 35 are copied in reverse order, so 01 02 03 04 05 06 at offset 30
        // becomes 06 05 04 03 02 01.
        var index = 30
        for (i in macByteArray.indices) {
            macByteArray[macByteArray.count() - 1 - i] = result[index + i]
        }
        // 拼接mac
        var mac = PinsBLEUtils.byteArrayToHex(macByteArray)
        var stringBuilder = StringBuilder(mac)
        // 字节转mac地址
        for (index in 10 downTo 1 step 2) {
            stringBuilder.insert(index, ':')
        }
        return stringBuilder.toString()
    }

    /**
     * 解析病历内容
     */
    override fun patientInfoParse(): PinsBLECommand {
        val command: ByteArray = PinsDeviceTestConfig.G106RS
        // The payload comes from the device-test config rather than from PinsBLECommandCodes, and
        // the success reply is 3 bytes with a CRC check.
        return PinsBLECommand(type = PinsBLECommandType.patientInfoProgram, label = "patientInfoProgram", value = command, timeout = 4000, responseLength = 3, crcValidateType = 1)
    }



    /**
     * ===================================== 安全认证 =====================================
     */
    /**
     * 获取到一条安全认证指令，用于打开蓝牙通信
     * @return PinsBLECommand
     */
    override fun securityOpenBLEForIpg(): PinsBLECommand {
        // 获取指令内容
        val data = PinsBLECommandCodes.kopenBLEForIPGData_for106rs.copyOf()
        // 生成6位随机数组，用于安全认证
        val rand = SecureRandom()
        // Each safeCode byte holds the raw value 0 to 9, not an ASCII character.
        for (index in 0 until 6) {
            safeCode[index] = rand.nextInt(10).toByte()
        }
        // The digits go into bytes 12 to 17 of the copy, so the shared command constant is left
        // unmodified.
        data[12] = safeCode[0]
        data[13] = safeCode[1]
        data[14] = safeCode[2]
        data[15] = safeCode[3]
        data[16] = safeCode[4]
        data[17] = safeCode[5]
        // 替换为06ble指令
        data[9] = 0x23
        // Bytes 2 and 9 are overwritten with fixed values and bytes 10 and 11 are set to 1. The
        // retry, timeout, response length and CRC settings are the same as for the plain open
        // command.
        data[2] = 0x1d
        // 指令类型
        data[10] = 1
        // 周期性
        data[11] = 1

        // 拼装安全认证的指令，和打开蓝牙通信的指令一致
        return PinsBLECommand(type = PinsBLECommandType.openBLEForSimulator, label = "openBleForIpg_for106rs", value = data, retryCnt = 15, timeout = 5000, responseLength = 43, crcValidateType = 1)
    }

    /**
     * 获取到一条安全认证身份验证指令，用于获取果冻到的随机数等
     * @return PinsBLECommand
     */
    override fun securityAuthForIPG(): PinsBLECommand {
        // 获取指令内容
        val command = PinsBLECommandCodes.kSecurityAuthRandomData_forg106rs
        // The 8-byte reply with crcValidateType 0 is the layout that securityRandomCheck parses.
        return PinsBLECommand(type = PinsBLECommandType.securityAuth, label = "securityAuth_forg106rs", value = command, retryCnt = 15, timeout = 2000,
            responseLength = 8, crcValidateType = 0)
    }

    /**
     * 对果冻返回的随机数进行校验，取出果冻的随机数
     */
    override fun securityRandomCheck(safeCodes: ByteArray): Pair<PinsBLEError?, ByteArray> {
        // The pairing-invalid prefix is checked before the length check, so a 2-byte reply can
        // still report peerRemovedPairingInformation.
        if (safeCodes.count() >= 2 && PinsBLEAgreement.commandValidationErrorForIpgPairEffectiveness().contentEquals(safeCodes.copyOfRange(0, 2))) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "安全认证失败，刺激器配对信息失效：safeCodes:${safeCodes.toHexStringWithFormat()}")
            return Pair(PinsBLEConnectionError.peerRemovedPairingInformation, byteArrayOf())
        }
        if (safeCodes.count() >= 8) {
            // For an 8-byte reply, bytes 2 to 5 are the device random and bytes 6 to 7 are its
            // CRC.
            val ipgRand = safeCodes.copyOfRange(2, 6)
            val crcData = safeCodes.copyOfRange(safeCodes.count() - 2, safeCodes.count())
            // 校验码
            val crcString = ipgRand + byteArrayOf(0, 0)
            // Two zero bytes are appended as placeholders. The CRC is computed over the first four
            // bytes, and the last two bytes are then read back for the comparison.
            PinsBLEUtils.generateCRC(crcString, crcString.count() - 2)
            val subCrcData = crcString.takeLast(2).toByteArray()
            PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod.name, "G106RS安全认证crc比对,app计算的crc:${subCrcData.contentToString()},刺激器返回的crc:${crcData.contentToString()}")
            if (subCrcData.contentEquals(crcData)) {
                // The whole reply is returned, not just the random, so later code indexes it from
                // byte 2.
                return Pair(null, safeCodes)
            }
        }
        // A reply that is too short and a CRC mismatch both end here with the same error.
        return Pair(PinsBLEProgramError.errorSecurityAuth, byteArrayOf())
    }

    /**
     * 安全认证返回的结果验证 （返回认证结果）
     */
    override fun securityCheck(result: ByteArray): PinsBLEError? {
        // A reply under two bytes cannot hold a status code, so it counts as a failure.
        if (result.size < 2) {
            return PinsBLEProgramError.errorSecurityAuth
        }
        if (PinsBLEAgreement.commandValidationErrorForIpgPairEffectiveness().contentEquals(result.copyOfRange(0, 2))) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "安全认证失败，刺激器配对信息失效：result:${result.toHexStringWithFormat()}")
            return PinsBLEConnectionError.peerRemovedPairingInformation
        }
        return if (result[0] == 0x0.toByte() && result[1] == 0x0.toByte()) null else PinsBLEProgramError.errorSecurityAuth
    }

    /**
     * 安全认证身份验证指令，重置当前指令
     * 组合随机数、crc与利用安全验证的随机数生成随机数
     * @param ipgRandom 果冻传输回来的随机数
     * @param isBleSecurity 是否进行了BLE安全认证 (BLE安全认证会进行IPG的自增，并且回复的crc是明文)
     * @return PinsBLECommand
     */
    override fun securityAuthForIPGRandom(ipgRandom: ByteArray, isBleSecurity: Boolean): PinsBLECommand {
        // 功能码、功能码、随机数 （共4个字节）
        var newRandom = byteArrayOf()
        // Bytes 4 and 5 form a low-byte-first 16-bit value that is increased by one. For example,
        // FF 00 gives 255 + 0 + 1 = 256, so last1 = 0 and last2 = 1. FF FF gives 65536, and toByte
        // wraps that to 00 00.
        if (isBleSecurity) {
            // 刺激器生成的随机数（低字节在前）自增1
            val tempFactory = (ipgRandom[4].toInt() and 0xFF) + (ipgRandom[5].toInt() and 0xFF) * 256 + 1 // 注意: 每个byte按无符号值(0~255)参与计算
            // 右移8位
            val last2 = tempFactory / 256
            // 自增后，剩余的byte
            val last1 = tempFactory % 256
            // This branch needs ipgRandom to have at least 6 elements and keeps bytes 2 and 3
            // unchanged.
            newRandom += byteArrayOf(ipgRandom[2], ipgRandom[3], last1.toByte(), last2.toByte())
        } else {
            // Without BLE security the whole input is used as it is, whatever its length.
            newRandom += ipgRandom
        }
        // 生成2位随机数
        var randNumber = byteArrayOf(0, 0)
        for (index in 0 until 2) {
            // Two random digits from 0 to 9 are added so that each answer differs.
            randNumber[index] = SecureRandom().nextInt(10).toByte()
        }
        // 生成新的随机数
        var fullRandom = newRandom
        // With the two placeholder bytes added, the CRC covers the random, the digits and the
        // padding. The command then sends 00 04, the two digits and the two CRC bytes, so the
        // random itself is never sent and is only covered by the CRC.
        fullRandom += randNumber
        // 补位
        fullRandom += byteArrayOf(0, 0)
        // 计算CRC
        PinsBLEUtils.generateCRC(fullRandom, fullRandom.count() - 2)
        // 组合指令 0x00 0x04、2位随机数、CRC的两个字节
        val command = byteArrayOf(0, 4) + randNumber + fullRandom[fullRandom.count() - 2] + fullRandom[fullRandom.count() - 1]
        // 返回指令
        return PinsBLECommand(type = PinsBLECommandType.securityAuth, label = "securityAuth_Random", value = command, retryCnt = 15, timeout = 1000, responseLength = 2, crcValidateType = 0)
    }

    /**
     * 获取指令间的间隔时间
     */
    override fun securityDelayTime(): Int {
        // Zero means no wait is added between security commands.
        return 0
    }


    /**
     * 握手指令读取成功的字节长度
     */
    override fun shakeHandsResponseLength(): Int {
        // The handshake reply is 35 bytes, which differs from the 43-byte reply to the open
        // command.
        return 35
    }

}
