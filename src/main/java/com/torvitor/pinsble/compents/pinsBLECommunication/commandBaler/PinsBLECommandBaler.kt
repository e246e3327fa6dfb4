/*
 * Defines the baler contract and the 300-protocol packing. reformCommandBy300Agreement builds one
 * frame from a group by calling reformSubCommandBytes for each command in order, concatenating
 * their bytes and summing their response lengths and timeouts. It then prefixes a preamble, a
 * two-byte length, the sub-command count and a timeout byte, and derives the response timeout for
 * the combined command.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandBaler

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEUtils

interface PinsBLECommandBaler {
    /**
     * 分组的命令
     */
    fun reform(commands: List<List<PinsBLECommand>>) : List<PinsBLECommand>

    /**
     * 原始命令源
     */
    var commandsSource : List<PinsBLECommand>
}

/**
 * 组合同组下的子命令成为300协议命令
 */
internal fun reformCommandBy300Agreement(commands: List<PinsBLECommand>, commandIdentify: Int): PinsBLECommand? {
    var content: ByteArray = byteArrayOf()
    val preamble : ByteArray = byteArrayOf(0xFE.toByte(),0xFE.toByte())
    val subCount : Int = commands.count()
    var dataTemp : ByteArray = byteArrayOf()
    var type = PinsBLECommandType.paserSevice
    var retryCount : Int = 0
    var label = ""
    var totalResponseLength = 0
    var totalTimeout = 0
    commands.forEachIndexed{ index, command ->
        type = command.type
        retryCount = command.retryCnt
        label += "#" + command.label
        val pbr = reformSubCommandBytes(command,index,commandIdentify)
        dataTemp = dataTemp + pbr.content
        totalResponseLength += pbr.realResponseLength
        totalTimeout += pbr.subTimeout
    }
    // 长度不包含前导码
    val length : Int = content.count() + dataTemp.count() + 3 + 3 + 2
    totalResponseLength += 3 + 3
    totalResponseLength += 2

    // 子命令超时总和最多取 23
    val totalTimeoutKt = if (totalTimeout > 23) 23 else totalTimeout
    totalTimeout = totalTimeoutKt
    // Capping the sum at 23 keeps the result at or below 253, so it fits in one byte; for example,
    // sums of 10 and 30 give 110 and 253.
    val timeOut = totalTimeout * 11
    val lengthBytes: List<Byte> = PinsBLEUtils.intToByte(length, 2)
    // A length that does not encode to exactly two bytes aborts the group.
    if (lengthBytes.count() != 2) {
        return null
    }
    content = preamble + lengthBytes + subCount.toByte() + timeOut.toByte() + dataTemp
    // An empty group yields no command.
    val sleepBeforeSend = commands.firstOrNull()?.sleepBeforeSend ?: return null
    var responseTimeout = totalResponseLength * 20

    if (responseTimeout < 1800) {
        responseTimeout = 1800
    }

    // For example, timeOut 110 and 50 expected bytes give 1000 ms, raised to 1800, plus 22 * 1000,
    // for 23800 ms. Security auth is fixed at 3000.
    val responseTimeoutKt = if(type == PinsBLECommandType.securityAuth)  3000 else timeOut / 5 * 1000 + responseTimeout
    return PinsBLECommand(
        type,
        label,
        content,
        PinsBLE.shared.bindDevice?.type?.stepLength(20) ?: 20,
        responseTimeoutKt,
        sleepBeforeSend,
        totalResponseLength,
        1,
        1,
        retryCnt = retryCount
    )
}

internal fun reformSubCommandBytes(command: PinsBLECommand, index: Int, commandIdentify: Int): ReformSubCommand {
    var subContent : ByteArray = byteArrayOf()
    //添加 crc 校验辅助位
    val isAppendCRC : Boolean  = command.appendCRCType == 1

    // Header bytes before the value total 17: index, length (2), expected length (2), timeout,
    // retries, fixed 10, check mode and 8 reserved bytes.
    subContent = subContent + (index + 1).toByte() // 1 - 序号

    // 2 - 原始数据长度
    val valueLength = (command.value?.count() ?: 1)  + 18
    val dataLength: Int  = if (!isAppendCRC) {
        valueLength
    } else {
        valueLength + 2
    }
    val dataLengthBytes = PinsBLEUtils.intToByte(dataLength,2)
    subContent = subContent + dataLengthBytes

    // 3 - 期望的响应长度 2 bytes
    val responseLength = command.responseLength
    val expectLengthBytes = PinsBLEUtils.intToByte(responseLength,2)
    subContent = subContent + expectLengthBytes

    // This sum is returned to the caller and added into the group's totalResponseLength.
    val realResponseLength : Int = responseLength + command.retryCnt + 6

    //子命令超时，单位s
    val hasHandlake = command.type == PinsBLECommandType.shakehands || command.type == PinsBLECommandType.preHandShake
    val timeOut = responseLength * 20                      //毫秒
    val timeOutKt = if(timeOut<1800) 1800 else  timeOut            //毫秒
    // Timeout is in seconds, with a floor of 9; for example, responseLength 50 gives 1800 ms and 9
    // s, and 100 gives 2000 ms and 10 s. Handshake types always use 5.
    val timeouts =  if(hasHandlake) 5 else timeOutKt / 200 //秒

    // 4 - 超时，5 - 重试次数，之后为固定值 10
    subContent = subContent + timeouts.toByte()
    subContent = subContent + command.retryCnt.toByte()
    subContent = subContent + 10.toByte()

    // 6 - 校验模式， 0：无校验 1：crc校验
    var cd = 0
    if(command.crcValidateType!=0){
        cd = 1
    }
    subContent = subContent + cd.toByte()

    // 7 - 保留字段 8 bytes
    subContent = subContent + byteArrayOf(0,0,0,0,0,0,0,0)

    // 8 - 原始数据，当前命令的 value
    var value = command.value ?: byteArrayOf(0x00)
    if (isAppendCRC) {
        value = value + byteArrayOf(0x00, 0x00)
        // Two zero bytes are appended first, and count - 2 passes the length of the data before
        // them.
        PinsBLEUtils.generateCRC(value, value.count() - 2)
    }
    subContent = subContent + value
    subContent = subContent + commandIdentify.toByte() // 命令标识

    return ReformSubCommand(subContent,realResponseLength,timeouts)
}
