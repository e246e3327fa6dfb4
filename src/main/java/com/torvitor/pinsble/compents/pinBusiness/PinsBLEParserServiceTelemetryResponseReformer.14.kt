package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Runs telemetry data through three stages: the params reformer, the parser service, then the
 * response reformer. Any null or failed stage ends in a responseError failure.
 */
class PinsBLEParserServiceTelemetryResponseReformer: PinsBLEIPGResponseReformer {
    var ipgInfo: PinsBLEIpgInfo? = null
    var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    override suspend fun <T> reformDeviceStatusInfoData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // If ipgInfo is unset, the handshake result and parserInfo are passed as null rather than
        // failing here.
        val model = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            getType().rawValue.toInt(),
            0,
            dataStr = args.data,
            parserInfo = ipgInfo?.parserInfo
        )
        val paramReformerResult = insresultParamsReformer?.updateDevcieStatusInfoParamsReformer(
            model
        )
        // Null here means insresultParamsReformer is unset or returned nothing.
        if (paramReformerResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
        }
        val parserResult = paramReformerResult.resultInfo as? Map<String, Any?>
        // An empty map counts as a failure, the same as a missing or non-map result.
        return if (parserResult == null || parserResult.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
        } else {
            val parserResponseResult = getInsresultParameters(
                ParserServiceParams(
                    args.cmdType,
                    parserResult
                )
            )
            if (!parserResponseResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
                // The parser service's own failure is returned unchanged, keeping its error.
                return  parserResponseResult
            } else {
                val result = parserResponseResult.resultInfo as? Map<String, Any?>
                if (result == null) {
                    // With no explicit return, this failure becomes the value of the outer
                    // return-if expression.
                    PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
                } else {
                    val responseReformModel =
                        ParserServiceInsresultResponseModel(params = result, cmdType = args.cmdType, parserInfo = ipgInfo?.parserInfo)
                    val reformResponse = insresultResponseReformer?.updateDevcieStatusInfoResponseReformer(responseReformModel)
                    if (reformResponse == null) {
                        PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
                        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
                    } else if (!reformResponse.isSuccess) {
                        PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
                        // Keeps the reformer's own error rather than a generic responseError.
                        return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(programError = reformResponse.error)
                    } else {
                        val resultReformModelReponse = reformResponse.resultInfo as Map<String, Any?>?
                        if (resultReformModelReponse == null) {
                            PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
                        } else {
                            val dataReformer = insresultResponseReformer?.reformTelemetryData(resultReformModelReponse)
                            // A null telemetry reform still succeeds, with an empty map.
                            val result = dataReformer?.resultInfo?.toMutableMap() ?: mutableMapOf()
                            // ipgInfo is updated from both the reformed response and the final map
                            // before success is returned.
                            ipgInfo?.updateParserInfo(resultReformModelReponse, result)
                            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(result)
                        }
                    }
                }
            }
        }
    }

}
