package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.MsgCode
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEParserError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.I_ParserServerHandle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEMonitorDataType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.deepCopy

// Builds IPG commands through the local parser service: fetches instruction
// parameters, checks the message type of a returned result, and builds
// monitor index read commands.
class PinsBLEParserServiceCommandFactory(): PinsBLEIPGCommandFactory {

    private var snInt: Int? = null

    private val handle: I_ParserServerHandle? = null

    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    /**
     * Fetches instruction parameters for the given request from the local parser service. It fails
     * when there is no handle, when the call fails, or when the result map is null. A result whose
     * code is not 200 is judged by checkMsgType.
     */
    private suspend fun getLocalInstructionParameters(params: ParserServiceParams): PinsBLEResult<Map<String,Any>, PinsBLEError> {
        // 获取解析服务handle
        val handle = this.handle
        if (handle == null) {
            var tempLog = "获取指令异常-设备型号: ${getIpgInfo().ipgType}-本地解析服务获取指令和解析数据的handle为null}"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.IPGCommunicationProtocolNotInit)
        }
        // 获取并校验指令
        val instructionsResult = handle.callParserInstruction(params)
        if (!instructionsResult.isSuccess()){
            var tempLog = "获取指令异常-设备型号: ${getIpgInfo().ipgType}-解析服务返回数据异常-error ${instructionsResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
           return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = instructionsResult.error)
        }
        val instructionResult = instructionsResult.getResultInfo() as Map<String,Any>?
        if (instructionResult == null) {
            var tempLog = "获取指令异常-设备型号: ${getIpgInfo().ipgType}-解析服务返回数据异常-error ${instructionsResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // A missing result_code counts as 0, so a result without one is not accepted directly but
        // goes through checkMsgType. A present result_code must be an Int for this cast to
        // succeed.
        val reulstCode = if (instructionResult.get("result_code") != null) instructionResult.get("result_code") as Int else 0
        if (reulstCode != 200) {
            // A non-200 result is not an automatic failure. checkMsgType still returns success
            // when result_msg holds no message that blocks the instruction.
            return checkMsgType(instructionResultObject = instructionResult)
        }
        return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(result = instructionResult)
    }
     /**
      * Scans the result_msg list of a parser result. It fails on the first message that is not of
      * type 101 or 102, and otherwise returns the result itself as success.
      */
     fun checkMsgType(instructionResultObject: Map<String, Any>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
         try {
             val result_msg = instructionResultObject.get("result_msg") as? String ?:""
             if (result_msg != "") {
                 // result_msg is parsed as a JSON array. If the parsed value is not a list, it
                 // becomes an empty list, and the whole result is then returned as success.
                 val msgList = JSONObject.parse(result_msg) as? List<Any> ?: listOf()
                 for (msg in msgList) {
                     // Entries that are not maps are ignored rather than treated as errors.
                     if (msg is Map<*, *>) {
                         val msgMap = msg as? Map<String,Any> ?: mapOf()
                         val msgType = msgMap.get("msg_type") as? Int ?:0
                         val msgContent = msgMap.get("msg_content") as? String ?:""
                         val msgCode = msgMap.get("msg_code") as? String ?:""
                         // Messages of type 101 or 102 are skipped. The first message of any other
                         // type ends the loop with a failure, so later messages are never
                         // examined.
                         if (msgType == 101 || msgType == 102) {
                             continue
                         } else if (msgCode == MsgCode.eos_Low_battery.getValue()) {
                             var tempLog = "获取指令异常-设备型号: ${
                                 getIpgInfo().ipgType
                             }-解析服务返回数据异常-${PinsBLEParserError.eosLowBatter.PinsBLEErrorDescription()},msge_type: ${msgType},msg_code: ${msgCode},msge_content: ${msgContent}"
                             PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
                             // The offending message map travels as resultInfo, so callers can
                             // read its msg_code and msg_content.
                             return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                                 error = PinsBLEParserError.eosLowBatter,
                                 resultInfo = msgMap
                             )
                         } else if (msgCode == MsgCode.parameter_exceeds_limit.getValue()) {
                             var tempLog = "获取指令异常-设备型号: ${
                                 getIpgInfo().ipgType
                             }-解析服务返回数据异常-${PinsBLEParserError.paramterterExceedsLimit.PinsBLEErrorDescription()},msge_type: ${msgType},msg_code: ${msgCode},msge_content: ${msgContent} "
                             PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
                             return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                                 error = PinsBLEParserError.paramterterExceedsLimit,
                                 resultInfo = msgMap
                             )
                         } else {
                             var tempLog = "获取指令异常-设备型号: ${
                                 getIpgInfo().ipgType
                             }-解析服务返回数据异常msg_tpe: ${msgType},msg_code: ${msgCode},msge_content: ${msgContent} }"
                             PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
                             return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                                 error = PinsBLEProgramError.responseError,
                                 resultInfo = msgMap
                             )
                         }
                     }
                 }
             }
             // The map is returned unchanged when result_msg is empty or every message in it is
             // skipped.
             return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(result = instructionResultObject)
         } catch (e:Exception) {
             return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
         }
    }

    /**
     * Every stage below returns commandSourceEmpty on failure. The underlying error appears only
     * in the warning log, so callers cannot tell the stages apart.
     */
    override suspend fun getMonitorDataIndexReadCommands(monitorDataType: List<PinsBLEMonitorDataType>): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        val cmdName = "获取监测日志索引"
        val device = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null){
            var tempLog = "获取【${cmdName}】指令-当前设备未连接"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val ipgInfo = getIpgInfo()
        val handShakeDatas = ipgInfo.handShakeResule
        // The parameters cannot be built without handshake data, so an empty handshake result
        // stops the request before the reformer runs.
        if (handShakeDatas.isEmpty()) {
            var tempLog = "获取【${cmdName}】指令-设备型号: ${device?.deviceType} 握手数据为空"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // The protocol type is 1 when bluetoothIpg is set, and 2 otherwise.
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val model = getIpgInfo().ipgType.rawValue.toInt()
        val teleproGetParams = ParserServiceInstructionMonitorIndexParamsModel()
        teleproGetParams.setModel(value = model)
        teleproGetParams.setHandshakeResult(handShakeDatas)
        teleproGetParams.setProtocolType(value = protocolType)
        // A missing serial number is sent as 0.
        teleproGetParams.setSn(value = getIpgInfo().snInt ?: 0)
        teleproGetParams.setParserServiceTeleproData(value = getIpgInfo().parserInfo.deepCopy())
        teleproGetParams.setDataType(value = monitorDataType)
        val commandsParamsReformerResult = commandsParamsReformer?.monitorIndexReadCommandsParamsReformer(instructionParams = teleproGetParams)
        // A null reformer is treated the same as a failed reform.
        if (commandsParamsReformerResult == null || !commandsParamsReformerResult.isSuccess()) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-error ${commandsParamsReformerResult?.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val instructionParams = commandsParamsReformerResult.getResultInfo() as MutableMap<String,Any>?
        if (instructionParams == null || instructionParams.isEmpty()) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-入参为空"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val parserParams = ParserServiceParams(type = PinsBLEIPGInsType.MONITOR_INDEX_READ, params = instructionParams)
        val localInstructionParametersResult = getLocalInstructionParameters(params = parserParams)
        if (!localInstructionParametersResult.isSuccess()) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-解析服务返回数据异常-error ${localInstructionParametersResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val localInstructionParameters = localInstructionParametersResult.getResultInfo()
        // A success that carries no data or an empty map is still treated as a failure.
        if (localInstructionParameters == null || localInstructionParameters.isEmpty()) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-解析服务返回数据异常-error ${localInstructionParametersResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val reformCommandBalerResult: PinsBLEResult<List<PinsBLECommand>, PinsBLEError> = reformCommandBaler(
            model = model,
            device = device,
            instructionResult = localInstructionParameters,
            type = PinsBLECommandOperatorType.monitorDataIndex
        )
        if (!reformCommandBalerResult.isSuccess()) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-解析指令异常-error ${reformCommandBalerResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val commandList = reformCommandBalerResult.getResultInfo()
        // Success always means at least one command is returned.
        if (commandList == null || commandList.isEmpty()) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-解析指令为空"
            PinsBLELogUtils.share.PinsBLELogWaring(content = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(result = commandList)
    }

}
