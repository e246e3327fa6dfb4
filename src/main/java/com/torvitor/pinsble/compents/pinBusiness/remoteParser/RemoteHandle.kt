/*
 * Passes instruction arguments to the parser service held by PinsBLE.shared and turns its JSON
 * string reply into a map. callParserInstruction asks the service to package an instruction.
 * callParserInsresulit fetches a tele-report for IPG_DIAGNOSIS and packages an instruction result
 * for every other type. Each path copies args into a mutable map and returns the service's error
 * when the call fails or the reply is null or empty. Otherwise it parses the reply with fastjson.
 */
package com.torvitor.pinsble.compents.pinBusiness.remoteParser

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.I_ParserServerHandle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 远程预解析文件类
 */
class RemoteHandle() : I_ParserServerHandle {

    /**
     * 使用远端预解析指令的统一方法
     * @param parserServiceParams 远端解析入参数模型
     * @return 预解析结果
     **/
    override suspend fun callParserInstruction(parserServiceParams: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 入参
        val jsonObj: MutableMap<String, Any?> = parserServiceParams.args.toMutableMap()
        // The service is read from the shared PinsBLE instance on every call, so this handle keeps
        // no state of its own.
        var parserService = PinsBLE.shared.parserService

        // toMutableMap makes a copy, so the service gets a map it may change without touching
        // parserServiceParams.args.
        var rec = parserService.parserServiceInsCenter.packagingInstructions(jsonObj)
        if (!rec.isSuccess){
            // On failure, monitor commands log their type and arguments, while other commands log
            // the error description.
            if (isMonitor(parserServiceParams)) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "【监测记录上传】:【${parserServiceParams.cmdType}】指令入参: ${parserServiceParams.args}")
            }else {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "获取指令失败,${PinsBLEErrorDescription(rec.error)}")
            }
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = rec.error)
        }
        // The "as String?" cast throws ClassCastException if resultInfo holds a value that is not
        // a String.
        var recordData = rec.resultInfo as String?
        // 监测记录解析服务返回参数修改请打印对应log文案
        if (isMonitor(parserServiceParams)) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【监测记录上传】:【${parserServiceParams.cmdType}】指令入参: ${parserServiceParams.args}, 解析服务返回数据: $recordData")
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "解析服务获取指令返参:" + recordData)
        }
        // A null or empty reply is returned as a failure even though the service call reported
        // success.
        if (recordData.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取指令失败,解除服务返回指令为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = rec.error)
        }

        // 返回
        var result = com.alibaba.fastjson.JSONObject.parseObject(recordData)
        // parseObject gives a fastjson JSONObject, which implements Map<String, Object>, so it is
        // returned directly as the success value.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result)
    }

    /**
     * 是否为监测记录读取、清除
     * type MONITOR_INDEX_READ 监测记录的index读取
     * type MONITOR_DATA_READ 监测记录的数据读取
     * type MONITOR_DATA_CLEAR 监测数据清除
     */
    private fun isMonitor(parserServiceParams: ParserServiceParams): Boolean {
        // This is true only for the three monitor command types. In this class it only chooses
        // which log text to write.
        return parserServiceParams.cmdType == PinsBLEIPGInsType.MONITOR_INDEX_READ ||
                parserServiceParams.cmdType == PinsBLEIPGInsType.MONITOR_DATA_READ ||
                parserServiceParams.cmdType == PinsBLEIPGInsType.MONITOR_DATA_CLEAR
    }

    /**
     * 使用远端预解析操作指令结果
     * @param params 远端解析入参数模型
     * @return 预解析结果参数
     **/
    override suspend fun callParserInsresulit(params: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        var cmdType = params.cmdType
        val jsonObj: MutableMap<String, Any?> = params.args.toMutableMap()

        // Only IPG_DIAGNOSIS uses getTeleReport, and every other command type goes to
        // packagingInstructionsResult.
        if (cmdType == PinsBLEIPGInsType.IPG_DIAGNOSIS) {
            // 解析服务从PinsBLE实例获取
            val parserService = PinsBLE.shared.parserService
            val rec = parserService.parserServiceInsCenter.getTeleReport(jsonObj)
            if (!rec.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "解析服务获取自诊报告失败,${PinsBLEErrorDescription(rec.error)}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = rec.error)
            }

            // As in callParserInstruction, a reply that is not a String throws here, and a null or
            // empty one becomes a failure.
            var recordData = rec.resultInfo as String?
            if (recordData.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "解析服务获取自诊报告失败,解析服务返回数据为空")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = rec.error)
            }

            // 返回
            var result = com.alibaba.fastjson.JSONObject.parseObject(recordData)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result)
        } else {
            var parserService = PinsBLE.shared.parserService
            val rec = parserService.parserServiceInsCenter.packagingInstructionsResult(jsonObj)
            if (!rec.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "解析服务获取自诊报告失败,${PinsBLEErrorDescription(rec.error)}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = rec.error)
            }

            var recordData = rec.resultInfo as String?
            if (recordData.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "解析服务获取自诊报告失败,解除服务返回数据为空")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = rec.error)
            }

            // On this path the raw reply is logged at warning level before it is parsed.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "解析服务获取自诊报告失败:" + recordData)

            // 返回
            var result = com.alibaba.fastjson.JSONObject.parseObject(recordData)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result)
        }
    }
}
