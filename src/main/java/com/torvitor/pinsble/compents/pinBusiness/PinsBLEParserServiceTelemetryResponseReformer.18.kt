package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

// Telemetry response reformer. The monitor-data step reads the device parameters, parses the
// response and merges the new parameters into the parser information.
class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {

    var ipgInfo: PinsBLEIpgInfo? = null
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    override suspend fun <T> reformMonitorData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // 入参转化
        // Temporary parser info takes precedence over the regular one when it is not empty
        val isTempParams = ipgInfo?.tempParserInfo?.isNotEmpty() == true
        // The read list is the temporary parser info when it is non-empty and the regular parser
        // info otherwise; with no ipgInfo both the read list and the handshake result are null.
        var reformParams = ParserServicInsresultParamsModel(
            handshakeResult = ipgInfo?.handShakeResule,
            device_type = type.rawValue.toInt(),
            cmd_type = 1,
            is_temp_params = 0,
            read_param_list = if (isTempParams) ipgInfo?.tempParserInfo else ipgInfo?.parserInfo,
            data = args.data,
        )

        // Without a params reformer the step fails before the parse service is called.
        val inputReformResult =
            insresultParamsReformer?.monitorDataReadParamsReformer(reformParams)
                ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                }


        val serviceInputParams = inputReformResult.resultInfo
        if (serviceInputParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 调用解析服务
        val parserServiceParams = ParserServiceParams(
            cmd_type = args.cmdType,
            data = serviceInputParams
        )

        val insresultResult = getInsresultParameters(params = parserServiceParams)
        if (!insresultResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            // The service failure is returned as-is, keeping its original error.
            return insresultResult
        }

        val insresultData = insresultResult.resultInfo ?: run {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        // 解析服务参数校验

        val new_parameters = ipgInfo?.tempParserInfo
        // Only the temporary parser info is sent as new parameters, so when it is null or empty
        // the step fails with responseDataEmpty even though the parse service has already been
        // called.
        if (new_parameters.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【new_parameters解析异常】")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseDataEmpty
            )
        }

        // 数据解析
        val responseParams = ParserServiceInsresultResponseModel(
            data = insresultData,
            cmd_type = args.cmdType,
            parser_info = ipgInfo?.parserInfo,
            new_parameters = new_parameters
        )
        val responseReformResult =
            insresultResponseReformer?.monitorDataReadResponseReformer(data = responseParams)
                ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                }
        if (!responseReformResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = responseReformResult.error
            )
        }

        val successResult = responseReformResult.resultInfo ?: run {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // A missing or non-string "new_parameters" entry counts as empty and fails the step, so
        // parser info is never updated from a blank value.
        val new_parameters_str = successResult["new_parameters"] as? String ?: ""
        if (new_parameters_str.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        // A parse result that is not a map becomes an empty map, and the update below still runs
        // with it.
        val update_parameters =
            (JSONObject.parseObject(new_parameters_str) as? MutableMap<String, Any>) ?: mutableMapOf()
        // If there is no response reformer or it returns no result info, the update receives an
        // empty all_parameters map.
        val all_parameters =
            insresultResponseReformer?.reformTelemetryData(update_parameters)?.resultInfo?.toMutableMap()
                ?: mutableMapOf()
        // With no ipgInfo nothing is stored, yet success is still returned.
        ipgInfo?.updateParserInfo(
            update_parameters = update_parameters,
            all_parameters = all_parameters
        )
        // The caller gets the reformer's whole result map, not the merged parameters.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo = successResult)

    }
}
