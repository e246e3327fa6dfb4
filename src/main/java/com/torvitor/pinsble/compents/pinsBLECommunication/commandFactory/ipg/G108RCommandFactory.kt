/*
 * Builds the BLE command frames for a G108R stimulator. Each method returns a PinsBLECommand that
 * carries the bytes to send, a type, a label, timing, the expected reply length and a retry count,
 * or it parses a reply into a PinsBLEError. Most frames copy device identity bytes from
 * ipgInfo.handShakeResule, so that handshake must hold at least 20 bytes before those frames are
 * useful. If it is shorter, each builder returns either an empty-value command or null. The
 * security methods pair up: one pair requests and checks a random code with a CRC, and the other
 * answers that code and checks the final two-byte status.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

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
import java.util.Arrays

/**
 * ipgInfo is mutable and is read again on every call, so frames always reflect the current
 * handshake. Bytes 1–4 and 14–15 of that handshake are copied into most frames as the master and
 * mask IDs.
 */
class G108RCommandFactory(override var ipgInfo: PinsBLEIpgInfo):
    PinsBLEIPGCommandFactory {
    /**
     * The same 20-byte figure is the minimum handshake size that the frame builders below test
     * before indexing up to byte 15.
     */
    override fun shakeHandsResponseLength(): Int {
        return 20
    }

    /**
     * No extra delay is requested before the security steps for this model.
     */
    override fun securityDelayTime(): Int {
        return 0
    }

    /**
     * Six bytes that securityOpenBLEForIpg overwrites with fresh digits 0–9 on each call. The
     * value stays on this instance until the next secure open.
     */
    override var safeCode: ByteArray = ByteArray(6)

    /**
     * Sends the fixed payload PinsDeviceTestConfig.g132 and waits up to 4 s for a 3-byte reply.
     */
    override fun patientInfoParse(): PinsBLECommand {
        return PinsBLECommand(
            value = PinsDeviceTestConfig.g132,
            type = PinsBLECommandType.patientInfoProgram,
            label = "patientInfoProgram",
            timeout = 4000,
            responseLength = 3)
    }

    /**
     * When needSecurity is true, the whole request goes to securityOpenBLEForIpg. Otherwise a
     * plain frame with no safe code is built from the handshake IDs.
     */
    override fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand {
        if (needSecurity) {
            return securityOpenBLEForIpg()
        }

        // With too short a handshake, the command has an empty value but still waits up to 15 s
        // for 69 bytes with 10 retries. This avoids indexing past the end of the handshake array.
        if(ipgInfo.handShakeResule.size < 20){
            return PinsBLECommand(value = byteArrayOf(),
                type = PinsBLECommandType.openBLEForSimulator,
                label = "openBleForIpg_for108R",
                sleepBeforeSend = 15,
                timeout = 15000,
                responseLength = 69,
                retryCnt = 10)
        }

        val handShakeResule = ipgInfo.handShakeResule

        // Layout: four header bytes, then handshake bytes 1–4, then handshake bytes 14–15, then
        // constant bytes. Keep the offsets unchanged, because the fields are positional.
        val data = byteArrayOf(0xD5.toByte(),
            0x28.toByte(), 0x00.toByte(), 0x04.toByte(),
            handShakeResule[1],
            handShakeResule[2],
            handShakeResule[3],
            handShakeResule[4],
            //maskId
            handShakeResule[14],
            handShakeResule[15],
            0x15.toByte(),
            0x00.toByte(),
            0x00.toByte(),
            0x01.toByte(),
            2, 3, 4, 5,
            0, 1, 2, 3, 4, 5,
            5, 0, 0, 0,
            4, 1, 0,3,
            0,0,0,0,0,
            0x00.toByte()
        )
        // This frame allows 10 retries within a 15 s timeout. The secure variant allows only 1
        // retry within 5 s.
        return PinsBLECommand(
            value = data,
            type = PinsBLECommandType.openBLEForSimulator,
            label = "openBleForIpg_for108R",
            sleepBeforeSend = 15,
            timeout = 15000,
            responseLength = 52,
            retryCnt = 10)

    }

    /**
     * Only value, type and label are set, so timing and reply length come from PinsBLECommand's
     * defaults.
     */
    override fun openBLEIPGResponse(): PinsBLECommand {
        return PinsBLECommand(value = PinsBLECommandCodes.kOpenBLEIPGResponse,
            type = PinsBLECommandType.openBLEForIPGResponse,
            label = "openBLEForIPGResponse")
    }

    /**
     * needSecurity is ignored here. Both paths read the MAC with the same offsets.
     */
    override fun getIPGMac(result: ByteArray, needSecurity: Boolean): String {

        return getSecurityIPGMac(result)
    }


    /**
     * Returns "" for replies shorter than 49 bytes. Otherwise it reads six bytes starting at
     * offset 31 when ipgType.isSongjianVersion() is true, or at offset 34 when it is not.
     */
    fun getSecurityIPGMac(result: ByteArray): String{
        val bleMac = ByteArray(6)
        if(result.size < 49) return ""
        for(i in 0 until 6){
            if(ipgInfo.ipgType.isSongjianVersion()){
                // The bytes are stored in reverse order. For example, reply bytes 11 22 33 44 55
                // 66 become 66 55 44 33 22 11.
                bleMac[5 - i] = result[31 + i]
            }
            else{
                bleMac[5 - i] = result[34 + i]
            }
        }

        val macString = StringBuilder(PinsBLEUtils.byteArrayToHex(bleMac))

        // Colons are inserted at positions 10, 8, 6, 4 and 2, from right to left, so earlier
        // inserts do not shift later positions. A 12-character hex string such as 665544332211
        // becomes 66:55:44:33:22:11.
        for (i in 10 downTo 1 step 2) {
            macString.insert(i, ':')
        }

        return macString.toString()
    }


    override fun securityOpenBLEForIpg(): PinsBLECommand {
        // This is the same short-handshake fallback as the plain open, with an empty value and a
        // 69-byte reply length.
        if(ipgInfo.handShakeResule.size < 20){
            return PinsBLECommand(value = byteArrayOf(),
                type = PinsBLECommandType.openBLEForSimulator,
                label = "openBleForIpg_for108R",
                sleepBeforeSend = 15,
                timeout = 15000,
                responseLength = 69,
                retryCnt = 10)
        }

        val handShakeResule = ipgInfo.handShakeResule

        // The digits go into the safeCode field before the frame is built, so the field and the
        // sent bytes always match.
        for(i in 0 until 6){
            safeCode[i] = SecureRandom().nextInt(10).toByte()
        }

        // The safe code sits at offsets 12–17, after the header, the IDs and the two bytes 0x1D
        // 0x00.
        val data = byteArrayOf(0xD5.toByte(),
            0x28.toByte(), 0x00.toByte(), 0x04.toByte(),
            //masterId
            handShakeResule[1],
            handShakeResule[2],
            handShakeResule[3],
            handShakeResule[4],
            //maskId
            handShakeResule[14],
            handShakeResule[15],
            0x1D.toByte(),
            0x00.toByte(),
            //safeCode
            safeCode[0],
            safeCode[1],
            safeCode[2],
            safeCode[3],
            safeCode[4],
            safeCode[5],
            0x00.toByte(),
            1, 2, 3, 4,
            5, 5, 1, 1, 0, 4,
            1, 0, 3, 0,
            0, 0, 0, 0,
            0x00.toByte()
        )
        return PinsBLECommand(
            value = data,
            type = PinsBLECommandType.openBLEForSimulator,
            label = "openBleForIpg_safe_for108R",
            sleepBeforeSend = 15,
            timeout = 5000,
            responseLength = 52,
            retryCnt = 1)
    }

    /**
     * Returns null rather than a command when the handshake is too short. The request is the IDs
     * followed by zero padding, and the reply is expected to be 108 bytes.
     */
    override suspend fun getProtocalMetaInfo(): PinsBLECommand? {
        val handShakeResule = ipgInfo.handShakeResule

        if(handShakeResule.size < 20){return null}

        val data = byteArrayOf(0x22.toByte(),
            0x42.toByte(), 0x00.toByte(), 0x04.toByte(),
            handShakeResule[1],
            handShakeResule[2],
            handShakeResule[3],
            handShakeResule[4],
            //maskId
            handShakeResule[14],
            handShakeResule[15],
            0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte()
        )
        return PinsBLECommand(
            value = data,
            type = PinsBLECommandType.getProtocalMetaInfo,
            label = "GetProtocalMetaInfo",
            sleepBeforeSend = 20,
            timeout = 15000,
            responseLength = 108,
            retryCnt = 1)
    }
    /**
     * Differs from getProtocalMetaInfo in the fourth header byte (0x02 instead of 0x04), in its
     * non-zero parameter bytes and in its 328-byte expected reply.
     */
    override suspend fun getProtocalMetaInfoForDoctor(): PinsBLECommand? {
        val handShakeResule = ipgInfo.handShakeResule

        if(handShakeResule.size < 20){return null}
        val ipgType = ipgInfo.ipgType
        // The program group count from ipgType goes at offset 11 after toByte, so any value above
        // 255 keeps only its low 8 bits.
        val data = byteArrayOf(0x22.toByte(),
            0x42.toByte(), 0x00.toByte(), 0x02.toByte(),
            handShakeResule[1],
            handShakeResule[2],
            handShakeResule[3],
            handShakeResule[4],
            //maskId
            handShakeResule[14],
            handShakeResule[15],
            0x00.toByte(),ipgType.MetaInfoForProgramGroupCount().toByte(),
            0x01.toByte(),0x0F.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x09.toByte(),
            0x09.toByte(),0x09.toByte(),0x09.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x00.toByte(),
            0x00.toByte(),0x00.toByte(),0x00.toByte(),0x0F.toByte(),
            0x09.toByte(),0x09.toByte(),0x09.toByte(),0x09.toByte(),
            0x00.toByte(),0x00.toByte(),0x09.toByte(),0x00.toByte()
        )
        return PinsBLECommand(
            value = data,
            type = PinsBLECommandType.getProtocalMetaInfo,
            label = "GetProtocalMetaInfo",
            sleepBeforeSend = 20,
            timeout = 15000,
            responseLength = 328,
            retryCnt = 1)
    }
    /**
     * Sends the constant PinsBLECommandCodes.kSecurityAuthRandomData_forg106rs and waits 2 s for 8
     * bytes, which is the minimum size securityRandomCheck accepts.
     */
    override fun securityAuthForIPG(): PinsBLECommand {
        return PinsBLECommand(
            value = PinsBLECommandCodes.kSecurityAuthRandomData_forg106rs,
            type = PinsBLECommandType.securityAuth,
            label = "securityAuth_forg108r",
            sleepBeforeSend = 15,
            timeout = 2000,
            responseLength = 8)
    }

    /**
     * The reply layout used here is: bytes 0–1 are an error code, bytes 2–5 are the code, and the
     * last two bytes are a CRC. On an 8-byte reply the CRC is bytes 6–7. In a longer reply, any
     * bytes between offset 6 and the CRC are not covered by the check.
     */
    override fun securityRandomCheck(safeCodes: ByteArray): Pair<PinsBLEError?, ByteArray>{

        //前两位为错误码，应该都是0，且数组长度至少为8
        if(safeCodes.size < 8){ return Pair(PinsBLEProgramError.errorSecurityAuth, byteArrayOf())}
        // Converts a signed byte to the range 0–255. For example, the byte -5 becomes 251 (0xFB).
        val code0 = if(safeCodes[0] >=0) safeCodes[0].toInt() else 256 + safeCodes[0]
        val code1 = if(safeCodes[1] >=0) safeCodes[1].toInt() else 256 + safeCodes[1]
        //前两位为错误码，非0
        if(code0 != 0 || code1 != 0){
            // 0xFB in the first byte with 0xFF in the second means the pairing was removed on the
            // peer. Any other nonzero pair is a plain auth failure.
            if(code0 == 0xFB && code1 == 0xFF){
                // On an error code the reply is returned as is. A failed size check or a failed
                // CRC check returns an empty array instead.
                return Pair(PinsBLEConnectionError.peerRemovedPairingInformation, safeCodes)
            }
            else{ return Pair(PinsBLEProgramError.errorSecurityAuth, safeCodes) }

        }

        //2-5的数据为安全认证码
        var safeCodeArray = safeCodes.copyOfRange(2, 6)
        //倒数第2、1为crc
        val receiveCrc  = safeCodes.copyOfRange(safeCodes.size - 2, safeCodes.size)

        // The two trailing zeros are placeholders for the CRC. The CRC is read back from them
        // after generateCRC runs over the first four bytes.
        val inputBytes = safeCodeArray + byteArrayOf(0x00.toByte(), 0x00.toByte())

        PinsBLEUtils.generateCRC(inputBytes, inputBytes.size - 2)

        val crcForSafeCode = inputBytes.takeLast(2).toByteArray()

        // object {}.javaClass.enclosingMethod.name resolves to this method's name, which is used
        // as the log tag.
        PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod.name, "G108R安全认证crc比对,app计算的crc:${Arrays.toString(crcForSafeCode)}," +
                "刺激器返回的crc:${Arrays.toString(receiveCrc)}")
        // On success the full reply is returned with a null error, so callers can read bytes 2–5
        // from it.
        if(!crcForSafeCode.contentEquals(receiveCrc)){
            return Pair(PinsBLEProgramError.errorSecurityAuth, byteArrayOf())
        }
        return Pair(null, safeCodes)
    }


    /**
     * Needs at least 2 bytes. The pairing-invalid pattern is checked before the 00 00 success
     * test, so a match reports peerRemovedPairingInformation rather than a generic auth error.
     */
    override fun securityCheck(result: ByteArray): PinsBLEError?{
        if(result.size < 2) {return PinsBLEProgramError.errorSecurityAuth}

        //刺激器配对信息失效
        if(Arrays.equals(result.copyOfRange(0, 2) , PinsBLEAgreement.commandValidationErrorForIpgPairEffectiveness())){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "安全认证失败，刺激器配对信息失效：result:${result.toHexStringWithFormat()}")
            return PinsBLEConnectionError.peerRemovedPairingInformation
        }

        val code0 = if(result[0] >=0) result[0].toInt() else 256 + result[0]
        val code1 = if(result[1] >=0) result[1].toInt() else 256 + result[1]
        if(code0 == 0 && code1 == 0){
            return null
        }

        return PinsBLEProgramError.errorSecurityAuth
    }


    /**
     * With isBleSecurity set, ipgRandom must hold at least 6 bytes. Otherwise the whole array
     * feeds the CRC input.
     */
    override fun securityAuthForIPGRandom(ipgRandom: ByteArray, isBleSecurity: Boolean): PinsBLECommand {

        var responseData = byteArrayOf()

        if(isBleSecurity){
            // Bytes 4–5 are read little-endian and 1 is added. For example, FF 01 gives 255 + 256
            // + 1 = 512, so ylCode is 0 and syCode is 2. With FF FF the sum is 65536, syCode is
            // 256, and toByte turns it into 0. This local safeCode shadows the field of the same
            // name.
            val safeCode = 1 + ((ipgRandom[4].toInt() and 0xFF) + (ipgRandom[5].toInt() and 0xFF) * 256)
            // 余数
            val ylCode = safeCode % 256
            // 商数
            val syCode = (safeCode / 256)

            responseData = responseData + byteArrayOf(
                ipgRandom[2],
                ipgRandom[3],
                ylCode.toByte(),
                syCode.toByte(),
            ) }
        else{
            responseData += ipgRandom
        }


        // 抽头数
        val tapNumberData = ByteArray(2)
        val random = SecureRandom()
        // The two digits, each 0–9, are sent in clear text and are also included in the CRC.
        for (i in 0 until 2 step 1) {
            tapNumberData[i] = random.nextInt(10).toByte()
        }
        responseData += tapNumberData

        // crc占位
        responseData += byteArrayOf(0x00, 0x00)

        // inputData refers to the same array as responseData and is not a copy. It therefore sees
        // the CRC that generateCRC writes into the last two bytes.
        val inputData = responseData

        PinsBLEUtils.generateCRC(responseData, responseData.size - 2)
        
        // The sent value is 0x00 0x04, the two digits and the two CRC bytes, six bytes in all. The
        // random-derived bytes reach the device only through the CRC. The expected 2-byte reply is
        // the minimum that securityCheck accepts.
        val safeCode = byteArrayOf(0x00.toByte(), 0x04.toByte()) + tapNumberData + inputData[inputData.size - 2] + inputData[inputData.size - 1]
        return PinsBLECommand(
            value = safeCode,
            type = PinsBLECommandType.securityAuth,
            label = "securityAuth_Random",
            sleepBeforeSend = 15,
            timeout = 1000,
            responseLength = 2)
    }

    /**
     * Logs a warning and returns null when the handshake is too short to supply bytes 1–4, 14 and
     * 15.
     */
    override suspend fun recoveryFactorySetting(): PinsBLECommand? {
        if(ipgInfo.handShakeResule.size < 20){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "恢复出厂设置失败，预握手长度不够:${ipgInfo.handShakeResule.toHexStringWithFormat()}")
            return null
        }

        // Adding 1 to the byte produces an Int, and toByte wraps it. For example, 0x7F becomes
        // 0x80 and 0xFF becomes 0x00.
        val maskId = (ipgInfo.handShakeResule[14] + 1).toByte()

        // Unlike the other frames, the mask byte here is the incremented one. The command is sent
        // after a 200 ms pause and waits up to 15 s for 36 bytes.
        return PinsBLECommand(
            value = byteArrayOf(
                0x43,
                0x10, 0x00,
                0x05,
                ipgInfo.handShakeResule[1],
                ipgInfo.handShakeResule[2],
                ipgInfo.handShakeResule[3],
                ipgInfo.handShakeResule[4],
                maskId,
                ipgInfo.handShakeResule[15],
                0x04,
                0x00,0x00,0x00,
            ),
            type = PinsBLECommandType.ipgUpdate,
            label = "ipgUpdate_for108R",
            timeout = 15000,
            sleepBeforeSend = 200,
            responseLength = 36,
            retryCnt = 1)
    }
}
