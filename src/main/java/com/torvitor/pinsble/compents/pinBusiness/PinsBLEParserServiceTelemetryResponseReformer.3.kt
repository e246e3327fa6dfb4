package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {
    companion object {
       /**
        * Held in the companion, so every instance of this reformer reads the same list.
        */
       private var telemetryResult: List<ByteArray> = emptyList()
    }
    var ipgInfo: PinsBLEIpgInfo? = null
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null
    /**
     * Runs the telemetry response through two reformers and the parser service. Any null reformer
     * or unreadable result returns a responseError failure. A non-numeric getType().rawValue makes
     * parseInt throw before anything is logged.
     */
    override suspend fun <T> reformData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 第一步 封装解析服务入参
        val insresultParams =
            ParserServicInsresultParamsModel(
                handShakeProductInfoModel = ipgInfo?.handShakeResule ,
                platform = 1,
                deviceType = Integer.parseInt(getType().rawValue),
                source = 0,
                data = args.data,
                telemetryData = telemetryResult,
            )

        PinsBLELogUtils.share.PinsBLELogDebug(
            object : Any() {}.javaClass.enclosingMethod?.name, "解析数据入参：${JsonTools.toString(insresultParams)}"
        )

        // Declared var because it is reused for the parser service result at the second step.
        var response =
            insresultParamsReformer?.telemetryParamsReformer(insresultParams)
                ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        msg = "调用解析服务解析数据-insresultParamsReformer 为 null"
                    )
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                }

        // (1) reform data
        val reformData = (response.resultInfo as? Map<String, Any>)
        if (reformData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "我要打印数据了22222------------",
        )

        // (1) create params
        val params = ParserServiceParams(cmdType = args.cmdType, responseData = reformData)
        // A failed parser service result is returned as is, keeping its own error.
        response = getInsresultParameters(params)

        // (3) reform response
        if (!response.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常"
            )
            return response
        } else {
            // Shadows the outer params and holds the parsed result map, not the request.
            val params = (response.resultInfo as? Map<String, Any>) ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )

            // (2) 第二步、调用解析服务的遥测响应Reformer
            val insresultResponseModel =
                ParserServiceInsresultResponseModel(params, cmdType = args.cmdType)
            val initialSDKResponseRes = insresultResponseReformer?.telemetryResponseReformer(insresultResponseModel)
                ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
                    )
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                }

            // Passes the reformer's own error through, not responseError.
            if (!initialSDKResponseRes.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常"
                )
                val errorRes =
                    PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = initialSDKResponseRes.error
                    )
                return errorRes
            }

            val responseJsonDic =
                initialSDKResponseRes.resultInfo as? Map<String, Any>

            //  第三步、将responseData 取出result_body强转String 转json dictary，重组为[String : Any]
            val resultBodyStr = responseJsonDic?.get("result_body") as? String ?: ""

            // A missing or non-String result_body becomes "" and also ends here.
            if (resultBodyStr.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常, resultBodyStr解析为空"
                )
                val errorRes =
                    PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(
                        error = initialSDKResponseRes.error
                    )
                return errorRes
            }
            // fastjson throws on malformed JSON, and that propagates out of reformData. A
            // top-level JSON array is not a Map, so the cast gives null and the call fails.
            val resultBodyMap = JSONObject.parse(resultBodyStr) as? Map<String, Any>?
            if (resultBodyMap == null || resultBodyMap.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常, resultBodyMap解析为空"
                )
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }

            // 第四步、更新参数信息
            val handshakeTransferData = resultBodyMap?.let { body ->
                insresultResponseReformer?.reformTelemetryData(data = body)
                    ?.let {
                        // The reformTelemetryData result is not checked for success. A null
                        // reformer or non-map resultInfo leaves an empty map.
                        val map = it.resultInfo as? Map<String, Any>
                        map?.toMutableMap() // 直接转换为 MutableMap
                    }
            } ?:  mutableMapOf()


            // 更新IPG返回数据
            ipgInfo?.updateParserInfo(
                resultBody = resultBodyMap,
                handshakeTransferData = handshakeTransferData,
            )
            // Returns the reformer's response; the parsed body only reaches ipgInfo, and is
            // dropped if ipgInfo is null.
            return initialSDKResponseRes
        }

    }
}
