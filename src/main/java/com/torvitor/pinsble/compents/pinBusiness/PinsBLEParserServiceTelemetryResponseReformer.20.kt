package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.I_ParserServerHandle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {
    companion object {
        var telemetryResult = emptyList<ByteArray>()
    }

    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    // Copies the stimulator switch and program group state from the instantiation result into the parser info.
    private suspend fun updateParserData(instantiationResult: String) {
        if (instantiationResult.isNotEmpty()) {
            // A result that does not parse to a map becomes an empty map, so neither key is
            // updated.
            val fastJsonObj = JSONObject.parse(instantiationResult) as? MutableMap<String, Any?> ?: mutableMapOf()
            // Needs ipgInfo set with a map as parserInfo; otherwise this cast throws.
            var parserData = ipgInfo?.parserInfo as MutableMap<String, Any>
            val parserInfo = parserData["stim_onoff"] as? Map<String, Any>
            val fastParserInfo = parserData["group_act"] as? Map<String, Any>
            val parserAct = fastJsonObj["stim_onoff"] as? Map<String, Any>
            val fastParserAct = fastJsonObj["group_act"] as? Map<String, Any>
            // A key is replaced only when it already exists in the parser info and the new result
            // has it as a map; keys never seen before are not added.
            if (parserInfo != null && parserAct != null) {
                parserData["stim_onoff"] = parserAct
                PinsBLELogUtils.share.PinsBLELogWaring(message = "更新刺激器开关：$parserAct")
            }
            if (fastParserInfo != null && fastParserAct != null) {
                parserData["group_act"] = fastParserAct
                PinsBLELogUtils.share.PinsBLELogWaring(message = "更新程序组：$fastParserAct")
            }
            var responseObject = insresultResponseReformer?.reformTelemetryData(parserData)
            // With no reformer or no resultInfo, an empty map is passed on.
            val resultInfo = (responseObject?.resultInfo as Map<String, Any>?)?.toMutableMap() ?: mutableMapOf()
            ipgInfo?.updateParserInfo(parserData, resultInfo)
        }
    }

    private suspend fun getTeleRepoetInsresultParameters(params: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Read once so the null check and the call use the same handle.
        val h = handle
        if (h == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务校验指令执行结果异常-本地解析服务获取指令和解析数据的handle为null}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        var responseResult = h.callParserInsresulit(params)
        // Only an explicit true counts as success.
        if (responseResult.isSuccess == true) {
            // A success without a map result is reported as the same response error.
            var response = responseResult.resultInfo as Map<String, Any>? ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(response)
        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
    }
}
