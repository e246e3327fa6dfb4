/*
 * Reads a device reply from a BLE characteristic and checks it in order: answer code, declared
 * length, CRC and per-byte checks. Replies longer than 17 bytes are collected packet by packet
 * until the last one arrives. checkResponse is polled repeatedly. Returning null means keep
 * waiting, and a success or failure result ends the wait. The collected packets, the timeout
 * counters and the C703 sequence state are never cleared in this class, so they carry over for the
 * life of the instance. For C703 devices the packets must arrive in strict order.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLECharacteristic
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.confirmIpgModeByPatientTelemetry
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils

import java.util.Arrays

import kotlinx.coroutines.runBlocking

/**
 * The bleAgreement value chooses which separator byte patterns frame and classify replies, and it
 * is sent back inside every CommandResponseInfo.
 */
class PinsBLEUnknownLengthResponseChecker(private val bleAgreement: PinsBLEAgreement): PinsBLEResponseCheckProtocol {
    /**
     * Accepted packets are kept in arrival order and returned as the full reply together with the
     * last packet.
     */
    private val finalResponse = mutableListOf<ByteArray>()
    /**
     * Total packet count for devices other than C703. It is updated only when the packet index
     * does not exceed the announced total, and otherwise keeps its previous value, starting at 0.
     */
    private var totalIndex = 0
    /**
     * The limit starts at 20000 and becomes 25000 once the first packet is accepted.
     * currentTimeout is measured against it.
     */
    private var timeout: Long = 20 * 1000
    private var currentTimeout: Long = 0
    
    // C703 0x35 特别处理：记录总包数和期望的包序号
    private var c703PacketTotal: Int? = null
    /**
     * Packet indexes are 1-based, so a C703 reply must begin with packet 1.
     */
    private var c703ExpectedPacketIndex = 1

    override fun checkResponse(characteristic: PinsBLECharacteristic, command: PinsBLECommand, loopDuration: Long): PinsBLEResult<CommandResponseInfo, PinsBLEError>? {
        // currentTimeout only counts poll calls, not real time. At 20 per call, the initial 20000
        // limit is passed on the 1002nd call with no accepted packet. The failure carries the raw
        // characteristic data.
        if (currentTimeout > timeout) {
            return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                CommandResponseInfo(bleAgreement, characteristic.data),  // 完整数据，不做分片处理
                PinsBLECommandOperatorError.retryTimeout
            )
        }
        // Adds a fixed 20 on every call. The loopDuration argument is not used.
        currentTimeout += 20

        // Returns the matched separator, or null, together with the data that length parsing runs
        // on.
        val (filteredData, dataWithoutPrefix) = pickCheckResponse(command.shouldValidAnswerCode, characteristic, command, bleAgreement)
        if (command.shouldValidAnswerCode) {
            // While an answer code is expected and no known separator has appeared yet, keep
            // polling.
            filteredData ?: return null
        }
        // 至少要有 4 个字节才能解析数据长度
        if (!(dataWithoutPrefix.size >= 4)) {
            return null
        }

        // 解析数据总长度（2字节，小端）
        val totalLength = (dataWithoutPrefix[2].toInt() and 0xFF) + (dataWithoutPrefix[3].toInt() and 0xFF) * 256
        // Bytes 2 and 3 give the length. For example, 0x2C 0x01 gives 44 + 1 × 256 = 300. If fewer
        // bytes have arrived than the declared length, the reply is still incomplete, so keep
        // waiting.
        if (totalLength > dataWithoutPrefix.size) {
            return null
        }
        // Drops any bytes after the declared length, so the checks below see exactly one frame.
        val separatedResponse = dataWithoutPrefix.copyOfRange(0, totalLength)

