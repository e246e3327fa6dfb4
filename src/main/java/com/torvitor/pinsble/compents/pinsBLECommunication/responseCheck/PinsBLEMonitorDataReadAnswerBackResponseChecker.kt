/*
 * Decides whether the bytes gathered on a characteristic form a complete, valid reply to a
 * command. It returns null while the reply is still short, and a success or failure result
 * otherwise. checkResponse drives the flow: pickCheckResponse finds an answer code and the
 * payload, and packageHeaderSize removes per-packet header bytes from the length. Then
 * checkAnswerCode, checkCrc and checkOther run in that order, and the first check that fails
 * decides the error. Once the command's timeout has passed, the same steps are reused to choose
 * which timeout failure to report.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.MonitorDataVersion
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

/**
 * Bound to one agreement for its whole life; that agreement supplies the answer-code separators
 * and is attached to every CommandResponseInfo this checker returns.
 */
class PinsBLEMonitorDataReadAnswerBackResponseChecker(
    private val pinsBLEAgreement: PinsBLEAgreement
) : PinsBLEResponseCheckProtocol {

    override fun checkResponse(
        characteristic: PinsBLECharacteristic,
        command: PinsBLECommand,
        loopDuration: Long
    ): PinsBLEResult<CommandResponseInfo, PinsBLEError>? {
        // A timeout of zero or less turns this branch off, so such commands never get the timeout
        // results below.
        if (command.timeout > 0 && loopDuration > command.timeout) {
            val (answerBackCode, answerBackData) = pickCheckResponse(
                command.shouldValidAnswerCode,
                characteristic,
                command,
                pinsBLEAgreement
            )

            // Even a passing answer code ends in retryTimeout here because the deadline is over; a
            // failing code is reported with its own specific error instead.
            if (command.shouldValidAnswerCode && answerBackCode != null) {
                val (passed, error) = checkAnswerCode(answerBackCode)
                if (!passed) return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    resultInfo = CommandResponseInfo(pinsBLEAgreement, answerBackData),
                    error = error ?: PinsBLECommandError.answerBackCodeError
                )
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    resultInfo = CommandResponseInfo(pinsBLEAgreement, characteristic.data),
                    error = PinsBLECommandOperatorError.retryTimeout,
                )
            }

            val (_, answerBackData1) = pickCheckResponse(
                command.shouldValidAnswerCode,
                characteristic,
                command,
                pinsBLEAgreement
            )

            // With no usable answer code, enough payload bytes mean a reply arrived but its code
            // was not recognised, giving answerBackCodeUnknown; too few bytes give retryTimeout.
            val offset = characteristic.indexList.size * packageHeaderSize()
            if (answerBackData1.size - offset >= command.responseLength) {
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    resultInfo = CommandResponseInfo(pinsBLEAgreement, characteristic.data),
                    error = PinsBLECommandError.answerBackCodeUnknown,
                )
            } else {
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    resultInfo = CommandResponseInfo(pinsBLEAgreement, characteristic.data),
                    error = PinsBLECommandOperatorError.retryTimeout,
                )
            }
        }

        val (answerBackCode, answerBackData) = pickCheckResponse(
            command.shouldValidAnswerCode,
            characteristic,
            command,
            pinsBLEAgreement
        )

        // With validation on, null is returned until one of the known separators shows up in the
        // data.
        if (command.shouldValidAnswerCode && answerBackCode == null) return null

        // Each indexList entry is counted as one packet header of packageHeaderSize bytes that is
        // not payload. For example, three entries with the 12-byte G1010R header remove 36 bytes,
        // so a responseLength of 20 needs at least 56 bytes.
        val lastOfIndexList = characteristic.indexList.lastOrNull()
        if (lastOfIndexList != null) {
            if (answerBackData.size - characteristic.indexList.size * packageHeaderSize() < command.responseLength) return null
        } else {
            if (answerBackData.size < command.responseLength) return null
        }

        // Logged only after the length check passes but before any validation, so replies that
        // later fail are logged too.
        PinsBLELogUtils.share.appendCommandInfo(
            isSendStep = false,
            commandType = command.label,
            commandInfo = mapOf("response" to answerBackData.toHexStringWithFormat()))

        if (command.shouldValidAnswerCode && answerBackCode != null) {
            val (passed, error) = checkAnswerCode(answerBackCode)
            // Logged before the failure return, so a rejected code is still recorded.
            PinsBLELogUtils.share.appendCommandInfo(
                isSendStep = false,
                commandType = command.label,
                commandInfo = mapOf("crc_validate" to passed))
            if (!passed) return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                resultInfo = CommandResponseInfo(pinsBLEAgreement, answerBackData),
                error = error ?: PinsBLECommandError.answerBackCodeError
            )
        }

        if (command.crcValidateType > 0) {
            if (!checkCrc(answerBackData, command)) {
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    resultInfo = CommandResponseInfo(pinsBLEAgreement, answerBackData),
                    error = PinsBLECommandError.crcCheckingFailed,
                )
            }
        }

        if (command.otherCheck.isNotEmpty()) {
            if (!checkOther(answerBackData, command)) {
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    resultInfo = CommandResponseInfo(pinsBLEAgreement, answerBackData),
                    error = PinsBLECommandError.otherCheckingFailed,
                )
            }
        }

        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(
            CommandResponseInfo(pinsBLEAgreement, answerBackData)
        )
    }

    /**
     * G1010R devices use a fixed 12-byte header; other devices take it from the monitor data
     * version, or from MonitorDataVersion.None when there is no ipgInfo. The value is read again
     * on each call, so it follows whatever PinsBLE.shared holds at that moment.
     */
    private fun packageHeaderSize(): Int {
        val deviceType = PinsBLE.shared.ipgInfo?.ipgType
        return when (deviceType) {
            PinsBLEDeviceType.G1010R -> {
                12
            }

            else -> {
                (PinsBLE.shared.ipgInfo?.monitorDataVersion
                    ?: MonitorDataVersion.None).packageHeaderSize()
            }
        }
    }

    /**
     * Compares the found separator by content against each agreement-specific code in turn, and
     * the first equal one wins. Only the success separator passes; anything that matches none of
     * them yields answerBackCodeUnknown.
     */
    private fun checkAnswerCode(
        separator: ByteArray,
    ): Pair<Boolean, PinsBLECommandError?> {
        return when {
            separator.contentEquals(
                PinsBLEAgreement.responseSuccessSeparator(
                    pinsBLEAgreement
                )
            ) -> Pair(true, null)

            separator.contentEquals(
                PinsBLEAgreement.responseTimeoutSeparator(
                    pinsBLEAgreement
                )
            ) -> Pair(false, PinsBLECommandError.answerBackCodeError)

            separator.contentEquals(
                PinsBLEAgreement.crcValidationErrorSeparator(
                    pinsBLEAgreement
                )
            ) -> Pair(false, PinsBLECommandError.answerBackCodeErrorCrc)

            separator.contentEquals(
                PinsBLEAgreement.commandValidationErrorSeparator(
                    pinsBLEAgreement
                )
            ) -> Pair(false, PinsBLECommandError.answerBackCodeErrorDeviceChange)

            separator.contentEquals(
                PinsBLEAgreement.commandValidationErrorSeparator89(
                    pinsBLEAgreement
                )
            ) -> Pair(false, PinsBLECommandError.answerBackCode0x89)

            separator.contentEquals(
                PinsBLEAgreement.commandValidationErrorSeparator8A(
                    pinsBLEAgreement
                )
            ) -> Pair(false, PinsBLECommandError.answerBackCode0x8A)

            separator.contentEquals(
                PinsBLEAgreement.commandValidationErrorSeparator8B(
                    pinsBLEAgreement
                )
            ) -> Pair(false, PinsBLECommandError.answerBackCode0x8B)

            else -> {
                return Pair(false, PinsBLECommandError.answerBackCodeUnknown)
            }
        }
    }

    /**
     * Every target must match: each one compares the unsigned byte at target.offset with
     * target.value, so 0xFF counts as 255, not -1. Once one target fails, the && skips reading the
     * later offsets. An offset outside responseData that is still read throws
     * IndexOutOfBoundsException.
     */
    private fun checkOther(
        responseData: ByteArray,
        command: PinsBLECommand,
    ): Boolean {
        var result = true
        if (command.otherCheck.isNotEmpty()) {
            command.otherCheck.forEach { target ->
                result = result && responseData[target.offset].toUByte().toInt() == target.value
            }
        }
        return result
    }

    private fun checkCrc(
        responseData: ByteArray,
        command: PinsBLECommand,
    ): Boolean {
        var result = true
        // Type 1 runs crc16Check and type 2 runs crcCcittCheck over the whole response; any other
        // type leaves result true, so an unknown positive type passes.
        when (command.crcValidateType) {
            1 -> result = PinsBLEUtils.crc16Check(responseData)
            2 -> result = PinsBLEUtils.crcCcittCheck(responseData)
        }
        return result
    }

    /**
     * With validation off, the raw data comes back with no code. Otherwise separators are tried in
     * the agreement's order, and the first one that findSubArrayIndex finds wins, with its
     * returned bytes becoming the answer data. If none is found, the code is null and the raw data
     * is returned.
     */
    private fun pickCheckResponse(
        shouldValidAnswerCode: Boolean,
        characteristic: PinsBLECharacteristic,
        command: PinsBLECommand,
        agreement: PinsBLEAgreement
    ): Pair<ByteArray?, ByteArray> {
        val responseSeparator = PinsBLEAgreement.responseSeparators(agreement)
        val data = characteristic.data

        if (!shouldValidAnswerCode) return Pair(null, data)

        responseSeparator.forEach { item ->
            val index = PinsBLEUtils.findSubArrayIndex(data, item)
            if (index != null) {
                return Pair(item, index)
            }
        }

        return Pair(null, data)
    }
}
