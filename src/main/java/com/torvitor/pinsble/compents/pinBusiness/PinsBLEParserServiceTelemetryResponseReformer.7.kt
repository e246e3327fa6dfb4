package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {

    var ipgInfo: PinsBLEIpgInfo? = null
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    /**
     * Reformats telemetry instruction data: builds the parameter and response models,
     * calls the reformers and merges the resulting parameters into the ipg info.
     */
    override suspend fun <T> reformCommInstructionData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        //设备的Handshake信息
        val handshakeResult = ipgInfo?.handShakeResule

        // Prefer the temporary parser info when it has entries; otherwise fall back to parserInfo,
        // which may be null if ipgInfo is null.
        val parameterMap = if ((ipgInfo?.tempParserInfo?.isNotEmpty() == true)) {
            //IPGInfo的临时信息
            ipgInfo?.tempParserInfo
        } else {
            //IPGInfo的parameter信息
            ipgInfo?.parserInfo
        }

        val semdType = args.cmdType.instructionCmdType()

        //获取Telemtry的参配参数用
        val paraParams = ParserServicInsresultParamsModel(
            handShake = handshakeResult,
            platform = 1,
            type = type.rawValue.toInt(),
            source = 0,
            cmdType = args.cmdType,
            operationType = args.operationType,
            currentData = args.data,
            parameterMap = parameterMap
        ).apply {
            // Copy the caller's extendData first so that the "cmdType" key below always overwrites
            // any value the caller put there.
            val mapFlag = mutableMapOf<String, Any?>()
            args.extendData?.let {
                mapFlag.putAll(it)
            }
            mapFlag["cmdType"] = semdType
            extendData = mapFlag
        }

        val resultParams = insresultParamsReformer?.commInstructionParamsReformer(paraParams) ?: let {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val resultData = resultParams.resultInfo
        // A null or empty parameter result stops here, so the parser service is never called
        // without parameters.
        if (resultData.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        //请求发送服务
        val serviceParams = ParserServiceParams(cmdType = args.cmdType, params = resultData)
        val bleResponse = getInsresultParameters(serviceParams)
        if (bleResponse.isSuccess) {
            val response = bleResponse.resultInfo
                ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            val paramsMap = ipgInfo?.tempParserInfo
            // True for both null and empty. This step needs tempParserInfo itself; the parserInfo
            // fallback used above does not apply here.
            if (paramsMap?.isEmpty() != false) {
                PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-【new_parameters为空】")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            } else {
                //交给【I_ParserServiceInsresultResponseReformer】做数据处理
                val responseModel = ParserServiceInsresultResponseModel(
                    isWritable = response,
                    cmdType = args.cmdType,
                    handShakeResult = ipgInfo?.parserInfo,
                    parameterMap = paramsMap
                )

                //response处理
                val resultMap = insresultResponseReformer?.commInstructionResponseReformer(responseModel) ?: let {
                    PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务解析数据-insresultResponseReformer 为 null")
                    return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }

                if (resultMap.isSuccess) {
                    val final = resultMap.resultInfo ?: let {
                        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                    }
                    // Only a non-empty String under "new_parameters" counts. Any other type or a
                    // missing key becomes "" and fails below.
                    val tempResult = (final.get("new_parameters") as? String).orEmpty()
                    if (tempResult.isEmpty()) {
                        PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
                        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                    } else {
                        //更新IPGInfo
                        val mutableParams = (JSONObject.parseObject(tempResult) as? MutableMap<String, Any?>) ?: mutableMapOf()
                        // If reformTelemetryData fails or returns null, an empty map is passed on
                        // and the update still runs.
                        val tempMap = insresultResponseReformer?.reformTelemetryData(parmas = mutableParams)?.resultInfo?.toMutableMap() ?: mutableMapOf()
                        // ipgInfo is updated before returning. The caller gets the full response
                        // map, not just the new parameters.
                        ipgInfo?.updateParserInfo(newParameters = mutableParams, defineDatas = tempMap)
                        //1. Telemetry指令 -> 直接返回response
                        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(result = final)
                    }
                } else {
                    PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析 数据处理 异常")
                    // Pass the response reformer's own error on unchanged.
                    return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = resultMap.error)
                }
            }

        } else {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析异常")
            // Return the service failure as it is, without wrapping it.
            return bleResponse
        }
    }

}
