/*
 * Defines the command record used for BLE writes and reads, plus factory functions that fill it in
 * for the handshakes and for an IPG query. Each factory returns a PinsBLECommand with fixed
 * timeouts, packet lengths and retry counts. r803IpgInfo also builds its payload from a mode
 * header, six random digits, zero padding and the entries of PinsBLE.shared.ipgArray. Equality and
 * hashing are written by hand so that the value bytes compare by content.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.writeRead

import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.OtherCheckItem
import com.torvitor.pinsble.utils.toHexStringWithFormat
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.CommunnicationSettingType
import java.security.SecureRandom

data class PinsBLECommand(
    var type: PinsBLECommandType,
    var label: String = "",
    val value: ByteArray? = null,
    /**
     * 分包长度
     */
    var stepLength: Int = 15,
    val timeout: Int = 0,
    var sleepBeforeSend: Int = 0,
    var responseLength: Int = 0,
    val crcValidateType: Int = 0,
    val appendCRCType: Int = 0,
    val otherCheck: ArrayList<OtherCheckItem> = arrayListOf(),
    val retryCnt: Int = 1,
    var currentRetryCnt: Int = 0,
    val restartIndex: Int = 0,
    val restartCnt: Int = 0,
    var currentRestartCnt: Int = 0,
    val shouldBlockWhenTimeout: Boolean = false,
    val shouldValidAnswerCode: Boolean = true,
    val index: Int = 0, // 第几个命令
    val tag: PinsBLECommandTag = PinsBLECommandTag(mapOf())
){
    /**
     * Compares value by content and every other field except currentRetryCnt,
     * shouldBlockWhenTimeout, shouldValidAnswerCode and index, so commands that differ only in
     * those fields are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PinsBLECommand

        if (type != other.type) return false
        if (label != other.label) return false
        // If both values are null they match; if only one is null they do not.
        if (value != null) {
            if (other.value == null) return false
            if (!value.contentEquals(other.value)) return false
        } else if (other.value != null) return false
        if (stepLength != other.stepLength) return false
        if (timeout != other.timeout) return false
        if (sleepBeforeSend != other.sleepBeforeSend) return false
        if (responseLength != other.responseLength) return false
        if (crcValidateType != other.crcValidateType) return false
        if (appendCRCType != other.appendCRCType) return false
        if (otherCheck != other.otherCheck) return false
        if (retryCnt != other.retryCnt) return false
        if (restartIndex != other.restartIndex) return false
        if (restartCnt != other.restartCnt) return false
        if (currentRestartCnt != other.currentRestartCnt) return false
        if (tag != other.tag) return false
        return true
    }

    /**
     * Uses the same fields as equals minus tag, so any two commands that are equal still share a
     * hash.
     */
    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + (value?.contentHashCode() ?: 0)
        result = 31 * result + stepLength
        result = 31 * result + timeout
        result = 31 * result + sleepBeforeSend
        result = 31 * result + responseLength
        result = 31 * result + crcValidateType
        result = 31 * result + appendCRCType
        result = 31 * result + otherCheck.hashCode()
        result = 31 * result + retryCnt
        result = 31 * result + restartIndex
        result = 31 * result + restartCnt
        result = 31 * result + currentRestartCnt
        return result
    }

    /**
     * Prints value as formatted hex, or as null when it is absent; tag appears through its own
     * toString, which shows only its dataType.
     */
    override fun toString(): String {
        return "type = $type,lable = $label,value = ${value?.toHexStringWithFormat()},stepLength = $stepLength,timeout = $timeout,sleepBeforeSend = $sleepBeforeSend,responseLength = $responseLength" +
                ",crcValidateType = $crcValidateType,appendCRCType = $appendCRCType,otherCheck = $otherCheck,retryCnt = $retryCnt,restartIndex = $restartIndex,restartCnt = $restartCnt,currentRestartCnt=$currentRestartCnt,shouldBlockWhenTimeout=$shouldBlockWhenTimeout," +
                "shouldValidAnswerCode=$shouldValidAnswerCode,index=$index,tag=${tag}"
    }
}

