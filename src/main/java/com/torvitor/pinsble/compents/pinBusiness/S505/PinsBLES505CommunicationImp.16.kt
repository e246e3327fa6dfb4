package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Each operation runs the same gates in order: command factory present, handshake result
 * non-empty, command list non-empty, send, then check the reply. A failed gate returns its own
 * error, and nothing is sent unless the first three pass.
 */
class PinsBLES505CommunicationImp: I_IPGCommunication{
    override suspend fun ipgBlueSwitch(): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 1 检测指令工厂是否初始化
        val factory = getIpgCommService().commandsFactory
        if (factory == null) {
            return PinsBLEResult().failure(error = PinsBLEProgramError.factoryNotInit)
        }

        // 获取握手信息
        if((getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()){
            // A null handshake result is turned into an empty array, so missing and empty both
            // fail here with shakeHandResponseError.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【刺激器蓝牙开关与使能】Imp 握手数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // 2 获取指令
        val instructions = factory.ipgBlueSwitch()
        // This operation always goes out over BLE with the localInstructions type; the other two
        // methods take the channel from the caller.
        if (instructions.isEmpty()) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令序列为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 3 发送指令 接收返回
        val preCtrlCmdResult = PinsBLE.shared.sendCommands(
            instructions = instructions,
            type = PinsBLECommandOperatorType.localInstructions,
            peripheralType = PatientProgrammerCommuType.BLE,
            commandOpenType = PinsBLECommandOpenType.openCommand
        )
        if (!preCtrlCmdResult.isSuccess) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令返回异常 ${preCtrlCmdResult.error}")
            return PinsBLEResult().failure(error = preCtrlCmdResult.error)
        }

        // 4. 返回数据
        if (preCtrlCmdResult.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令返回数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // responseData was checked for null above, but the bytes parsed are response. If response
        // is missing it becomes an empty array and fails with responseError rather than
        // responseDataEmpty.
        val response = preCtrlCmdResult.resultInfo?.response ?: byteArrayOf()
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令返回数据解包异常")
            return PinsBLEResult().failure(error = PinsBLEProgramError.responseError)
        }

        // 解析返回数据
        val paramModel = TelectrlInsresultParamsModel(
            responseData = listOf(response),
            insType = PinsBLEIPGInsType.OPEN_BLE
        )
        // The single reply is wrapped in a one-element list and tagged OPEN_BLE, so the factory
        // parses it as the Bluetooth switch reply.
        val parseResult = factory.reformResponse(paramModel = paramModel)
        if (!parseResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令数据解析异常 ${parseResult.error}")
            // A parse failure is returned as it is, keeping the factory's own error.
            return parseResult
        }
        return PinsBLEResult().success(result = parseResult.resultInfo)
    }

    /**
     * telemetryResult is handed to the factory to build the clear commands. The reply is returned
     * without parsing.
     */
    override suspend fun monitorDataClear(communicationType: PatientProgrammerCommuType, telemetryResult: ByteArray): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // 1 检测指令工厂是否初始化
        val factory = getIpgCommService().commandsFactory
        if (factory == null) {
            return PinsBLEResult().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // 获取握手信息
        if((getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【清空监测日志】Imp 握手数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // 2 获取指令
        val instructions = factory.monitorDataClear(telemetryResult)
        if (instructions.isEmpty()) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清空监测日志】指令序列为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 3 发送指令 接收返回
        val preCtrlCmdResult = PinsBLE.shared.sendCommands(
            instructions = instructions,
            type = PinsBLECommandOperatorType.monitorDataClear,
            peripheralType = communicationType,
            commandOpenType = PinsBLECommandOpenType.openCommand
        )
        if (!preCtrlCmdResult.isSuccess) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清空监测日志】指令返回异常 ${preCtrlCmdResult.error}")
            return PinsBLEResult().failure(error = preCtrlCmdResult.error)
        }
        // 4. 返回数据
        if (preCtrlCmdResult.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清空监测日志】指令返回数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // Only the null check on responseData guards success; the raw operator result goes back to
        // the caller with its response bytes unchecked.
        return PinsBLEResult().success(result = preCtrlCmdResult.resultInfo)
    }

    /**
     * Same flow as monitorDataClear, but it takes no telemetry input and sends with the
     * localInstructions type.
     */
    override suspend fun telePeroidCtrl(
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // 1 检测指令工厂是否初始化
        val factory = getIpgCommService().commandsFactory
        if (factory == null) {
            return PinsBLEResult().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // 获取握手信息
        if((getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【结束程控】Imp 握手数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // 2 获取指令
        val instructions = factory.telePeroidCtrl()
        if (instructions.isEmpty()) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令序列为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 3 发送指令 接收返回
        val preCtrlCmdResult = PinsBLE.shared.sendCommands(
            instructions = instructions,
            type = PinsBLECommandOperatorType.localInstructions,
            peripheralType = communicationType,
            commandOpenType = PinsBLECommandOpenType.openCommand
        )
        if (!preCtrlCmdResult.isSuccess) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令返回异常 ${preCtrlCmdResult.error}")
            return PinsBLEResult().failure(error = preCtrlCmdResult.error)
        }
        // 4. 返回数据
        if (preCtrlCmdResult.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令返回数据为空")
            return PinsBLEResult().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        return PinsBLEResult().success(result = preCtrlCmdResult.resultInfo)
    }

}
