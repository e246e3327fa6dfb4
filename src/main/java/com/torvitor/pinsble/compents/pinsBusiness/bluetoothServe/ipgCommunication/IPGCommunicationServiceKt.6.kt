package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.r803IpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.joinToString
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils

private suspend fun IPGCommunicationService.legacyS50xTelemetry(
    options: Set<PinsBLEConnectOption>
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>{

    // Only the first telemetry queries the device; any later call succeeds with no data.
    val check = options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)
    if (!check) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            className = object {}.javaClass.enclosingMethod?.name,
            message = "S50x程控,非首次遥测，直接返回成功,option:" + options.joinToString(),
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }



    val msgPair = r803IpgInfo(this.checkIpgSettingType)

    val ipgInfoCommand = msgPair.first
    // The safe codes are stored before the command is sent.
    this.safeCodes = msgPair.second.copyOf()

    val ipgInfoResponse =
        PinsBLE.shared.patientProgrammer?.deviceAgreement?.createCommandBaler(1)?.reform(
        listOf(ipgInfoCommand))

    // The command list is null when there is no patient programmer or device agreement.
    if (ipgInfoResponse.isNullOrEmpty()){
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,PinsBLEProgramError.paramCommandError)
    }
    val pair = PinsBLE.shared.sendCommands(
        ipgInfoResponse, PinsBLECommandOperatorType.charge, PinsBLE.shared.communicationType,
        PinsBLECommandOpenType.noOpenCommand)

    if (!pair.isSuccess){
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,pair.error)
    }
    val commands = pair.resultInfo?.responseList?: listOf()
    if (commands.isEmpty()){
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,PinsBLEProgramError.paramCommandError)
    }



    // The first response confirms the IPG mode before any response is opened, and it is passed as
    // a copy.
    val commandResult = this.confirmIpgModeByPatientTelemetry(
        commands.first().copyOf())

    if (!commandResult.isSuccess){
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,commandResult.error)
    }


    var dataBlock = byteArrayOf()

    for (index in commands.indices){
        val result = this.openPatientTelemetryData(
            PinsBLECommandOperatorType.charge,
            commands[index], index)
        if (!result.isSuccess){
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,result.error)
        }
        // Data is joined in response order; a missing result adds nothing.
        dataBlock += (result.resultInfo ?: byteArrayOf())
    }
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(
        PinsBLEOperatorResult(dataBlock, pair.resultInfo?.responseData, null))
}



private fun parseFailure(
    error: PinsBLEError = PinsBLEProgramError.responseError
): PinsBLEResult<C703StartProgrammingResponse, PinsBLEError> {
    return PinsBLEResult<C703StartProgrammingResponse, PinsBLEError>().failure(null, error)
}

