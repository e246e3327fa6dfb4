/*
 * Builds the BLE command packets for the G107 stimulator and interprets its replies, covering the
 * plain or secured open-connection request, the security handshake and reading the MAC address.
 * The secured open command stores six fresh random digits in safeCode, the only state the factory
 * keeps between calls. The handshake methods fit together through their byte layouts:
 * securityRandomCheck accepts a reply whose bytes 2..5 are covered by its closing CRC, and
 * securityAuthForIPGRandom derives its answer from those same bytes 2..5. securityCheck then reads
 * a two-byte status in which 0x00 0x00 means success.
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
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

import java.nio.charset.Charset
import java.security.SecureRandom

class G107CommandFactory(override var ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory {

    /**
     * Holds the six random digits, each 0 to 9, that securityOpenBLEForIpg puts into bytes 18..23
     * of the secured open command. Each call of that method overwrites them.
     */
    override var safeCode: ByteArray = ByteArray(6)

    /**
     * With needSecurity set, the secured variant is returned. Otherwise the shared template is
     * used and byte 1 becomes 0x04 when the app type supports patient telemetry. The reply is
     * expected to be 67 bytes, which getIPGMac needs.
     */
    override fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand {
        if (needSecurity) {
            PinsLogger.logDebug("openBLEForIpg： needSecurity:" + needSecurity)

            return  securityOpenBLEForIpg()
        } else {
            var kOpenBLEForIpgData = PinsBLECommandCodes.kOpenBLEForIpgData

            if (PinsBLE.shared.appType.supportPatientTelemetry()) {
                kOpenBLEForIpgData[1] = 0x04.toByte()
            }

            return PinsBLECommand(
                type = PinsBLECommandType.openBLEForSimulator,
                label = "openBleForStimulator",
                value = kOpenBLEForIpgData,
                stepLength = 15,
                timeout = 1000 * 5,
                sleepBeforeSend = 0,
                responseLength = 67,
                crcValidateType = 1,
                appendCRCType = 1)
        }
    }


    override fun openBLEIPGResponse(): PinsBLECommand {
        return PinsBLECommand(
            type = PinsBLECommandType.openBLEForIPGResponse,
            label = "openBLEForIPGResponse",
            value = PinsBLECommandCodes.kOpenBLEIPGResponse
        )
    }

    override fun patientInfoParse(): PinsBLECommand {
        return PinsBLECommand(
            value = PinsDeviceTestConfig.g107,
            type = PinsBLECommandType.patientInfoProgram,
            label = "patientInfoProgram",
            timeout = 4000,
            sleepBeforeSend = 0,
            responseLength = 3,
            crcValidateType = 1,
            appendCRCType = 0)
    }


    /**
     * Returns an empty string for replies shorter than 67 bytes. Otherwise it reads the 12 bytes
     * at offsets 48..59 as GBK text and inserts a colon after every second character.
     */
    override fun getIPGMac(result: ByteArray, needSecurity: Boolean): String {
        if (result.size < 67) {
            return ""
        }
        val macData = ByteArray(12)
        for (ii in 0 until 12) {
            macData[ii] = result[48 + ii]
        }
        val macString = String(macData, Charset.forName("GBK"))
        val sb = StringBuilder(macString)
        // Colons are inserted from the back, at positions 10, 8, 6, 4 and 2, so that earlier
        // insertions do not shift the later positions. For example, "AABBCCDDEEFF" becomes
        // "AA:BB:CC:DD:EE:FF". This relies on the decoded text having at least 10 characters.
        for (ii in 10 downTo 1 step 2) {
            sb.insert(ii, ':')
        }
        return sb.toString()
    }

    override fun securityOpenBLEForIpg(): PinsBLECommand {
        var kOpenBLEForIpgData = PinsBLECommandCodes.kOpenBLEForIpgData.copyOf()

        if (PinsBLE.shared.appType.supportPatientTelemetry()) {
            kOpenBLEForIpgData[1] = 0x04.toByte()
        }

        // A new SecureRandom is created for each digit. nextInt(10) limits each byte to the range
        // 0..9.
        for (ii in 0 until  6) {
            safeCode[ii] = SecureRandom().nextInt(10).toByte()
        }

        // This assignment runs after the telemetry check, so byte 1 of the secured command is
        // always 0x02.
        kOpenBLEForIpgData[1] = (0x02).toByte()
        kOpenBLEForIpgData[2] = 0x1D
        kOpenBLEForIpgData[15] = 0x23
        kOpenBLEForIpgData[16] = (0x01).toByte()
        kOpenBLEForIpgData[17] = (0x01).toByte()
        kOpenBLEForIpgData[18] = safeCode[0]
        kOpenBLEForIpgData[19] = safeCode[1]
        kOpenBLEForIpgData[20] = safeCode[2]
        kOpenBLEForIpgData[21] = safeCode[3]
        kOpenBLEForIpgData[22] = safeCode[4]
        kOpenBLEForIpgData[23] = safeCode[5]
        kOpenBLEForIpgData[24] = 0
        kOpenBLEForIpgData[25] = 0x04
        kOpenBLEForIpgData[26] = 0x01
        kOpenBLEForIpgData[27] = 0
        kOpenBLEForIpgData[28] = 0x03

        return  PinsBLECommand(
            type = PinsBLECommandType.openBLEForSimulator,
            label = "openBleForIpg_for107r",
            value = kOpenBLEForIpgData,
            stepLength = 15,
            timeout = 1000 * 5,
            sleepBeforeSend = 0,
            crcValidateType = 1,
            appendCRCType = 1,
            responseLength = 67)
    }

    /**
     * The command value is the fixed constant named for g106rs. No CRC is appended or validated,
     * and an 8-byte reply is expected.
     */
    override fun securityAuthForIPG(): PinsBLECommand {
        var commandValue = PinsBLECommandCodes.kSecurityAuthRandomData_forg106rs //使用独立的常量文件里面定值
        return PinsBLECommand(
            value = commandValue,
            type =  PinsBLECommandType.securityAuth,
            label = "securityAuth_forg107r",
            stepLength = 15,
            timeout = 2000,
            responseLength = 8,
            crcValidateType = 0,
            appendCRCType = 0)
    }

    /**
     * Returns the reply unchanged with no error only when the CRC check passes. Every failure
     * returns an empty array alongside the error.
     */
    override fun securityRandomCheck(safeCodes: ByteArray): Pair<PinsBLEError?, ByteArray> {

        //配对信息失效
        if (safeCodes.count() >= 2) {
            if (safeCodes.sliceArray(0 until 2).contentEquals(PinsBLEAgreement.commandValidationErrorForIpgPairEffectiveness())){
                PinsBLELogUtils.share.PinsBLELogWaring(message = "安全认证失败，刺激器配对信息失效：" + "safeCodes:" + safeCodes.toHexStringWithFormat());
                return Pair(PinsBLEConnectionError.peerRemovedPairingInformation, ByteArray(0))
            }
        }

        if (safeCodes.count() >= 8) {
            val receivedData = safeCodes.sliceArray(2 until 6)

            // The last two bytes are taken as the device's CRC. For an 8-byte reply this is bytes
            // 6..7, directly after the four data bytes.
            val crc = safeCodes.sliceArray((safeCodes.size - 2) until safeCodes.size)

            // Two zero placeholder bytes are appended. generateCRC is then given the data length
            // of 4, and the trailing two bytes are read back as the app-computed CRC.
            val appCrcData = receivedData + byteArrayOf(0x00, 0x00)
            PinsBLEUtils.generateCRC(appCrcData, appCrcData.size - 2)
            val crc_app = appCrcData.takeLast(2).toByteArray()

            PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod.name, message = "G107R安全认证crc比对,app计算的crc:${crc_app.contentToString()},刺激器返回的crc:${crc.contentToString()}")

            if (crc_app.contentEquals(crc)) {
                return Pair(null, safeCodes)
            } else {
                return Pair(PinsBLEProgramError.errorSecurityAuth, ByteArray(0))
            }
        }
        else {
            return Pair(PinsBLEProgramError.errorSecurityAuth, ByteArray(0))
        }
    }

    /**
     * Replies shorter than two bytes fail immediately, which also keeps the slice and index reads
     * below in range.
     */
    override fun securityCheck(result: ByteArray): PinsBLEError? {
        if (result.size < 2) {
            return PinsBLEProgramError.errorSecurityAuth
        }

        //配对信息失效
        if (result.sliceArray(0..1).contentEquals(PinsBLEAgreement.commandValidationErrorForIpgPairEffectiveness())) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "安全认证失败，刺激器配对信息失效：" + "result:" + result.toHexStringWithFormat());
            return PinsBLEConnectionError.peerRemovedPairingInformation
        }

        if (result[0].toInt() == 0 && result[1].toInt() == 0) {
            return null
        } else {
            return PinsBLEProgramError.errorSecurityAuth
        }

    }

    /**
     * ipgRandom must hold at least 6 bytes when isBleSecurity is set.
     */
    override fun securityAuthForIPGRandom(ipgRandom: ByteArray, isBleSecurity: Boolean): PinsBLECommand {
        var securityPwd: ByteArray = byteArrayOf()
        if (isBleSecurity) {
            // Bytes 4 and 5 are read as a little-endian 16-bit value and incremented. For example,
            // 0xFF 0x00 gives t = 256, so a = 1 and b = 0. A value of 0xFFFF gives 65536, which
            // wraps to 0x00 0x00 when converted to bytes.
            val t = ((ipgRandom[4].toInt() and 0xFF) + 256 * (ipgRandom[5].toInt() and 0xFF)) + 1

            val a = t/256
            val b = t%256

            // The password is made of bytes 2 and 3 followed by the incremented counter, low byte
            // first.
            securityPwd += byteArrayOf(ipgRandom[2], ipgRandom[3], b.toByte(), a.toByte())
        } else {
            securityPwd += ipgRandom
        }

        var rand = ByteArray(2)
        for (ii in 0..1) {
            rand[ii] = SecureRandom().nextInt(10).toByte()
        }

        // The CRC is computed over the password plus two random digits and written into the two
        // trailing placeholder bytes.
        securityPwd += rand + byteArrayOf(0x00, 0x00)
        PinsBLEUtils.generateCRC(securityPwd, securityPwd.size - 2)

        // The packet sent holds only the 0x00 0x04 header, the two random digits and the CRC, six
        // bytes in total. The password bytes themselves are not transmitted.
        securityPwd = byteArrayOf(0x00, 0x04) + rand + securityPwd[securityPwd.size - 2] + securityPwd[securityPwd.size - 1]

        return PinsBLECommand(
            value = securityPwd,
            type = PinsBLECommandType.securityAuth,
            label = "securityAuth_Random",
            stepLength = 15,
            timeout = 1000,
            responseLength = 2,
            crcValidateType = 0)
    }

    /**
     * Returns 0, so no extra delay is requested for this device.
     */
    override fun securityDelayTime(): Int {
        return 0
    }

    /**
     * The handshake reply for this device is expected to be 35 bytes long.
     */
    override fun shakeHandsResponseLength(): Int {
        return 35
    }
}
