/*
 * Handles the follow-up step after the app processes an instruction group. One method turns the
 * returned instruction body into BLE commands for the current device, and the other turns a result
 * string into the result map. Command building runs in a fixed order: device, body, parse, build.
 * Each stage that fails logs a warning and returns a failure without trying the next stage.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.PinsBLEParserPackagingInstructionsUnit
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 解析快捷服务 指令结果解析器
 */
interface I_ParserServiceNextInstructionReformer {
    // 应用侧 处理完成通讯层 返回指令组 后续处理
    suspend fun nextInstructionCommandsReformer(params: ParserNextInstructionParamsModel) : PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        val errorTip = "解析服务后续流程-指令组装"
        val compService = params.instruction.cmdType
        val currentObj = params.device
        // A missing device is checked first, so it reports responseError even when the body is
        // also empty.
        if (currentObj == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "${errorTip}异常 CmdType: $compService 当前设备为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // An empty body fails with parserError before the parser is called.
        if (params.instruction.instructionBody.isEmpty() == true) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "${errorTip}异常 CmdType: $compService 指令体为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.parserError
            )
        }

        val commandInfo = PinsBLEParserPackagingInstructionsUnit.commandInfoForParserServeReforming(
            parameterString = params.instruction.instructionBody,
            mode = params.model,
            type = params.operatorType
        )

        // A null from the parser also gives parserError, and the model and full body are written
        // to the log.
        if (commandInfo == null) {

            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-指令解析失败 CmdType: $compService 型号: ${params.model} 指令体: ${params.instruction.instructionBody}")

            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.parserError
            )
        }

        val commands = PinsBLECommandReformer.reformCommandsForParserServer(commandInfo,currentObj)

        // An empty command list yields responseError, the same error as a missing device, so only
        // the log message tells the two apart.
        if (commands.isEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(msg = "${errorTip}结果为空 CmdType: $compService 型号: ${params.model} 设备: ${currentObj.deviceType}")

            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(resultInfo = commands)
    }

    // 应用侧 处理完成 依赖 返回数据处理
    suspend fun nextInstructionResultReformer(params: ParserNextResultParamsModel) : Map<String, Any>{

        // argsString is always "{}" here whatever params holds, while extendArgs comes from the
        // instruction.
        return reformTelectrlInsresultMap(
            cmdType = params.instruction.cmdType,
            resultString = params.resultString,
            model = params.model,
            argsString = "{}",
            extendArgs = params.instruction.extendArgs,
            protocolType = params.protocolType
        )
    }
}
