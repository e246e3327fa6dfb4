/*
 * Accumulates a streamed ECG or EEG collection reply across polls. It returns null while data is
 * still arriving, and a result once the stream is judged complete, invalid or stalled. Both fields
 * persist between calls: responseData keeps the longest data seen, and responseNothingTime sums
 * loopDuration over polls without growth.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLECollectionResponseChecker: PinsBLEResponseCheckProtocol {

    private var responseNothingTime: Long = 0
    private var responseData = byteArrayOf()

    override fun checkResponse(
        characteristic: PinsBLECharacteristic,
        command: PinsBLECommand,
        loopDuration: Long
    ): PinsBLEResult<CommandResponseInfo, PinsBLEError>? {
        // Growth is judged by length alone; the first growth seen by a fresh instance counts as
        // the first response.
        val isFirstResponse = responseData.isEmpty()
        if (characteristic.data.count() > responseData.count()) {
            responseData = characteristic.data
            responseNothingTime = 0
        } else {
            // The limit is checked before adding: with loopDuration 1000, the seventh poll without
            // growth fails, when the sum is 6000.
            if (responseNothingTime > 5 * 1000) {
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    null,
                    PinsBLECommandOperatorError.retryTimeout
                )
            }
            responseNothingTime += loopDuration
            return null
        }

        when (command.type) {
            PinsBLECommandType.ecgCollection -> {
                // A valid first packet falls through to null so collection continues; only an
                // invalid one ends it.
                if (isFirstResponse) {
                    val checkedResponse = checkEcgResponse(characteristic.data)
                    if (!(checkedResponse.isSuccess)) {
                        return checkedResponse
                    }
                } else {
                    // Later polls look only at the newest indexList entry, and an entry of length
                    // 14 ends collection with its check result.
                    val responseDataCheck = characteristic.indexList.last()
                    if (responseDataCheck.length == 14) {
                        return checkEcgResponse(responseDataCheck.receivedData)
                    }
                }
            }
            PinsBLECommandType.eegCollection -> {
                // EEG ends with success, and no response info, as soon as the data grows.
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(null)
            }
            else -> return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseError
            )
        }
        return null
    }

    private fun checkEcgResponse(responseDataCheck: ByteArray): PinsBLEResult<CommandResponseInfo, PinsBLEError> {
        val pinsBleResultInfo = PinsBLEResult<CommandResponseInfo, PinsBLEError>()
        pinsBleResultInfo.resultInfo = CommandResponseInfo(PinsBLEAgreement.OK200, responseDataCheck)
        // Succeeds only for exactly 14 bytes starting with 0x02. A failure keeps the bytes but
        // carries a null error.
        if (responseDataCheck.count() == 14 && (responseDataCheck[0].toInt() == 0x02)) {
            pinsBleResultInfo.isSuccess = true
        } else {
            pinsBleResultInfo.isSuccess = false
            pinsBleResultInfo.error = null
        }
        return pinsBleResultInfo
    }
}
