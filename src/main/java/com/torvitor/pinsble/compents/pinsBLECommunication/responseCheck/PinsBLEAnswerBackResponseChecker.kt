/*
 * Decides, each time it is polled with the elapsed loopDuration, whether a command's reply on a
 * characteristic is complete and valid. It returns null to keep waiting, or a success or failure
 * result carrying the agreement and the reply bytes. pickCheckResponse finds a known answer-back
 * code in the received data and drops everything before it. checkAnswerCode maps that code to an
 * error, then checkCrc and checkOther validate the first responseLength bytes. After the command's
 * timeout, only a valid code followed by enough bytes avoids failure.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

class PinsBLEAnswerBackResponseChecker(private val pinsBLEAgreement: PinsBLEAgreement): PinsBLEResponseCheckProtocol {

    override fun checkResponse(
        characteristic: PinsBLECharacteristic,
        command: PinsBLECommand,
        loopDuration: Long
    ): PinsBLEResult<CommandResponseInfo, PinsBLEError>? {
        // 没有收到返回
        if (command.timeout > 0 && loopDuration > command.timeout) {
            val (hitAnswerBackCode, response) = pickCheckResponse(
                command.shouldValidAnswerCode,
                characteristic,
                command,
                pinsBLEAgreement
            )
            // 需要验证返回码
            if (command.shouldValidAnswerCode && hitAnswerBackCode != null) {
                val (validAnswerBackCode, errorMessage) = checkAnswerCode(hitAnswerBackCode)
                if (!validAnswerBackCode) {
                     return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                        CommandResponseInfo(pinsBLEAgreement, response),
                        errorMessage ?: PinsBLECommandError.answerBackCodeError
                    )
                } else if (response.count() < command.responseLength) {
                     return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                        CommandResponseInfo(pinsBLEAgreement, characteristic.data),
                        PinsBLECommandOperatorError.retryTimeout
                    )
                }
            } else {
                // 不需要验证返回码，根据是否收到返回，完成错误返回
                return if (characteristic.data.size >= command.responseLength) {
                    PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                        CommandResponseInfo(pinsBLEAgreement, characteristic.data),
                        PinsBLECommandError.answerBackCodeUnknown
                    )
                } else {
                    PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                        CommandResponseInfo(pinsBLEAgreement, characteristic.data),
                        PinsBLECommandOperatorError.retryTimeout
                    )
                }
            }
        }

        val (hitAnswerBackCode, response) = pickCheckResponse(
            command.shouldValidAnswerCode,
            characteristic,
            command,
            pinsBLEAgreement
        )

        // A required code that has not arrived yet means keep polling, not failure.
        if (command.shouldValidAnswerCode && hitAnswerBackCode == null) {
            return null
        }

        // 回参数据长度 < 回参长度
        if (response.count() < command.responseLength) {
            return null
        }
        // 未过滤前的有效回参数据
        val responseData =  response.sliceArray(0 until command.responseLength)
        PinsBLELogUtils.share.appendCommandInfo(
            false,
            command.label,
            mapOf(
                Pair("response", responseData.toHexStringWithFormat())
            )
        )
        // 验证返回码
        if (command.shouldValidAnswerCode && hitAnswerBackCode != null) {
            // The check result is logged under the crc_validate key before any failure is
            // returned.
            val (validAnswerBackCode, errorMessage) = checkAnswerCode(
                hitAnswerBackCode
            )
            PinsBLELogUtils.share.appendCommandInfo(
                false,
                command.label,
                mapOf(
                    Pair("crc_validate", validAnswerBackCode)
                )
            )
            if (!validAnswerBackCode) {
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    CommandResponseInfo(pinsBLEAgreement, responseData),
                    errorMessage ?: PinsBLECommandError.answerBackCodeError
                )
            }
        }

        // 验证crc
        if (command.crcValidateType > 0) {
            if (!checkCrc(responseData, command)) {
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    CommandResponseInfo(pinsBLEAgreement, responseData),
                    PinsBLECommandError.crcCheckingFailed
                )
            }
        }

        // 验证other
        if (command.otherCheck.any() && !checkOther(responseData, command)) {
            return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                CommandResponseInfo(pinsBLEAgreement, responseData),
                PinsBLECommandError.otherCheckingFailed
            )
        }

        val checkedResponse = PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(
            CommandResponseInfo(pinsBLEAgreement, responseData)
        )
        // For these handshake types the second reply byte identifies the device, so they need a
        // responseLength of at least 2.
        if ((command.type == PinsBLECommandType.preHandShake
            || command.type == PinsBLECommandType.shakehands
            || command.type == PinsBLECommandType.confirmShakeHands)
            && (pinsBLEAgreement == PinsBLEAgreement.OK200 || pinsBLEAgreement == PinsBLEAgreement.OK100)
        ) {
            val identificationCode = responseData[1]
            // Byte.toString gives the signed decimal form, e.g. 0x85 becomes "-123". An unknown
            // type falls back to PINS, and PINS itself is rejected as unsupported.
            if (PinsBLEDeviceType.getPinsBLEDeviceType(identificationCode.toString())
                    ?: PinsBLEDeviceType.PINS == PinsBLEDeviceType.PINS
            ) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "${pinsBLEAgreement.rawValue}协议,返回不支持型号，返回数据${responseData.toHexStringWithFormat()}")
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    CommandResponseInfo(pinsBLEAgreement, responseData),
                    PinsBLEProgramError.notSupportStimulator
                )
            }
        }

        return checkedResponse
    }

    /**
     * Tests the separators in the listed order and returns the outcome of the first match. Only
     * the success separator yields true. The generic command-validation separator means device
     * change under OK300 and IPG timeout under other agreements. No match gives
     * answerBackCodeUnknown.
     */
    private fun checkAnswerCode(separator: ByteArray): Pair<Boolean, PinsBLECommandError?> {
        return when {
            separator.contentEquals(PinsBLEAgreement.responseSuccessSeparator(pinsBLEAgreement)) -> {
                true to null
            }
            separator.contentEquals(PinsBLEAgreement.responseTimeoutSeparator(pinsBLEAgreement)) -> {
                false to PinsBLECommandError.answerBackCodeError
            }
            separator.contentEquals(PinsBLEAgreement.crcValidationErrorSeparator(pinsBLEAgreement)) -> {
                false to PinsBLECommandError.answerBackCodeErrorCrc
            }
            separator.contentEquals(PinsBLEAgreement.commandValidationErrorSeparator(pinsBLEAgreement)) -> {
                if (pinsBLEAgreement == PinsBLEAgreement.OK300) {
                    false to PinsBLECommandError.answerBackCodeErrorDeviceChange
                } else {
                    false to PinsBLECommandError.answerBackCodeErrorIPGTimeOut
                }
            }
            separator.contentEquals(PinsBLEAgreement.commandValidationErrorSeparator89(pinsBLEAgreement)) -> {
                false to PinsBLECommandError.answerBackCode0x89
            }
            separator.contentEquals(PinsBLEAgreement.commandValidationErrorSeparator8A(pinsBLEAgreement)) -> {
                false to PinsBLECommandError.answerBackCode0x8A
            }
            separator.contentEquals(PinsBLEAgreement.commandValidationErrorSeparator8B(pinsBLEAgreement)) -> {
                false to PinsBLECommandError.answerBackCode0x8B
            }
            separator.contentEquals(PinsBLEAgreement.commandValidationErrorSeparator8C(pinsBLEAgreement)) -> {
                false to PinsBLECommandError.answerBackCode0x8C
            }
            separator.contentEquals(PinsBLEAgreement.commandValidationErrorSeparator8D(pinsBLEAgreement)) -> {
                false to PinsBLECommandError.answerBackCode0x8D
            }
            else -> {
                false to PinsBLECommandError.answerBackCodeUnknown
            }
        }
    }

    /**
     * Each byte is read unsigned, so 0xFF matches a value of 255, not -1. An offset must lie below
     * responseLength, or indexing throws.
     */
    private fun checkOther(
        responseData: ByteArray,
        command: PinsBLECommand
    ): Boolean {
        // 其他校验
        return command.otherCheck.all { otherCheckItem ->
            responseData[otherCheckItem.offset].toUByte().toInt() == otherCheckItem.value
        }
    }

    /**
     * Type 1 selects CRC-16 and type 2 CRC-CCITT. Any other positive type passes unchecked.
     */
    private fun checkCrc(responseData: ByteArray, command: PinsBLECommand): Boolean {
        return when (command.crcValidateType) {
            1 -> PinsBLEUtils.crc16Check(responseData)
            2 -> PinsBLEUtils.crcCcittCheck(responseData)
            else -> true
        }
    }

    /**
     * Scans start positions from the front and tries every separator at each, so the earliest
     * position in the data wins over list order. The match comes back with the data from that
     * position to the end: five bytes with a two-byte separator at index 1 yield the four bytes
     * from index 1.
     */
    private fun pickCheckResponse(shouldValidAnswerCode: Boolean,
                                  characteristic: PinsBLECharacteristic,
                                  command: PinsBLECommand,
                                  bleAgreement: PinsBLEAgreement): Pair<ByteArray?, ByteArray> {
        val responseSeparatorList = PinsBLEAgreement.responseSeparators(bleAgreement)
        val allReceivedData = characteristic.data
        if (!shouldValidAnswerCode) {
            return Pair(null, allReceivedData)
        }
        for (startIndex in allReceivedData.indices) {
            for (responseSeparator in responseSeparatorList) {
                // A separator that would run past the end is skipped, so a partial code at the
                // tail never matches.
                if (startIndex + responseSeparator.size > allReceivedData.size) {
                    continue
                }
                var thisFind = true
                for (i in responseSeparator.indices) {
                    if (allReceivedData[startIndex + i].toUByte() == responseSeparator[i].toUByte()) {
                        continue
                    } else {
                        thisFind = false
                        break
                    }
                }
                if (thisFind) {
                    return Pair(responseSeparator, allReceivedData.sliceArray(
                        startIndex until allReceivedData.size
                    ))
                }
            }
        }
        return Pair(null, allReceivedData)
    }

}
