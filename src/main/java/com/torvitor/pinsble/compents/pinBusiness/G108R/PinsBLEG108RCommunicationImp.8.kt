package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.PLSChargePodsExtModel
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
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
 * Implements I_IPGCommunication for the G108R stimulator. Each command runs the same steps: build
 * the command sequence from the factory, send it, check the reply, then parse it with
 * reformResponse into a map. Any failed step returns a failure and stops there.
 */
class PinsBLEG108RCommunicationImp: I_IPGCommunication {

    // 获取充电扩展档位
    override suspend fun chargePosExt(
        params: PLSChargePodsExtModel,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 获取命令工厂
        val factory = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // 获取握手数据
        val commandsFactory = getIpgCommService().commandsFactory
        val ipgInfo = commandsFactory?.ipgInfo
        // The command is only sent after a handshake, so a missing or empty preHandshakeResult
        // fails here. echo and mriCtrl make no such check.
        val code = ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (code.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        val commuType = communicationType
        val insCommands = factory.chargePosExt(params)
        if (insCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val sendResponse = PinsBLE.shared.sendCommands( insCommands, PinsBLECommandOperatorType.localInstructions, commuType, PinsBLECommandOpenType.openCommand)
        if (!sendResponse.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位指令返回异常 " + sendResponse.getError())
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResponse.getError())
        }

        // responseData is only checked for presence. When it is null the call fails with
        // responseDataEmpty, even if raw response bytes exist.
        val responseData = (sendResponse.getResultInfo() as? PinsBLEOperatorResult)?.getResponseData() ?:run {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        var listOf = (sendResponse.getResultInfo() as? PinsBLEOperatorResult)?.getResponse() ?: byteArrayOf()
        if (listOf.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The instruction type tells reformResponse how to parse the reply bytes.
        val info = TelectrlInsresultParamsModel(listOf(listOf), PinsBLEIPGInsType.CHARGE_POS_EXT)
        val reformResult = factory.reformResponse(info)
        if (!reformResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位指令数据解析异常 " + reformResult.getError())
            // The parse failure is passed back to the caller as is, without being wrapped in a new
            // result.
            return reformResult
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformResult.getResultInfo())
    }

    // 执行脉冲器的回显发送
    override suspend fun echo(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 获取命令工厂
        var factory = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // 回显
        val insCommands = factory.echo()
        if (insCommands.isEmpty()) {
            LogUtils.log( "获取控制器转发测试指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // communicationType is not passed here, so sendCommands uses its own defaults for the
        // remaining arguments.
        val sendResponse = PinsBLE.shared.sendCommands( insCommands, PinsBLECommandOperatorType.localInstructions)
        if (!sendResponse.isSuccess()) {
            LogUtils.log( "控制器转发测试指令返回异常 " + sendResponse.getError())
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResponse.getError())
        }

        val responseData = (sendResponse.getResultInfo() as? PinsBLEOperatorResult)?.getResponseData() ?:run {
            LogUtils.log( "控制器转发测试返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // Only the single raw response is used. getResponse falling back to null or an empty array
        // both end in responseError.
        var listOf = (sendResponse.getResultInfo() as? PinsBLEOperatorResult)?.getResponse() ?: byteArrayOf()
        if (listOf.isEmpty()) {
            LogUtils.log( "控制器转发测试指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val info = TelectrlInsresultParamsModel(listOf(listOf), PinsBLEIPGInsType.ECHO)
        val reformResult = factory.reformResponse(info)
        if (!reformResult.isSuccess()) {
            LogUtils.log( "控制器转发测试指令数据解析异常 " + reformResult.getError())
            return reformResult
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformResult.getResultInfo())
    }

    // MRI 模式
    override suspend fun mriCtrl(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 获取命令工厂
        val factory = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        val commuType = communicationType
        val insCommands = factory.mriCtrl(on)
        if (insCommands.isEmpty()) {
            LogUtils.log( "获取刺激开关状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // TWO_DIMENSIONAL opens the reply as a list of packets, which is why getResponseList is
        // read below instead of getResponse.
        val sendResponse = PinsBLE.shared.sendCommands( insCommands, PinsBLECommandOperatorType.localInstructions, commuType, PinsBLECommandOpenType.openCommand, PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)
        if (!sendResponse.isSuccess()) {
            LogUtils.log( "刺激开关状态变化指令返回异常 " + sendResponse.getError())
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResponse.getError())
        }

        val responseData = (sendResponse.getResultInfo() as? PinsBLEOperatorResult)?.getResponseData() ?:run {
            LogUtils.log( "刺激开关状态变化返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // A null list falls back to one empty array, which passes the isEmpty check. Only an empty
        // list that is actually returned gives responseError.
        var listOf = (sendResponse.getResultInfo() as? PinsBLEOperatorResult)?.getResponseList() ?: listOf(byteArrayOf())
        if (listOf.isEmpty()) {
            LogUtils.log( "刺激开关状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The whole packet list goes to the parser unchanged, not wrapped the way the single
        // response is in chargePosExt and echo.
        val info = TelectrlInsresultParamsModel(listOf, PinsBLEIPGInsType.MRI_CTRL)
        val reformResult = factory.reformResponse(info)
        if (!reformResult.isSuccess()) {
            LogUtils.log( "刺激开关状态变化指令数据解析异常 " + reformResult.getError())
            // Unlike chargePosExt and echo, only the error is kept, carried in a freshly built
            // failure result.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = reformResult.getError())
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformResult.getResultInfo())
    }

    // 日历模式
    override suspend fun dayCycle(
        on: Boolean,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 该脉冲器不支持日历模式
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
}
