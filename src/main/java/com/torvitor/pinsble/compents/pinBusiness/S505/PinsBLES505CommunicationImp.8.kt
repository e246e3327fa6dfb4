package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Sends S505 programming commands over BLE. Each step returns early with its own error: factory,
 * handshake data, command list, write result, response bytes, then parsing by reformResponse.
 */
object PinsBLES505CommunicationImp : I_IPGCommunication {

    override suspend fun groupProgram(
        groupId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val commandsFactory = getIpgCommService().commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )

        // Missing IPG info and an empty handshake result both become an empty array, so both end
        // in shakeHandResponseError before any command is built.
        val handShakeResponse = getIpgCommService().commandsFactory?.getIpgInfo()?.preHandshakeResult ?: run {
            ByteArray(
                0
            )
        }

        if (handShakeResponse.size <= 0) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.shakeHandResponseError
            )
        }

        val commands = commandsFactory.programGroup(groupId)
        // An empty sequence returns before any BLE write, with commandSourceEmpty.
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组指令序列为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }

        // No callback is passed, so the outcome is read only from the returned result.
        val writeResult = PinsBLE.shared.sendCommands(
            commands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            callback = null
        )

        if (!writeResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组指令返回异常 ${writeResult.error}" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = writeResult.error
            )
        }

        val writeResultResponse = writeResult.resultInfo
        // A null resultInfo or responseData fails here with responseDataEmpty.
        if (writeResultResponse?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组返回数据为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseDataEmpty
            )
        }

        // This check reads response, not responseData. A null or empty response fails with
        // responseError.
        val data = writeResultResponse?.response ?: ByteArray(0)
        if (data.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组指令返回数据解包异常" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // The response is wrapped as a single-element list and tagged PROM_GROUP so reformResponse
        // picks the group-switch parser.
        val taskParam = TelectrlInsresultParamsModel(
            listOf(data),
            PinsBLEIPGInsType.PROM_GROUP
        )

        val tempCommandsFactory = commandsFactory
        // The parser gets the select-group operation type for the current ipgType under the key
        // "operatorType". stimulationOnoff sets no extendData.
        val extendData = mapOf("operatorType" to tempCommandsFactory.getIpgInfo().ipgType.operationTypeForSelectGroup())
        taskParam.extendData = extendData

        val programGroupResult = commandsFactory.reformResponse(taskParam)

        if (!programGroupResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组指令数据解析异常 ${programGroupResult.error}" )
            // The parser's result is returned unchanged, so its own error reaches the caller.
            return programGroupResult
        } else {
            // On success a new result is built that carries only the parsed resultInfo.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
                programGroupResult.resultInfo
            )
        }
    }

    // 发送刺激开关状态变化的指令。
    override suspend fun stimulationOnoff(
        on: Boolean,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // Only stimulationOnoff needs a connected telemetry device, and it checks this before
        // looking at the factory or handshake data.
        val telemetryDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.telemetry
        )

        if (telemetryDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-当前设备未连接" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEConnectionError.deviceNotConnect
            )
        }

        val commandsFactory = getIpgCommService().commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )

        val handShakeResponse = getIpgCommService().commandsFactory?.getIpgInfo()?.preHandshakeResult ?: run {
            ByteArray(
                0
            )
        }

        // Same handshake guard as groupProgram. No stimulation command is built without handshake
        // data.
        if (handShakeResponse.size <= 0) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.shakeHandResponseError
            )
        }


        // 获取指令序列
        val commands = commandsFactory.stimulationOnoff(on)
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关状态变化指令序列为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }

        val writeResult = PinsBLE.shared.sendCommands(
            commands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            callback = null
        )

        if (!writeResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化指令返回异常 ${writeResult.error}" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = writeResult.error
            )
        }

        // 获取返回结果信息
        val writeResultResponse = writeResult.resultInfo
        if (writeResultResponse?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化返回数据为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseDataEmpty
            )
        }

        val data = writeResultResponse?.response ?: ByteArray(0)
        if (data.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化指令返回数据解包异常" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // Tagged STIM_ONOFF so reformResponse decodes the reply as a stimulation switch result.
        val taskParam = TelectrlInsresultParamsModel(
            listOf(data),
            PinsBLEIPGInsType.STIM_ONOFF
        )

        val programGroupResult = commandsFactory.reformResponse(taskParam)

        if (!programGroupResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化指令数据解析异常 ${programGroupResult.error}" )
            return programGroupResult
        } else {
            // As in groupProgram, only resultInfo is passed on when parsing succeeds.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
                programGroupResult.resultInfo
            )
        }
    }

}
