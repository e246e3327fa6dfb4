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
     * Both reformers start as null. While either is unset, every request ends in a responseError
     * failure.
     */
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    var ipgInfo: PinsBLEIpgInfo? = null

    // 清除异常事件
    override suspend fun <T> reformClearExceptionEvent(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Without ipgInfo, the handshake result and parserInfo are sent as null.
        val paramModel = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            type.rawValue.toInt(),
            0,
            insresultData = args.data,
            parserInfo = ipgInfo?.parserInfo
        )

        val insresultResult =
            insresultParamsReformer?.clearExceptionEventParamsReformer(paramModel)

        // 检查入参reformer是否成功
        if (insresultResult==null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // An empty parameter result is rejected like a null one, so the parser service is never
        // called with empty input.
        if (insresultResult.resultInfo==null || insresultResult.resultInfo?.isEmpty()==true){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 调用解析服务
        val jsonData = ParserServiceParams(args.cmdType,insresultResult.resultInfo!!)
        val result=this.getInsresultParameters(jsonData)
        if (!result.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            // A parser-service failure is passed through with its own error, not replaced by
            // responseError.
            return result
        }

        val model = ParserServiceInsresultResponseModel(result.resultInfo?:return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError), args.cmdType, ipgInfo?.parserInfo, ipgInfo?.parserInfo)
        val res = insresultResponseReformer?.clearExceptionEventResponseReformer(model)

        // 检查出参reformer是否成功
        if (res==null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        if (!res.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = res.error)
        }

        val resData = res.resultInfo?:return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        // A missing or non-string new_parameters is treated as empty. The response is then
        // returned as is, and ipgInfo is not updated.
        val newParamsString=resData["new_parameters"]as?String ?:""

        // 检查new_parameters字段
        if (newParamsString.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resData)
        }

        val temp = JSONObject.parseObject(newParamsString)
        // fastjson's JSONObject is a Map<String, Any>. Any other parse result falls back to an
        // empty map, so the update below still runs.
        val telecData = temp as? MutableMap<String,Any> ?: mutableMapOf()

        // If this call yields nothing, resInfo is empty, yet updateParserInfo is still called with
        // the raw telemetry.
        val data = insresultResponseReformer?.reformTelemetryData(telecData)
        val resInfo = data?.resultInfo?.toMutableMap() ?: mutableMapOf()
        ipgInfo?.updateParserInfo(telecData, resInfo)

        // The caller receives the parser's response unchanged. The reformed telemetry only goes
        // into ipgInfo. reformGetOperationLog instead returns the reformed map.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resData)

    }
    // 读取操作日志
    override suspend fun <T> reformGetOperationLog(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        val paramModel = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            type.rawValue.toInt(),
            0,
            insresultData = args.data,
            parserInfo = ipgInfo?.parserInfo
        )

        val insresultResult =
            insresultParamsReformer?.getOperationLogParamsReformer(paramModel)

        // 检查入参reformer是否成功
        if (insresultResult==null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        if (insresultResult.resultInfo==null || insresultResult.resultInfo?.isEmpty()==true){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)}

        // 调用解析服务
        val jsonData = ParserServiceParams(args.cmdType,insresultResult.resultInfo!!)
        val result=this.getInsresultParameters(jsonData)
        if (!result.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return result
        }

        val model = ParserServiceInsresultResponseModel(result.resultInfo?:return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError), args.cmdType, ipgInfo?.parserInfo, ipgInfo?.parserInfo)
        val res = insresultResponseReformer?.getOperationLogResponseReformer(model)

        // 检查出参reformer是否成功
        if (res==null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        if (!res.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = res.error)
        }

        val temp = res.resultInfo?:return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        // Unlike clear-exception, the whole response is treated as telemetry here. No
        // new_parameters field is extracted first.
        val data = insresultResponseReformer?.reformTelemetryData(temp)

        val resInfo = data?.resultInfo?.toMutableMap() ?: mutableMapOf()
        ipgInfo?.updateParserInfo(temp, resInfo)

        // Returns the reformed map, not the raw response. If reformTelemetryData is unavailable or
        // has no result, this is an empty map that still counts as success.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resInfo)
    }
}
