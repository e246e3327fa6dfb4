/*
 * Turns a remote parser response into BLE commands for a device, and separately fetches and checks
 * parsed instruction results. Both methods go through the lazily created instruction center.
 * requestTelemetry asks the center to package instructions, takes the instruction_body string from
 * the JSON reply, turns it into command info and hands that to PinsBLECommandReformer for the
 * device's agreement. packagingInstructionsResult maps the reply onto InstructionsResult and
 * checks its code and body. Each failure comes back as a PinsBLEResult failure, with no error
 * returned as a success.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser

import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.IService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.InstructionsResult
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.PinsBLEParserPackagingInstructionsCenter
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.PinsBLEParserPackagingInstructionsUnit
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class IPGRemoteParserService:IService {
    /**
     * Built on first access and then shared by both request methods of this service instance.
     */
    val parserServiceInsCenter:PinsBLEParserPackagingInstructionsCenter by lazy {
        PinsBLEParserPackagingInstructionsCenter()
    }

    suspend fun requestTelemetry(
        device:PinsBLEDevice,
        param: Map<String, Any>,
        model: Int
    ):PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {

        //请求blePrograme
        val result2 = parserServiceInsCenter.packagingInstructions(param)

        // An upstream failure keeps the center's own error, unlike the checks below, which swap in
        // program errors.
        if(!result2.isSuccess) {
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = result2.error)
        }

        if(result2.resultInfo == null) {
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseDataEmpty)
        }

        // A reply without an instruction_body key counts as unparseable. The key being present
        // does not make its value a string, and the cast below needs a string.
        if(JSONObject.parseObject(result2.resultInfo)["instruction_body"]
                == null) {
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.parserError)
        }

        //获取指令体
        val blePrograme = JSONObject.parseObject(result2.resultInfo)["instruction_body"] as String
        //将指令体解析为指令信息
        val commands = PinsBLEParserPackagingInstructionsUnit.commandInfoForParserServeReforming(
            parameterString = blePrograme,
            mode = model,
            type = PinsBLECommandOperatorType.pcCommand)
        // Null means the body could not be turned into command info for the given mode. The info
        // is always built as pcCommand, whatever the request.
        if(commands == null){
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.parserError)
        }
        //重构为蓝牙指令
        val pinsCommandsResult = PinsBLECommandReformer.reformCommandsForParserServer(commands,device)
        // An empty list also comes back when the device's agreement is not OK100, OK200 or OK300,
        // because the reformer returns nothing for those.
        if(pinsCommandsResult.isEmpty()){
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(pinsCommandsResult)
    }

    /**
     * Unlike requestTelemetry, every failure here is reported as parserError and logged as a
     * warning. The center's own error shows up only in the log text.
     */
    suspend fun packagingInstructionsResult(param:Map<String,Any>):PinsBLEResult<InstructionsResult, PinsBLEError>{

        //请求blePrograme
        val result2 = parserServiceInsCenter.packagingInstructionsResult(param)


        // A failed request, and a successful one with null or empty text, both fall through to the
        // generic warning at the end.
        if(result2.isSuccess && !result2.resultInfo.isNullOrEmpty()) {
            val model = JsonTools.fromJson(result2.resultInfo,InstructionsResult::class.java)

            // Only a result_code of exactly 200 passes. For example, 201 is logged and rejected.
            if(model.result_code != 200){
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "调用解析服务解析结果失败：result_code:"+model.result_code,
                    summaryState = SummaryState.USE_SUMMARY)
                return PinsBLEResult<InstructionsResult, PinsBLEError>().failure(null,
                    PinsBLEProgramError.parserError)
            }
            if(model.result_body.isEmpty()){
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "调用解析服务解析结果失败：result_body为空",
                    summaryState = SummaryState.USE_SUMMARY)
                return PinsBLEResult<InstructionsResult, PinsBLEError>().failure(null,
                    PinsBLEProgramError.parserError)
            }
            return PinsBLEResult<InstructionsResult, PinsBLEError>().success(model)
        }

        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "调用解析服务解析结果失败：${PinsBLEErrorDescription(result2.error)}",
            summaryState = SummaryState.USE_SUMMARY)

        return PinsBLEResult<InstructionsResult, PinsBLEError>().failure(null,
        PinsBLEProgramError.parserError)
    }
}
