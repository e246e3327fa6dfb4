package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Every step, from building commands to parsing, ends in a logged failure result rather than an
 * exception. Steps run in order: build, send, check the reply, parse.
 */
class PinsBLEG108RCommunicationImp : I_IPGCommunication {
    /**
     * # 设置定时刺激指令
     *
     * @param on 是否开启定时刺激
     * @param communicationType 患者参数通信  程控参数通信
     */
    override suspend fun programSchthy(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Without a factory nothing is sent.
        val factory = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // The timed stimulation reply is parsed with no extra parser info.
        val extendData = emptyMap<PinsBLEIPGResReformerKey, ParserInfo>()
        val commands = factory.programSchthy(on, extendData)
        // 空判断
        if (commands.isEmpty()) {
            LogUtils.log("获取定时刺激指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 发送命令
        val sendResult = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)
        if (!sendResult.isSuccess()) {
            LogUtils.log("定时刺激指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = sendResult.error)
        }
        val resultInfo = sendResult.resultInfo
        // A null resultInfo fails here. A non-null value of another type makes this cast throw
        // instead of returning a failure.
        if ((resultInfo as PinsBLEOperatorResult?)?.responseData == null) {
            LogUtils.log("定时刺激指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // A null responseList becomes one empty packet, so it still reaches the parser. Only a
        // real empty list fails at the next check.
        val responseList = resultInfo!!.responseList ?: listOf(byteArrayOf())
        if (responseList.isEmpty()) {
            LogUtils.log("定时刺激指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val responseData = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.PROM_SCHY)
        // 解析数据
        val sendResultData = factory.reformResponse(responseData)
        if (!sendResultData.isSuccess()) {
            LogUtils.log("定时刺激指令数据解析异常 ${sendResultData.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = sendResultData.error)
        }
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(sendResultData.resultInfo)
    }
    /**
     * # 恢复至医生设置，并获取该组别的程控参数
     *
     * @param groupId 组别
     * @param communicationType 患者参数通信  程控参数通信
     */
    override suspend fun programSave(groupId: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val factory = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        val commands = factory.programSave(groupId)
        // 空判断
        if (commands.isEmpty()) {
            LogUtils.log("获取恢复至医生设置指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 发送命令
        val sendResult = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)
        if (!sendResult.isSuccess()) {
            LogUtils.log("恢复至医生设置指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = sendResult.error)
        }
        val resultInfo = sendResult.resultInfo
        if ((resultInfo as PinsBLEOperatorResult?)?.responseData == null) {
            LogUtils.log("恢复至医生设置指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // A null responseList becomes one empty packet, so it still reaches the parser. Only a
        // real empty list fails at the next check.
        val responseList = resultInfo!!.responseList ?: listOf(byteArrayOf())
        if (responseList.isEmpty()) {
            LogUtils.log("恢复至医生设置指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val responseData = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.PARAM_SAVE)
        // The parser receives the group id along with the raw packets.
        responseData.setExtendData(mapOf("group_id" to groupId))
        // 解析数据
        val sendResultData = factory.reformResponse(responseData)
        if (!sendResultData.isSuccess()) {
            LogUtils.log("恢复至医生设置指令数据解析异常 ${sendResultData.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = sendResultData.error)
        }
        // Length stays null when the key is missing or its value is not an Int.
        var length = (sendResultData.resultInfo as Map<String, Any>?)?.get("Length") as? Int
        // G115 设备的读取长度固定为 0
        if (listOf(PinsBLEDeviceType.G115).contains(PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS)) {
            length = 0
        }
        // Reached for a non-G115 device whose parsed map gave no usable Length, so the group read
        // is skipped.
        if (length == null) {
            LogUtils.log("恢复至医生设置指令数据解析异常 ${sendResultData.error} resultInfo ${sendResultData.resultInfo}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = sendResultData.error)
        }
        // The second read fetches the group's parameters using the length reported by the save
        // response.
        return getGroup(groupId, length, communicationType)
    }
}
