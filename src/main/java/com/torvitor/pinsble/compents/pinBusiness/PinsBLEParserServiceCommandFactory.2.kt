package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

// Self-diagnosis and self-telemetry command lookups: each one finds the connected device,
// builds the instruction parameters, and reforms them into commands.
class PinsBLEParserServiceCommandFactory: PinsBLEIPGCommandFactory {

    /// 组装指令参数
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    /**
     * Each step runs in a fixed order and returns at the first failure, always with an empty list
     * plus an error. On success the list is never empty.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun ipgSelfDiagnosis(): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // The device check must come first, because every later failure log reads its deviceType.
        // A missing device ends with deviceNotConnect before any IPG info is read.
        val currentConnectedDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.telemetry)
        if (currentConnectedDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令-当前设备未连接")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEConnectionError.deviceNotConnect)
        }
        val handShakeResule = getIpgInfo().getHandShakeResule()
        // Without handshake data no parameters can be built, so an empty result fails with
        // shakeHandResponseError.
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令-设备型号: ${currentConnectedDevice.deviceType} 握手数据为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.shakeHandResponseError)
        }
        val protocolType = currentConnectedDevice.deviceAgreement.protocolType
        val modelType = getIpgInfo().getIpgType().rawValue.toInt()

        val params = ParserServiceInstructionParamsBaseModel().apply {
            this.model = modelType
            this.handshakeResult = handShakeResule
            this.protocolType = protocolType
            // Diagnosis fixes sn at 0 and sends no metadata, while self-telemetry uses sn 1.
            this.sn = 0
        }
        // If no reformer is attached, the safe call yields null and the lookup fails with
        // commandSourceEmpty instead of throwing.
        val paramsResult = commandsParamsReformer?.ipgSelfDiagnosisParamsReformer(params)
        if (paramsResult == null || !paramsResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-error ${paramsResult?.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), paramsResult?.error ?: PinsBLEProgramError.commandSourceEmpty)
        }
        // A successful reform with null info is treated as empty and fails with
        // commandSourceEmpty.
        val resultInfo = paramsResult.resultInfo ?: mapOf<String, Any>()
        if (resultInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.commandSourceEmpty)
        }
        val mariontParamsProxy = ParserServiceParams(
            insType = PinsBLEIPGInsType.IPG_DIAGNOSIS,
            args = resultInfo
        )
        val parserResult =  getLocalInstructionParameters(mariontParamsProxy)
        // Errors from the local parser are passed through to the caller unchanged.
        if(!parserResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), parserResult.error)
        }
        // The parser result is cast unchecked to a string-keyed map; a null or empty map stops the
        // lookup here.
        val nativeParps = (parserResult.resultInfo ?: mapOf<String, Any>()) as Map<String, Any>?
        if((nativeParps?.isEmpty() ?: true)) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), parserResult.error)
        }
        // The model from the IPG info and the connected device decide how the parsed parameters
        // are baled into commands.
        val reformParps = reformCommandBaler(modelType,currentConnectedDevice,nativeParps ?: mapOf())
        if(!reformParps.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析指令异常-error ${reformParps.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), reformParps.error)
        }
        val finialCommands = reformParps.resultInfo ?: listOf<PinsBLECommand>()
        // An empty command list counts as a failure, so the caller never receives a success with
        // nothing to send.
        if(finialCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析指令为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.commandSourceEmpty)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .success(finialCommands)
    }

    /**
     * Same pipeline as ipgSelfDiagnosis, including its fixed order and its empty-list-on-failure
     * rule; only the parameter model differs.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun ipgSelfTelemetry(): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        val currentConnectedDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.telemetry)
        if (currentConnectedDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令-当前设备未连接")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEConnectionError.deviceNotConnect)
        }
        val handShakeResule = getIpgInfo().getHandShakeResule()
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令-设备型号: ${currentConnectedDevice.deviceType} 握手数据为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.shakeHandResponseError)
        }
        val protocolType = currentConnectedDevice.deviceAgreement.protocolType
        val modelType = getIpgInfo().getIpgType().rawValue.toInt()

        val params = ParserServiceInstructionParamsBaseModel().apply {
            this.handshakeResult = handShakeResule
            this.model = modelType
            this.protocolType = protocolType
            // Telemetry differs from diagnosis only in adding the protocol metadata and using sn 1
            // instead of 0; every later step is the same.
            this.metaData = getIpgInfo().getProtocolMetaInfo()
            this.sn = 1
        }
        val paramsResult = commandsParamsReformer?.ipgSelfTelemetryParamsReformer(params)
        // A null reformer or a failed reform both fall back to commandSourceEmpty when no error is
        // attached.
        if (paramsResult == null || !paramsResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-error ${paramsResult?.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), paramsResult?.error ?: PinsBLEProgramError.commandSourceEmpty)
        }
        val resultInfo = paramsResult.resultInfo ?: mapOf<String, Any>()
        if (resultInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.commandSourceEmpty)
        }
        val mariontParamsProxy = ParserServiceParams(
            insType = PinsBLEIPGInsType.IPG_DIAGNOSIS,
            args = resultInfo
        )
        val parserResult =  getLocalInstructionParameters(mariontParamsProxy)
        if(!parserResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), parserResult.error)
        }
        // The unchecked cast here is what the method's suppression covers; a null or empty map
        // stops the lookup.
        val nativeParps = (parserResult.resultInfo ?: mapOf<String, Any>()) as Map<String, Any>?
        if((nativeParps?.isEmpty() ?: true)) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), parserResult.error)
        }
        val reformParps = reformCommandBaler(modelType,currentConnectedDevice,nativeParps ?: mapOf())
        if(!reformParps.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析指令异常-error ${reformParps.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), reformParps.error)
        }
        val finialCommands = reformParps.resultInfo ?: listOf<PinsBLECommand>()
        if(finialCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析指令为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.commandSourceEmpty)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .success(finialCommands)
    }

}
