package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEParserServiceTelemetryResponseReformer: PinsBLEIPGResponseReformer {

    private var ipgInfo: PinsBLEIpgInfo? = null
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    // Builds the parser parameters for charge-pod extension data, runs the params and response
    // reformers, stores the reformed telemetry in the IPG parser info and returns the response map.
    override suspend fun <T> reformChargePodsExtData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Null when no IPG info is available; the params model is still built and the params
        // reformer decides.
        val handShakeResult = getIpgInfo()?.handShakeResule
        // Throws NumberFormatException when the type's rawValue is not a decimal integer, before
        // any reformer runs.
        val deviceRawVal = Integer.parseInt(getType().rawValue)
        val paramsModel = ParserServicInsresultParamsModel(
            handShakeResult = handShakeResult,
            discoverCharacteristicsParams = 1,
            deviceTypeRawValue = deviceRawVal,
            serviceType = 0,
            externalData = args.data,
            parserInfo = getIpgInfo()?.parserInfo
        )

        val paramsRes = insresultParamsReformer?.chargePodsExtParamsReformer(paramsModel)
        // A missing params reformer returns the generic responseError rather than throwing.
        if (paramsRes == null) {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
        }
        // A result that is not a map casts to null, and an empty map is rejected the same way as a
        // null one.
        val resParamsInsresult = paramsRes.resultInfo as? Map<String, Any>
        if (resParamsInsresult.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
        } else {
            val reFormParamsRes = getInsresultParameters(ParserServiceParams(
                params = resParamsInsresult,
                parameterType = args.cmdType
            ))
            if (reFormParamsRes.isSuccess) {
                val paramsInfo = reFormParamsRes.resultInfo
                if (paramsInfo != null) {
                    val response = ParserServiceInsresultResponseModel(
                        data = paramsInfo,
                        serviceType = args.cmdType,
                        parserInfo = getIpgInfo()?.parserInfo
                    )
                    val res = insresultResponseReformer?.chargePodsExtResponseReformer(response)
                    if (res == null) {
                        PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务解析数据-insresultResponseReformer 为 null")
                        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
                    } else {
                        if (res.isSuccess) {
                            val resInfo = res.resultInfo as? Map<String, Any>
                            if (resInfo == null) {
                                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
                            } else {
                                val telemetryRes = insresultResponseReformer?.reformTelemetryData(resInfo)
                                // Without a telemetry result the parser info is updated with an
                                // empty telemetry map.
                                val telemetryMap = telemetryRes?.resultInfo?.toMutableMap() ?: mutableMapOf<String, Any?>()
                                // The parser info is updated before success is returned; with no
                                // IPG info this is skipped and success is still returned.
                                getIpgInfo()?.updateParserInfo(telemetryMap, resInfo as MutableMap<String, Any>)
                                return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resInfo)
                            }
                        } else {
                            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析 数据处理 异常")
                            // Keeps the response reformer's error instead of replacing it with
                            // responseError.
                            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = res.error)
                        }
                    }
                } else {
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
                }
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析异常")
                // The failure is passed on unchanged, so the caller sees the parameter step's own
                // error.
                return reFormParamsRes
            }

        }
    }

}
