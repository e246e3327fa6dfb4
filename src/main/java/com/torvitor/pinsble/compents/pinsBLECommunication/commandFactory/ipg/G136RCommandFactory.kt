/*
 * Builds the BLE command frames for one stimulator model and parses its replies. It covers the
 * open-connection frames, in plain and secure forms, built from the stored handshake response, MAC
 * extraction from the open reply, and the two-step security authentication. securityOpenBLEForIpg
 * refills the shared safeCode field with fresh random digits each time it builds a secure frame,
 * so the frame and the field carry the same six digits. Both open builders fall back to an
 * empty-payload command when the handshake response is shorter than 25 bytes. Both status checkers
 * map the status pair 0xFB/0xFF to a peer-removed-pairing error and any other non-zero pair to a
 * security-auth error.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEUtils
import java.security.SecureRandom

/**
 * Every open frame is built from ipgInfo.handShakeResule, so that response must already be stored
 * before the open builders are called.
 */
class G136RCommandFactory(override var ipgInfo: PinsBLEIpgInfo) :
    PinsBLEIPGCommandFactory {

    /**
     * Six bytes, all zero until securityOpenBLEForIpg runs. Each later secure build overwrites
     * every byte with a digit from 0 to 9.
     */
    override var safeCode = ByteArray(6)

    override fun shakeHandsResponseLength(): Int {
        return 23
    }

    /**
     * Reuses the payload held in the test config's g132 entry instead of building one here. It
     * expects a 3-byte reply.
     */
    override fun patientInfoParse(): PinsBLECommand {
        val g132Config = PinsDeviceTestConfig.g132
        return PinsBLECommand(
            PinsBLECommandType.patientInfoProgram,
            "patientInfoProgram",
            g132Config,
            timeout = 4000,
            sleepBeforeSend = 0,
            responseLength = 3,
            retryCnt = 1,
            crcValidateType = 0)
    }

    override fun securityOpenBLEForIpg(): PinsBLECommand {
        val shakehand = ipgInfo.handShakeResule
        // A response shorter than 25 bytes cannot feed the indexing below, so an empty-payload
        // command is sent instead, with the plain frame's 15 s timeout and 69-byte reply.
        if (shakehand.size < 25) {
            return PinsBLECommand(
                PinsBLECommandType.openBLEForSimulator, "openBleForIpg_for108R",
                ByteArray(0),
                stepLength = 15,
                timeout = 15000,
                sleepBeforeSend = 0,
                responseLength = 69,
                retryCnt = 1,
                crcValidateType = 1)
        }
        for (i in 0 until 6) {
            // nextInt(0x0A) has an exclusive bound, so each byte is a digit from 0 to 9. A new
            // SecureRandom is created on every pass.
            safeCode[i] = SecureRandom().nextInt(0x0A).toByte()
        }
        val table1 = byteArrayOf(
            0x01,
            0x02,
            0x03,
            0x04,
            0x05
        )
        // frame header, then the device identification bytes from the handshake response
        var byteArray = byteArrayOf(0xD5.toByte(), 0x27, 0x04)
        // Copies handshake bytes 2 to 5, then 18 and 19, in that order, into positions 3 to 8 of
        // the frame.
        byteArray += shakehand[2]
        byteArray += shakehand[3]
        byteArray += shakehand[4]
        byteArray += shakehand[5]
        byteArray += shakehand[18]
        byteArray += shakehand[19]
        byteArray += 0x1D
        byteArray += 0x00
        // The six digits just stored in safeCode go into the frame here, so the field still
        // matches what was sent after this method returns.
        byteArray += safeCode[0]
        byteArray += safeCode[1]
        byteArray += safeCode[2]
        byteArray += safeCode[3]
        byteArray += safeCode[4]
        byteArray += safeCode[5]
        byteArray += 0x00
        byteArray += table1[0]
        byteArray += table1[1]
        byteArray += table1[2]
        byteArray += table1[3]
        byteArray += table1[4]
        byteArray += 0x05
        byteArray += 0x01
        byteArray += 0x01
        byteArray += 0x00
        byteArray += 0x04
        byteArray += 0x01
        byteArray += 0x00
        byteArray += 0x03
        byteArray += 0x00
        byteArray += 0x00
        byteArray += 0x00
        byteArray += 0x00
        byteArray += 0x00
        byteArray += 0x00
        // The finished frame is 37 bytes long. Unlike the plain variant, it waits 5 s for a
        // 49-byte reply.
        return PinsBLECommand(
            PinsBLECommandType.openBLEForSimulator,
            "openBleForIpg_safe_for108R",
            byteArray,
            stepLength = 15,
            timeout = 5000,
            sleepBeforeSend = 0,
            responseLength = 49,
            retryCnt = 1,
            crcValidateType = 1)
    }


    /**
     * When needSecurity is true, the secure builder handles the whole request, including its own
     * short-handshake fallback.
     */
    override fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand {
        if (needSecurity) {
            return securityOpenBLEForIpg()
        }

        val shakehand = ipgInfo.handShakeResule
        if (shakehand.size < 25) {
            return PinsBLECommand(
                PinsBLECommandType.openBLEForSimulator, "openBleForIpg_for108R",
                ByteArray(0),
                stepLength = 15,
                timeout = 15000,
                sleepBeforeSend = 0,
                responseLength = 69,
                retryCnt = 1,
                crcValidateType = 1)
        }
        // frame header, then the device identification bytes from the handshake response
        var byteArray = byteArrayOf(0xD5.toByte(), 0x27, 0x04)
        byteArray += shakehand[2]
        byteArray += shakehand[3]
        byteArray += shakehand[4]
        byteArray += shakehand[5]
        byteArray += shakehand[18]
        byteArray += shakehand[19]

        // This is where the frame departs from the secure one: 0x99 0x01 instead of 0x1D 0x00,
        // then fixed bytes 2 to 5 and zeros where the random digits would go. The total length is
        // still 37 bytes.
        byteArray += 0x99.toByte()
        byteArray += 0x01

        byteArray += 2
        byteArray += 3
        byteArray += 4
        byteArray += 5

        byteArray += 0
        byteArray += 0
        byteArray += 0
        byteArray += 0
        byteArray += 0
        byteArray += 0
        byteArray += 0

        byteArray += 0x01
        byteArray += 0x00
        byteArray += 0x00
        byteArray += 0x00
        byteArray += 0x00

        byteArray += 0x00
        byteArray += 0x00
        byteArray += 0x00
        byteArray += 0x00
        byteArray += 0x00

        byteArray += 0x04
        byteArray += 0x01
        byteArray += 0x08
        byteArray += 0x00
        byteArray += 0x00

        return PinsBLECommand(
            PinsBLECommandType.openBLEForSimulator,
            "openBleForIpg_for108R",
            byteArray,
            stepLength = 15,
            timeout = 15000,
            sleepBeforeSend = 0,
            responseLength = 69,
            retryCnt = 1,
            crcValidateType = 1)
    }

    override fun openBLEIPGResponse(): PinsBLECommand {
        return PinsBLECommand(
            PinsBLECommandType.openBLEForIPGResponse,
            "openBLEForIPGResponse",
            PinsBLECommandCodes.kOpenBLEIPGResponse,
        )
    }

    /**
     * Needs at least 64 bytes, and returns an empty string on a shorter reply. It reads 12 bytes
     * from offset 49 as GBK text, then adds colons, so "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF".
     */
    override fun getIPGMac(result: ByteArray, needSecurity: Boolean) : String{
        if (needSecurity) {
            return getSecurityIPGMac(result)
        }
        if (result.count() < 64) return ""
        var mac = ""
        val macByte = ByteArray(12)
        for (index in 0 until 12) {
            macByte[index] = result[index + 49]
        }
        mac = String(macByte, charset("GBK"))
        val build = StringBuilder(mac)
        // Inserting at 10, 8, 6, 4 and then 2 works from the back, so each colon goes in without
        // shifting the positions still to come.
        var index = 10
        while (index > 0) {
            build.insert(index, ':')
            index -= 2
        }
        mac = build.toString()
        return mac
    }

    /**
     * Needs at least 49 bytes. It takes the raw bytes at offsets 31 to 36 in reverse order, so
     * bytes 01 02 03 04 05 06 become 06 05 04 03 02 01. It then hex-encodes them and adds colons
     * at the same positions, which assume two characters per byte.
     */
    fun getSecurityIPGMac(result: ByteArray): String {
        if (result.count() < 49) return ""
        var mac = ""
        val macInt = ByteArray(6)
        for (index in 0 until 6) {
            macInt[5 - index] = result[index + 31]
        }
        val macString = PinsBLEUtils.byteArrayToHex(macInt)
        val build = StringBuilder(macString)
        var index = 10
        while (index > 0) {
            build.insert(index, ':')
            index -= 2
        }
        mac = build.toString()
        return mac
    }




    /**
     * Needs 8 bytes or more, or it returns a security-auth error with an empty array. The status
     * pair sets the error, and a CRC over bytes 2 to 5 is compared with the last two bytes. A
     * mismatch returns an error with an empty array. A match returns the whole input, together
     * with any status error.
     */
    override fun securityRandomCheck(safeCodes: ByteArray): Pair<PinsBLEError?, ByteArray> {
        var result = byteArrayOf()
        // 第一个字节是返回的status，第二个字节是返回的错误原因
        var error: PinsBLEError? = null

        if (safeCodes.count() >= 8) {
            // Widens the signed byte to 0..255, so the byte -5 becomes 251, which is 0xFB.
            val errorStatus = if (safeCodes[0] >= 0) safeCodes[0].toInt() else safeCodes[0] + 256
            val errorResult =
                if (safeCodes[1] >= 0) safeCodes[1].toInt() else safeCodes[1] + 256
            if (errorStatus == 0x00 && errorResult == 0x00) {
                // 正确
            } else {
                if (errorStatus == 0xfb && errorResult == 0xff) {
                    error = PinsBLEConnectionError.peerRemovedPairingInformation
                } else {
                    error = PinsBLEProgramError.errorSecurityAuth
                }
            }
            val safeCode = safeCodes.copyOfRange(2, 6)
            val crc = safeCodes.copyOfRange(safeCodes.size - 2, safeCodes.size)
            // Two zero slots are added for generateCRC, and the code then reads those slots as the
            // CRC the app computed.
            var data = safeCode + byteArrayOf(0x00, 0x00)
            PinsBLEUtils.generateCRC(data, data.size - 2)
            val CrcByte = data.takeLast(2).toByteArray()
            // These string forms are used only for the log line. The comparison below uses
            // contentEquals.
            val appCrc = CrcByte.contentToString()
            val responseCrc = crc.contentToString()
            PinsBLELogUtils.share.PinsBLELog(
                this::securityRandomCheck.name,
                "G108R安全认证crc比对,app计算的crc:$appCrc,刺激器返回的crc:$responseCrc"
            )
            if (CrcByte.contentEquals(crc)) {
                result = safeCodes
            } else {
                return Pair(error ?: PinsBLEProgramError.errorSecurityAuth, byteArrayOf())
            }
        } else {
            error = PinsBLEProgramError.errorSecurityAuth
        }
        return Pair(error, result)
    }

    /**
     * Requests the device's random data. The 8-byte reply it expects matches the minimum that
     * securityRandomCheck accepts.
     */
    override fun securityAuthForIPG(): PinsBLECommand {
        return PinsBLECommand(
            PinsBLECommandType.securityAuth,
            "securityAuth_forg108r",
            PinsBLECommandCodes.kSecurityAuthRandomData_forg106rs,
            stepLength = 15,
            timeout = 2000,
            responseLength = 8,
            retryCnt = 0,
            crcValidateType = 0)
    }

    /**
     * Returns null only when both status bytes are 0x00. Fewer than 2 bytes counts as an auth
     * failure.
     */
    override fun securityCheck(result: ByteArray): PinsBLEError? {
        if (result.count() < 2) {
            return PinsBLEProgramError.errorSecurityAuth
        }
        // 第一个字节是返回的status，第二个字节是返回的错误原因
        val errorStatus = if (result[0] >= 0) result[0].toInt() else result[0] + 256
        val errorResult = if (result[1] >= 0) result[1].toInt() else result[1] + 256
        if (errorStatus == 0x00 && errorResult == 0x00) {
            return null
        } else {
            if (errorStatus == 0xfb && errorResult == 0xff) {
                return PinsBLEConnectionError.peerRemovedPairingInformation
            } else {
                return PinsBLEProgramError.errorSecurityAuth
            }
        }
    }

    /**
     * With isBleSecurity set, ipgRandom needs at least 6 bytes. Bytes 2 and 3 are kept, and bytes
     * 4 and 5 form a little-endian counter that is raised by one. Otherwise the whole input is
     * used as the key.
     */
    override fun securityAuthForIPGRandom(
        ipgRandom: ByteArray,
        isBleSecurity: Boolean
    ): PinsBLECommand {
        var result = byteArrayOf()
        if (isBleSecurity) {
            // bytes 4 and 5 read as a low/high pair, incremented by one
            val num = (ipgRandom[4].toInt() and 0xFF) + (ipgRandom[5].toInt() and 0xFF) * 256 + 1
            // Splits the counter into a high byte and a low byte. For example, 0x00FF plus 1 gives
            // 256, so the low byte is 0x00 and the high byte is 0x01. At 0xFFFF the sum is 65536,
            // and both bytes come out as 0.
            val mod = num / 256;
            val modFloor = num % 256
            val newKey = byteArrayOf(
                ipgRandom[2],
                ipgRandom[3],
                modFloor.toByte(),
                mod.toByte(),
            )
            result += newKey
        } else {
            result += ipgRandom
        }
        val beforeCRC = ByteArray(2)
        for (index in 0 until 2) {
            beforeCRC[index] = (SecureRandom().nextInt(0x0A).toByte())
        }
        // The CRC covers the key and the two random digits. Only 00 04, the digits and the CRC are
        // sent, which makes a 6-byte frame that leaves the key out.
        var authRes = result + beforeCRC + byteArrayOf(0x00, 0x00)
        PinsBLEUtils.generateCRC(authRes, authRes.size - 2)
        authRes = byteArrayOf(
            0x00,
            0x04
        ) + beforeCRC + authRes[authRes.size - 2] + authRes[authRes.size - 1]

        // The 2-byte reply is the status pair that securityCheck reads.
        return PinsBLECommand(
            PinsBLECommandType.securityAuth,
            "securityAuth_Random",
            authRes,
            stepLength = 15,
            timeout = 1000,
            responseLength = 2,
            retryCnt = 0)
    }

    override fun securityDelayTime(): Int {
        return 0
    }
}