/**
 *Description:蓝牙指令封装
 */
fun firstShakeHandForParserServe(): PinsBLECommand {
    // Uses the same bytes and limits as preHandshake, but with 20-byte packets instead of the
    // default 15 and with shouldBlockWhenTimeout turned on.
    return PinsBLECommand(
        type = PinsBLECommandType.preHandShake,
        label = "preHandShakeForParserServe",
        value = PinsBLECommandCodes.kShakeHandsData,
        stepLength = 20,
        timeout = 5000,
        responseLength = 20,
        retryCnt = 10,
        shouldBlockWhenTimeout = true,
        shouldValidAnswerCode = true
    )
}

/**
 *  发送预握手
 */
fun preHandshake():PinsBLECommand{
    // Keeps the default stepLength of 15, with timeout 5000 and up to 10 retries.
    return PinsBLECommand(
        type = PinsBLECommandType.preHandShake,
        label="preHandShake",
        value = PinsBLECommandCodes.kShakeHandsData,
        timeout = 5000,
        responseLength = 20,
        retryCnt = 10,
        shouldBlockWhenTimeout = false,
        shouldValidAnswerCode = true
    )
}
/**
 *  发送确认握手
 */
fun confirmHandshake(length: Int = 25):PinsBLECommand{
    // Only the expected responseLength changes with the argument; it is 25 unless the caller
    // passes another length.
    return PinsBLECommand(
        type = PinsBLECommandType.confirmShakeHands,
        label= "confirmShakeHands",
        value = PinsBLECommandCodes.kConfirmShakehandsData,
        timeout = 5000,
        responseLength = length,
        retryCnt = 10,
        shouldBlockWhenTimeout = false,
        shouldValidAnswerCode = true
    )
}
/**
 *  r803ipg信息
 */
fun r803IpgInfo(checkIpgSettingType: CommunnicationSettingType = CommunnicationSettingType.NONE):Pair<List<PinsBLECommand>,ByteArray>{
    val ipgArray = PinsBLE.shared.ipgArray
    // The first four bytes choose the query mode; any setting type other than PPM and
    // IPGSafeClose, NONE included, falls back to the plain IPG header.
    var mutableCheckIpg: ByteArray = when (checkIpgSettingType) {
        // 查询ppm
        CommunnicationSettingType.PPM -> byteArrayOf(0x35,1,0,1)
        // 安全策略
        CommunnicationSettingType.IPGSafeClose -> byteArrayOf(0x35,0,1,1)
        // 查询ipg
        else -> byteArrayOf(0x35,0,0,1)
    }
    // Each of the six random values is a digit from 0 to 9, drawn from SecureRandom and stored as
    // a raw byte value, not as an ASCII character.
    val randomByteArray = ByteArray(6)
    val secureRandom = SecureRandom()
    for (index in 0 until 6) {
        val randomValue = secureRandom.nextInt(10).toByte()
        randomByteArray[index] = randomValue
    }
    val randomCopy = randomByteArray.copyOf(6)
    mutableCheckIpg += randomCopy
    // Ten zero bytes pad the payload, so the fixed part is 4 + 6 + 10 = 20 bytes and the count
    // byte sits at index 20.
    for (numb in 0 until 10) {
        mutableCheckIpg += 0x00
    }
    // size.toByte() keeps only the low 8 bits: 3 entries write 3, while 256 entries would write 0.
    // The entries then follow in order.
    mutableCheckIpg += ipgArray.size.toByte()
    if(ipgArray.isNotEmpty()){
        for (ipg in ipgArray){
            mutableCheckIpg += ipg
        }
    }
    val command = PinsBLECommand(
        type = PinsBLECommandType.s50xRemote,
        label = "s50x-remote",
        value = mutableCheckIpg,
        stepLength = 100,
        timeout = 60000,
        sleepBeforeSend = 0,
        responseLength = 560,
        crcValidateType = 1,
        appendCRCType = 0,
        retryCnt = 0,
    )
    // The returned bytes are the same six digits copied into payload bytes 4 to 9, so the caller
    // receives exactly what was sent.
    return Pair(listOf(command),randomByteArray)
}
