/*
 * Turns raw instruction-result maps from a G108R device into PinsBLEResult values for the parser
 * service, implementing each reformer hook of I_ParserServiceInsresultResponseReformer. Most hooks
 * go through checkInsresultResponse, which requires result_code 200 and rewrites the
 * new_parameters entry in place. The group, telemetry-plus and charge hooks instead parse the JSON
 * text in result_body into a map. reformTelemetryData walks the parser groups of an already parsed
 * telemetry map and, through reformGroupInfo and getProgramId, turns each group's program entries
 * into a list. Failures from the overridden hooks carry a null payload, so callers tell outcomes
 * apart by the PinsBLEProgramError alone.
 */
package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.alibaba.fastjson.JSONObject
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInsresultResponseReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInsresultResponseModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.DBS_PULSE_NAME
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.deepCopy

/**
 * Keeps no instance state; each hook works only from its argument.
 */
class G108RParseInsresultResponseReformer : I_ParserServiceInsresultResponseReformer {

    /**
     * Command, power-spectrum trigger, MRI control and program-save results all get the same
     * result_code check and new_parameters rewrite through checkInsresultResponse.
     */
    override suspend fun commInstructionResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return checkInsresultResponse(params = params)
    }

    override suspend fun eventMonitoringPowerSpectrumSingleTriggerResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return checkInsresultResponse(params = params)
    }

    override suspend fun mriCtrlResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return checkInsresultResponse(params = params)
    }

    override suspend fun getGroupResponseReformer(params : ParserServiceInsresultResponseModel) : PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The code must be the Int 200; a missing key, a Long or the string "200" fails the as?
        // Int cast and ends as responseDataEmpty.
        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        // A missing or non-string result_body becomes the empty string, so both cases go through
        // the same empty check below.
        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            PinsLogger.logDebug("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        // A JSON array or scalar fails the Map cast and, like an empty object {}, yields
        // responseDataEmpty.
        val getGroupInfoModel = JSONObject.parse(resultBody) as? Map<String, Any>
        if (getGroupInfoModel == null || getGroupInfoModel.isEmpty()) {
            PinsLogger.logDebug("【解析服务】result_body 字段异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        // The parsed body is returned as it is, with no reshaping.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(getGroupInfoModel)
    }

    override suspend fun telemetryPlusResponseReformer(
        params: ParserServiceInsresultResponseModel
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // Unlike getGroupResponseReformer, this hook parses the body before checking result_code,
        // so a bad body logs its message even when the code is also not 200; both routes return
        // the same error.
        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            PinsLogger.logDebug("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        val getGroupInfoModel = JSONObject.parse(resultBody) as? Map<String, Any>
        if (getGroupInfoModel == null || getGroupInfoModel.isEmpty()) {
            PinsLogger.logDebug("【解析服务】result_body 字段异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(getGroupInfoModel)
    }

    override suspend fun telemetryResponseReformer(params : ParserServiceInsresultResponseModel) : PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Plain telemetry is not supported here: callers get notSupportStimulator whatever the
        // input.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    override suspend fun programSaveResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{
        return checkInsresultResponse(params = params)
    }

    override suspend fun chargePodsExtResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError>{

        // parserData must be present even though it is not read afterward; its absence fails
        // before result_code is looked at.
        if (params.parserData == null) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        val getGroupInfoModel = JSONObject.parse(resultBody) as? Map<String, Any>
        if (getGroupInfoModel == null || getGroupInfoModel.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "【解析服务】result_body 字段异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }
        // Builds a fresh map rather than returning the parsed body, so only the four known fields
        // pass through and any other keys are dropped.
        val newModel = mutableMapOf<String, Any>()
        // Each field is wrapped in its own map, with text values under parser and numeric codes
        // under origin. A field that is missing or of another type is left out, so the success map
        // may be empty.
        if (getGroupInfoModel["battery_status"] is String) {
            newModel["battery_status"] = mutableMapOf<String, Any>("parser" to getGroupInfoModel["battery_status"].toString())
        }

        if (getGroupInfoModel["model"] is String) {
            val deviceModel = getGroupInfoModel["model"] as? String ?: ""
            val newReformModel = mutableMapOf<String, Any>("parser" to deviceModel)
            // If the model string maps to a PinsBLEDeviceType with a rawValue, that value is added
            // as an Int under origin; otherwise the entry keeps only parser.
            val bleType = PinsBLEDeviceType.getPinsBLEDeviceType(deviceModel)
            val rawValue = bleType?.rawValue
            if (rawValue != null) {
                newReformModel["origin"] = rawValue.toInt()
            }
            newModel["model"] = newReformModel
        }

        if (getGroupInfoModel["sn"] is String) {
            newModel["sn"] = mutableMapOf<String, Any>("parser" to getGroupInfoModel["sn"] as String)
        }

        // charge_pos must already be an Int in the parsed JSON; a Long or a numeric string is
        // skipped.
        if (getGroupInfoModel["charge_pos"] is Int) {
            newModel["charge_pos"] = mutableMapOf<String, Any>("origin" to getGroupInfoModel["charge_pos"] as Int)
        }

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(newModel)
    }


    override suspend fun programPatientBasicResponseReformer(params: ParserServiceInsresultResponseModel) : PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // Both newParamsResult and parserData must be present before the shared check runs; either
        // one missing gives responseDataEmpty.
        if (params.newParamsResult == null) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        if (params.parserData == null) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        return checkInsresultResponse(params = params)
    }

    override suspend fun reformTelemetryData(data: Map<String, Any?>) : PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // Copies each level it changes (the whole map, groups, and a new parser map), so the
        // caller's data map keeps its original groups entry.
        val newTelemetryModel = data.toMutableMap()
        // A missing or non-map groups or groups.parser aborts with paramCommandError before any
        // group is touched.
        val groups = data["groups"] as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.paramCommandError)
        val newGroups = groups.toMutableMap()
        val newParserGroups = mutableMapOf<String, Any>()
        val parserGroups = groups["parser"] as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.paramCommandError)

        for ((key, item) in parserGroups) {

            // Each key is read as one prefix character followed by a 1-based number: a key whose
            // remainder is 3 gives index 3 and group index 2. A remainder that is not a number
            // makes toInt throw, and an item that is not a map fails the cast; both surface as
            // exceptions rather than failures.
            val indexStr = key.substring(1)
            val index = indexStr.toInt()
            val newItem = item as Map<String, Any>
            // Process the newItem, e.g., reform group info
            val reformedGroupInfo = reformGroupInfo(index - 1, newItem, data)
            newParserGroups[key] = reformedGroupInfo
        }

        newGroups["parser"] = newParserGroups
        newTelemetryModel["groups"] = newGroups

        // Only the groups entry differs from the input; every other telemetry key is passed
        // through unchanged.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(newTelemetryModel as Map<String, Any>)
    }

    private fun checkParameter(
        originParserData: Map<String, Any>,
        newParserData: Map<String, Any>,
        cmdType: PinsBLEIPGInsType,
        insresultData: Map<String, Any>
    ) : PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val newStimOnoff = newParserData["stim_onoff"] as? Map<String, Any> ?: emptyMap()
        val newGroupAct = newParserData["group_act"] as? Map<String, Any> ?: emptyMap()
        val originStimOnoff = originParserData["stim_onoff"] as? Map<String, Any> ?: emptyMap()
        val originGroupAct = originParserData["group_act"] as? Map<String, Any> ?: emptyMap()

        // Only the instruction's own field may differ from the original parameters
        if (cmdType != PinsBLEIPGInsType.STIM_ONOFF && (originStimOnoff.isEmpty() || newStimOnoff != originStimOnoff)) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(newParserData, PinsBLEProgramError.schthyStimChange)
        }

        if (cmdType != PinsBLEIPGInsType.PROM_GROUP && (originGroupAct.isEmpty() || newGroupAct != originGroupAct)) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(newParserData, PinsBLEProgramError.schthyChange)
        }

        val newInsresultData = insresultData.deepCopy()
        newInsresultData["new_parameters"] = JSONObject.toJSONString(newParserData)
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(newInsresultData)
    }

    /**
     * Groups whose stim_mode origin is missing or positive are returned as a plain copy; only an
     * origin of zero or below triggers the proms rewrite.
     */
    private fun reformGroupInfo(groupIndex: Int, groupData: Map<String, Any>, data: Map<String, Any?>) : Map<String, Any> {
        val newGroupData = groupData.toMutableMap()
        val stimModel = groupData["stim_mode"] as? Map<String, Any>
        val stimModelOrigin = stimModel?.get("origin") as? Int
        if (stimModelOrigin == null || stimModelOrigin > 0) {

            return newGroupData
        } else {
            val proms = groupData["proms"] as? Map<String, Any>
            val promsParser = proms?.get("parser") as? Map<String, Any>
            if(promsParser == null || promsParser.isEmpty()) {
                return newGroupData
            }
            // Turns the proms parser map, keyed by pulse name, into a list in the map's iteration
            // order. Each entry is tagged with its name, its group index, the group's pulse_mode
            // and its prom_id.
            val newPromsParser = mutableListOf<Any>()
            for ((key, value) in promsParser) {
                val newValue = value as Map<String, Any>?
                val newPromItem = newValue?.toMutableMap()

                // Null or empty program entries are skipped, so the list can be shorter than the
                // source map.
                if (newPromItem.isNullOrEmpty()) {
                    continue
                }

                newPromItem["pulse_name"] = key
                newPromItem["group_id"] = groupIndex
                // pulse_mode must be present on the group; if it is absent, the !! throws and the
                // whole reform fails with an exception.
                newPromItem["pulse_mode"] = newGroupData["pulse_mode"]!!
                val promId = getProgramId(key, DBS_PULSE_NAME)
                newPromItem["prom_id"] = promId
                newPromsParser.add(newPromItem)
            }

            // The proms entry is replaced by a wrapper map holding the new list under parser, a
            // fixed label under name, and origin 0.
            newGroupData["proms"] = mapOf("parser" to newPromsParser, "name" to "程序组触点", "origin" to 0)
            return newGroupData
        }
    }

    /**
     * Returns the position of programName in programList by exact string match, so the third entry
     * gives 2. A name not in the list also gives 0, the same as a match on the first entry.
     */
    fun getProgramId(programName: String, programList: Array<String>): Int {
        for ((index, name) in programList.withIndex()) {
            if (programName == name) {
                return index
            }
        }
        return 0
    }

    override suspend fun ipgSelfDiagnosisResponseReformer(params : ParserServiceInsresultResponseModel) : PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // Unlike the other hooks that check the body, this one only tests result_body for content
        // and never parses it; the success value is newParamsResult, not the body.
        val resultBody = params.instantiationResult["result_body"] as? String
        if ((resultBody ?: "").isEmpty()) {
            LogUtils.log("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(params.newParamsResult)
    }

    /**
     * A result_code other than 200 returns a responseDataEmpty failure, as the other reformers do.
     */
    private fun checkInsresultResponse(params : ParserServiceInsresultResponseModel) : PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val resultCode = params.instantiationResult["result_code"] as? Int
        if (resultCode != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null,
                PinsBLEProgramError.responseDataEmpty
            )
        }
        // The cast does not copy, so the writes below change params.instantiationResult itself and
        // the caller sees the rewritten new_parameters.
        val originRsultData = params.instantiationResult as? MutableMap<String, Any> ?: mutableMapOf()
        val newParameters = originRsultData["new_parameters"]
        // new_parameters is read into a map from either JSON text or an existing map; a blank
        // string, an empty map, JSON that is not an object, or any other type all yield an empty
        // map.
        val newParametersDic = when (newParameters) {
            is String -> {
                if (newParameters.isNotEmpty()) {
                    JSONObject.parse(newParameters) as? Map<String, Any> ?: mutableMapOf()
                } else {
                    mutableMapOf()
                }
            }
            is Map<*, *> -> {
                if (newParameters.isNotEmpty()) {
                    (newParameters as? Map<String, Any> ?: mutableMapOf())
                } else {
                    mutableMapOf()
                }
            }
            else -> {
                mutableMapOf()
            }
        }

        val newParamsResult = params.newParamsResult
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "【解析服务】校验指的cmdType: ${params.cmdType}"
        )

        // With no usable new parameters, the entry is replaced by the text of newParamsResult, so
        // a new_parameters of "" becomes that text. A non-empty map is replaced by its toString
        // text, and a non-empty JSON string is left as it was.
        if (newParametersDic.isEmpty()) {
            originRsultData["new_parameters"] = newParamsResult.toString()
        } else if (newParameters is Map<*, *>) {
            originRsultData["new_parameters"] = newParametersDic.toString()
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(originRsultData)
    }

    companion object{
        const val promSuccessStatus = 1
    }
}
