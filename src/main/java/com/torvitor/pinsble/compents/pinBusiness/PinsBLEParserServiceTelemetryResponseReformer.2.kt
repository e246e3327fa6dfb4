package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Runs the parser service in three stages: build parameters, fetch the TI parameters, reformat the
 * response. Any stage that fails or yields null stops the whole call with a failure result.
 */
class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {
    companion object {
        /**
         * Lives in the companion object, so every instance of this class passes the same list into
         * the parameter model.
         */
        private var telemetryResult: List<ByteArray> = emptyList()
    }

    var ipgInfo: PinsBLEIpgInfo? = null

    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    /**
     * On success this returns the parser service response unchanged. The reformed telemetry map is
     * only handed to ipgInfo and is never returned to the caller.
     */
    private suspend fun <T> reformPatientTelemetry(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        PinsLogger.logDebug("reformPatientTelemetry：1111111")
        // step1> 解析服务 数据解析入参
        val boardStatus = ipgInfo?.handShakeResule
        // When ipgInfo or its meta info is missing, an empty array is passed on and the call does
        // not fail here.
        val protocolMetaInfo: ByteArray = ipgInfo?.protocolMetaInfo ?: byteArrayOf()
        // parseInt throws NumberFormatException if rawValue is not a decimal integer. That
        // exception escapes instead of becoming a failure result.
        val deviceType = Integer.parseInt(type.rawValue) // 数据类型PinsBLEDeviceType中获取
        val realTimeData = args.data
        // These inputs are always null on the telemetry path.
        val otaInfo: ByteArray? = null
        val remainingData: ByteArray? = null
        val retransData: List<Map<String, Any?>>? = null
        val testCommandData: ByteArray? = null

        val telemertyParamsArgs = ParserServicInsresultParamsModel(
            boardStatus,
            protocolMetaInfo,
            1,
            deviceType,
            0,
            otaInfo,
            remainingData,
            retransData,
            testCommandData,
            realTimeData,
            telemetryResult
        )
        // When the reformer is unset, the safe call yields null, which is handled as a failure
        // below.
        val paramsResult = insresultParamsReformer?.patientTelemetryReformer(telemertyParamsArgs)
        if (null == paramsResult) {
            /// 日志打印
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultParamsReformer 为 null"
            )
            val _rtError = PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                errorType = PinsBLEProgramError.responseError
            )
            return _rtError
        }

        val paramsResultInfo = paramsResult.resultInfo
        if (null == paramsResultInfo) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )
            val _rtError = PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                errorType = PinsBLEProgramError.responseError
            )
            return _rtError
        }
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "我要打印数据了22222reformPatientTelemetry------------"
        )
        // step2> 解析服务 获取TI入参
        val insresultArgs = ParserServiceParams(args.cmdType, paramsResultInfo)
        val insresultParamsResult = this.getInsresultParameters(insresultArgs)
        if (!insresultParamsResult.isSuccess) {
            /// 日志打印
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常，${PinsBLEErrorDescription(insresultParamsResult.error)}"
            )
            // The failure is returned as is, so the caller sees the original error.
            return insresultParamsResult
        }
        // step3> 解析服务 获取响应数据
        val insresultParamsResultInfoArgs =
            insresultParamsResult.resultInfo
                ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    errorType = PinsBLEProgramError.responseError
                )
        val parserServiceResponseArgs = ParserServiceInsresultResponseModel(
            insresultParamsResultInfoArgs, args.cmdType
        )

        val parserServiceResp = insresultResponseReformer?.telemetryResponseReformer(
            parserServiceResponseArgs
        )
        if (null == parserServiceResp) {
            /// 日志打印
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null",
            )
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                errorType = PinsBLEProgramError.responseError
            )
        } else if (!parserServiceResp.isSuccess) {
            /// 日志打印
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常"
            )
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(errorType = parserServiceResp.error)
        }

        // 获取 resultInfo 并检查是否是一个映射
        val resultInfo = parserServiceResp.resultInfo as? Map<String, Any?>

        // 获取 resultBodyStr
        val resultBodyStr = resultInfo?.get("result_body") as? String ?: ""
        // A missing or non-string result_body also ends up here as an empty string. The error used
        // is the one carried by parserServiceResp.
        if (resultBodyStr.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常, resultBodyStr解析为空"
            )
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                errorType = parserServiceResp.error
            )
        }

        // 将 resultBodyStr 解析成 JSONObject
        val resultBodyMap =
            JSONObject.parse(resultBodyStr) as? MutableMap<String, Any?>
        // A JSON array, a scalar or an empty object all fail here, before ipgInfo is updated.
        if (resultBodyMap.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常, resultBodyMap解析为空"
            )
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(errorType = PinsBLEProgramError.responseError)
        }

        // 使用 insresultResponseReformer 处理后的结果
        val reformedData = insresultResponseReformer?.reformTelemetryData(resultBodyMap)

        // 判断 reformedData 是否为空，如果为空则创建空的 Map
        val parserServiceResult = reformedData?.resultInfo?.toMutableMap()
        // 如果 parserServiceResult 是 null，创建一个新的、空的 Map
            ?: mutableMapOf()

        // 更新 ipgInfo 中的 parserInfo
        ipgInfo?.updateParserInfo(resultBodyMap, parserServiceResult)

        // 返回结果
        return parserServiceResp
    }
}
