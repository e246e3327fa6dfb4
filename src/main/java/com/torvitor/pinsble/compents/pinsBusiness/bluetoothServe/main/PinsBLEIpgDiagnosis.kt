/*
 * Runs a pulse generator self-diagnosis over the telemetry link and exposes thin scan and bind
 * helpers that forward to patientProgramService. ipgDiagnosisStart checks the bound device,
 * connects for telemetry and validates the device type and pre-handshake bytes. It then either
 * builds one parser-service request for TelemmetrySendCommd or hands off to G108Telemetry, which
 * chains parser packaging, two device exchanges and a final parser decode. Handshake bytes are
 * read from ipgCommService's ipgInfo after connect returns, and an empty array is used when any
 * link in that chain is null.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.AppBusinessType
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEScanConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.InstructionsResult
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.CommunicationType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Returns at once and reports through completion from a background coroutine; each return path
 * inside the coroutine calls completion exactly once, either directly or through G108Telemetry.
 */
fun PinsBLE.ipgDiagnosisStart(
    communicationType: PatientProgrammerCommuType = PatientProgrammerCommuType.PPMBLE,
    pinsBLECommandType: PinsBLECommandType? = null,
    completion: (PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>) -> Unit
) {
    // Sets the shared logger's business type before the coroutine starts, so every log line
    // written during the diagnosis is tagged ipg_check until something else changes it.
    PinsBLELogUtils.share.businessType = AppBusinessType.ipg_check

    // GlobalScope is not tied to any lifecycle, so the work continues after the caller goes away,
    // and completion runs on a Dispatchers.Default thread rather than the main thread.
    GlobalScope.launch(Dispatchers.Default) {
        val bindDevice = this@ipgDiagnosisStart.bindDevice

        if (bindDevice == null) {
            completion(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect))
            return@launch
        }

        bindDevice.type.supportedBLE()

        // connect suspends until it finishes; on failure its error is forwarded unchanged and no
        // device lookup or command follows.
        val telemetryConnectResutl = this@ipgDiagnosisStart.connect(
            setOf(PinsBLEConnectOption.FIRST_TELEMETRY),
            PinsBLECommandOperatorType.telemetry,
            communicationType,
            20000
        )
        if (telemetryConnectResutl.isSuccess.not()) {
            completion(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = telemetryConnectResutl.error))
            return@launch
        }
        // The device is looked up under parserServiceInstructions, the same operator type
        // TelemmetrySendCommd later sends with.
        val currentDevice = this@ipgDiagnosisStart.getCurrentDevice(
            communicationType,
            PinsBLECommandOperatorType.parserServiceInstructions
        )
        if (currentDevice == null) {
            completion(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect))
            return@launch
        }

        // If the service, factory or info is missing, this is an empty array, which then fails the
        // size check below with shakeHandResponseError.
        val preHandshakeResult =
            ipgCommService?.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        //检查设备是否支持远程程控
        if (currentDevice.deviceType.supportRemoteProgram().not()) {
            PinsBLELogUtils.share.PinsBLELog(
                object {}.javaClass.enclosingMethod.name,
                "脉冲发生器自诊失败，不支持的型号：${currentDevice.deviceType.name}"
            )
            completion(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator))
            return@launch
        }
        // At least 15 bytes are required here even though only index 1 is read: a 20-byte
        // handshake passes, a 14-byte one fails.
        if (preHandshakeResult.size < 15) {
            //预握手错误
            completion(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError))
            return@launch
        }
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod.name,
            "脉冲发生器自诊调用解析服务接口获取指令",
            businessType = AppBusinessType.ipg_check,
            bluetoothCommunicationType = CommunicationType.TELEMETRY,
            summaryState = SummaryState.START
        )
        // modeRaw is a signed Byte, so both toString and toInt sign-extend: a byte of 0xC8 becomes
        // "-56" and -56.
        val modeRaw = preHandshakeResult[1]
        //如果是108 需要特殊解析
        if (currentDevice.deviceType.updateSessionId()) {
            this@ipgDiagnosisStart.G108Telemetry(
                currentDevice,
                completion
            )
            return@launch
        }
        // The pre-handshake travels as JSON text inside ExtendArgs; an empty ArgsString with SN
        // "0" makes this a single-step request, and DeviceCode is the only non-string value in the
        // map.
        val arg = mapOf("Handshake" to preHandshakeResult)
        val param = mapOf(
            "ArgsString" to "",
            "ExtendArgs" to JsonTools.toString(arg),
            "ProtocolType" to currentDevice.deviceAgreement.protocolType.toString(),
            "Model" to modeRaw.toString(),
            "SN" to "0",
            "CmdType" to "Telemetry",
            "lang" to "zh",
            "DeviceCode" to 3
        )
        // The send result is passed on unchanged, so a failure may still carry the partial
        // response bytes collected by TelemmetrySendCommd.
        val telemmetryCommdResult =
            this@ipgDiagnosisStart.TelemmetrySendCommd(
                currentDevice,
                param,
                modeRaw.toInt()
            )
        completion(telemmetryCommdResult)


    }

}

