package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.PLSChargePodsExtModel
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
import com.torvitor.pinsble.utils.PinsBLEResult

// Exchanges that build the charge-position and exception-event command lists, send those
// commands to the IPG, and reformat the response.
class PinsBLES505CommunicationImp : I_IPGCommunication {

    /**
     * Each step must succeed before the next runs, in this order: factory, handshake, command
     * list, send, response, reform. The first failure returns its own error.
     */
    override suspend fun chargePosExt(params: PLSChargePodsExtModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val commandsFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // A missing handshake result and an empty one are treated alike: either stops the exchange
        // before any command is built or sent, and is reported as shakeHandResponseError.
        val preHandshake = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (preHandshake.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        val instructions = commandsFactory.chargePosExt(params)
        if (instructions.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // A send failure passes the transport's error through unchanged.
        val sendResult = PinsBLE.shared.sendCommands(instructions, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
        }
        val resultInfo = sendResult.resultInfo
        // The two missing-data cases give different errors. If there is no result or no
        // responseData, the error is responseDataEmpty. If there is a result but the unpacked
        // response is null or empty, the error is responseError.
        if (resultInfo == null || resultInfo.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        val response = resultInfo.response ?: byteArrayOf()
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // The single response is wrapped in a one-item list. The CHARGE_POS_EXT tag tells
        // reformResponse which layout to parse it with.
        val instructionReformResult = commandsFactory.reformResponse(TelectrlInsresultParamsModel(listOf(response), PinsBLEIPGInsType.CHARGE_POS_EXT))
        if (!instructionReformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令数据解析异常 ${instructionReformResult.error}")
            // A failed reform is returned as it is, so the caller sees the parser's own error.
            return instructionReformResult
        }
        // On success the parsed map is rewrapped in a new result.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(instructionReformResult.resultInfo)
    }

    /**
     * This uses the same checked sequence as chargePosExt, but the command list needs no
     * parameters.
     */
    override suspend fun getExceptionEvent(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val commandsFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        val preHandshake = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (preHandshake.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "异常事件握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        val instructions = commandsFactory.getExceptionEvent()
        if (instructions.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val sendResult = PinsBLE.shared.sendCommands(instructions, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
        }
        val resultInfo = sendResult.resultInfo
        if (resultInfo == null || resultInfo.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        val response = resultInfo.response ?: byteArrayOf()
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // The GET_EXCEPTION_LOG tag picks the exception-log layout when reformResponse parses the
        // single response.
        val instructionReformResult = commandsFactory.reformResponse(TelectrlInsresultParamsModel(listOf(response), PinsBLEIPGInsType.GET_EXCEPTION_LOG))
        if (!instructionReformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令数据解析异常 ${instructionReformResult.error}")
            return instructionReformResult
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(instructionReformResult.resultInfo)
    }
}
