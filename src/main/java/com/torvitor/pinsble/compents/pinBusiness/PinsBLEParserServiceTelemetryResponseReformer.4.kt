package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEParserServiceTelemetryResponseReformer: PinsBLEIPGResponseReformer{

    companion object {
        /**
         * Shared by every instance through the companion object, and passed into both the
         * telemetry and the diagnosis parameter models.
         */
        var telemetryResult:List<ByteArray> = emptyList()
    }

    /**
     * While this is null, both entry points fail with responseError before any parsing starts.
     */
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    private var ipgInfo:PinsBLEIpgInfo? = null

    /**
     * While this is null, telemetry fails with responseError after the parse has already run.
     */
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    override suspend fun <T> reformTelemetryExtData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<MutableMap<String, Any>, PinsBLEError> {
        // 1.数据解析入参格式化
        val paramsModel = ParserServicInsresultParamsModel(
            getIpgInfo()?.getHandShakeResule(),
            getIpgInfo()?.getProtocolMetaInfo() ?: byteArrayOf(),
            1,
            getType().rawValue.toInt(),
            0,
            telemetryData = args.data,
            telemetryResult = telemetryResult
        )
        // 2.格式化失败校验
        val paramsResult = insresultParamsReformer?.telemetryPlusParamsReformer(paramsModel)
        if(paramsResult == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务解析数据-insresultParamsReformer 为 null")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val resultInfo = paramsResult.getResultInfo() as? MutableMap<String, Any>
        if(resultInfo == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // 3.解析数据
        val reportData = ParserServiceParams(args.cmdType, resultInfo)
        val reportResult = getInsresultParameters(reportData)

        // 4.解析数据结果判断
        if(!reportResult.isSuccess()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析异常")
            // The parser's own error is passed through unchanged here, while the diagnosis path
            // wraps it in a new failure.
            return reportResult
        }
        val reportResultInfo = reportResult.getResultInfo() as? MutableMap<String, Any> ?: return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        // 5.数据处理
        val reformModel = ParserServiceInsresultResponseModel(reportResultInfo, args.cmdType)
        val reformResult = insresultResponseReformer?.telemetryPlusResponseReformer(reformModel)
        if(reformResult == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // 6.解析数据结果判断
        if(!reformResult.isSuccess()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = reformResult.getError())
        }
        val data = reformResult.getResultInfo() as? MutableMap<String, Any> ?: return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        // If the response reformer or its result is null, this falls back to an empty map, so the
        // IPG parser info is still updated with the raw data.
        val reformData = insresultResponseReformer?.reformTelemetryData(data)?.getResultInfo()?.toMutableMap() ?: mutableMapOf()
        // 更新IPG解析信息
        this.getIpgInfo()?.updateParserInfo(data, reformData)
        // The caller gets the unreformed result; the reformed map only reaches the IPG info.
        return reformResult
    }

    override suspend fun <T> reformIpgDiagnosisData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<MutableMap<String, Any>, PinsBLEError> {
        // 1.数据解析入参格式化
        val paramsModel = ParserServicInsresultParamsModel(
            iPGHandshakeResultModel = getIpgInfo()?.getHandShakeResule(),
            isShowLog = 1,
            heartCurve = getType().rawValue.toInt(),
            isJsonData = 0,
            telemetryData = args.data,
            telemetryResult = telemetryResult
        ).apply {
            extendData = args.getExtendData()
        }
        // 2.格式化失败校验
        val paramsResult = insresultParamsReformer?.ipgSelfDiagnosisResponseReformer(paramsModel)
        if(paramsResult == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务解析数据-insresultParamsReformer 为 null")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val resultInfo = paramsResult.getResultInfo() as? MutableMap<String, Any>
        if(resultInfo == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // 3.解析数据
        val reportData = ParserServiceParams(args.cmdType, resultInfo)
        val reportResult = getTeleRepoetInsresultParameters(reportData)
        // 4.解析数据结果判断
        if(!reportResult.isSuccess()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析异常")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = reportResult.getError())
        }
        val reportResultInfo = reportResult.getResultInfo() as MutableMap<String, Any>
        // The report is cached before the extendData and next checks, so it is kept even when no
        // follow-up runs or the follow-up fails.
        cacheParserReport(reportResultInfo)
        
        // 5.解析服务后续流程：响应携带 next 字段时执行后续流程；extendData 为空时直接返回自诊结果
        val extendData = args.getExtendData()
        // Without extendData the follow-up is skipped, even if the response carries next.
        if (extendData == null || extendData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-脉冲发生器自诊未携带参数extendData，无需执行后续流程")
            return reportResult
        }
        val nextInstruction = ParserNextInstruction.parse(reportResultInfo)
        if (nextInstruction == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-响应未携带 next，按原流程结束")
            return reportResult
        }
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-响应携带 next，开始执行，next参数:${JsonTools.toString(nextInstruction)}")
        // A failed follow-up turns the whole call into a failure, even though the diagnosis report
        // was already cached above.
        val nextResult = reformNextInsresult(nextInstruction)
        if (!nextResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-执行异常 ${nextResult.getError()}")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = nextResult.getError())
        }
        PinsBLELogUtils.share.PinsBLELog(msg = "解析服务后续流程-执行完成，按原流程返回自诊结果")
        // The diagnosis report is returned, not the follow-up result; the follow-up only matters
        // when it fails.
        return reportResult
    }


}
