/*
 * Checks the reply to a password command by reading the received bytes as ASCII text and mapping
 * that text to an agreement, which is returned together with the raw bytes. The checks run in
 * order: elapsed time, the bound device's type, empty data, then the text lookup.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

import kotlin.text.Charsets

class PinsBLEPasswordResponseChecker : PinsBLEResponseCheckProtocol {

    override fun checkResponse(
        characteristic: PinsBLECharacteristic,
        command: PinsBLECommand,
        loopDuration: Long
    ): PinsBLEResult<CommandResponseInfo, PinsBLEError>? {
        val data = characteristic.data

        // There is no timeout > 0 guard here, so a timeout of 0 fails as soon as loopDuration is
        // positive.
        if (command.timeout < loopDuration) {
            return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                resultInfo = null,
                error = PinsBLECommandOperatorError.retryTimeout,
            )
        }

        // 绑定的类型是 P401 返回写入成功
        if (PinsBLE.shared.bindDevice?.type == PinsBLEDeviceType.P401) {
            return PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(
                CommandResponseInfo(
                    PinsBLEAgreement.OK100, data
                )
            )
        }

        // Null is returned while nothing has been received yet; a P401 binding skips this check
        // and succeeds even with empty data.
        if (data.isEmpty()) return null

        val responseString = data.toString(Charsets.US_ASCII)
        // Text that getBleAgreement does not recognise is reported as passwordError, not treated
        // as an incomplete reply.
        val result = PinsBLEAgreement.getBleAgreement(responseString)
        val agreement = result ?: return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
            resultInfo = null,
            error = PinsBLECommandError.passwordError,
        )

        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(
            CommandResponseInfo(agreement, data)
        )
    }
}
