package com.torvitor.pinsble.compents.pinsBLEconnection.writeRead

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.toHexStringWithFormat

/**
 * PinsBLECommandType.getResponseCheck picks the implementation per command type. It returns the
 * response info or a PinsBLEError, or null while the answer is still incomplete.
 */
interface PinsBLEResponseCheckProtocol {
    fun checkResponse(
        characteristic: PinsBLECharacteristic,
        command: PinsBLECommand,
        loopDuration: Long,
    ): PinsBLEResult<CommandResponseInfo, PinsBLEError>?
}

fun CommandResponseInfo.toString(): String {
    return "CommandResponseInfo(PinsBLEAgreement=$agreement, " +
            "responseData=${response.toHexStringWithFormat()})"
}