        if (command.shouldValidAnswerCode) {
            filteredData?.let {
                // A separator that matches none of the known codes yields answerBackCodeUnknown.
                val responseCheck = checkAnswerCode(it)
                if (!responseCheck.first) {
                    return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                        CommandResponseInfo(bleAgreement, separatedResponse),
                        responseCheck.second ?: PinsBLECommandError.answerBackCodeError
                    )
                }
            }
        }
        
        // Values other than 1 and 2 pass the CRC check, so only positive types that checkCrc knows
        // actually verify anything.
        if (command.crcValidateType > 0) {
            if (!checkCrc(separatedResponse, command)) {
                return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                    CommandResponseInfo(bleAgreement, separatedResponse),
                    PinsBLECommandError.crcCheckingFailed
                )
            }
        }
        
        if (command.otherCheck.isNotEmpty() && !checkOther(separatedResponse, command)) {
            return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                CommandResponseInfo(bleAgreement, separatedResponse),
                PinsBLECommandError.otherCheckingFailed
            )
        }

        // 长度超过 17 个字节时，第 17、18 字节为总包数和包序号
        if (separatedResponse.size > 17) {
            //解析总包数
            val packetTotal: Int = separatedResponse[16].toInt() and 0xFF
            //解析包序号
            val packetIndex: Int = separatedResponse[17].toInt() and 0xFF

            // The device type is read from the shared PinsBLE singleton on each packet, not fixed
            // when the checker is built.
            val isC703 = PinsBLE.shared.patientProgrammer?.deviceType == PinsBLEDeviceType.C703
            if (isC703) {
                // C703 0x35：总包数或包序号越界时直接返回失败
                if (packetTotal <= 0 || packetIndex < 1 || packetIndex > packetTotal) {
                    return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                        CommandResponseInfo(bleAgreement, separatedResponse),
                        PinsBLECommandError.answerBackCodeError
                    )
                }

                // The first valid packet fixes the total. Every later packet must repeat that
                // total and carry the next index. For example, with total 3, the packets must come
                // as 1, 2, 3, and anything else fails with answerBackCodeError.
                if (c703PacketTotal == null && packetIndex == c703ExpectedPacketIndex) {
                    c703PacketTotal = packetTotal
                } else if (c703PacketTotal == null || c703PacketTotal != packetTotal || packetIndex != c703ExpectedPacketIndex) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        msg = null,
                        message = "C703 0x35 外层分包序号异常，expected:$c703ExpectedPacketIndex, actual:$packetIndex, total:$packetTotal"
                    )
                    return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
                        CommandResponseInfo(bleAgreement, separatedResponse),
                        PinsBLECommandError.answerBackCodeError
                    )
                }

                // Only C703 packets that pass validation are stored.
                finalResponse.add(separatedResponse)

                // 根据通信模式决定是否更新进度
                val ipgInfo = PinsBLE.shared.ipgInfo
                val isPPMMode = (PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM) ||
                    (PinsBLE.shared.ipgCommService.checkIpgSettingType == CommunnicationSettingType.PPM)
                // An IPG whose type is still unknown is treated as BLE-capable, so progress is
                // then reported only in PPM mode.
                val ipgSupportsBLE = ipgInfo?.ipgType?.supportedBLE() ?: true // 未确定型号时按支持 BLE 处理

                // Progress is index/total, then the 0-based index, then the total. Packet 2 of 4
                // reports 0.5, 1, 4.
                if (isPPMMode || !ipgSupportsBLE) {
                    PinsBLE.shared.ipgCommService.mIProportionListener?.onUpdate(
                        packetIndex.toFloat() / packetTotal,
                        packetIndex - 1,
                        packetTotal,
                        ProcessType.ipg_telemetry
                    )
                }

                // 更新期望的 packetIndex，并延长超时时间
                c703ExpectedPacketIndex += 1
                // Each accepted packet resets the count and raises the limit, so the timeout is
                // measured from the latest packet rather than from the start.
                timeout = 25 * 1000
                currentTimeout = 0
                // The buffer is cleared so the next poll does not parse the same packet again,
                // which would fail the C703 index check. runBlocking makes the calling thread wait
                // until the clear finishes.
                runBlocking {
                    // 清空已读取的数据，等待下一包
                    characteristic.resetData()
                }
                
                // 继续等待下一包
                if (packetIndex < packetTotal) {
                    // Any later packet goes through this method again. Only the packet whose index
                    // equals the total falls through to success.
                    return null
                }
            } else {
                // 非C703设备
                if (packetIndex <= packetTotal) {
                    totalIndex = packetTotal
                }

                //延长超时时间
                timeout = 25 * 1000
                currentTimeout = 0
                PinsBLELogUtils.share.PinsBLELogDebug("PinsBLEUnknownLengthResponseChecker", "total: $totalIndex, currentIndex: $packetIndex")
                // There is no check on order or duplicates here: every packet that passes the
                // checks is appended.
                finalResponse.add(separatedResponse)

                // 根据通信设置决定是否更新进度
                val ipgInfo = PinsBLE.shared.ipgInfo
                val isPPMMode = (PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM) ||
                    (PinsBLE.shared.ipgCommService.checkIpgSettingType == CommunnicationSettingType.PPM)
                val ipgSupportsBLE = ipgInfo?.ipgType?.supportedBLE() ?: true // 未确定型号时按支持 BLE 处理

                if (isPPMMode || !ipgSupportsBLE) {
                    PinsBLE.shared.ipgCommService.mIProportionListener?.onUpdate(
                        packetIndex.toFloat() / totalIndex,
                        packetIndex - 1,
                        totalIndex,
                        ProcessType.ipg_telemetry
                    )
                } else {
                    // BLE 模式或未确定型号：通过患者遥测数据确定型号后再更新进度
                    val ipgType = ipgInfo?.ipgType ?: run {
                        // With the model unknown, the first stored packet is passed on to work out
                        // the IPG type. The copy keeps the stored packet separate from the array
                        // the callee receives. The type is then read again from PinsBLE.
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = null, message = "充电器发患者遥测当前未确定型号")
                        PinsBLE.shared.ipgCommService.confirmIpgModeByPatientTelemetry(finalResponse.first().copyOf(), PinsBLE.shared.ipgCommService.mIProportionListener)
                        PinsBLE.shared.ipgInfo?.ipgType
                    }
                    // Progress is reported only if the model is now known and does not support
                    // BLE.
                    if (ipgType != null && !ipgType.supportedBLE()) {
                        PinsBLE.shared.ipgCommService.mIProportionListener?.onUpdate(
                            packetIndex.toFloat() / totalIndex,
                            packetIndex - 1,
                            totalIndex,
                            ProcessType.ipg_telemetry
                        )
                    }
                }

                runBlocking {
                    // 清空已读取的数据，等待下一包
                    characteristic.resetData()
                }

                // As with C703, only the final packet ends the wait. When the index is greater
                // than the total, this also ends it.
                if (packetIndex < packetTotal) {
                    return null
                }
            }
        }

        PinsBLELogUtils.share.PinsBLELogWaring(msg = null, message = "充电器发患者遥测的完整返回数据：${JsonTools.toString(finalResponse)}")
        // For replies of 17 bytes or fewer, finalResponse holds only packets stored by earlier
        // calls, which may be none.
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().success(
            CommandResponseInfo(bleAgreement, separatedResponse, finalResponse)
        )
    }



    /**
     * With answer-code checking on, separators are tried in the order given by responseSeparators,
     * and the first one that findSubArrayIndex locates wins. The result that findSubArrayIndex
     * returns becomes the data for length parsing.
     */
    private fun pickCheckResponse(shouldValidAnswerCode: Boolean, characteristic: PinsBLECharacteristic, command: PinsBLECommand, bleAgreement: PinsBLEAgreement): Pair<ByteArray?, ByteArray> {
        val responseSeparators = PinsBLEAgreement.responseSeparators(bleAgreement)
        val data = characteristic.data
        if (!shouldValidAnswerCode) return Pair(null, data)

        for (separator in responseSeparators) {
            val res = PinsBLEUtils.findSubArrayIndex(data, separator) ?: continue
            return Pair(separator, res)
        }
        // If no separator is found, the matched separator is null, which makes checkResponse keep
        // waiting.
        return Pair(null, data)
    }

    private fun checkCrc(responseData: ByteArray, command: PinsBLECommand): Boolean {
        var crcResult = true
        // Type 1 selects CRC-16 and type 2 selects CRC-CCITT. Both are computed over the trimmed
        // frame.
        when(command.crcValidateType) {
            1 -> {
                crcResult = PinsBLEUtils.crc16Check(responseData)
            }
            2 -> {
                crcResult = PinsBLEUtils.crcCcittCheck(responseData)
            }
        }
        return crcResult
    }

    /**
     * Maps the matched separator to a verdict. Only the success separator passes. Each known error
     * separator has its own error, and any other pattern gives answerBackCodeUnknown.
     */
    private fun checkAnswerCode(separator: ByteArray): Pair<Boolean, PinsBLECommandError?> {
        var responseCheckResult: Pair<Boolean, PinsBLECommandError?> = Pair(false, PinsBLECommandError.answerBackCodeUnknown)
        if (Arrays.equals(separator, PinsBLEAgreement.responseSuccessSeparator(bleAgreement))) {
            responseCheckResult = Pair(true, null)
        } else if (Arrays.equals(separator, PinsBLEAgreement.responseTimeoutSeparator(bleAgreement))) {
            responseCheckResult = Pair(false, PinsBLECommandError.answerBackCodeError)
        } else if (Arrays.equals(separator, PinsBLEAgreement.crcValidationErrorSeparator(bleAgreement))) {
            responseCheckResult = Pair(false, PinsBLECommandError.answerBackCodeErrorCrc)
        } else if (Arrays.equals(separator, PinsBLEAgreement.commandValidationErrorSeparator(bleAgreement))) {
            responseCheckResult = Pair(false, PinsBLECommandError.answerBackCodeErrorDeviceChange)
        } else if (Arrays.equals(separator, PinsBLEAgreement.commandValidationErrorSeparator89(bleAgreement))) {
            responseCheckResult = Pair(false, PinsBLECommandError.answerBackCode0x89)
        } else if (Arrays.equals(separator, PinsBLEAgreement.commandValidationErrorSeparator8B(bleAgreement))) {
            responseCheckResult = Pair(false, PinsBLECommandError.answerBackCode0x8B)
        }
        return responseCheckResult
    }

    /**
     * Each otherCheck item requires the byte at its offset to equal its value. Bytes are read as
     * unsigned values from 0 to 255, so a byte 0xF0 matches a value of 240, not -16.
     */
    private fun checkOther(responseData: ByteArray, command: PinsBLECommand): Boolean {
        var otherCheckResult = true
        if (command.otherCheck.isNotEmpty()) {
            for (item in command.otherCheck) {
                // An offset outside the response fails the check.
                if (responseData.getOrNull(item.offset)?.toUByte()?.toInt() != item.value) {
                    // The first mismatch decides the result, so the remaining items are not
                    // checked.
                    otherCheckResult = false
                    break
                }
            }
        }
        return otherCheckResult
    }
}
