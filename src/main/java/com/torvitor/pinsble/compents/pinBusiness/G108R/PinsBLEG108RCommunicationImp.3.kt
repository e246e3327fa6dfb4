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
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import java.util.Date

/**
 * Each method runs the same steps: get the command factory, build the commands, send them, check
 * the response, then let the factory decode it. Any failed step returns early with its own error.
 */
object PinsBLEG108RCommunicationImp: I_IPGCommunication {

    override suspend fun onOffWaveform(
        groupId: Int,
        on: Boolean,
        bType: String,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String,Any>,PinsBLEError> {
        //获取设备类型对应的命令工厂
        val commandFactory = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //握手数据为空时返回错误
        val commandsFactory = getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // Only the waveform switch needs a prior handshake. A missing factory, ipgInfo or
        // handshake result all become an empty array here and end in shakeHandResponseError.
        if (commandsFactory.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        //获取睡眠波形录制开关指令
        val syncClockCommandArr = commandFactory.waveformRecordCommands(groupId,on,bType)
        //判断指令数组是否为空
        if (syncClockCommandArr.isEmpty()){
            // An empty command list means the factory could not build this instruction, so nothing
            // is sent.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制开关指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val sendInstructionResult  = PinsBLE.shared.sendCommands(syncClockCommandArr,commandOperatorType = PinsBLECommandOperatorType.localInstructions,commuType = communicationType, commandOpenType = PinsBLECommandOpenType.openCommand, openDataCommandType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        //判断指令是否发送成功
        if (!sendInstructionResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "睡眠波形录制开关指令返回异常 ${sendInstructionResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendInstructionResult.error)
        }

        //先校验返回数据是否为空
        val sendInstructionResultData = sendInstructionResult.resultInfo as? PinsBLEOperatorResult
        // If resultInfo is not a PinsBLEOperatorResult, the safe cast gives null, so it is treated
        // the same as a missing response.
        if (sendInstructionResultData?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "睡眠波形录制开关返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        //解析响应信息
        val responseList = sendInstructionResult.resultInfo!!.responseList ?: listOf(byteArrayOf())
        // A null responseList is replaced by a list holding one empty array. That list is not
        // empty, so it passes this check and is left to reformResponse. Only a list that is truly
        // empty fails here.
        if (responseList?.isEmpty() ?: true) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "睡眠波形录制开关指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // insType tells reformResponse how to decode the reply, so it must match the command that
        // was sent (here, the waveform switch).
        val telectrlInsResultParamsModel = TelectrlInsresultParamsModel(
            responseDataList = responseList,
            insType = PinsBLEIPGInsType.WAVEFORM_ONOFF,
        )
        // The same factory that built the commands also parses the reply.
        val syncTimeClockCommandResult = commandFactory.reformResponse(telectrlInsResultParamsModel)

        if (!syncTimeClockCommandResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "睡眠波形录制开关指令数据解析异常 ${syncTimeClockCommandResult.error}")
            // The parser's own result is returned as is, so the caller gets its error directly.
            return syncTimeClockCommandResult
        }
        // On success, only the decoded map is copied into a new result.
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(syncTimeClockCommandResult.resultInfo)
    }

    /**
     * This does not check the handshake, unlike onOffWaveform. It only needs the factory and the
     * eventId.
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTrigger(
        eventId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String,Any>,PinsBLEError> {
        //获取设备类型对应的命令工厂
        val commandFactory = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //获取患者触发事件指令
        val syncClockCommandArr = commandFactory.eventMonitoringPowerSpectrumSingleTrigger(eventId)
        //判断指令数组是否为空
        if (syncClockCommandArr.isEmpty()){
            LogUtils.log("获取患者触发事件指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val sendInstructionResult  = PinsBLE.shared.sendCommands(syncClockCommandArr,commandOperatorType = PinsBLECommandOperatorType.localInstructions,commuType = communicationType, commandOpenType = PinsBLECommandOpenType.openCommand, openDataCommandType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        //判断指令是否发送成功
        if (!sendInstructionResult.isSuccess) {
            LogUtils.log("患者触发事件指令返回异常 ${sendInstructionResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendInstructionResult.error)
        }


        //先校验返回数据是否为空
        val sendInstructionResultData = sendInstructionResult.resultInfo as? PinsBLEOperatorResult
        if (sendInstructionResultData?.responseData == null) {
            LogUtils.log("患者触发事件指令返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        //解析响应信息
        val responseList = sendInstructionResult.resultInfo!!.responseList ?: listOf(byteArrayOf())
        // As above, a null responseList arrives as a single empty array and is not stopped here.
        if (responseList?.isEmpty() ?: true) {
            LogUtils.log("患者触发事件指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // Event_Trigger must match the command built from eventId, or the reply is decoded as the
        // wrong instruction.
        val telectrlInsResultParamsModel = TelectrlInsresultParamsModel(
            responseDataList = responseList,
            insType = PinsBLEIPGInsType.Event_Trigger,
        )
        val syncTimeClockCommandResult = commandFactory.reformResponse(telectrlInsResultParamsModel)

        if (!syncTimeClockCommandResult.isSuccess){
            LogUtils.log("患者触发事件指令数据解析异常 ${syncTimeClockCommandResult.error}")
            // Unlike onOffWaveform, this builds a new failure that keeps only the parser's error.
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = syncTimeClockCommandResult.error)
        }
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(syncTimeClockCommandResult.resultInfo)
    }

    /**
     * The clock command is built from the given date. The device clock is set only if this method
     * returns success.
     */
    override suspend fun programClock(
        date: Date,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //获取设备类型对应的命令工厂
        val commandFactory = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //开始同步时钟指令
        val syncClockCommandArr = commandFactory.programClock(date)
        //判断指令数组是否为空
        if (syncClockCommandArr.isEmpty()){
            LogUtils.log("获取时钟同步指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val sendInstructionResult  = PinsBLE.shared.sendCommands(syncClockCommandArr,commandOperatorType = PinsBLECommandOperatorType.localInstructions,commuType = communicationType, commandOpenType = PinsBLECommandOpenType.openCommand, openDataCommandType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        //判断同步是否成功
        if (!sendInstructionResult.isSuccess) {
            LogUtils.log("时钟同步指令返回异常 ${sendInstructionResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendInstructionResult.error)
        }


        //先校验返回数据是否为空
        val sendInstructionResultData = sendInstructionResult.resultInfo as? PinsBLEOperatorResult
        if (sendInstructionResultData?.responseData == null) {
            LogUtils.log("时钟同步指令返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        //解析响应信息
        val responseList = sendInstructionResult.resultInfo!!.responseList ?: listOf(byteArrayOf())
        // As above, a null responseList passes as one empty array. Only an empty list fails here.
        if (responseList?.isEmpty() ?: true) {
            LogUtils.log("时钟同步指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // PROM_CLOCK must match the command built by programClock for the reply to decode
        // correctly.
        val telectrlInsResultParamsModel = TelectrlInsresultParamsModel(
            responseDataList = responseList,
            insType = PinsBLEIPGInsType.PROM_CLOCK,
        )
        val syncTimeClockCommandResult = commandFactory.reformResponse(telectrlInsResultParamsModel)

        if (!syncTimeClockCommandResult.isSuccess){
            LogUtils.log("时钟同步指令数据解析异常 ${syncTimeClockCommandResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = syncTimeClockCommandResult.error)
        }
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(syncTimeClockCommandResult.resultInfo)
    }

}
