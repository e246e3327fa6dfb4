package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEParserServiceTelemetryResponseReformer: PinsBLEIPGResponseReformer {

    // IPG 设备信息
    private var ipgInfo: PinsBLEIpgInfo? = null

    // 设置远端参数 Reformer
    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null

    // 返回响应reformer
    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    // 获取分组设置
    override suspend fun <T> reformGetGroupData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The key is null when there is no device info, and it is passed on unchecked.
        val encryptKey = this.getIpgInfo()?.handShakeResule
        val extendData = args.extendData
        // A GroupID that is missing or not an Int becomes -1, so -1 can never be used as a real
        // group and always fails here.
        val groupId = extendData?.get("GroupID") as? Int ?: -1
        if (groupId == -1) {
            PinsBLELogUtils.share.PinsBLELogWaring(logModel = "调用解析服务解析数据失败-groupId为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // 转换设备类型字符串为models.type 对应
        val type = this.getType().rawValue.toInt()

        // 1.请求服务获取参数
        val insresultParamsModel = ParserServicInsresultParamsModel(
            encryptKey,
            null,
            1,
            type,
            0,
            groupId,
            data = args.data,
            // 处理临时参数
            tempParserInfo = if (this.getIpgInfo()?.tempParserInfo?.isNotEmpty() == true) this.getIpgInfo()?.tempParserInfo else this.getIpgInfo()?.parserInfo
        )

        // A null result means no params reformer is set. The request is never sent to the parser
        // service in that case.
        val paramsResult = this.insresultParamsReformer?.getGroupParamsReformer(insresultParamsModel)
        if (paramsResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(logModel = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val paramsInfo = paramsResult.resultInfo
        if (paramsInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(logModel = "调用解析服务-数据解析入参Reformer异常")
            return  PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 2. 请求解析服务解析参数
        val insresultParamsObj = ParserServiceParams(
            cmd = args.cmdType,
            parameters = paramsInfo
        )
        // A failed service result is returned as is, so the caller sees the service's own error.
        val result = this.getInsresultParameters(params = insresultParamsObj)
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(logModel = "调用解析服务-数据解析异常")
            return result
        }

        val resumeParams = result.resultInfo ?: return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError);

        // 3. 远端reformat Change
        val ipgInfo = PinsBLE.shared.ipgInfo
        // The branch is chosen from the shared PinsBLE device info, not from getIpgInfo(), even
        // though both branches update getIpgInfo().
        val ipgType = ipgInfo?.ipgType

        // Meta-info IPGs read the "new_parameters" string. Other types read "result_body". A
        // missing key or a non-string value counts as empty and fails.
        if (ipgType?.isMetaInfoIpg() == true) {
            val newParametersStr = resumeParams["new_parameters"] as? String ?: ""
            if (newParametersStr.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(logModel = "调用解析服务-数据解析 数据处理 异常,恢复医生设置返回的new_paremeters为空")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }


            // new_parameters转为map
            val newParameters = JSONObject.parseObject(newParametersStr)


            val responseReformer = this.insresultResponseReformer
            if (responseReformer == null) {
                // Without a response reformer, the map handed to updateParserInfo is returned as
                // the result.
                val parms: MutableMap<String, Any> = mutableMapOf()
                // 更新解析信息
                this.getIpgInfo()?.updateParserInfo(newParameters = newParameters, parserInfo = parms)
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(parms)
            }

            // 转换数据
            val responseResult = responseReformer.reformTelemetryData(newParameters)
            // A null telemetry result gives an empty map, not a failure. The copy is mutable
            // because updateParserInfo receives it.
            val parms: MutableMap<String, Any> = if (responseResult?.resultInfo != null) responseResult?.resultInfo!!.toMutableMap() else mutableMapOf()

            // 更新解析信息
            this.getIpgInfo()?.updateParserInfo(newParameters, parms)
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(parms)
        } else {
            val resultBodyStr = resumeParams["result_body"] as? String ?: ""
            if (resultBodyStr.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(logModel = "调用解析服务-数据解析 数据处理 异常,恢复医生设置返回的result_body为空")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

            // Malformed JSON makes fastjson throw, so it escapes this method instead of becoming a
            // failure result.
            val resultBody = JSONObject.parseObject(resultBodyStr)

            // reformData
            val reformData = this.getIpgInfo()?.parserInfo
            // reformData 为空 需要处理
            if (reformData.isNullOrEmpty()) {
                // Step 1 may have used tempParserInfo, but only the stored parserInfo is checked
                // here. An empty parserInfo fails even when temp info exists.
                PinsBLELogUtils.share.PinsBLELogWaring(logModel = "调用解析服务-数据解析 数据处理异常,恢复医生设置-原始数据reformData为空")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

            // 请求解析服务 处理数据
            val reformModel = ParserServiceInsresultResponseModel(
                resultInfo = resumeParams,
                cmdType = args.cmdType,
                reformData = this.getIpgInfo()?.parserInfo,
                resultBody = resultBody,
                extendData = args.extendData
            )
            val reformResult: PinsBLEResult<Map<String, Any>, PinsBLEError>? = this.insresultResponseReformer?.getGroupResponseReformer(reformModel)

            if (reformResult == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(logModel = "调用解析服务解析数据-insresultResponseReformer 为 null")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

            // The reformer's own error is kept rather than replaced with responseError.
            if (!reformResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(logModel = "调用解析服务-数据解析 数据处理 异常")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = reformResult.error)
            }

            val responseInfo = reformResult.resultInfo
            if (responseInfo == null) {
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }
            // 转换数据
            val resumeResponse = this.insresultResponseReformer?.reformTelemetryData(responseInfo)
            // 生成数据
            val parms: MutableMap<String, Any> = if (resumeResponse?.resultInfo != null) resumeResponse?.resultInfo!!.toMutableMap() else mutableMapOf()

            // 更新解析信息
            this.getIpgInfo()?.updateParserInfo(responseInfo, parms)
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(parms)
        }
    }

}