//108 ble 需要额外发一包
suspend fun PinsBLE.G108Telemetry(
    device: PinsBLEDevice,
    function: (PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>) -> Unit
) {
    // Reads both handshake arrays again from ipgInfo; if either one is empty, the function reports
    // shakeHandResponseError before any request is made.
    val preHandshakeResult =
        this.ipgCommService?.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
    val confirmHandshakeResult =
        this.ipgCommService?.commandsFactory?.ipgInfo?.confirmHandshakeResult ?: byteArrayOf()
    if (preHandshakeResult.isEmpty() || confirmHandshakeResult.isEmpty()) {
        //预握手错误
        function(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError))
        return
    }


    val modeRaw = preHandshakeResult[1]
    // The first step only asks the parser service to package the confirm handshake, wrapped in a
    // one-element list, together with the pre-handshake; nothing is sent to the device yet.
    val param = mapOf(
        "ArgsString" to "",
        "ResultString" to JsonTools.toString(listOf(confirmHandshakeResult)),
        "ExtendArgs" to JsonTools.toString(mapOf("Handshake" to preHandshakeResult)),
        "ProtocolType" to device.deviceAgreement.protocolType.toString(),
        "Model" to modeRaw.toString(),
        "SN" to "1",
        "CmdType" to "HandShake108",
        "lang" to "zh",
        "DeviceCode" to 3
    )
    val instructionsResult =
        this.parserService.packagingInstructionsResult(param)
    if (instructionsResult.isSuccess.not()) {
        function(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = instructionsResult.error))
        return
    }
    val result = instructionsResult.resultInfo as InstructionsResult

    // The parser's result_body is decoded as a JSON byte array and becomes the new Handshake
    // value, replacing the pre-handshake for all later steps.
    val jsonObject =
        (JsonTools.fromJson(result.result_body, ByteArray::class.java) as ByteArray).let {
            mapOf("Handshake" to it)
        }
    // This one ExtendArgs string is reused by the TelemetryExt request, the Telemetry request and
    // the final decode request.
    val extendArgs = JsonTools.toString(jsonObject)
    // For a Byte, modeRaw.toInt().toString() produces the same text as modeRaw.toString(), so
    // Model matches the value sent by ipgDiagnosisStart.
    val recondParam = mapOf(
        "ArgsString" to "[]",
        "ExtendArgs" to extendArgs,
        "ProtocolType" to device.deviceAgreement.protocolType.toString(),
        "Model" to modeRaw.toInt().toString(),
        "SN" to "1",
        "CmdType" to "TelemetryExt",
        "lang" to "zh",
        "DeviceCode" to 3
    )
    val haTelemmetryCommdResult =
        TelemmetrySendCommd(
            device,
            recondParam,
            modeRaw.toInt()
        )
    // A failed exchange, or one without resultInfo, is passed back exactly as TelemmetrySendCommd
    // produced it, and the chain stops.
    if (haTelemmetryCommdResult.isSuccess.not() || haTelemmetryCommdResult.resultInfo == null) {
        function(haTelemmetryCommdResult)
        return
    }
    // The opened reply of the TelemetryExt exchange feeds the next request's ArgsString and the
    // final decode request.
    val createOatarr =
        haTelemmetryCommdResult.resultInfo?.response

    val thParam = mapOf(
        "ArgsString" to JsonTools.toString(createOatarr),
        "ExtendArgs" to extendArgs,
        "ProtocolType" to device.deviceAgreement.protocolType.toString(),
        "Model" to modeRaw.toInt().toString(),//string
        "SN" to "1",//string
        "CmdType" to "Telemetry",//string
        "lang" to "zh",//string
        "DeviceCode" to 3
    )

    // The second device exchange; its request is built from the first reply, so it cannot be sent
    // before the TelemetryExt step succeeds.
    val thListCommdResult =
        TelemmetrySendCommd(
            device,
            thParam,
            modeRaw.toInt()
        )
    if (thListCommdResult.isSuccess.not() || thListCommdResult.resultInfo == null) {
        function(thListCommdResult)
        return
    }
    val oatArr =
        thListCommdResult.resultInfo?.response
    //把设备返回的数据交给程控服务解析
    val reParam = mapOf(
        "ArgsString" to JsonTools.toString(arrayOf(createOatarr)),
        "ResultString" to JsonTools.toString(arrayOf(oatArr)),
        "ExtendArgs" to extendArgs,
        "ProtocolType" to device.deviceAgreement.protocolType.toString(),
        "Model" to modeRaw.toInt().toString(),//string
        "SN" to "0",//string
        "CmdType" to "Telemetry",//string
        "lang" to "zh",//string
        "DeviceCode" to 3
    )
    val hInstructionsResult = this.parserService
        .packagingInstructionsResult(reParam)
    if (hInstructionsResult.isSuccess.not()) {
        function(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = hInstructionsResult.error))
        return
    }
    val hrlf = hInstructionsResult.resultInfo as InstructionsResult
    // tele_result is read from result_origin as a JSON string holding a byte array; without it the
    // result is a responseError. The byte array's as? cast yields null instead of throwing, and the
    // result is still delivered as a success.
    val value = JSONObject.parseObject(hrlf.result_origin)
        ?.get("tele_result") as? String
    if (value == null) {
        function(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError))
        return
    }
    val resByte = JsonTools.fromJson(value, ByteArray::class.java) as? ByteArray
    // Unlike TelemmetrySendCommd, this success carries no per-command response list, only the
    // decoded tele_result bytes, which may be null.
    val hbResult = PinsBLEOperatorResult(resByte, null)
    function(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(hbResult))


}


