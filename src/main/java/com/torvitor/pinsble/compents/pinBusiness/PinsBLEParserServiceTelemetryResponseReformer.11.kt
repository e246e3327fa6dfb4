package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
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

    /**
     * Runs a position-check command through the parser service in steps: build the request, parse
     * it, reform the response, then store the new parser state. Any failed step returns a failure
     * and leaves the stored parser info untouched.
     */
    override suspend fun <T> reformPositionCheckData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map <String,Any>, PinsBLEError> {
        var handShakeResule: ByteArray? = null
        val ipgInfo1 = getIpgInfo()
        if (ipgInfo1 != null) {
            // If there is no ipg info, handshake_result is sent as null.
            handShakeResule = ipgInfo1.getHandShakeResule()
        }

        // Prefer the temporary parser info when present, otherwise the regular parser info
        val tempParserInfo = getIpgInfo()?.getTempParserInfo()
        val ipgParserInfo = if (tempParserInfo != null && tempParserInfo.isNotEmpty()) {
            getIpgInfo()?.getTempParserInfo()
        } else {
            getIpgInfo()?.getParserInfo()
        }

        var new_parameters_str = ParserServicInsresultParamsModel(
            cmd_type = 1,
            device_type = this.type.rawValue.toInt(),
            int_type = 0,
            ipg_info = ipgParserInfo,
            value = args.data,
            handshake_result = handShakeResule
        )

        val paserInsresultParamsResult: PinsBLEResult<Map<String, Any>, PinsBLEError>? =
            this.insresultParamsReformer?.positionCheckReformer(new_parameters_str)
        if (paserInsresultParamsResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        val paserInsresultInfo = paserInsresultParamsResult.resultInfo
        if (paserInsresultInfo == null || paserInsresultInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        val params = ParserServiceParams(
            args.cmdType,
            paserInsresultInfo
        )
        val parserResult = this.getInsresultParameters(params)
        // The failed result is returned as it is, so the caller sees the parser service's own
        // error.
        if (!parserResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return parserResult
        }
        val parserInfo = parserResult.resultInfo ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
            error = PinsBLEProgramError.responseError
        )
        // The temp parser info must be non-empty at this point. Only this case reports
        // responseDataEmpty instead of responseError.
        val new_parameters_str2 = getIpgInfo()?.getTempParserInfo()
        if (new_parameters_str2 == null || new_parameters_str2.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【new_parameters解析异常】")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseDataEmpty
            )
        }


        val responseModel = ParserServiceInsresultResponseModel(
            response = parserInfo,
            cmd_type = args.cmdType,
            ipg_info = getIpgInfo()?.getParserInfo(),
            temp_ipg_info = new_parameters_str2
        )
        val responseReformerResult = this.insresultResponseReformer?.commInstructionResponseReformer(
            responseModel
        )

        if (responseReformerResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        if (!responseReformerResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            // The reformer's error is passed on in place of a generic responseError.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = responseReformerResult.error
            )
        }

        val resultInfo = responseReformerResult.resultInfo ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
            error = PinsBLEProgramError.responseError
        )
        // 更新数据
        val new_parameters_str3 = resultInfo.get("new_parameters") as? String ?: ""
        if (new_parameters_str3.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        var dictforparserinfo: MutableMap<String, Any> = mutableMapOf()
        // When the parsed JSON is not a map, dictforparserinfo stays empty, and that empty map is
        // what gets stored.
        val parserInfo2 = JSONObject.parseObject(new_parameters_str3)
        if (parserInfo2 is MutableMap<*, *>) {
            dictforparserinfo = parserInfo2 as MutableMap<String, Any>
        }

        val temp_tele_ctrl_struct: MutableMap<String, Any>
        // A missing reformer, a null reformer result or a null resultInfo all give an empty
        // telemetry struct rather than a failure.
        if (this.insresultResponseReformer == null) {
            temp_tele_ctrl_struct = mutableMapOf()
        } else {
            val reformTelemetryDataResult = this.insresultResponseReformer?.reformTelemetryData(dictforparserinfo)
            if (reformTelemetryDataResult != null) {
                temp_tele_ctrl_struct = reformTelemetryDataResult.resultInfo?.toMutableMap() ?: mutableMapOf()
            } else {
                temp_tele_ctrl_struct = mutableMapOf()
            }
        }
        // This update happens only after every check above has passed. A failure at any earlier
        // step leaves the stored parser info unchanged.
        getIpgInfo()?.updateParserInfo(dictforparserinfo, temp_tele_ctrl_struct)
        // The caller gets the full reformer output, new_parameters included.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo)
    }

}
