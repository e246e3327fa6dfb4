/*
 * Runs a two-round telemetry self-diagnosis with an IPG over BLE and turns the parsed reply into a
 * flat result map. ipgSelfDiagnosis needs a command factory and a non-empty pre-handshake result
 * before anything else runs. The factory builds a telemetry command sequence, which is sent
 * through PinsBLE.shared.sendCommands; the raw response list goes back into the factory to build a
 * supplementary sequence, which is sent as well. The second round's raw responses are reformed by
 * the factory, the result_body JSON is pulled out, and values from its sn entry are collected.
 * Each step returns a failure on its first problem, so no later call runs on missing data.
 */
package com.torvitor.pinsble.compents.pinBusiness.remoteParser

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.IPGCommunicationService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Implements I_IPGCommunication so that telemetry parsing goes through the command factory's
 * remote-parse path instead of decoding locally.
 */
class PinsBLERemoteForSessionIdIpgCommunicationImp: I_IPGCommunication {
    /**
     * Read from the PinsBLE singleton on every access, so each call uses whichever service the
     * singleton holds at that moment.
     */
    private val ipgCommService: IPGCommunicationService
        get() {
            return PinsBLE.shared.ipgCommService
        }
    /**
     * On success the map holds five entries: stimulator id, serial, model, the raw second-round
     * responses as JSON text, and the parsed JSON as text. The same proportionListener receives
     * progress from both sends.
     */
    override suspend fun ipgSelfDiagnosis(communicationType: PatientProgrammerCommuType, proportionListener: IProportionListener?, extendData: Map<String, Any>?): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The same factory instance builds both command sequences and reforms the final response,
        // so it is captured once here.
        val commandFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // A missing factory chain and an empty handshake array are treated alike; either one means
        // no handshake has been done.
        val handResponse = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)
        if (handResponse.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELog(message = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // Local wrapper that only forwards its arguments to sendCommands, so both sends below
        // share one call shape.
        suspend fun PinsBLESendCommandToIpg(source: List<PinsBLECommand>,
                                    instructionType: PinsBLECommandOperatorType,
                                    commuType: PatientProgrammerCommuType,
                                    sourceType: PinsBLECommandOpenType,
                                    dataType: PinsBLECommandOpenDataType,
                                    proportion: IProportionListener?): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
            return PinsBLE.shared.sendCommands(source, instructionType, commuType, sourceType, dataType, proportion)
        }

        // First round: the factory supplies the base telemetry command sequence.
        val result1 = commandFactory.ipgSelfTelemetry()
        if (!result1.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-${PinsBLEErrorDescription(result1.error)}", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result1.error)
        }
        // A null sequence is treated like an empty one and fails with commandSourceEmpty.
        val commandSequence = result1.resultInfo ?: emptyList()
        if (commandSequence.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELog(message = "获取遥测指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // The first send uses parserServiceInstructions, while the second send below uses
        // localInstructions.
        val sendResult = PinsBLESendCommandToIpg(source = commandSequence, instructionType = PinsBLECommandOperatorType.parserServiceInstructions,
                commuType = communicationType, sourceType = PinsBLECommandOpenType.openCommand, dataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, proportion = proportionListener)
        if (!sendResult.isSuccess) {
            val error = PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-返回数据错误：${JsonTools.toString(error.error)}")
            return error
        }
        val commandResponse = sendResult.resultInfo
        // Both the operator result and its responseData must be present before the response is
        // used.
        if (commandResponse == null || commandResponse.responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The null check above guarantees responseData is non-null here.
        val commandData:List<PinsBLEResponseInfo> = commandResponse.responseData!!
        if (commandData.isEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        val source = mutableListOf<Any?>()
        commandData.forEach {
            source.add(it.responseData)
        }
        // responseList holds the raw per-command byte responses that the factory needs to build
        // the supplementary commands.
        val remoteResponse = commandResponse.responseList ?: listOf(ByteArray(0))
        if (remoteResponse.isEmpty()){
            PinsLogger.logDebug("指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // Second round: the supplementary command sequence depends on what the device returned to
        // the first round.
        val result2 = commandFactory.ipgSelfTelemetryExt(remoteResponse)
        if (!result2.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取补充遥测指令失败-${PinsBLEErrorDescription(result2.error)}", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result2.error)
        }
        val commandSequence2 = result2.resultInfo ?: emptyList()
        if (commandSequence2.isEmpty()){
            PinsLogger.logDebug("遥测补充指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // Both sends use openCommand with two-dimensional data, so each command's response stays
        // separate in the result.
        val sendResult2 =  PinsBLESendCommandToIpg(source = commandSequence2, instructionType = PinsBLECommandOperatorType.localInstructions,
            commuType = communicationType, sourceType = PinsBLECommandOpenType.openCommand, dataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, proportion = proportionListener)
        if (!sendResult2.isSuccess) {
            PinsBLELogUtils.share.PinsBLELog(message = "指令返回异常 ${sendResult2.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult2.error)
        }
        val commandResponse2 = sendResult2.resultInfo
        // Only responseData is checked for null here, but it is responseList that is passed on.
        if (commandResponse2 == null || commandResponse2.responseData == null){
            PinsBLELogUtils.share.PinsBLELog(message = "指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        val remoteResponse2 = commandResponse2.responseList ?: listOf(ByteArray(0))
        if (remoteResponse2.isEmpty()){
            PinsBLELogUtils.share.PinsBLELog(message = "指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // Tags the second-round raw bytes as TELEMETRYEXT so that reformResponse applies the
        // matching parser.
        val parserResultFromServe = TelectrlInsresultParamsModel(
                data = remoteResponse2, cmdType = PinsBLEIPGInsType.TELEMETRYEXT
        )
        // The reformed output is expected to be a map that carries the result_body string.
        val parserResult = commandFactory.reformResponse(parserResultFromServe)
        if (!parserResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELog(message = "遥测补充指令数据解析异常 ${parserResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = parserResult.error)
        }

        val parserResultInfo = parserResult.resultInfo as Map<String, Any>
        // A missing or non-string result_body becomes an empty string and ends with parserError.
        val result_body = (parserResultInfo[PinsBLEIPGResReformerKey.result_body.rawValue] as? String) ?: ""
        if (result_body.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "远程解析服务遥测返回数据result_body为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        //数据取出json部分开始
        val functionResultWithoutHeadCharacters = result_body.substring(startIndex = 1, endIndex = result_body.length - 1)
        // The line above drops the first and last characters of result_body, so a body such as
        // x{"a":1}x becomes {"a":1}. That text must parse as a JSON object; a result that is not a
        // map, or an empty object, ends with parserError.
        val functionResultData: Map<String, Any> = (JSONObject.parseObject(functionResultWithoutHeadCharacters) as? Map<String, Any>) ?: emptyMap<String, Any>()
        if (functionResultData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "远程解析服务遥测返回数据json解析异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        //从数据取出sn
        val tele_FunctionData: Map<String, Any> = (functionResultData[PinsBLEIPGResReformerKey.sn.rawValue] as? Map<String, Any>) ?: emptyMap<String, Any>()
        // Reads the origin field under the sn object as the stimulator id; if sn or origin is
        // missing, or is not an Int, the value falls back to 0.
        val tele_stimid: Int = (tele_FunctionData[PinsBLEIPGResReformerKey.origin.rawValue] as? Int) ?: 0
        // Reads the parser field under sn as the serial; if it is missing, the serial is an empty
        // string, and that does not count as a failure.
        val tele_serial: String = (tele_FunctionData[PinsBLEIPGResReformerKey.parser.rawValue] as? String) ?: ""
        // The model comes from the factory's ipgInfo type rather than from the device reply; its
        // raw value must parse as an Int, or the conversion throws.
        val tele_model: Int = commandFactory.ipgInfo.ipgType.rawValue.toInt()
        // tele_result serializes the second-round byte arrays, and tele_parser serializes the
        // whole parsed object, not just the sn part.
        val tele_result = JsonTools.toString(remoteResponse2)
        val tele_parser = JsonTools.toString(functionResultData)

        // Keys are the raw values of the PinsBLEIPGResReformerKey entries, so callers read the
        // result with the same key names.
        var dic: MutableMap<String, Any> = mutableMapOf()
        dic[PinsBLEIPGResReformerKey.tele_stimid.rawValue] = tele_stimid
        dic[PinsBLEIPGResReformerKey.serial.rawValue] = tele_serial
        dic[PinsBLEIPGResReformerKey.tele_model.rawValue] = tele_model
        dic[PinsBLEIPGResReformerKey.tele_result.rawValue] = tele_result
        dic[PinsBLEIPGResReformerKey.tele_parser.rawValue] = tele_parser

        // Success is only reached after every earlier check has passed.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo = dic)
    }

}
