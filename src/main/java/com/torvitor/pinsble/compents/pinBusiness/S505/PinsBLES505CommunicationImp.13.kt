package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.PLSPatientInfoModel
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

/**
 * Both methods run the same steps in order: factory check, handshake check, build commands, send,
 * check the response, then parse it as INS_COMM. Every failure is returned as a failure result;
 * nothing here throws.
 */
class PinsBLES505CommunicationImp : I_IPGCommunication {

    /**
     * 患者信息写入
     * @param params PLSPatientInfoModel 需要写入的患者信息
     * @param communicationType PatientProgrammerCommuType 在与ipg交互是否监听并且走Match命令逻辑
     * @return 解析后的返回数据
     */
    override suspend fun patientInfoSet(params : PLSPatientInfoModel, communicationType: PatientProgrammerCommuType) : PinsBLEResult<Map<String,Any>, PinsBLEError>{
        // 指令工程
        val commandFactory = ipgCommService.commandsFactory ?: run {
            // This return leaves patientInfoSet itself, not just the run block, so the code below
            // never sees a null factory.
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // 获取握手数据
        val shakeHandData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)
        // A missing handshake result becomes an empty array, so a null and an empty result both
        // stop here, before any command is built or sent.
        if (shakeHandData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // 生产指令序列
        val commands = commandFactory.patientInfoSet(params)
        // An empty command list returns before anything is sent.
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // communicationType is passed through unchanged; the operator and open types are fixed for
        // this call.
        val sendResult = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, address = null)
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendResult.error)
        }
        // 获取返回的指令结果
        if (sendResult.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // This is a separate check from the one above. A present responseData does not guarantee
        // bytes in response, so a null or empty response gives responseError instead of
        // responseDataEmpty.
        val response = sendResult.resultInfo?.response ?: ByteArray(0)
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // Only the single unpacked response is parsed, wrapped as a one-element list.
        val dataResult = commandFactory.reformResponse(TelectrlInsresultParamsModel(responseList = listOf(response),insType = PinsBLEIPGInsType.INS_COMM))
        if (!dataResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化指令数据解析异常 ${dataResult.error}")
            // The parse failure is returned as is, so the caller gets the parser's own error.
            return dataResult
        }
        // On success, only resultInfo is carried over into a new result.
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(dataResult.resultInfo)
    }


    /**
     * 获取特殊功能编程
     * @param communicationType PatientProgrammerCommuType 在与ipg交互是否监听并且走Match命令逻辑
     * @return 解析后的返回数据
     */
    override suspend fun specialFunction(communicationType: PatientProgrammerCommuType) : PinsBLEResult<Map<String,Any>, PinsBLEError>{
        // 指令工程
        val commandFactory = ipgCommService.commandsFactory ?: run {
            // As in patientInfoSet, this return leaves the whole method when the factory is null.
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // 获取握手数据
        val shakeHandData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)
        if (shakeHandData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // 生产指令序列
        val commands = commandFactory.specialFunction()
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取特殊功能编程指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val sendResult = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, address = null)
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "特殊功能编程指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendResult.error)
        }
        // 获取返回的指令结果
        if (sendResult.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "特殊功能编程返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        val response = sendResult.resultInfo?.response ?: ByteArray(0)
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "特殊功能编程指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // The same INS_COMM parsing is used here as for the patient info write.
        val dataResult = commandFactory.reformResponse(TelectrlInsresultParamsModel(responseList = listOf(response),insType = PinsBLEIPGInsType.INS_COMM))
        if (!dataResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "特殊功能编程指令数据解析异常 ${dataResult.error}")
            return dataResult
        }
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(dataResult.resultInfo)
    }
}