/**
 * Asks the parser service for command packets, sends them through PinsBLE.shared on
 * this.communicationType, collects each reply and opens them as one telemetry response.
 */
suspend fun PinsBLE.TelemmetrySendCommd(
    device: PinsBLEDevice,
    param: Map<String, Any>,
    model: Int
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    val instructionsResult =
        this.parserService.requestTelemetry(device, param, model)
    if (instructionsResult.isSuccess.not()) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = instructionsResult.error)
    }
    val sends = instructionsResult.resultInfo

    // A null or empty packet list fails with commandSourceEmpty before anything reaches the
    // device.
    if (sends.isNullOrEmpty()) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
    }
    val pinsBLECommandResult = PinsBLE.shared.sendCommands(
        sends,
        PinsBLECommandOperatorType.parserServiceInstructions,
        this.communicationType,
        PinsBLECommandOpenType.openCommand
    )
    // Replies are copied in the order the send returns them, because the opener works on the whole
    // sequence.
    val info = arrayListOf<ByteArray>()
    val operatorResult = pinsBLECommandResult.resultInfo
    // The response-data checks run before the isSuccess check, so a failed send that returned no
    // data reports responseError rather than the send's own error.
    if (operatorResult?.responseData == null) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
    }
    val responseData = operatorResult.responseData
    if (responseData.isNullOrEmpty()) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
    }
    responseData.forEach {
        info.add(it.responseData)
    }

    // A failed send that did return data keeps the raw response and the per-command replies in the
    // failure, so callers can inspect the partial exchange.
    if (pinsBLECommandResult.isSuccess.not()) {
        val hbResult = PinsBLEOperatorResult(
            operatorResult.response,
            responseData
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(hbResult, pinsBLECommandResult.error)
    }
    val response = PinsBLECommandResponseOpener.openBLEResponse(
        PinsBLECommandOperatorType.telemetry,
        info
    ).response
    // A null opened response becomes an empty array, so a success never carries null response
    // bytes.
    val hbResult = PinsBLEOperatorResult(response ?: byteArrayOf(), responseData)
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(hbResult)


}



/**
 * Passes straight through; the callback receives the device list and a flag on each report, while
 * the return value comes from the service.
 */
suspend fun PinsBLE.scanDevices(
    timeOut: Long, function: (List<PinsBLEDevice>, Boolean) -> Unit
): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    return this.patientProgramService.scanDevices(timeOut, function)
}

//仅扫一个
suspend fun PinsBLE.scanDevice(
    timeOut: Long,
    scanConfig: PinsBLEScanConfig,
    function: (List<PinsBLEDevice>, Boolean) -> Unit
): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    // Same as scanDevices, but filtered by scanConfig through the service's single-device scan.
    return this.patientProgramService.scanDevice(timeOut, scanConfig, function)
}

fun PinsBLE.stopScan() {
    // Fire-and-forget: stopScan returns before the service has stopped, and the caller gets no
    // completion signal.
    GlobalScope.launch {
        this@stopScan.patientProgramService.stopScan()
    }

}

val PinsBLE.bindDevice: PinsBLEBindDevice?
    get() {
        // Read from the service on every access rather than cached here; ipgDiagnosisStart treats
        // a null value as deviceNotConnect.
        return this.patientProgramService.getBindDevice()
    }


fun PinsBLE.saveBindDevice(deviceId: String, type: PinsBLEDeviceType) {
    // Saves only the id and type; the overload below also stores the serial number and original
    // name.
    this.patientProgramService.saveBind(deviceId, type)
}

fun PinsBLE.saveBindDevice(
    deviceId: String,
    type: PinsBLEDeviceType,
    deviceSn: String,
    originName: String
) {
    this.patientProgramService.saveBind(deviceId, type, deviceSn, originName)
}

fun PinsBLE.saveBindDeviceList(
    deviceId: String,
    type: PinsBLEDeviceType,
    deviceSn: String,
    originName: String
) {
    // Forwards to saveBindList, a separate store from the single binding that bindDevice reads.
    this.patientProgramService.saveBindList(deviceId, type, deviceSn, originName)
}
