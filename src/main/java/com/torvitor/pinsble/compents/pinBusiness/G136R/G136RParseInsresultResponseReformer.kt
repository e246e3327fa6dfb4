/*
 * Checks the results returned after instructions run on one stimulator model and turns each into a
 * success or failure result. Most reformers share one gate: instantiationResult's result_code must
 * be an Int equal to 200, and where result_body is used it must be a non-empty JSON string that
 * parses to a non-empty map. After the gate, data is either returned as it stands or passed to
 * checkParameter, which compares stim_onoff and group_act between an earlier parse and the new
 * values. Two reformers reject every call with notSupportStimulator. reformTelemetryData,
 * reformGroupInfo and getProgramId rebuild telemetry groups by attaching records from the
 * top-level proms table.
 */
package com.torvitor.pinsble.compents.pinBusiness.G136R

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInsresultResponseReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserServiceInsresultResponseModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.DBS_PULSE_NAME
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

class G136RParseInsresultResponseReformer: I_ParserServiceInsresultResponseReformer {

    companion object {
        /**
         * Value of result_body's "status" that programPatientBasicResponseReformer accepts as
         * success; any other Int status is logged and fails.
         */
        const val promSuccessStatus = 1
    }

    /**
     * Requires newParamsResult and a result_code of 200. Only DEVICE_STATUS_INFO also needs
     * parserData and goes through checkParameter. Every other command type returns newParamsResult
     * unchanged.
     */
    override suspend fun commInstructionResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val newParamsResult = params.newParamsResult
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        // Acts like an "as? Int" cast, so a code held as a Long or a String is treated as missing.
        val code = params.instantiationResult["result_code"].let {
            if (it is Int) it else null
        } ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        if (code != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        if (params.cmdType == PinsBLEIPGInsType.DEVICE_STATUS_INFO) {
            val parserData = params.parserData ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
            return checkParameter(parserData, newParamsResult)
        }

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(newParamsResult)
    }

