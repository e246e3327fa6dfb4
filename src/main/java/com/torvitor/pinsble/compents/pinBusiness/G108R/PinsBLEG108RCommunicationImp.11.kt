package com.torvitor.pinsble.compents.pinBusiness.G108R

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
 * Each operation follows the same fixed order: check the factory and handshake, build commands,
 * send them as local instructions, unpack responseList, then parse it with the matching
 * instruction type. Any step that fails returns at once with its own error.
 */
class PinsBLEG108RCommunicationImp: I_IPGCommunication {


    /** 姿态自适应设置 */
    override suspend fun positionAdapt(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String,Any>, PinsBLEError> {
        //校验状态
        val ipgCommunicationFactory = getIpgCommService().getCommandsFactory() ?: return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        // A handshake must have completed first: a missing or empty preHandshakeResult fails with
        // shakeHandResponseError before any command is sent.
        val shakeHandResponseData = getIpgCommService().getCommandsFactory()?.getIpgInfo()?.preHandshakeResult ?: byteArrayOf()
        if (shakeHandResponseData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        //获取指令
        val sendCommands = ipgCommunicationFactory.positionAdaptCommands(on)
        // An empty command sequence for the given on flag fails before anything is sent.
        if (sendCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令序列为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指定
        val localSendResult = PinsBLE.shared.sendCommands(
            sendCommands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            null,
            null
        )
        // The transport error from sendCommands is passed on to the caller unchanged.
        if (!localSendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令返回异常 ${localSendResult.error}")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, localSendResult.error)
        }

        //获取返回数据
        val commandOperatorResult = localSendResult.resultInfo as PinsBLEOperatorResult?
        val responseData = commandOperatorResult?.responseData

        // A missing responseData fails the call even when responseList is set.
        if (commandOperatorResult == null || responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令返回数据为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        //处理指令返回数据
        val responseList = commandOperatorResult.responseList ?: listOf(byteArrayOf())
        // A null responseList becomes a list holding one empty array, so it passes this check and
        // goes on to parsing. Only an explicitly empty list is rejected.
        if (responseList.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }
        //处理指令返回参数(上下文，指令类型)
        val reformInsParam = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.POSITION_ADAPT)
        val ipgInsResult = ipgCommunicationFactory.reformResponse(reformInsParam)
        if (!ipgInsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令数据解析异常 ${ipgInsResult.error}")
            // The parser's failure result is returned unchanged rather than being rewrapped.
            return ipgInsResult
        }

        return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(ipgInsResult.resultInfo)
    }


    /** 姿态检测 */
    override suspend fun positionCheck(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        //校验状态
        val ipgCommunicationFactory = getIpgCommService().getCommandsFactory() ?: return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        // Nothing is sent unless preHandshakeResult is present and non-empty.
        val shakeHandResponseData = getIpgCommService().getCommandsFactory()?.getIpgInfo()?.preHandshakeResult ?: byteArrayOf()
        if (shakeHandResponseData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        //获取指令
        val sendCommands = ipgCommunicationFactory.positionCheckCommands(on)
        if (sendCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取姿态检测指令序列为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val localSendResult = PinsBLE.shared.sendCommands(
            sendCommands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            null,
            null
        )

        if (!localSendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态检测指令返回异常 ${localSendResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, localSendResult.error)
        }

        // The nullable cast lets a null resultInfo through to the check below, but a non-null
        // resultInfo of another type throws ClassCastException instead of returning a failure.
        val commandOperatorResult = localSendResult.resultInfo as PinsBLEOperatorResult?
        val responseData = commandOperatorResult?.responseData

        if (commandOperatorResult == null || responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态检测返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        // A null responseList becomes a list holding one empty array, so it passes the empty check
        // below and reaches reformResponse. Only an explicitly empty list fails here with
        // responseError.
        val responseList = commandOperatorResult.responseList ?: listOf(byteArrayOf())
        if (responseList.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态检测指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }

        val reformInsParam = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.POSITION_CHECK)
        val ipgInsResult = ipgCommunicationFactory.reformResponse(reformInsParam)
        if (!ipgInsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态检测指令数据解析异常 ${ipgInsResult.error}")
            // The parser's failure result is returned unchanged, so callers see its error as is.
            return ipgInsResult
        }

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(ipgInsResult.resultInfo)
        
    }



}
