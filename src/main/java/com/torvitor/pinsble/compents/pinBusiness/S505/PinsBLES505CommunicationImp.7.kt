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
 * S505 IPG communication: asks the device to save a program or to evaluate a program group.
 * Each call fetches the command factory, sends the commands and reshapes the response.
 */
class PinsBLES505CommunicationImp : I_IPGCommunication {

    /**
     * Saves a program group on the IPG. It requires an initialised factory and a non-empty
     * pre-handshake result, and the first failing check returns its own error.
     */
    override suspend fun  programSave(groupId: Int, communicationType: PatientProgrammerCommuType?): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // A missing factory is checked first and returns factoryNotInit.
        val factory = getIpgCommService().commandsFactory ?: run {return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .failure(PinsBLEProgramError.factoryNotInit)
        }
        // The handshake bytes are read again through getIpgCommService(), not from factory. A null
        // or empty value fails before any command is sent.
        val preHandshakeResult = getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (preHandshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.shakeHandResponseError)
        }
        // 从工厂类取指令集合
        val commands = factory.programSave(groupId)
        if (commands.isEmpty()) {
            //错误数据处理
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取恢复至医生设置指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.commandSourceEmpty)
        }
        // 发送指令
        val result = PinsBLE.shared.sendCommands(
            commands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType, PinsBLECommandOpenType.openCommand,
        )

        // 判断数据返回是否异常
        if (!result.isSuccess) {
            // A send failure passes result.error through unchanged.
            PinsBLELogUtils.share.PinsBLELogWaring(content = "恢复至医生设置指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(result.error)
        }

        // 解析数据异常处理
        val response = (result.resultInfo as? PinsBLEOperatorResult)?.responseData

        // responseData must be non-null even though it is not decoded further. A missing value
        // fails with responseDataEmpty before the unpacked list is checked.
        if (response == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "恢复至医生设置指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.responseDataEmpty)
        }
        // Save decodes the whole unpacked responseList. Evaluation instead decodes only the single
        // raw response.
        val responseList = (result.resultInfo as? PinsBLEOperatorResult)?.responseList?: listOf()
        if (responseList.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "恢复至医生设置指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.responseError)
        }
        val deocdeParams = TelectrlInsresultParamsModel(
            commandData = responseList,
            instructionsType =  PinsBLEIPGInsType.PARAM_SAVE
        )
        // The group id travels in extendData under "group_id" so that reformResponse receives it
        // for PARAM_SAVE. Evaluation sets no extendData.
        deocdeParams.extendData = mapOf("group_id" to groupId)
        // 数据解析
        val resolveResult = factory.reformResponse(deocdeParams)
        if (!resolveResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "恢复至医生设置指令数据解析异常 ${resolveResult.error}")


            // The decode result is returned unchanged, so the caller gets the factory's own error
            // rather than a mapped one.
            return  resolveResult
        }
        // On success only resultInfo is kept, re-wrapped in a new success result.
        val returnResult = PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resolveResult.resultInfo)
        return returnResult

    }

    /**
     * Sends a score for a program group and returns the decoded device reply. It makes the same
     * factory and handshake checks as programSave.
     */
    override suspend fun  programGroupEvaluation(groupId: Int, scoreValue: Int, communicationType: PatientProgrammerCommuType?): PinsBLEResult<Map<String, Any>, PinsBLEError>  {
        val factory = getIpgCommService().commandsFactory ?: run {return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .failure(PinsBLEProgramError.factoryNotInit)
        }
        val preHandshakeResult = getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (preHandshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.shakeHandResponseError)
        }
        // 从工厂类取指令集合
        val commands = factory.programGroupEvaluation(groupId,scoreValue)
        if (commands.isEmpty()) {
            //错误数据处理
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取程序组评价指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.commandSourceEmpty)
        }
        // 发送指令
        val result = PinsBLE.shared.sendCommands(
            commands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType, PinsBLECommandOpenType.openCommand,
        )

        // 判断数据返回是否异常
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "程序组评价指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(result.error)
        }

        // 解析数据异常处理
        val response = (result.resultInfo as? PinsBLEOperatorResult)?.responseData

        if (response == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "程序组评价指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.responseDataEmpty)
        }
        // Evaluation decodes the single raw response, not responseList. An empty array is reported
        // as an unpacking error (responseError).
        val responseData_ = (result.resultInfo as? PinsBLEOperatorResult)?.response ?: byteArrayOf()
        if (responseData_.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "程序组评价指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.responseError)
        }
        // The raw response is wrapped in a one-element list because commandData takes a list of
        // byte arrays.
        val deocdeParams = TelectrlInsresultParamsModel(
            commandData = listOf<ByteArray>(responseData_),
            instructionsType =  PinsBLEIPGInsType.PROM_SCORE
        )
        // 数据解析
        val resolveResult = factory.reformResponse(deocdeParams)
        if (!resolveResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(content = "程序组评价指令数据解析异常 ${resolveResult.error}")

            return  resolveResult
        }
        val returnResult = PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resolveResult.resultInfo)
        return returnResult
    }

}
