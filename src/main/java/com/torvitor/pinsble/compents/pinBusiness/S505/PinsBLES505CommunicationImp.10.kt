package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Every call runs the same steps in the same order: factory, handshake, build commands, send,
 * check response, parse. Each failure logs a warning and returns a failure result.
 */
class PinsBLES505CommunicationImp : I_IPGCommunication {

    /// <summary>
    /// 类别：S505
    /// 获取姿态检测
    ///</summary>
    override suspend fun positionCheck(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String,Any?>, PinsBLEError> {
        // With no command factory, nothing is sent and factoryNotInit is returned.
        var communicationService = getIpgCommService().commandsFactory ?: return  PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // A missing handshake result and an empty one are treated alike, so no command is sent
        // until a handshake has stored non-empty data.
        if ((getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)).isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // The cast throws ClassCastException if the factory is any other type; it is not turned
        // into a failure result.
        val open_commands = (communicationService as PinsBLEIPGCommandFactory).positionCheckCommands(on)
        // An empty command list returns commandSourceEmpty before anything is sent.
        if (open_commands.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取姿态检测指令序列为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val sendResult = PinsBLE.shared.sendCommands(open_commands,
            PinsBLECommandOperatorType.localInstructions, communicationType,
            PinsBLECommandOpenType.openCommand)
        if (!sendResult.isSuccess()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = sendResult.error)
        }
        // Both responseData and response must be present; this one only checks presence, and the
        // decoded bytes are checked separately below.
        if (sendResult.resultInfo?.responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测返回数据为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // A null response becomes an empty array so that null and zero-length bytes both report
        // responseError.
        val response = sendResult.resultInfo?.response ?: ByteArray(0)
        if (response.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // reformResponse takes a list, but this command always yields exactly one response.
        val responses = mutableListOf<ByteArray>()
        responses.add(response)
        val params = TelectrlInsresultParamsModel(responses, PinsBLEIPGInsType.POSITION_CHECK)
        val result = communicationService.reformResponse(params)
        if (!result.isSuccess()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测指令数据解析异常 ${result.error}")
            // The parse failure is returned unchanged so the caller keeps the parser's own error.
            return result
        }
        // Only resultInfo is carried over into a new success result.
        return PinsBLEResult<Map<String,Any?>, PinsBLEError>().success(resultInfo = result.resultInfo)
    }

    /// <summary>
    /// 类别：S505
    /// 家庭模式状态变化 ，on 总开关
    ///</summary>
    override suspend fun positionAdapt(on: Boolean, communicationType : PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        var communicationService = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        if ((getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)).isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        var open_commands = (communicationService as PinsBLEIPGCommandFactory).positionAdaptCommands(on
        )
        if (open_commands.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取家庭模式状态变化指令序列为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        var sendResult = PinsBLE.shared.sendCommands(open_commands, PinsBLECommandOperatorType.localInstructions, communicationType,
            PinsBLECommandOpenType.openCommand)

        if (!sendResult.isSuccess()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "家庭模式状态变化指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = sendResult.error)
        }

        if (sendResult.resultInfo?.responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "家庭模式状态变化返回数据为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        var response = sendResult.resultInfo?.response ?: ByteArray(0)
        if (response.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "家庭模式状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        var responses = mutableListOf<ByteArray>()
        responses.add(response)

        // Unlike positionCheck, this response is parsed as INS_COMM.
        var params = TelectrlInsresultParamsModel(responses, PinsBLEIPGInsType.INS_COMM)
        var result = communicationService.reformResponse(params)
        if (!result.isSuccess()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "家庭模式状态变化指令数据解析异常 ${result.error}")
            return result
        }
        return PinsBLEResult<Map<String,Any?>, PinsBLEError>().success(resultInfo = result.resultInfo)

    }
}
