/*
 * Implements I_ParserServerHandle by sending a command's arguments to the parser service through a
 * lazily built PinsBLEParserPackagingInstructionsCenter, then turning the returned JSON text into
 * a map. A failed request passes its error on unchanged. A null or empty reply becomes
 * responseDataEmpty, and any other reply is parsed with fastjson. For the three monitor-record
 * command types, the arguments are also written to the log store through postLog, together with
 * the raw reply when the request succeeds.
 */
package com.torvitor.gardaza.component.g106RS.business

import com.alibaba.fastjson.JSONObject
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.I_ParserServerHandle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.gardaza.utils.LogUtils
import com.torvitor.pins_android_log.config.LogConst

class PLSLocalParserServerHandle : I_ParserServerHandle {

    /**
     * Built on first use. Its init runs the OkHttp and Retrofit setup, so creating this handle
     * does no network setup until the first callParserInstruction.
     */
    val parserServiceInsCenter: PinsBLEParserPackagingInstructionsCenter by lazy {
        PinsBLEParserPackagingInstructionsCenter()
    }

    override suspend fun callParserInstruction(args: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        PinsBLELogUtils.share.PinsBLELogWaring(message = "【" + args.cmdType + "】指令入参: ${args.args}")
        val result = parserServiceInsCenter.packagingInstructions(args.args)
        if (!result.isSuccess) {

            // Only monitor index read, data read and data clear commands go to the log store;
            // every other command gets only the warning line above.
            if (
                args.cmdType == PinsBLEIPGInsType.MONITOR_INDEX_READ ||
                args.cmdType == PinsBLEIPGInsType.MONITOR_DATA_READ ||
                args.cmdType == PinsBLEIPGInsType.MONITOR_DATA_CLEAR) {

                val message = "【${args.cmdType}】指令入参: ${args.args}"
                postLog("【监测记录上传】", message)
            }
            // The error from the center is handed on as it is, without wrapping.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }

        val instructionResult = result.resultInfo

            // This logging runs before the empty check, so a monitor command with an empty reply
            // is still logged with that empty value.
            if (
                args.cmdType == PinsBLEIPGInsType.MONITOR_INDEX_READ ||
                args.cmdType == PinsBLEIPGInsType.MONITOR_DATA_READ ||
                args.cmdType == PinsBLEIPGInsType.MONITOR_DATA_CLEAR) {

                val message = "【${args.cmdType}】指令入参: ${args.args}, 解析服务返回数据: $instructionResult"
                postLog("【监测记录上传】", message)
            }

            // Null and empty text are both caught here, so an empty successful response is
            // reported as responseDataEmpty instead of being parsed.
            if (instructionResult.isNullOrEmpty()) {

                var errorMessage = "解析服务获取${args.cmdType}指令失败，返回数据instructionResult为null或空字符串"
                PinsBLELogUtils.share.PinsBLELogWaring(message = errorMessage)
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error =  PinsBLEProgramError.responseDataEmpty)
            } else {

                PinsBLELogUtils.share.PinsBLELogWaring(message = "解析服务获取${args.cmdType}指令成功，返回数据: $instructionResult")
                // fastjson's JSONObject implements Map<String, Object>, so the parsed object is
                // used directly as the success value. Text that is not a JSON object makes
                // parseObject throw, and nothing here catches it.
                return JSONObject.parseObject(instructionResult).let {

                    PinsBLEResult<Map<String, Any>, PinsBLEError>().success(it)
                }
            }
    }

    /**
     * 打印日志并上传
     */
    fun postLog(business: String, event: String) {
        // The event is written twice: to the log store under the EEGDataCollect tag at warning
        // level, and to the local log, both with the fixed monitor-record prefix.
        LogStorePrinter.getInstance().putEvent("【监测记录上传】：$event", LogConst.warning, "EEGDataCollect")
        LogUtils.log("【监测记录上传】：$event")
    }

}
