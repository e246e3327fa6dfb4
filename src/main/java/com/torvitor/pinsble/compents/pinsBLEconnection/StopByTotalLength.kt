/*
 * Checks whether the characteristic data holds a full response of the command's responseLength,
 * using the marker bytes in responseSeparatorList to choose the case. A 0x81 byte starts a normal
 * reply, which is copied out and optionally CRC-checked. A 0x82, 0x83 or 0x84 byte means an error
 * reply. With no marker, the data counts as complete once it is long enough. A null result means
 * keep waiting, and the deadline in endTime turns a long wait into retryTimeout.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils

/**
 * 停止判定，通过总长度判定结束（兼容多返回码）
 *
 * 0x81 应答标识
 * 0x82 应答标识
 * 0x83 应答标识
 * 0x84 应答标识
 */
class StopByTotalLength : PinsBLEResponseCheckProtocol {

    /**
     * Assigned only while it is 0, on the first call that has data and a nonzero timeout. This
     * class does not set it back to 0.
     */
    var endTime: Long = 0L

    var responseSeparatorList = listOf(0x81, 0x82, 0x83, 0x84)
    override fun checkResponse(
        characteristic: PinsBLECharacteristic,
        pinsBLECommand: PinsBLECommand,
        loopDuration: Long
    ): PinsBLEResult<CommandResponseInfo, PinsBLEError>? {

        val response = ByteArray(pinsBLECommand.responseLength)

        val characteristicValue = characteristic.data
        if (characteristicValue.isEmpty()) {
            return null
        }

        // A timeout of 0 disables the deadline entirely.
        if (pinsBLECommand.timeout != 0 && endTime == 0L) {
            endTime = System.currentTimeMillis() + pinsBLECommand.timeout
        }

        //超时
        if (pinsBLECommand.timeout != 0 && System.currentTimeMillis() > endTime) {
            return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                null,
                PinsBLECommandOperatorError.retryTimeout
            )
        }

        // 取第一个在数据中出现的应答标识
        val separatorCode = responseSeparatorList.firstOrNull {
            characteristicValue.contains(it.toByte())
        }
        when (separatorCode) {
            0x81 -> {
                //正确的包
                var startIndex = 0

                // 遍历字节数组，逐个检查 0x81 的位置
                for (i in characteristicValue.indices) {
                    if ((characteristicValue[i].toInt() and 0xFF) == 0x81) {
                        startIndex = i
                        break;
                    }
                }

                // 检查是否超出了可用数据长度
                if(characteristicValue.size < startIndex + pinsBLECommand.responseLength){
                    // Example: 10 bytes with 0x81 at position 3 and responseLength 8 need 11
                    // bytes, so this returns null and waits for more.
                    return null
                }

                // 将特定数量的字节复制到 response 数组中
                System.arraycopy(characteristicValue, startIndex, response, 0, pinsBLECommand.responseLength)?.let {
                    when (pinsBLECommand.crcValidateType) {
                        1 -> {
                            return if (PinsBLEUtils.crc16Check(response)) {
                                PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(null)
                            } else {
                                PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                                    null,
                                    PinsBLECommandError.crcCheckingFailed
                                )
                            }
                        }

                        2 -> {
                            return if (PinsBLEUtils.crcCcittCheck(response)) {
                                PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(null)
                            } else {
                                PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                                    null,
                                    PinsBLECommandError.crcCheckingFailed
                                )
                            }
                        }

                        0 -> {
                            return PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(null)
                        }

                        else -> {
                            return null
                        }
                    }
                }
            }

            0x82, 0x83, 0x84 -> {
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    null,
                    PinsBLECommandError.answerBackCodeError
                )

            }

            else -> {
                //一般包
                if (characteristicValue.size >= pinsBLECommand.responseLength) {
                    // Without a marker, the first responseLength bytes are taken from position 0.
                    System.arraycopy(
                        characteristicValue, 0, response, 0, pinsBLECommand.responseLength
                    )
                    return PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(null)
                }

            }
        }

        return null
    }

}
