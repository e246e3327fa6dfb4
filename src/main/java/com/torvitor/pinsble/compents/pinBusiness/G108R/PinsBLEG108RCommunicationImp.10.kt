package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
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
 * Sends stop-control and program on/off commands. Each call checks factory, handshake, command
 * list and response in order, and returns on the first failure.
 */
internal class PinsBLEG108RCommunicationImp : I_IPGCommunication{

    override suspend fun telePeroidCtrl(communicationType: PatientProgrammerCommuType) : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        getIpgCommService().commandsFactory?.let { result ->
            val shakeResponse = getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
            if (shakeResponse.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "【结束程控】Imp 握手数据为空")
                return PinsBLEResult().failure(error = PinsBLEProgramError.shakeHandResponseError)
            }
            val commands = result.telePeroidCtrl()
            if (commands.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "获取【结束程控】指令序列为空")
                return PinsBLEResult().failure(error = PinsBLEProgramError.commandSourceEmpty)
            }
            val sendCommand = PinsBLE.shared.sendCommands(
                commands = commands,
                instructionsType = PinsBLECommandOperatorType.localInstructions,
                communicationType = communicationType,
                openType = PinsBLECommandOpenType.openCommand,
                extraParams = null
            )
            if (!sendCommand.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "获取【结束程控】指令返回异常 ${sendCommand.error}")
                return PinsBLEResult().failure(error = sendCommand.error)
            }
            // isSuccess alone is not enough; a success with null responseData is still reported as
            // a failure.
            if (sendCommand.resultInfo?.responseData == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "获取【结束程控】指令返回数据为空")
                return PinsBLEResult().failure(error = PinsBLEProgramError.responseDataEmpty)
            }
            return PinsBLEResult().success(sendCommand.resultInfo)
        }?: kotlin.run {
            return PinsBLEResult().failure(error = PinsBLEProgramError.factoryNotInit)
        }
    }

    override suspend fun modifyProgramStatus(params: PLSprogramOnOffModel, communicationType: PatientProgrammerCommuType) : PinsBLEResult<Map<String,Any>, PinsBLEError> {
        getIpgCommService().commandsFactory?.let { result ->
            val shakeResponse = getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
            if (shakeResponse.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "获取program启停编程指令握手数据为空")
                return PinsBLEResult().failure(error = PinsBLEProgramError.shakeHandResponseError)
            }
            val commands = result.modifyProgramStatus(params = params)
            if (commands.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "获取program启停编程指令序列为空")
                return PinsBLEResult().failure(error = PinsBLEProgramError.commandSourceEmpty)
            }
            val sendCommand = PinsBLE.shared.sendCommands(
                commands = commands,
                instructionsType = PinsBLECommandOperatorType.parserServiceInstructions,
                communicationType = communicationType,
                openType = PinsBLECommandOpenType.openCommand,
                judgeDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
                extraParams = null
            )
            if (!sendCommand.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "获取program启停编程指令返回异常 ${sendCommand.error}")
                return PinsBLEResult().failure(error = sendCommand.error)
            }
            if (sendCommand.resultInfo?.responseData == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "获取program启停编程指令返回数据为空")
                return PinsBLEResult().failure(error = PinsBLEProgramError.responseDataEmpty)
            }
            // The cast holds because the check above proves resultInfo is non-null. A null
            // responseList becomes a one-element list holding an empty array, so it passes the
            // next check and reaches reformResponse; only a non-null empty list fails here.
            val responseList = (sendCommand.resultInfo as PinsBLEOperatorResult).responseList?: listOf(byteArrayOf())
            if (responseList.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "获取program启停编程指令返回数据解包异常")
                return PinsBLEResult().failure(error = PinsBLEProgramError.responseError)
            }
            // Program_Set tells reformResponse which instruction the replies belong to.
            val instructionParams = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.Program_Set)
            val returnModel = result.reformResponse(instructionParams = instructionParams)
            if (!returnModel.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(tag = "获取program启停编程指令数据解析异常 ${returnModel.error}")
                // Returned unchanged so the caller gets the parse error itself.
                return returnModel
            }
            // Re-wrapped so only resultInfo is passed on.
            return PinsBLEResult().success(returnModel.resultInfo)
        }?: kotlin.run {
            return PinsBLEResult().failure(error = PinsBLEProgramError.factoryNotInit)
        }
    }

}
