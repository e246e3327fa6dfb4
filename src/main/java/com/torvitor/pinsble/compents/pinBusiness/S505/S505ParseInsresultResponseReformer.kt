/*
 * Checks and reshapes the replies to device commands for the S505 line, one override per command
 * kind. Each override reads a ParserServiceInsresultResponseModel: its raw instantiationResult map
 * (result_code, result_body, new_parameters, result_origin), plus parserData, newParamsResult and
 * extendData. Most overrides require result_code to be the Int 200. They then return either the
 * raw map, newParamsResult, or a map they build. reformAnotherSchthyValue and the private
 * handshake check also write into the shared ipgInfo reached through PinsBLE.shared. Every failure
 * result carries a null payload, except in the two private check helpers, which return the new
 * parameters with the error.
 */
package com.torvitor.pinsble.compents.pinBusiness.S505

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInsresultResponseReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInsresultResponseModel
import com.torvitor.pinsble.compents.pinBusiness.updateDataByParamSave
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEParserError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEParserErrorBefore
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Holds no instance fields, so a single instance can serve every call. Each method depends only on
 * its params, the companion constants and the PinsBLE.shared singleton.
 */
class S505ParseInsresultResponseReformer: I_ParserServiceInsresultResponseReformer {

    /**
     * These status codes are compared only with the "status" Int inside the parsed result_body of
     * programPatientBasicResponseReformer.
     */
    companion object {
        //设置参数 成功
        val promSuccessStatus = 0x11

        //设置参数超限
        val promOutOfBoundStatus = 0x22
    }


    /**
     * Runs three gates in order: result_body must be a non-empty String, the map must be
     * non-empty, and result_code must be the Int 200. It then returns instantiationResult
     * unchanged, and every failure is reported as responseDataEmpty.
     */
    override suspend fun telemetryResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】开始校验指令执行结果", summaryState = SummaryState.USE_SUMMARY)
        // A result_body that is not a String, such as an already parsed map, fails the cast and is
        // treated the same as a missing one.
        val resultBody =  params.instantiationResult["result_body"] as? String ?: ""
        if(resultBody.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult.init().failure(null,PinsBLEProgramError.responseDataEmpty)
        }

        if (params.instantiationResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果,params.instantiationResult为空", summaryState = SummaryState.USE_SUMMARY)
            return  PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        // The cast needs a boxed Int, so a code of 200 that arrives as a Long or as the text "200"
        // is rejected.
        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果,result_code 不为200", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        return PinsBLEResult.init().success(params.instantiationResult)
    }

    /**
     * Fails with notSupportStimulator without reading params.
     */
    override suspend fun telemetryPlusResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        return PinsBLEResult.init().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Accepts new_parameters either as JSON text or as a map. When neither form yields entries, it
     * rebuilds them from result_body and parserData for the group in extendData and writes the
     * rebuilt value back into the result before returning it.
     */
    override suspend fun programSaveResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{
        // When instantiationResult is already a MutableMap, the cast returns that same object, so
        // the new_parameters write below also changes the caller's map. Any other map type falls
        // back to a fresh empty map.
        var result = params.instantiationResult as? MutableMap<String, Any>?: mutableMapOf()
        val newParamsData = result["new_parameters"]
        var newParamsResult: Map<String, Any> = mutableMapOf()
        // JSON text whose parsed value is not a map, such as an array, falls back to an empty map.
        // That sends the call down the rebuild path.
        if(newParamsData is String && newParamsData.isNotEmpty()){
            newParamsResult = (JSONObject.parse(newParamsData) as? Map<String, Any>) ?: mutableMapOf()

        }else if(newParamsData != null && newParamsData is Map<*, *> && newParamsData.isNotEmpty()){
            newParamsResult = newParamsData as? Map<String, Any>?: mutableMapOf()
        }
        val resultCode = params.instantiationResult["result_code"] as? Int

        // This code check runs after new_parameters is read, so a reply that is not 200 fails
        // whatever new_parameters holds.
        if (resultCode == null || resultCode != 200) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】验指令执行结果,result_code 不为200")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // The rebuild path is taken only when the device supplied nothing usable in
        // new_parameters.
        if (newParamsResult.isEmpty()) {
            // If the parse does not yield a map, the cast falls back to an empty map, which is
            // rejected just below.
            val resultBody = JSONObject.parseObject(params.instantiationResult["result_body"] as? String ?: "") as? Map<String, Any> ?: mapOf()
            var reformData = params.parserData as? MutableMap<String, Any>?: mutableMapOf()

            if (reformData.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析 数据处理异常,恢复医生设置-原始数据reformData为空")
                return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseError)
            }
            if (resultBody.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】调用解析服务-数据解析 数据处理异常,恢复医生设置-new_parameters为空,result_body也为空")
                return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseError)
            }

