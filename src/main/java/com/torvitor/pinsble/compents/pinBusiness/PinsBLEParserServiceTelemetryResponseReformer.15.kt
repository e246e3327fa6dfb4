package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {

    /**
     * While null, protocol and eventList are sent as null rather than stopping the call.
     */
    private var ipgInfo:PinsBLEIpgInfo? = null
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null
    override suspend fun<T> reformEventTriggerData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val protocol = ipgInfo?.handShakeResule

        /// 拼接入参
        val paramsReformerParams = ParserServicInsresultParamsModel(
            protocol = protocol,
            requestSeq = 1,
            model = this.type.rawValue.toInt(),
            deviceType = 0,
            data = args.data,
            eventList = ipgInfo?.parserInfo
        )

        /// 调用解析服务 - eventMonitoringPowerSpectrumSingleTriggerParamsReformer
        val eventMonitoringParamsArgs =  this.insresultParamsReformer?.eventMonitoringPowerSpectrumSingleTriggerParamsReformer(paramsReformerParams)
        /// 结果判空
        if (eventMonitoringParamsArgs == null){
            // 打印日志
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        /// 解析成功更新数据
        val paramsResult = eventMonitoringParamsArgs.resultInfo
        // Both a null and an empty resultInfo are treated as a failed params step.
        if (paramsResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            /// 不处理报错直接返回
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        /// 数据转发给解析服务处理
        val result = this.getInsresultParameters(ParserServiceParams(args.cmdType, paramsResult))
        // The failed result is returned as it is, so the caller sees the parser service's own
        // error.
        if (result.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return result
        }
        /// 调用解析 - eventMonitoringPowerSpectrumSingleTriggerResponseReformer
        val params = result.resultInfo
        if (params == null) {
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        val responseParams = ParserServiceInsresultResponseModel(
            data = params,
            cmdType = args.cmdType,
            eventList = ipgInfo?.parserInfo,

            tempParameters = ipgInfo?.tempParserInfo ?: this.ipgInfo?.parserInfo
        )
        val responseResult = this.insresultResponseReformer?.eventMonitoringPowerSpectrumSingleTriggerResponseReformer(responseParams)
        if (responseResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        if (responseResult.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            // Passes on the response reformer's error instead of the generic responseError.
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = responseResult.error)
        }
        /// 更新设备信息中的eventList
        val resultInfo = responseResult.resultInfo ?: return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            error = PinsBLEProgramError.responseError
        )
        // A missing "new_parameters" entry, or one that is not a String, becomes "" and is
        // rejected below the same way as an empty one.
        val parametersText = resultInfo["new_parameters"] as? String ?: ""
        if (parametersText.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 将 JSON 字符串转换为 Map
        val responseMap = JSONObject.parseObject(parametersText) as? MutableMap<String, Any?> ?: mutableMapOf()
        // 处理遥测特殊逻辑调用遥测数据
        val reformTelemetryResult = this.insresultResponseReformer?.reformTelemetryData(responseMap)

        // A null reformer or a null resultInfo yields an empty map, and the call still succeeds
        // with that empty map.
        val reformResult = reformTelemetryResult?.resultInfo?.toMutableMap() ?: mutableMapOf<String, Any?>()

        // ipgInfo is only updated here, after every check has passed, so any earlier failure
        // leaves the stored parser info unchanged.
        this.ipgInfo?.updateParserInfo(responseMap,reformResult)
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
            resultInfo = reformResult
        )
    }
}
