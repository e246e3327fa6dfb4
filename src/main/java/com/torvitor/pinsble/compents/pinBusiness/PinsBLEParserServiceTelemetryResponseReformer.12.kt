package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

// This file shows part of the class PinsBLEParserServiceTelemetryResponseReformer.
// This part holds the suspending reform of parameter save and recovery data.
// Members used here but declared in other parts:
//   fun getType(): PinsBLEDeviceType
//   fun getIpgInfo(): PinsBLEIpgInfo?
//   private suspend fun getInsresultParameters(params: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError>
class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {
    private var ipgInfo: PinsBLEIpgInfo? = null
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    /// 参数保存和恢复
    override suspend fun <T> reformParamSaveAndRecoveryData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        val handShakeResule = ipgInfo?.handShakeResule
        // 获取groupId
        val groupId = args.extendData?.get("group_id") as? Int ?: -1
        // A missing group_id, or one that is not an Int, becomes -1 and fails the call.
        if (groupId == -1) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务解析数据失败-groupId为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        /**
         * 获取临时-parser info
         */
        val hasTempProcessedParams = ipgInfo != null && ipgInfo?.tempParserInfo?.isNullOrEmpty() == false
        // Non-empty temporary parser info takes precedence over the committed parserInfo. This
        // lets a follow-up save build on parameters that have not been committed yet.
        val targetParserInfo = if (hasTempProcessedParams) ipgInfo?.tempParserInfo else ipgInfo?.parserInfo
        // 实现解析服务入参Reformer
        val paramsModel = ParserServicInsresultParamsModel(
            handShake = handShakeResule,
            parameter_type = 1,
            type = type.rawValue.toInt(),
            belong_type = 0,
            group_id = groupId,
            requestParamsData = args.data,
            processed_parameters = targetParserInfo,
        )
        val paramsReformer =
            insresultParamsReformer?.programSaveParamsReformer(data = paramsModel) ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务解析数据-insresultResponseReformer 为 null")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        // 校验新数据
        // 检查 resultInfo 是否为 Map<String, Any> 类型且不为空
        @Suppress("UNCHECKED_CAST")
        val parametersMap =
            (paramsReformer.resultInfo as? Map<String, Any>)?.takeIf { it.isNotEmpty() } ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务-数据解析入参Reformer异常")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        // 调用解析服务去解析数据
        val model =
            ParserServiceParams(
                type = args.cmdType,
                params = parametersMap
            )
        val result = getInsresultParameters(params = model)
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析异常")
            // The parsing service's own failure is passed on unchanged.
            return result
        }

        val resultInfo =
            result.resultInfo as? Map<String, Any> ?: run {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        // A missing or unparsable result_body yields an empty map instead of a failure.
        @Suppress("UNCHECKED_CAST")
        val reformData =
            (JSONObject.parseObject(resultInfo["result_body"] as? String ?: "") as? Map<String, Any>)
                ?: mutableMapOf()

        // 获取需要恢复的值
        val recoverParamsData = ipgInfo?.parserInfo?.takeIf { it.isNotEmpty() } ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务-数据解析 数据处理异常,恢复医生设置-原始数据reformData为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 实现解析服务出参Reformer
        val r_model =
            ParserServiceInsresultResponseModel(
                result = resultInfo,
                cmd_type = args.cmdType,
                params = ipgInfo?.parserInfo,
                data = reformData,
                extend_data = args.extendData
            )

        val r_result =
            insresultResponseReformer?.programSaveResponseReformer(data = r_model) ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务解析数据-insresultResponseReformer 为 null")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        // 校验出参Reformer结果
        if (r_result.isSuccess) {
            val r_resultInfo =
                r_result.resultInfo
                    as? Map<String, Any> ?: run {
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }
            // 恢复数据
            @Suppress("UNCHECKED_CAST")
            val newParametersStr =
                (r_resultInfo["new_parameters"] as? String)?.takeIf { it.isNotEmpty() } ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }

            // A string that does not parse to a map becomes an empty map. Meta-info IPGs reject it
            // below, while other IPGs continue with it.
            var newParameters =
                JSONObject.parseObject(newParametersStr) as? MutableMap<String, Any>
                    ?: mutableMapOf()

            val finalResult =
                insresultResponseReformer?.reformTelemetryData(parameters = newParameters)

            // 保存到原始数据
            val finalResultInfo =
                (finalResult?.resultInfo as? Map<String, Any>)?.toMutableMap() ?: mutableMapOf()

            // 保存
            if (this.ipgInfo?.ipgType?.isMetaInfoIpg() == true) {
                // An empty or unparsable new_parameters string must not overwrite the temporary
                // info.
                if (newParameters.isEmpty()) {
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }
                // Meta-info IPGs keep the new parameters only as temporary parser info, so the
                // next call sends them as processed_parameters. The committed parserInfo is left
                // unchanged, and the call returns the parsed result_body rather than the telemetry
                // map.
                this.ipgInfo?.tempParserInfo = newParameters
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformData)
            } else {
                // Other IPG types commit both the new parameters and the telemetry map. The call
                // then returns that map, which is empty if the telemetry reform gave nothing.
                this.ipgInfo?.updateParserInfo(newParams = newParameters, ipgInfoMap = finalResultInfo)
            }
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(finalResultInfo)
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务-数据解析 数据处理 异常")
            // The output reformer's error is passed to the caller.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = r_result.error)
        }
    }

}
