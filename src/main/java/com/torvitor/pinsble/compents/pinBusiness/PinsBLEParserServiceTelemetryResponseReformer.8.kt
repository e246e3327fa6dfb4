package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Turns an IPG reply into a map in three steps: build the parse parameters, ask the parse service,
 * then convert the result. Any missing piece ends in a failure result rather than an exception.
 */
class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer{

    // 等级协商的结果信息 以及ipg信息
    var ipgInfo: PinsBLEIpgInfo? = null

    /**
     * Both reformers must be set. If either is null, every call fails with responseError.
     */
    var insresultParamsReformer: I_ParserServiceInsresultParamsReformer?=null
    var insresultResponseReformer: I_ParserServiceInsresultResponseReformer?=null

    override suspend fun <T> reformOpenBLEData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        
        // 第一部 情况解析参数
        val param = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            type.rawValue.toInt(),
            0,
            data = args.data,
            allParams = ipgInfo?.parserInfo
        )
        // A null here means insresultParamsReformer was never set.
        val ir =  insresultParamsReformer?.ipgBlueSwitchReformer(param)
        if (ir == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.responseError)
        }

        // 检查返回结果
        val paramsInfo = ir.resultInfo
        // An empty parameter map is treated the same as a missing one.
        if (paramsInfo == null || paramsInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 第二步 获取解析服务解析结果
        val parserServerBackInsresultParamsModel =
            ParserServiceParams(args.cmdType, data = paramsInfo)
        val dataResult = getInsresultParameters(parserServerBackInsresultParamsModel)
        if(!dataResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常"
            )
            // The service result is returned as it is, so its own error reaches the caller.
            return dataResult
        }

        val pData = dataResult.resultInfo
        if(pData==null){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }


        // 第三步 转换数据
        val parser =
            if (ipgInfo?.tempParserInfo == null || ipgInfo?.tempParserInfo!!.isEmpty()) {
                // tempParserInfo takes precedence when it is non-null and non-empty. Otherwise the
                // regular parserInfo is used, and the same value also goes in as
                // insertResultParserInfo.
                ipgInfo?.parserInfo
            } else {
                ipgInfo?.tempParserInfo
            }
        val responseModel = ParserServiceInsresultResponseModel(
            pData, args.cmdType,
            insertResultParserInfo = ipgInfo?.parserInfo,
            oldParserInfo = parser
        )
        val psrResult = insresultResponseReformer?.ipgBlueSwitchResponseReformer(responseModel)
        if (psrResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.responseError)
        }

        if(!psrResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常"
            )
            // The reformer's own error is passed on instead of the generic responseError.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = psrResult.error)
        }

        val result = psrResult.resultInfo
        if(result==null){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }



        // 处理新协议数据
        val structResult = insresultResponseReformer?.reformTelemetryData(result)
        // If reformTelemetryData is unavailable or yields null, an empty map is still stored in
        // ipgInfo and returned as success.
        val mutableResult = structResult?.resultInfo?.toMutableMap()?:mutableMapOf()

        // 更新新协议数据
        ipgInfo?.updateParserInfo(result,mutableResult)

        // Unlike reformGetExceptionEvent, this returns the structured map, not the converted one.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(mutableResult)
    }

    override suspend fun <T> reformGetExceptionEvent(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // 第一部 情况解析参数
        val param = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            type.rawValue.toInt(),
            0,
            data = args.data,
            allParams = ipgInfo?.parserInfo
        )
        val ir =  insresultParamsReformer?.getExceptionEventParamsReformer(param)
        if (ir == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.responseError)
        }

        // 检查返回结果
        val paramsInfo = ir.resultInfo
        if (paramsInfo == null || paramsInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 第二步 获取解析服务解析结果
        val parserServerBackInsresultParamsModel =
            ParserServiceParams(args.cmdType, data = paramsInfo)
        val dataResult = getInsresultParameters(parserServerBackInsresultParamsModel)
        if(!dataResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常"
            )
            return dataResult
        }

        val pData = dataResult.resultInfo
        if(pData==null){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 第三步 转换数据
        val responseModel = ParserServiceInsresultResponseModel(pData, args.cmdType,
            insertResultParserInfo = ipgInfo?.parserInfo,
            oldParserInfo = ipgInfo?.parserInfo
        )
        // Unlike reformOpenBLEData, both old and inserted parser info here are the regular
        // parserInfo, and tempParserInfo is ignored.
        val lastDic =  insresultResponseReformer?.getExceptionEventResponseReformer(responseModel)
        if (lastDic == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.responseError)
        }

        if(!lastDic.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = lastDic.error)
        }

        val result = lastDic.resultInfo
        if(result==null){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // A missing, non-string or empty new_parameters returns the event map as it is and leaves
        // the parser info of ipgInfo untouched.
        val newParameters = result["new_parameters"] as? String ?: ""
        if (newParameters.isEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result)
        }
        // If the parsed JSON is not a map, an empty map is passed on, so the stored parser info is
        // updated from nothing.
        val newParametersMap =
            JSONObject.parseObject(newParameters) as? MutableMap<String, Any> ?: mutableMapOf()
        val structResult = insresultResponseReformer?.reformTelemetryData(newParametersMap)
        val mutableResult = structResult?.resultInfo?.toMutableMap()?:mutableMapOf()

        // 更新新协议数据
        ipgInfo?.updateParserInfo(newParametersMap,mutableResult)

        // The caller gets the converted exception-event map. The structured map built from
        // new_parameters is used only to update ipgInfo.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result)
    }
}
