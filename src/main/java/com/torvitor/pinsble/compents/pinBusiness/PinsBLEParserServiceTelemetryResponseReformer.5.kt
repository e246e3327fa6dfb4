package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {

    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null

    companion object {
        /**
         * Held in the companion, so every instance shares it.
         */
        var telemetryResult: List<ByteArray> = emptyList()
    }

    /**
     * Runs the follow-up instructions requested by the parser service, step by step,
     * until the service no longer asks for another one (at most 16 steps).
     */
    private suspend fun reformNextInsresult(
        firstNext: ParserNextInstruction
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Without a reformer nothing can be assembled, so the method fails before any command is
        // sent.
        val reformer = insresultParamsReformer ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-insresultParamsReformer为空，无法执行")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // Each pass sends one instruction. The parser service's reply to that step decides whether
        // another follows, so the loop ends only when it stops asking.
        var next: ParserNextInstruction? = firstNext
        var step = 0

        while (next != null) {
            // The counter rises before the check, so steps 1 through 16 run, and a 17th requested
            // instruction fails the whole chain with responseError.
            step++
            if (step > 16) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-超过最大步数: 16")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }

            val cmdType = next.cmdType
            val body = next.instructionBody
            // An empty CmdType or body aborts the whole chain, not just this step.
            if (cmdType.isEmpty() || body.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步指令结构异常 CmdType: $cmdType 指令体: $body,")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }

            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步，next:${JsonTools.toString(next)}")

            // The current device is looked up again on every step, using the
            // parserServiceInstructions operator type.
            val model = ParserNextInstructionParamsModel(
                aparserNextInstruction = next,
                atype = type.rawValue.toInt(),
                parserServiceInstructionsOperator = PinsBLE.shared.getCurrentDevice(
                    PinsBLE.shared.communicationType,
                    PinsBLECommandOperatorType.parserServiceInstructions
                )
            )

            val reformResult = reformer.nextInstructionCommandsReformer(model)
            if (!reformResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步指令组装异常 CmdType: $cmdType error: ${reformResult.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = reformResult.error
                )
            }
            val commands = reformResult.resultInfo ?: emptyList()
            // An empty command list is only logged. It is still passed to sendCommands rather than
            // skipping the step.
            if (commands.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步指令组装结果为空 CmdType: $cmdType")
            }
            val sendResult = PinsBLE.shared.sendCommands(
                commands,
                operatorType = model.operatorType,
                openDataType = model.openDataType,
                communicationType = PinsBLE.shared.communicationType,
                resultType = model.resultType,
            )
            if (!sendResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步指令下发异常 CmdType: $cmdType error: ${sendResult.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
            }

            val responseList = sendResult.resultInfo?.responseList ?: emptyList()
            // The device's replies are what gets handed back to the parser service, so a step with
            // no replies cannot continue and fails with responseDataEmpty.
            if (responseList.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步指令下发无应答数据 CmdType: $cmdType")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseDataEmpty
                )
            }

            val nextParams = ParserNextResultParamsModel(
                aparserNextInstruction = next,
                aresPonseList = JsonTools.toString(responseList),
                aparserNextResultParamsModel = model.model
            )

            val paramsResult = reformer.nextInstructionResultReformer(nextParams)
            // The step's outcome goes back to the parser service as an INS_COMM instruction. Its
            // answer may carry the next instruction.
            val insParams = ParserServiceParams(
                instruction = PinsBLEIPGInsType.INS_COMM,
                parameters = paramsResult
            )
            val nextCheckResult = getInsresultParameters(insParams)
            if (!nextCheckResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步结果回传异常，调用解析服务校验指令执行结果失败 error: ${nextCheckResult.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = nextCheckResult.error
                )
            }

            // A null parse result means no further instruction, and the loop exits normally.
            next = ParserNextInstruction.parse(nextCheckResult.resultInfo)
            if (next == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步结果回传完成，服务端未再要求后续指令")
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步结果回传完成，服务端要求继续 CmdType: ${next.cmdType}")
            }
        }

        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-全部执行完成 共${step}步")
        // Success carries an empty map. The caller learns only that every step finished, not any
        // data from it.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(emptyMap())
    }

    private fun cacheParserReport(resultInfo: Map<String, Any>?) {
        // A missing or non-String result_body is treated as an empty report.
        val report = resultInfo?.get(PinsBLEIPGResReformerKey.result_body.rawValue) as? String
            ?: ""
        PinsBLELogUtils.share.PinsBLELogDebug(
            msg = "解析服务报告缓存-" + if (report.isEmpty()) "本次响应无报告，保留上次缓存"
            else "报告长度: ${report.length}"
        )
        // If ipgInfo is null, nothing is cached.
        ipgInfo?.updateParserReportCache(report)
    }
}