            // A null extendData, a missing group_id or one that is not an Int all become the
            // sentinel -1 and abort the call. A genuine value of -1 would be rejected the same
            // way.
            val groupId = (params.extendData?.get("group_id") as? Int) ?: -1
            if(groupId == -1){
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】调用解析服务-数据解析 数据处理异常,恢复医生设置-groupId为空")
                return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseError)
            }
            // The group label is one-based: group_id 0 passes "G1" and group_id 2 passes "G3".
            val formatResult = updateDataByParamSave(resultBody,reformData, "G${(groupId + 1)}")

            if (!formatResult.isSuccess) {
                return PinsBLEResult.init().failure(null,formatResult.error)
            }


            // This is true when resultInfo is null or empty. With null, null != false is true;
            // with an empty map, true != false is also true. Only a non-empty resultInfo passes.
            if (formatResult.resultInfo?.isEmpty() != false) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】result_body 字段异常")
                return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
            }
            // The rebuilt value is stored as text through toString, so new_parameters always holds
            // a String on this path.
            result["new_parameters"] = formatResult.resultInfo?.toString()?:""
        }
        return PinsBLEResult.init().success(result)
    }

    /**
     * Requires newParamsResult, a 200 code and a result_body that parses to a non-empty JSON
     * object. The outcome then depends on that object's "status" value, compared with the
     * companion constants.
     */
    override suspend fun programPatientBasicResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // This runs before the code check, so a missing newParamsResult fails even when the device
        // reply itself succeeded.
        val newParamsResult = params.newParamsResult
        if (newParamsResult == null) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        var result = params.instantiationResult as? MutableMap<String, Any>?: mutableMapOf()

        val newParamsData = result["new_parameters"] as? String ?: ""


        var newParamsResult1: Map<String, Any> = mutableMapOf()

        // Only a non-empty String is parsed. A map or any other type under new_parameters is
        // treated as absent and may be overwritten below.
        if(newParamsData.isNotEmpty()){
            newParamsResult1 = (JSONObject.parse(newParamsData) as? Map<String, Any>) ?: mutableMapOf()
        }

        val resultCode = result["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        val resultBody = result["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        val resultBodyResult = JSONObject.parse(resultBody) as? Map<String, Any>
        if (resultBodyResult.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】result_body 字段异常")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // A missing or non-Int status gives null, which matches neither constant and falls through
        // to the last else.
        val status = (resultBodyResult["status"] as? Int)
        if (status == promSuccessStatus) {
            // Device-supplied new_parameters are kept when they parsed to a non-empty map;
            // otherwise the text form of newParamsResult fills the key.
            if (newParamsResult1.isEmpty()) {
            result["new_parameters"] = newParamsResult.toString()
            }
            return PinsBLEResult.init().success(result)
        } else if(status == promOutOfBoundStatus) {
            // The app type comes from the shared singleton, so the same out-of-range reply gives
            // parameterRange only under s507_scs and responseDataEmpty in any other app.
            if(PinsBLE.shared.appType == PinsBLEAppType.s507_scs){
                val errorCode = PinsBLEParserError.parameterRange
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果报错， status ${status},${errorCode.PinsBLEErrorDescription()}")
                return PinsBLEResult.init().failure(null,PinsBLEParserError.parameterRange)
            }
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        } else{

            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
    }

    /**
     * Fails with notSupportStimulator without reading params.
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTriggerResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        return PinsBLEResult.init().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Fails with notSupportStimulator without reading params.
     */
    override suspend fun updateDevcieStatusInfoResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        return PinsBLEResult.init().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * The gates run in order: parserData non-null, result_code 200, newParamsResult non-empty. On
     * success it returns the result map, and new_parameters is filled from newParamsResult only
     * when the device sent none.
     */
    override suspend fun commInstructionResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{
        var result = params.instantiationResult as? MutableMap<String, Any>?: mutableMapOf()
        // Only a String value counts as supplied new_parameters; any other type is read as ""
        // here.
        val newParamsData = result["new_parameters"] as? String ?: ""
        var newParamsResult: Map<String, Any> = mutableMapOf()
        val newParamsResult1nb = params.newParamsResult
        if(newParamsData.isNotEmpty()){
            newParamsResult = (JSONObject.parse(newParamsData) as? Map<String, Any>) ?: mutableMapOf()

        }

        if (params.parserData == null) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        if (newParamsResult1nb.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果返参newParamsResult为null 或 空字符串")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指的cmdType: ${params.cmdType}")

        // An unparseable or empty new_parameters string is replaced by the text form of
        // newParamsResult.
        if (newParamsResult.isEmpty()) {
            result["new_parameters"] = newParamsResult1nb.toString()
        }
        return PinsBLEResult.init().success(result)
    }

    /**
     * Returns newParamsResult itself rather than the raw map. It requires newParamsResult to be
     * non-null and non-empty, parserData to be non-null and result_code to be 200.
     */
    override suspend fun mriCtrlResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        if (params.newParamsResult == null) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        if (params.parserData == null) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        val newParamsResult = params.newParamsResult
        if (newParamsResult.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果返参newParamsResult为null 或 空字符串")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        return PinsBLEResult.init().success(newParamsResult)
    }
    /**
     * Checks the code and result_body. When result_origin is also present, it parses both as JSON
     * arrays and stores them in one of two schedule slots of the shared ipgInfo, then appends each
     * nested array of the body as a detail row. It returns parserData unchanged, which may be
     * null, inside a success.
     */
    override suspend fun reformAnotherSchthyValue(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        PinsLogger.logDebug("【解析服务】校验指令执行结果-reformAnotherSchthyValue")

        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】验指令执行结果,result_code 不为200")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // A missing result_origin becomes "", which skips the whole block, so success is returned
        // without writing any shared state.
        val resultOrigin = if(params.instantiationResult["result_origin"] != null) {
            params.instantiationResult["result_origin"] as String
        }else{
             "";
        }
        if (resultOrigin.isNotEmpty() && resultBody.isNotEmpty()) {
            // Any exception from the array parsing or the shared writes becomes a
            // responseDataEmpty failure instead of escaping the coroutine.
            try {

                PinsLogger.logDebug("【解析服务】校验指令执行结果-reformAnotherSchthyValue-解析result_body")
             val bodyArray = JSONArray.parseArray(resultBody)
                val originArray = JSONArray.parseArray(resultOrigin)
                // 去取schthy_value中的evaluation字段
                val schthyValue = params.parserData?.get("schthy_value") as? Map<String, Any> ?: emptyMap<String, Any>()
                // A missing evaluation defaults to 1, and a missing name defaults to the fixed
                // detail title.
                val evaluation = schthyValue["evaluation"] as? Int ?: 1
                val name = (schthyValue["name"] as? String)?: "定时刺激详情"
                // SchLogType 0, or a missing value, selects slot 1 (schthy_value_1 and
                // schthyDetailValue1). Any other Int, such as 1 or 5, selects slot 2.
                val schIndexOfThy = params.extendData?.get("SchLogType") as? Int ?: 0
                // When ipgInfo is null, every write below is skipped through the safe calls, and
                // the method still reports success.
                val ipgInfo = PinsBLE.shared.ipgInfo
                if (schIndexOfThy == 0) {
                    // The keyed set calls overwrite the previous values in the slot, while the
                    // detail rows below are appended. Repeating the call for one slot therefore
                    // replaces the header but grows the row list.
                    ipgInfo?.schthy_value_1?.set("evaluation", evaluation)
                    ipgInfo?.schthy_value_1?.set("parser", bodyArray)
                    ipgInfo?.schthy_value_1?.set("origin", originArray)
                    ipgInfo?.schthy_value_1?.set("name", name)
                }else{
                    ipgInfo?.schthy_value_2?.set("evaluation", evaluation)
                    ipgInfo?.schthy_value_2?.set("parser", bodyArray)
                    ipgInfo?.schthy_value_2?.set("origin", originArray)
                    ipgInfo?.schthy_value_2?.set("name", name)
                }
                PinsLogger.logDebug(" ipgInfo?. schthy_value_1:" + JsonTools.toString(ipgInfo?.schthy_value_1))
                PinsLogger.logDebug(" ipgInfo?. schthy_value_2:" + JsonTools.toString(ipgInfo?.schthy_value_2))

                // JSONArray implements java.util.List, so this holds whenever parseArray returned
                // an array. Only elements that are themselves arrays become rows: a body of
                // [["a","b"],5] adds the single row ["a","b"].
                if (bodyArray is List<*>) {
                    for (bodyItem in bodyArray) {
                        if (bodyItem is List<*>) {
                            val bodyItemArray = bodyItem as? List<String> ?: emptyList<String>()
                            if (schIndexOfThy == 0) {
                                ipgInfo?.schthyDetailValue1?.add(bodyItemArray)
                            }else{
                                ipgInfo?.schthyDetailValue2?.add(bodyItemArray)
                            }
                        }
                    }
                    PinsLogger.logDebug("ipgInfo?.schthyDetailValue1:" + JsonTools.toString(PinsBLE.shared.ipgInfo?.schthyDetailValue1))
                    PinsLogger.logDebug("ipgInfo?.schthyDetailValue2:" + JsonTools.toString(ipgInfo?.schthyDetailValue2))
                }

            }catch (error: Exception){
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果返参: " + error.message + "  ")
                return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
            }

        }


        // The parsed arrays go only into ipgInfo; the caller gets back the parserData it passed
        // in.
        return PinsBLEResult.init().success(params.parserData)
    }


    /**
     * Builds a new map from chosen result_body fields. parserData only has to be non-null and is
     * not copied into the output. Fields that are missing or of the wrong type are omitted, so a
     * valid body with none of them yields a successful empty map.
     */
    override suspend fun chargePodsExtResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{
        if (params.parserData == null) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        val resultBodyResult = JSONObject.parse(resultBody) as? Map<String, Any>
        if (resultBodyResult.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【解析服务】result_body 字段异常")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        var chargePodsInfo = mutableMapOf<String, Any>()

        // Each kept field is wrapped in a map: "parser" holds the text form and "origin" holds a
        // numeric form.
        if (resultBodyResult["battery_status"] as? String != null) {
            chargePodsInfo["battery_status"] = mutableMapOf("parser" to (resultBodyResult["battery_status"].toString()))
        }
        // The model is first stored with its text only. When the text maps to a device type whose
        // rawValue converts to an Int, the entry is replaced by one that also holds that Int under
        // "origin".
        if (resultBodyResult["model"] as? String != null) {
            val model = PinsBLEDeviceType.getPinsBLEDeviceType(resultBodyResult["model"] as? String ?: "")
            chargePodsInfo["model"] = mutableMapOf("parser" to (resultBodyResult["model"] as? String))
            if (model?.rawValue?.toInt() != null) {
                chargePodsInfo["model"] = mutableMapOf("parser" to (resultBodyResult["model"] as? String), "origin" to model.rawValue.toInt())
            }
        }
        if (resultBodyResult["sn"] as? String != null) {
            chargePodsInfo["sn"] = mutableMapOf("parser" to (resultBodyResult["sn"] as? String))
        }
        // charge_pos keeps only a numeric "origin", so a charge_pos of 2 becomes {"origin": 2}.
        if (resultBodyResult["charge_pos"] as? Int != null) {
            chargePodsInfo["charge_pos"] = mutableMapOf("origin" to(resultBodyResult["charge_pos"] as? Int ?: 0 ))
        }


        return PinsBLEResult.init().success(chargePodsInfo)
    }

    /**
     * Compares the stim_onoff and group_act sub-maps of the original and new parameters by
     * content. The stimulation check comes first and also fails when the original has no
     * stim_onoff, for example {} against {} still gives schthyStimChange. Both failures carry
     * newParserData.
     */
    private  fun checkParameter(originParserData: Map<String, Any>,
                                newParserData: Map<String, Any>): PinsBLEResult<Map<String, Any>,PinsBLEError> {

        val newStim = newParserData["stim_onoff"] as? Map<String, Any> ?: emptyMap<String, Any>()
        val newGroupAct = newParserData["group_act"] as? Map<String, Any> ?: emptyMap<String, Any>()
        val originStim = originParserData["stim_onoff"] as? Map<String, Any> ?: emptyMap<String, Any>()
        val originGroupAct = originParserData["group_act"] as? Map<String, Any> ?: emptyMap<String, Any>()
        if(originStim.isEmpty() || newStim != originStim){
            return PinsBLEResult.init().failure(newParserData, PinsBLEProgramError.schthyStimChange)

        }

        if(newGroupAct != originGroupAct){
            return PinsBLEResult.init().failure(newParserData, PinsBLEProgramError.schthyChange)
        }

        return PinsBLEResult.init().success(newParserData)
    }

    /**
     * A difference counts only when both sides of a key are non-empty, so a key missing on either
     * side is never reported as a change. The order is group, then stimulation, then session id.
     */
    private  fun checkHandshakeInfo(originParserData: Map<String, Any>, check_new_parameters: Map<String, Any>): PinsBLEResult<Map<String,Any>,PinsBLEError> {

        val newStim = check_new_parameters["stim_onoff"] as? Map<String, Any> ?: emptyMap<String, Any>()
        val newGroupAct = check_new_parameters["group_act"] as? Map<String, Any> ?: emptyMap<String, Any>()
        val originStim = originParserData["stim_onoff"] as? Map<String, Any> ?: emptyMap<String, Any>()
        val originGroupAct = originParserData["group_act"] as? Map<String, Any> ?: emptyMap<String, Any>()
        val newSessionId = check_new_parameters["session_id"] as? Map<String, Any> ?: emptyMap<String, Any>()
        val originSessionId = originParserData["session_id"] as? Map<String, Any> ?: emptyMap<String, Any>()

        //群组变化
        if(!newGroupAct.isEmpty() &&  !originGroupAct.isEmpty() && newGroupAct != originGroupAct){
            // Group and stimulation changes push the new parameters into ipgInfo before failing. A
            // session id change, below, fails without that update.
            updateParserInfo(check_new_parameters)
            return PinsBLEResult.init().failure(check_new_parameters, PinsBLEParserErrorBefore.currentGroupChange)
        }

        if(!newStim.isEmpty() && !originStim.isEmpty() && newStim != originStim){
            updateParserInfo(check_new_parameters)
            return PinsBLEResult.init().failure(check_new_parameters, PinsBLEParserErrorBefore.stimChnage)
        }

        if(!newSessionId.isEmpty() && !originSessionId.isEmpty() && newSessionId != originSessionId){
            return PinsBLEResult.init().failure(check_new_parameters, PinsBLEParserErrorBefore.sessionIdChange)
        }
        return PinsBLEResult.init().success(check_new_parameters)

    }

    /**
     * Passes the same map as both arguments. The safe-call chain makes this a no-op when
     * commandsFactory or its ipgInfo is null.
     */
    private fun updateParserInfo(checkNewParameters: Map<String, Any>){

     val commandsFactory =   PinsBLE.shared.ipgCommService.commandsFactory

       commandsFactory?.ipgInfo?.updateParserInfo(checkNewParameters,checkNewParameters as MutableMap<String, Any>)
   }

    /**
     * Requires a non-empty String result_body and a 200 code, then returns newParamsResult, which
     * may be null, rather than the raw reply.
     */
    override suspend fun ipgSelfDiagnosisResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            LogUtils.log("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }


        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        return  PinsBLEResult.init().success(params.newParamsResult)
    }

    /**
     * Checks only result_code, then returns newParamsResult.
     */
    override suspend fun ipgBlueSwitchResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        return  PinsBLEResult.init().success(params.newParamsResult)
    }

    /**
     * Requires a non-empty String result_body and a 200 code, then returns the raw reply map
     * unchanged.
     */
    override suspend fun getExceptionEventResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            LogUtils.log("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }


        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        return  PinsBLEResult.init().success(params.instantiationResult)
    }

    /**
     * Checks only result_code, then returns the raw reply map unchanged.
     */
    override suspend fun clearExceptionEventResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        return  PinsBLEResult.init().success(params.instantiationResult)
    }

    /**
     * Checks only result_code, then returns newParamsResult, which may be null.
     */
    override suspend fun getOperationLogResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode == null || resultCode != 200) {
            return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        return  PinsBLEResult.init().success(params.newParamsResult)
    }
}