    /**
     * Checks only result_code and hands back params.parserData as it came. It does not read
     * newParamsResult or result_body.
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTriggerResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val codeOption = params.instantiationResult["result_code"]
        val code = codeOption as? Int ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
            null,
            PinsBLEProgramError.responseDataEmpty
        )
        if (code != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(params.parserData)
    }

    override suspend fun mriCtrlResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
       // Rejects every call for this model, whatever params holds.
       return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * The checks run in a fixed order: newParamsResult, parserData, result_code, result_body, then
     * status. The first one that fails decides the returned error, and only the two result_body
     * checks write a log line.
     */
    override suspend fun programPatientBasicResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val newParamsResult = params.newParamsResult ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        val parserData = params.parserData ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        val codeOption = params.instantiationResult["result_code"]
        val code = codeOption as? Int ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        if (code != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // A missing or non-String result_body becomes "", so one emptiness check covers both
        // cases.
        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            LogUtils.log("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // A body that parses to a JSON array or a scalar fails the cast and becomes null, which
        // the next check rejects.
        val resultBodyDic = com.alibaba.fastjson.JSONObject.parse(resultBody) as? Map<String, Any>
        if (resultBodyDic.isNullOrEmpty()) {
            LogUtils.log("【解析服务】result_body 字段异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // A missing or non-Int op_type defaults to 1. With op_type 2 the status check is skipped,
        // so a body with status 0 still reaches checkParameter.
        val opType = params.extendData?.get("op_type") as? Int ?: 1
        if (opType == 2) {
            return checkParameter(parserData, newParamsResult)
        }
        // The status must be an Int. For example, status 1 goes to checkParameter, status 3 is
        // logged and fails, and a missing status fails without a log line.
        val status = resultBodyDic["status"] as? Int
        if (status != null) {
            if (status == promSuccessStatus) {
                return checkParameter(parserData, newParamsResult)
            } else {
                LogUtils.log("【解析服务】CMDTYPE ${params.cmdType} status $status")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
            }
        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
    }

    /**
     * Unlike the patient-basic path, this returns the parsed result_body map itself and makes no
     * comparison with parserData or newParamsResult.
     */
    override suspend fun programSaveResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val codeOption = params.instantiationResult["result_code"]
        val code = codeOption as? Int ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        if (code != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            LogUtils.log("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val resultBodyDic = com.alibaba.fastjson.JSONObject.parse(resultBody) as? Map<String, Any>
        if (resultBodyDic.isNullOrEmpty()) {
            LogUtils.log("【解析服务】result_body 字段异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultBodyDic)
    }

    override suspend fun telemetryResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
       return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Here result_body is checked before result_code. The outcome is the same as the other order,
     * but an empty body is logged even when the code is not 200.
     */
    override suspend fun telemetryPlusResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            LogUtils.log("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val resultBodyDic = com.alibaba.fastjson.JSONObject.parse(resultBody) as? Map<String, Any>
        if (resultBodyDic.isNullOrEmpty()) {
            LogUtils.log("【解析服务】result_body 字段异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val codeOption = params.instantiationResult["result_code"]
        val code = codeOption as? Int ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        if (code != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultBodyDic)
    }

    /**
     * Compares parserData against the parsed result_body rather than newParamsResult. parserData
     * is checked for null only after the body has parsed.
     */
    override suspend fun updateDevcieStatusInfoResponseReformer(params: ParserServiceInsresultResponseModel): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val codeOption = params.instantiationResult["result_code"]
        val code = codeOption as? Int ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        if (code != 200) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val resultBody = params.instantiationResult["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            LogUtils.log("【解析服务】校验指令执行结果返参result_body异常 resultBody为null 或 空字符串")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val resultBodyDic = com.alibaba.fastjson.JSONObject.parse(resultBody) as? Map<String, Any>
        if (resultBodyDic.isNullOrEmpty()) {
            LogUtils.log("【解析服务】result_body 字段异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val parserData = params.parserData ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        return checkParameter(parserData, resultBodyDic)
    }

    /**
     * Works on copies made by toMutableMap, so the caller's data and groups maps are not changed.
     * Both groups and groups.parser must be maps, or the call fails with paramCommandError.
     */
    override suspend fun reformTelemetryData(data: Map<String, Any?>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val result = data.toMutableMap()
        val groups = data["groups"] as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.paramCommandError)
        val groupsDic = groups.toMutableMap()
        val telemeList = mutableMapOf<String, Any>()
        val parser = groups["parser"] as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.paramCommandError)
        // Each value is force-cast to a map, so a non-map group entry throws instead of returning
        // a failure.
        for ((key, value) in parser) {
            val group = value as Map<String, Any>
            // Group keys look like "G1", "G2"...; the index is zero-based
            val newGroup = reformGroupInfo(key.substring(1).toInt() - 1, group, data)
            // The rebuilt group keeps its original key, so "G3" (index 2) is stored back under
            // "G3".
            telemeList[key] = newGroup
        }
        // Only parser is replaced. Other keys in groups, and other top-level keys in data, are
        // carried over from the copies.
        groupsDic["parser"] = telemeList
        result["groups"] = groupsDic
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result as Map<String, Any>)
    }

    /**
     * Succeeds with newParserData only when the original stim_onoff and group_act are both
     * non-empty and equal, as whole maps, to the new ones. A missing entry counts as an empty map,
     * so an original without stim_onoff always fails. For example, equal stim but a different
     * group gives schthyChange, while a different stim gives schthyStimChange even if the groups
     * match. Both failures still carry newParserData.
     */
    private fun checkParameter(originParserData: Map<String, Any>, newParserData: Map<String, Any>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val mStim = (newParserData["stim_onoff"] as? Map<String, Any>) ?: emptyMap()
        val mGroup = (newParserData["group_act"] as? Map<String, Any>) ?: emptyMap()
        val mStim2 = (originParserData["stim_onoff"] as? Map<String, Any>) ?: emptyMap()
        val mGroup2 = (originParserData["group_act"] as? Map<String, Any>) ?: emptyMap()
        if (mStim2.isNotEmpty() && mStim == mStim2) {
            if (mGroup2.isNotEmpty() && mGroup == mGroup2) {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(newParserData)
            } else {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(newParserData, PinsBLEProgramError.schthyChange)
            }
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(newParserData, PinsBLEProgramError.schthyStimChange)
    }

    /**
     * Returns a copy of the group. "proms" is added only when all of these hold: stim_mode.origin
     * is 0 or less, seq_set_1 and seq_enable_1 are non-zero, sequence S1 has non-zero comb_set_1
     * and comb_enable_1, and combination C1 has a non-empty proms.parser. Otherwise the copy is
     * returned unchanged.
     */
    private fun reformGroupInfo(groupIndex: Int, groupData: Map<String, Any>, data: Map<String, Any?>): Map<String, Any> {
        val mGroupInfo = groupData.toMutableMap()
        val stimInfo = groupData["stim_mode"] as? Map<String, Any>
        // A missing stim_mode defaults to 1, which skips every step below and leaves the group as
        // copied.
        val mode = stimInfo?.get("origin") as? Int ?: 1
        if (mode <= 0) {
            val seqSet1Info = groupData["seq_set_1"] as? Map<String, Any>
            val setId1 = seqSet1Info?.get("origin") as? Int ?: 0
            if (setId1 != 0) {
                val seqEnable1Info = groupData["seq_enable_1"] as? Map<String, Any>
                val enableId1 = seqEnable1Info?.get("origin") as? Int ?: 0
                if (enableId1 != 0) {
                    val mSeqs = groupData["seqs"] as? Map<String, Any>
                    val mSeqsParse = mSeqs?.get("parser") as? Map<String, Any>
                    val mSeqSl = mSeqsParse?.get("S1") as? Map<String, Any> ?: return mGroupInfo
                    if (mSeqSl.isEmpty()) return mGroupInfo

                    val mSeqCombSet = mSeqSl["comb_set_1"] as? Map<String, Any>
                    val combSetOrigin = mSeqCombSet?.get("origin") as? Int ?: 0
                    if (combSetOrigin == 0) return mGroupInfo
                    val mSeqCombEn = mSeqSl["comb_enable_1"] as? Map<String, Any>
                    val combEnOrigin = mSeqCombEn?.get("origin") as? Int ?: 0
                    if (combEnOrigin == 0) return mGroupInfo
                    val mCombs = mSeqSl["combs"] as? Map<String, Any>
                    val mCombsParse = mCombs?.get("parser") as? Map<String, Any>
                    val mCombsC1 = mCombsParse?.get("C1") as? Map<String, Any> ?: return mGroupInfo

                    if (mCombsC1.isEmpty()) return mGroupInfo
                    val mPromIds = mCombsC1["proms"] as? Map<String, Any>
                    val mPromIdsParse = mPromIds?.get("parser") as? Map<String, Any> ?: return mGroupInfo
                    if (mPromIdsParse.isEmpty()) return mGroupInfo
                    // The shared proms table sits at the top level of data and is keyed by the
                    // prom id written as a string.
                    val proms = data["proms"] as? Map<String, Any>
                    val dicPromsParse = proms?.get("parser") as? Map<String, Any>
                    if (mPromIdsParse.isEmpty()) return mGroupInfo

                    val resultProm = mutableListOf<Any>()
                    // Each entry maps a pulse name to a numeric prom id. Casting to Number accepts
                    // Int, Long or Double before toInt.
                    for ((pulseName, value) in mPromIdsParse) {
                        val promId = (value as Number).toInt()
                        // Ids that have no entry in the table, or whose entry is empty, are
                        // skipped. For example, an entry mapping a pulse name to 5 looks up "5".
                        val promsModel = dicPromsParse?.get(promId.toString()) as Map<String, Any>? ?: continue
                        if (promsModel.isEmpty()) continue
                        val mPromsModel = promsModel.toMutableMap()
                        mPromsModel["prom_id"] = promId
                        mPromsModel["pulse_name"] = pulseName
                        mPromsModel["group_id"] = groupIndex
                        // program_id is the pulse name's position in DBS_PULSE_NAME. A name that
                        // is not listed also gives 0, the same as the first entry.
                        mPromsModel["program_id"] = getProgramId(pulseName, DBS_PULSE_NAME)
                        resultProm.add(mPromsModel)
                    }
                    // Stored as a list under "parser", not a map. If every id was skipped, an
                    // empty list is still stored here.
                    mGroupInfo["proms"] = mapOf(
                        "parser" to resultProm, "name" to "程序组触点", "origin" to 0
                    )
                }
            }
        }
        return mGroupInfo
    }

    // Position of programName in programList, or 0 when it is not found
    fun getProgramId(programName: String, programList: Array<String>): Int {
        // Scans in order and returns the index of the first match, so when a name appears twice
        // its earlier position wins.
        for ((index, name) in programList.withIndex()) {
            if (programName == name) {
                return index
            }
        }
        return 0
    }

}
