package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

// Declared elsewhere in this class:
//   fun getType(): PinsBLEDeviceType
//   private suspend fun getInsresultParameters(params: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError>
class PinsBLEParserServiceTelemetryResponseReformer: PinsBLEIPGResponseReformer {
    /**
     * When either reformer is null, reformMRICtrlData fails with responseError.
     */
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null
    var ipgInfo: PinsBLEIpgInfo? = null

    /**
     * Two-stage parse of MRI control data: the raw response is parsed first, then reformed into
     * the result. Parser info from new_parameters is stored only on success.
     */
    override suspend fun <T> reformMRICtrlData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 解析
        val paramModel = ParserServicInsresultParamsModel(
            handshakeInfo = ipgInfo?.handShakeResule,
            parserType = 1,
            type = getType().rawValue.toInt(),
            paramsType = 0,
            orgRspData = args.data,
            parserInfo = if (ipgInfo?.tempParserInfo?.isNotEmpty() == true) { ipgInfo?.tempParserInfo } else {ipgInfo?.parserInfo }
        )
        val paramModelStringResult = insresultParamsReformer?.mriCtrlParamsReformer(paramModel)
        if (paramModelStringResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        @Suppress("UNCHECKED_CAST")
        val paramModelString = paramModelStringResult.resultInfo as? Map<String, Any> ?: emptyMap()
        if (paramModelString.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return  PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val parnsInsrModel = ParserServiceParams(args.cmdType, paramModelString)
        val parseResult = getInsresultParameters(parnsInsrModel)
        if (!parseResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            // Returns the parse failure unchanged, keeping its error.
            return parseResult
        }
        @Suppress("UNCHECKED_CAST")
        val parseDict = parseResult.resultInfo as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        // 解析 new_parameters
        val tempParserInfo = ipgInfo?.tempParserInfo
        // The first stage may fall back to parserInfo, but this stage needs tempParserInfo, so an
        // empty one fails here with responseDataEmpty even after a successful parse.
        if (tempParserInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【new_parameters解析异常】")
            return  PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        val responseModel = ParserServiceInsresultResponseModel(
            parserResultInfo = parseDict,
            dataType = args.cmdType,
            parserInfo = ipgInfo?.parserInfo,
            temParseInfo = tempParserInfo
        )
        val responseResult = insresultResponseReformer?.commInstructionResponseReformer(responseModel)
        if (responseResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        if (!responseResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = responseResult.error)
        }

        @Suppress("UNCHECKED_CAST")
        val data = responseResult.resultInfo as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        // 更新 Parser Info
        val newParserString = (data["new_parameters"] as? String).orEmpty()
        // A missing or non-string new_parameters counts as empty and fails, so stored parser info
        // is never replaced from an empty string.
        if (newParserString.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        @Suppress("UNCHECKED_CAST")
        val temParIns = (JSONObject.parseObject(newParserString) as? MutableMap<String, Any>) ?: mutableMapOf()
        // With no response reformer, or no result from it, an empty map is passed as the parser
        // part of the update.
        val newsTemParIns = insresultResponseReformer?.reformTelemetryData(temParIns)?.resultInfo?.toMutableMap() ?: mutableMapOf()
        // Parser info is updated only after the response and new_parameters are valid. If ipgInfo
        // is null, nothing is updated but success is still returned.
        ipgInfo?.updateParserInfo(newTemParIns = temParIns, newParserIns = newsTemParIns)
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(data)
    }
}
