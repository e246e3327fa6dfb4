package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.IPGCommunicationService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PatientTelemetryStatus
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.toHexStringWithFormat

class PinsBLES505CommunicationImp: I_IPGCommunication {

    //写个内部属性
    private val ipgCommService: IPGCommunicationService get() = PinsBLE.shared.ipgCommService

    override suspend fun programTelemertyPlus(
        communicationType: PatientProgrammerCommuType,
        teleResult: ByteArray?,
        proportionListener: IProportionListener?,
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Without a factory nothing can be built or parsed, so this fails before any state is
        // inspected.
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
            error = PinsBLEProgramError.factoryNotInit,
        )

        // 判断当前是否为PPM或是连接患者程控
        val islPPM = PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM
        // True only when the app type supports patient telemetry and a patient programmer is
        // connected whose deviceType supports it. A null deviceType counts as false.
        val isSPPLUS: Boolean = if (PinsBLE.shared.appType.supportPatientTelemetry()) {
            val patientProgrammer = PinsBLE.shared.patientProgrammer
            patientProgrammer != null && patientProgrammer.deviceType?.supportPatientTelemetry() == true
        } else {
            false
        }

        // 判断是否不支持使用改协议去读取ipg识别器
        val isnotSupportedBLE = !(ipgCommService.commandsFactory?.ipgInfo?.ipgType?.supportedBLE() ?: false)

        //判断是否支持患者遥测的指令
        val supportPatientTelemetry = ipgCommService.commandsFactory?.ipgInfo?.ipgType?.supportPatientTelemetry() ?: false

        val telemetryStatus = ipgCommService.patientTelemetryStatus

        //判断当前应用与IPG是否都支持患者遥测
        val isNewIPGIsSupportedPPM = PinsBLE.shared.appType.supportPatientTelemetry() && supportPatientTelemetry

        // TELEMETRY only when neither the connected programmer nor the app and IPG pair supports
        // patient telemetry. The same cmdType is used for both the pass-through parse and the
        // parse of the BLE response.
        val  cmdType = if(!isSPPLUS && !isNewIPGIsSupportedPPM) PinsBLEIPGInsType.TELEMETRY else  PinsBLEIPGInsType.PATIENT_TELEMETRY

        when {
            // 连接SPP设备/S5 && isnotSupportedBLE/ppm场景 进行透传
            (isSPPLUS) && (telemetryStatus != PatientTelemetryStatus.FALLBACK_BLE && telemetryStatus != PatientTelemetryStatus.HANDSHAKE_ONLY) && (islPPM || isnotSupportedBLE || PinsBLE.shared.ipgCommService.checkIpgSettingType == CommunnicationSettingType.PPM) -> {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x患者遥测,解析遥测数据，cmdType:$cmdType，teleResult:${teleResult?.toHexStringWithFormat()}")
                val data = TelectrlInsresultParamsModel(
                    listOf(teleResult),
                    cmdType = cmdType
                )
                return factory.reformResponse<Map<String, Any>>(paramsModel = data);
            }

            // These statuses only log here, then fall through to building the telemetry commands
            // with factory.telemetry() below.
            telemetryStatus == PatientTelemetryStatus.FALLBACK_BLE || telemetryStatus == PatientTelemetryStatus.HANDSHAKE_ONLY -> {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x患者遥测，C703 0x35未提供可解析遥测，使用已识别型号执行factory.telemetry()")
            }
            else -> {}
        }

        // 检查 preHandshakeResult
        val boardPossitionStatus = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // A missing or empty handshake result fails before any command is built, so telemetry is
        // never sent without it.
        if (boardPossitionStatus.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-握手数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.shakeHandResponseError,
            )
        }

        val tSourceResult = factory.telemetry()
        if (!tSourceResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-${PinsBLEErrorDescription(tSourceResult.error)}", summaryState = SummaryState.USE_SUMMARY)
            val result =
                PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = tSourceResult.error)
            return result
        }
        // A null command list counts as empty and fails with commandSourceEmpty.
        val tSource: List<ByteArray> = tSourceResult.resultInfo ?: emptyList()
        if (tSource.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-序列为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.commandSourceEmpty,
            )
        }

        val result = PinsBLE.shared.sendCommands(
            originCommand = tSource,
            type = PinsBLECommandOperatorType.parserServiceInstructions,
            program = PinsBLE.shared.communicationType,
            proportionListener = proportionListener)

        if (result.isSuccess) {
            val operatorResult = result.resultInfo
            // The gate is responseData, but response is what gets parsed. A null response is
            // treated as empty.
            if (operatorResult?.responseData != null) {
                val response = operatorResult.response ?: byteArrayOf()
                // 第一步：对 response 进行校验
                if (response.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-遥测返回数据解包异常", summaryState = SummaryState.USE_SUMMARY)
                    var result =
                        PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                    return result
                }
                val data = TelectrlInsresultParamsModel(
                    listOf(response),
                    cmdType = cmdType
                )
                PinsBLELogUtils.share.PinsBLELogWaring(message = "我要打印数据了33333------------")
                val result = factory.reformResponse<Map<String, Any>>(paramsModel = data);
                if (!result.isSuccess) {
                    return result
                }
                // Returns a new success result that carries only the parsed map.
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result.resultInfo)
            }else{
                PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
                val result =
                    PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                return result
            }

        } else {
            // The send error is passed on unchanged, so callers see the operator's own failure.
            val ressult = PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
            val logDataStr =  "获取遥测指令失败-返回数据错误：${JsonTools.toString(ressult.error)}"
            PinsBLELogUtils.share.PinsBLELogWaring(message = logDataStr)
            return ressult
        }
    }

}
