/*
 * Builds the byte commands a patient programmer sends over BLE and checks the bytes that come back
 * during security authentication. Most methods wrap one fixed payload in a single-element
 * PinsBLECommand list. Others are left to implementations, or by default send nothing or report
 * failure. The security helpers share one layout: securityRandomCheck accepts a block whose bytes
 * 1 to 4 carry a random value followed by a two-byte CRC. securityAuthForChargerRandom reads those
 * same bytes 1 to 4 to build its reply, and securityCheck reads a two-byte status.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils

import java.util.Date
import java.security.SecureRandom

interface PinsBLEPatientProgrammerCommandFactory: PinsBLECommandFactory {
    /**
     * device password.
     */
    fun password(): PinsBLECommand {
        return PinsBLECommand(type = PinsBLECommandType.password,
            label = "password",
            value = PinsBLECommandCodes.kPwdData,
            stepLength = 15,
            timeout = 2000,
            sleepBeforeSend = 0,
            responseLength = 0,
            appendCRCType = 0)
    }

    /**
     * device baseInfo.
     */
    fun requestBaseInfo(): List<PinsBLECommand>

    /**
     * execute auth for charger
     */
    fun securityAuthForCharger(): List<PinsBLECommand> {
        // Asks for seven response bytes, the minimum length securityRandomCheck accepts.
        return listOf(PinsBLECommand(type = PinsBLECommandType.securityAuth,
            label = "security-for-charge",
            value = PinsBLECommandCodes.kSecurityAuthRandomData_R80x,
            stepLength = 20,
            timeout = 2000,
            sleepBeforeSend = 0,
            responseLength = 7,
            appendCRCType = 1,
            index = 0,
            retryCnt = 1))
    }

    /**
     * controller random check for charger.
     *
     * @param random The verification code sent from the controller.
     */
    fun securityAuthForChargerRandom(random: ByteArray, isBleSecurity: Boolean): List<PinsBLECommand> {
        // random must hold at least five bytes, since indices 1 to 4 are read and index 0 is
        // ignored. The payload built here is eight bytes: random[1], random[2], the incremented
        // value low then high, two app digits, and two zeroed CRC slots.
        var add = byteArrayOf()
        // Treats bytes 3 and 4 as a little-endian value and adds one. For example, random[3]=0x10
        // and random[4]=0x02 give 16+512+1=529, so the low byte is 529 rem 256=17 and the high
        // byte is 529/256=2.
        val value: Int = random[3] + random[4] * 256 + 1
        add += byteArrayOf(random[1], random[2], value.rem(256).toByte(), (value / 256).toByte())
        val secureRandom = SecureRandom()
        // Each of the two digits is in the range 0 to 9, and they are freshly drawn per call.
        val appSafeCode = ByteArray(2) { secureRandom.nextInt(10).toByte() }
        add += appSafeCode + byteArrayOf(0x00, 0x00)
        // The CRC covers the first six bytes; the following line reads the two trailing slots as
        // its result, so it relies on generateCRC filling them in place.
        PinsBLEUtils.generateCRC(add, add.size - 2)
        // The five-byte reply sends the app digits and the CRC, but not the incremented value
        // itself.
        val safeSetCode = byteArrayOf(0x53) + appSafeCode + add[add.size - 2] +  add[add.size - 1]
        return listOf(PinsBLECommand(type = PinsBLECommandType.securityAuth,
            label = "securityAuth_Random",
            value = safeSetCode,
            stepLength = 15,
            timeout = 1000,
            responseLength = 0,
            appendCRCType = 1,
            retryCnt = 1))
    }

    override fun securityCheck(result: ByteArray): PinsBLEError? {
        // Fewer than two bytes, including an empty result, counts as failure; only a leading 0x00
        // 0x00 passes, and any further bytes are not inspected.
        return if (result.count() < 2) {
            PinsBLEProgramError.errorSecurityAuth
        } else if (result[0] == 0x00.toByte() && result[1] == 0x00.toByte()) {
            null
        } else {
            PinsBLEProgramError.errorSecurityAuth
        }
    }

    override fun securityRandomCheck(safeCodes: ByteArray): Pair<PinsBLEError?, ByteArray> {
        // Byte 0 is not checked and anything after index 6 is ignored; bytes 5 and 6 must equal
        // the CRC of bytes 1 to 4.
        if (safeCodes.count() >= 7) {
            val random1 = safeCodes.copyOfRange(1, 5)
            val check1 = safeCodes.copyOfRange(5, 7)
            // Two zero bytes are appended as the slots where the CRC of the four random bytes is
            // expected to land.
            var add1 = random1 + byteArrayOf(0x0, 0x0)
            PinsBLEUtils.generateCRC(add1, add1.size - 2)
            val crc1 = add1.takeLast(2).toByteArray()
            PinsBLELogUtils.share.PinsBLELog(msg = "安全认证crc比对,app计算的crc:${crc1.contentToString()},R80x返回的crc:${check1.contentToString()}")
            if (crc1.contentEquals(check1)) {
                // On success the whole input is handed back unchanged, so the caller can read the
                // random bytes from it.
                return Pair(null, safeCodes)
            }
        }
        // Short input and a CRC mismatch both end here, with an empty array in place of the data.
        return Pair(PinsBLEProgramError.errorSecurityAuth, byteArrayOf())
    }

    fun securityForDeviceType(): List<PinsBLECommand> {
        return listOf(PinsBLECommand(type = PinsBLECommandType.securityAuth,
            label = "security-for-devicetype",
            value = byteArrayOf(0x50, 0x00, 0x00, 0x00, 0x00),
            stepLength = 20,
            timeout = 2000,
            sleepBeforeSend = 0,
            responseLength = 4,
            appendCRCType = 1,
            index = 0,
            retryCnt = 1))
    }

    fun openDeviceSafeConnect(on: Boolean): List<PinsBLECommand> {
        return listOf(PinsBLECommand(type = PinsBLECommandType.securityAuth,
            label = "security-for-open",
            value = byteArrayOf(0x51, if (on) 0x1 else 0x0, 0x0, 0x0, 0x0),
            stepLength = 20,
            timeout = 2000,
            sleepBeforeSend = 0,
            responseLength = 4,
            appendCRCType = 0,
            index = 0,
            retryCnt = 1))
    }


    fun setRemoteMode(mode: Int): List<PinsBLECommand> {
        return emptyList()
    }

    /**
     * charge control
     */
    fun chargeControl(type: Int, mode: Int): List<PinsBLECommand>

    fun chargeStatus(): List<PinsBLECommand>

    fun setBlueSecurity(chargeOnOff: Boolean, ipgOnOff: Boolean): List<PinsBLECommand> {
        return emptyList()
    }

    fun setIPGMac(operatorType: Int, status: Int, mac: String, serial: String = ""): List<PinsBLECommand> {
        return emptyList()
    }

    fun communicationModeSetting(mode: Int): List<PinsBLECommand>

    fun setPPMFrequencyMode(mode: Int): List<PinsBLECommand> {
        return emptyList()
    }

    fun requestChargeLog(): List<PinsBLECommand>

    /**
     * The default ignores data and always fails with commandSourceEmpty.
     */
    suspend fun getChargeLog(data: List<ByteArray>): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.commandSourceEmpty)
    }

    fun clockSetting(now: Date): List<PinsBLECommand>

    fun volumeSetting(volume: Int): List<PinsBLECommand>

    fun promptToneTypeSetting(type: Int, tipStatus: Int): List<PinsBLECommand>

    // R80x校准
    fun coilCalibration(): List<PinsBLECommand>

    suspend fun setStrokeFunction(onOff: Int, mode: Int): List<PinsBLECommand> {
        return emptyList()
    }

    suspend fun remoteParserGetDeviceInfo(): List<PinsBLECommand> {
        return emptyList()
    }

    fun r803CoilSelect(coilType: Int): List<PinsBLECommand>

    fun resetFactorySetting(): List<PinsBLECommand>

    /**
     * Reads come from the parent's value, while assignments are dropped by this default.
     */
    override var ipgInfo: PinsBLEIpgInfo
        get() = super.ipgInfo
        set(value) {}

    /**
     * Each read yields a new empty map, so entries put into it are not kept, and assigning throws
     * NotImplementedError.
     */
    var reformedInfo: MutableMap<PinsBLEPatientProgrammarResReformerKey, ParserInfo>
        get() = mutableMapOf()
        set(value) { throw NotImplementedError() }

    fun r803ErrorLog(logType: Int): List<PinsBLECommand>

    fun r803Reset(): List<PinsBLECommand> {
        return emptyList()
    }

    /**
     * Reports that no handshake response bytes are expected.
     */
    override fun shakeHandsResponseLength(): Int {
        return 0
    }

    fun requestChargerParameter(): List<PinsBLECommand>

    fun testSetPatientControllerSn(sn: String): List<PinsBLECommand>

    fun testInfo(on: Boolean): List<PinsBLECommand>
}
