/*
 * Decides that a response is complete purely by elapsed time: the first call fixes a deadline from
 * the command's timeout, and every call before that deadline returns null. Once the deadline
 * passes, it clears the deadline so the next command starts fresh. It then reports success if any
 * data arrived, or retryTimeout if none did.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 通过时间算法查询响应是否完整
 *
 */
class StopByTime : PinsBLEResponseCheckProtocol {

    var timeOutTime: Long = 0

    override fun checkResponse(
        characteristic: PinsBLECharacteristic,
        pinsBLECommand: PinsBLECommand,
        loopDuration: Long,
    ): PinsBLEResult<CommandResponseInfo, PinsBLEError>? {
        if (timeOutTime == 0L) {
            timeOutTime = System.currentTimeMillis() + pinsBLECommand.timeout
        }


        val characteristicValue = characteristic.data
        // Empty data returns null until the deadline passes, after which a timeout is reported.
        if (characteristicValue.isEmpty() && System.currentTimeMillis() <= timeOutTime) {
            return null
        }


        // Data that arrives early still waits: with timeout 3000 and a first call at 1000, data
        // seen at 2000 gives null, and a call at 4001 gives success.
        return if (System.currentTimeMillis() > timeOutTime) {
            timeOutTime = 0L
            if (characteristicValue.isEmpty()) {
                PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    null,
                    PinsBLECommandOperatorError.retryTimeout
                )
            } else {
                PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(null)
            }
        } else {
            null
        }
    }

}
