/*
 * Accepts any response at once: checkResponse ignores the characteristic, the command and the
 * elapsed time.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLENothingResponseChecker : PinsBLEResponseCheckProtocol {

    override fun checkResponse(
        characteristic: PinsBLECharacteristic,
        command: PinsBLECommand,
        loopDuration: Long
    ): PinsBLEResult<CommandResponseInfo, PinsBLEError>? {
        // Success carries null response info, so this checker never waits for data and never
        // fails.
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(null)
    }

}