private fun parseC703StartProgrammingResponses(
    dataBlocks: List<ByteArray>
): PinsBLEResult<C703StartProgrammingResponse, PinsBLEError> {
    // No frames means no response to parse.
    if (dataBlocks.isEmpty()) return parseFailure()

    val frames = mutableListOf<C703StartProgrammingFrame>()
    dataBlocks.forEach { block ->
        val response = PinsBLECommandResponseOpener.openBLEResponse(
            PinsBLECommandOperatorType.charge,
            listOf(block)
        ).response ?: return parseFailure()
        // The header must reach index 9, the payload length byte; the answer code is at 0, total
        // at 5, index at 6 and the command at 8.
        if (response.size < 7 + 3) return parseFailure()

        val answerCodeResult = checkAnswerCode(
            byteArrayOf(response.first()),
            PinsBLEAgreement.OK200
        )
        if (!answerCodeResult.isSuccess) {
            return parseFailure(answerCodeResult.error ?: PinsBLEProgramError.responseError)
        }
        if (response[8].toInt() and 0xFF != PinsBLEConstants.CMD_C703_START_PROGRAMING) return parseFailure()

        val payloadStart = 10
        val payloadLength = response[9].toInt() and 0xFF
        val payloadEnd = payloadStart + payloadLength
        // The payload starts at byte 10 and ends with its CRC; a length byte of 6 gives bytes
        // 10..15 and payloadEnd 16.
        if (payloadEnd > response.size) return parseFailure()

        val payloadWithCrc = response.copyOfRange(payloadStart, payloadEnd)
        if (payloadWithCrc.size < 2 || !PinsBLEUtils.crc16Check(payloadWithCrc)) {
            return parseFailure(PinsBLEProgramError.crcCheckingFailed)
        }

        val total = response[5].toInt() and 0xFF
        val index = response[6].toInt() and 0xFF
        // Frame indices are 1-based, so total 3 allows indices 1 to 3.
        if (total <= 0 || index !in 1..total) return parseFailure()

        val payload = payloadWithCrc
        val records = mutableListOf<Pair<Int, ByteArray>>()
        var offset = payloadEnd
        while (offset < response.size) {
            val headerLength = response[offset].toInt() and 0xFF
            if (headerLength == 0x00) {
                // Trailing padding: at least 3 bytes, all zero
                val remaining = response.size - offset
                // Every byte from offset to the end must be zero, or the frame is rejected.
                if (remaining < 3 || response.indices.drop(offset).any { response[it].toInt() != 0x00 }) {
                    return parseFailure()
                }
                break
            }

            // Record layout: header length, header (starting with the type), 2-byte little-endian length, value
            val typeOffset = offset + 1
            val lengthOffset = typeOffset + headerLength
            val valueOffset = lengthOffset + 2
            // This also keeps both length bytes inside the response.
            if (valueOffset > response.size) return parseFailure()
            // The length is little-endian: bytes 0x34, 0x12 give 0x1234, which is 4660.
            val valueLength = (response[lengthOffset].toInt() and 0xFF) or
                ((response[lengthOffset + 1].toInt() and 0xFF) shl 8)
            val valueEnd = valueOffset + valueLength
            // A value must hold at least its 2 CRC bytes.
            if (valueLength < 2 || valueEnd > response.size) return parseFailure()
            val value = response.copyOfRange(valueOffset, valueEnd)
            // The value is stored with its CRC bytes still attached.
            if (!PinsBLEUtils.crc16Check(value)) return parseFailure(PinsBLEProgramError.crcCheckingFailed)
            val recordType = response[typeOffset].toInt() and 0xFF
            records.add(recordType to value)
            offset = valueEnd
        }

        frames.add(C703StartProgrammingFrame(total, index, payload, records))
    }

    val first = frames.firstOrNull() ?: return parseFailure()
    // Exactly one frame per announced total.
    if (frames.size != first.total) return parseFailure()
    if (!frames.all { it.total == first.total }) return parseFailure()

    val sortedFrames = frames.sortedBy { it.index }
    // Sorted indices must be exactly 1..total, which rejects duplicates and gaps; total 3 needs
    // [1, 2, 3].
    if (sortedFrames.map { it.index } != (1..first.total).toList()) return parseFailure()

    val referenceHandshake = first.handshake
    if (referenceHandshake.size < 2) return parseFailure()
    // Byte 1 of every frame's handshake must match the first frame's.
    if (!sortedFrames.all { it.handshake.size >= 2 && it.handshake[1] == referenceHandshake[1] }) {
        return parseFailure()
    }

    // Records are joined in frame index order, not arrival order, and each value keeps its CRC.
    val allRecords = sortedFrames.flatMap { it.records }
    var payloadBlock = byteArrayOf()
    allRecords.forEach { payloadBlock += it.second }

    return PinsBLEResult<C703StartProgrammingResponse, PinsBLEError>().success(
        C703StartProgrammingResponse(
            payloadBlock,
            allRecords.map { it.first },
            allRecords.isEmpty(),
            allRecords.firstOrNull()?.second
        )
    )
}

private fun hasCompleteC703TelemetryFlow(
    ipgType: PinsBLEDeviceType,
    commandCodes: List<Int>,
    telemetryCommands: Set<Int>
): Boolean {
    return when (ipgType) {
        PinsBLEDeviceType.G107 -> {
            // An empty list fails here, and the first code must be a telemetry command.
            if (commandCodes.firstOrNull() !in telemetryCommands) return false
            // After the first command: one or more 0xA1, optionally followed by 0x23
            var sawImpedance = false
            var sawDiagnose = false
            // [first, 0xA1, 0xA1, 0x23] passes; [first, 0x23] and [first, 0xA1, 0x23, 0xA1] fail.
            // [first] alone fails because no 0xA1 was seen.
            val ordered = commandCodes.drop(1).all { code ->
                when {
                    code == PinsBLEConstants.CMD_C703_GET_IPG_IMPEDANCE && !sawDiagnose -> {
                        sawImpedance = true
                        true
                    }
                    code == PinsBLEConstants.CMD_C703_GET_DIAGNOSE && sawImpedance -> {
                        sawDiagnose = true
                        true
                    }
                    else -> false
                }
            }
            ordered && sawImpedance
        }

        else -> commandCodes.any { it in telemetryCommands }
    }
}

private object PinsBLEConstants {
    const val CMD_C703_START_PROGRAMING = 0x20
    const val CMD_C703_GET_DIAGNOSE = 0x23
    const val CMD_C703_GET_IPG_IMPEDANCE = 0xA1
}

private suspend fun IPGCommunicationService.prepareC703PostHandshake(
    options: Set<PinsBLEConnectOption>,
    activateBluetooth: Boolean
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Without a commands factory, neither the handshake nor the BLE open can run.
    val factory = commandsFactory ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>()
        .failure(null, PinsBLEProgramError.factoryNotInit)

    // The pre-handshakes run only when the IPG type needs a new session id; their failure is
    // returned unchanged.
    if (factory.ipgInfo.ipgType.updateSessionId()) {
        val handShakeResult = this.sendpreHandShakes()
        if (!handShakeResult.isSuccess) {
            return handShakeResult
        }
    }

    // When Bluetooth activation is not asked for, the call succeeds without opening the IPG BLE.
    if (!activateBluetooth) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }

    return this.openIpgBle(options)
}
