package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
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
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Every method here runs the same pipeline: build frames with the IPG command factory, send them
 * as local open commands with two-dimensional data, check the transport result and its payload,
 * then let the same factory parse the reply. Each failure returns early as a failure result. A
 * missing factory returns without logging.
 */
class PinsBLEG108RCommunicationImp : I_IPGCommunication {
    /**
     * Reads one program group. responseLength is handed to the factory unchanged, and on success
     * the map comes from the factory's GET_GROUP parser.
     */
    override suspend fun getGroup(
        groupId: Int,
        responseLength: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 使用前防空检查
        val commandFactory = getIpgCommService().commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        val getGroupCommands = commandFactory.getGroup(groupId, responseLength)

        // 指令序列验证
        if (getGroupCommands.isEmpty()) {
            LogUtils.log("获取程序组信息指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val pinsBleGetGroupCommandsResult : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> = PinsBLE.shared.sendCommands(
            commands = getGroupCommands,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            patientProgrammerCommuType = communicationType,
            commandOpenType = PinsBLECommandOpenType.openCommand,
            pinsBLECommandOpenDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )

        // 指令执行结果验证
        if (!pinsBleGetGroupCommandsResult.isSuccess) {
            LogUtils.log("获取程序组信息指令返回异常 ${pinsBleGetGroupCommandsResult.error}")
            // The transport error is forwarded unchanged, so callers see the BLE-layer error
            // rather than a program error.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = pinsBleGetGroupCommandsResult.error)
        }

        // 指令结果数据验证
        if (pinsBleGetGroupCommandsResult.resultInfo == null || pinsBleGetGroupCommandsResult.resultInfo?.responseData == null) {
            LogUtils.log("获取程序组信息指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // The check above only guards responseData, so responseList may still be null here. A null
        // list is replaced by a list holding one empty array, which passes the emptiness check
        // below and reaches the parser as one empty frame. Only a non-null but empty responseList
        // is rejected below.
        val responseDataList = pinsBleGetGroupCommandsResult.resultInfo!!.responseList ?: listOf(byteArrayOf())

        if (responseDataList.isEmpty()) {
            LogUtils.log("获取程序组信息指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        // 组装返回数据，交给指令工厂解析
        val getGroupResponse = TelectrlInsresultParamsModel(
            data = responseDataList,
            insType = PinsBLEIPGInsType.GET_GROUP
        )
        // Only the GET_GROUP reply carries the requested group id in extendData. The evaluation
        // and switch replies reach the parser without extendData from here.
        getGroupResponse.extendData = mapOf("GroupID" to groupId)

        // 使用指令工厂的解析方法
        val responseResult = commandFactory.reformResponse(getGroupResponse)

        // A parse failure keeps the factory's own error instead of mapping it to a program error.
        if (!responseResult.isSuccess) {
            LogUtils.log("获取程序组信息指令数据解析异常 ${responseResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = responseResult.error)
        }

        // resultInfo is passed on without a null check, so the caller gets whatever the factory's
        // success result holds.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseResult.resultInfo)
    }

    /**
     * Sends a score for a group. The reply is parsed as PROM_SCORE, with the same send and
     * validation steps as getGroup.
     */
    override suspend fun programGroupEvaluation(
        groupId: Int,
        scoreValue: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 使用前防空检查
        val commandFactory = getIpgCommService().commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        val group = commandFactory.programGroupEvaluation(groupId, scoreValue)

        // 指令序列验证
        if (group.isEmpty()) {
            LogUtils.log("获取程序组评价指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val pinsBleGetGroupCommandsResult : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> = PinsBLE.shared.sendCommands(
            commands = group,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            patientProgrammerCommuType = communicationType,
            commandOpenType = PinsBLECommandOpenType.openCommand,
            pinsBLECommandOpenDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )

        // 指令执行结果验证
        if (!pinsBleGetGroupCommandsResult.isSuccess) {
            LogUtils.log("程序组评价指令返回异常 ${pinsBleGetGroupCommandsResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = pinsBleGetGroupCommandsResult.error)
        }

        // 指令结果数据验证
        if (pinsBleGetGroupCommandsResult.resultInfo == null || pinsBleGetGroupCommandsResult.resultInfo?.responseData == null) {
            LogUtils.log("程序组评价指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // Same fallback as in getGroup: a null responseList becomes a single empty frame, and only
        // an empty list is rejected.
        val responseDataList = pinsBleGetGroupCommandsResult.resultInfo!!.responseList ?: listOf(byteArrayOf())

        if (responseDataList.isEmpty()) {
            LogUtils.log("程序组评价指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 组装返回数据，交给指令工厂解析
        val getGroupResponse = TelectrlInsresultParamsModel(
            data = responseDataList,
            insType = PinsBLEIPGInsType.PROM_SCORE
        )


        // 使用指令工厂的解析方法
        val responseResult = commandFactory.reformResponse(getGroupResponse)

        if (!responseResult.isSuccess) {
            LogUtils.log("程序组评价指令数据解析异常 ${responseResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = responseResult.error)
        }

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseResult.resultInfo)
    }

    /**
     * 切换程序组
     */
    override suspend fun groupProgram(
        groupId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 使用前防空检查
        val commandFactory = getIpgCommService().commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        // The reply to this command is parsed as PROM_GROUP, and groupId is not passed to the
        // parser.
        val group = commandFactory.programGroup(groupId)

        // 指令序列验证
        if (group.isEmpty()) {
            LogUtils.log("切换使能程序组指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val pinsBleGetGroupCommandsResult : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> = PinsBLE.shared.sendCommands(
            commands = group,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            patientProgrammerCommuType = communicationType,
            commandOpenType = PinsBLECommandOpenType.openCommand,
            pinsBLECommandOpenDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )

        // 指令执行结果验证
        if (!pinsBleGetGroupCommandsResult.isSuccess) {
            LogUtils.log("切换使能程序组指令返回异常 ${pinsBleGetGroupCommandsResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = pinsBleGetGroupCommandsResult.error)
        }

        // 指令结果数据验证
        if (pinsBleGetGroupCommandsResult.resultInfo == null || pinsBleGetGroupCommandsResult.resultInfo?.responseData == null) {
            LogUtils.log("切换使能程序组返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // Same fallback as in getGroup: a null responseList becomes a single empty frame, and only
        // an empty list is rejected.
        val responseDataList = pinsBleGetGroupCommandsResult.resultInfo!!.responseList ?: listOf(byteArrayOf())

        if (responseDataList.isEmpty()) {
            LogUtils.log("切换使能程序组指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 组装返回数据，交给指令工厂解析
        val getGroupResponse = TelectrlInsresultParamsModel(
            data = responseDataList,
            insType = PinsBLEIPGInsType.PROM_GROUP
        )


        // 使用指令工厂的解析方法
        val responseResult = commandFactory.reformResponse(getGroupResponse)

        if (!responseResult.isSuccess) {
            LogUtils.log("切换使能程序组指令数据解析异常 ${responseResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = responseResult.error)
        }

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseResult.resultInfo)
    }

}
