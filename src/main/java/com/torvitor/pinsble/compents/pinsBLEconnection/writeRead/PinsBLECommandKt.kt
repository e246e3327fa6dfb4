@file:JvmName("PinsBLECommandKt")

package com.torvitor.pinsble.compents.pinsBLEconnection.writeRead

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.CommunnicationSettingType

import java.security.SecureRandom

/**
 *Description:蓝牙指令封装
 */
fun firstShakeHandForParserServe(): PinsBLECommand {
    // Same bytes as preHandshake, but sent in 20-byte packets and blocking when it times out.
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
    var mutableCheckIpg: ByteArray = when (checkIpgSettingType) {
        // 查询ppm
        CommunnicationSettingType.PPM -> byteArrayOf(0x35,1,0,1)
        // 安全策略
        CommunnicationSettingType.IPGSafeClose -> byteArrayOf(0x35,0,1,1)
        // 查询ipg
        else -> byteArrayOf(0x35,0,0,1)
    }
    // Six random digits, each stored as a raw byte value from 0 to 9, not as ASCII.
    val randomByteArray = ByteArray(6)
    val secureRandom = SecureRandom()
    for (index in 0 until 6) {
        val randomValue = secureRandom.nextInt(10).toByte()
        randomByteArray[index] = randomValue
    }
    // randomByteArray itself is returned with the command, so it equals bytes 4..9 of the value.
    val randomCopy = randomByteArray.copyOf(6)
    mutableCheckIpg += randomCopy
    // Ten zero bytes follow, so the IPG count lands at byte 20 and an empty ipgArray gives a
    // 21-byte value.
    for (numb in 0 until 10) {
        mutableCheckIpg += 0x00
    }
    // The count is truncated to one byte, so 256 entries would be written as 0.
    mutableCheckIpg += ipgArray.size.toByte()
    if(ipgArray.isNotEmpty()){
        for (ipg in ipgArray){
            mutableCheckIpg += ipg
        }
    }
    // No retries and a 60-second timeout. It expects 560 response bytes, uses crcValidateType 1
    // and appends no CRC.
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
    return Pair(listOf(command),randomByteArray)
}
