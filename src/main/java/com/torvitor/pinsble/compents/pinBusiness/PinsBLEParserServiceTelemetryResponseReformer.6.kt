package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.IconEnum
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.deepCopy

public class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {

    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null

    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    var ipgInfo: PinsBLEIpgInfo? = null

    /// 握手解析
    ///
    ///
    /// 需要发送ParserInfo（服务获取的用于文件解析的参数）
    override suspend fun <T> reformHandShake(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // 握手结果
        val bs = ipgInfo?.handShakeResule
        // 获取解析器的解析参数
        val parserInfo = ipgInfo?.parserInfo.deepCopy()
        // 配置解析服务-入参
        val ins = args.cmdType.instructionCmdType()
        val model = ParserServicInsresultParamsModel(
            handshake = bs,
            telemetryType = 1,
            telemetryVersion = type.rawValue.toInt(),
            telemetryOutStreamType = 0,
            mcuOutAddr = args.cmdType,
            telemetryRawData = args.data,
            parserInfo = parserInfo
        )
        val extData = mutableMapOf<String, Any>()
        args.extendData?.let {
            extData.putAll(it)
        }
        // Set after the caller's extendData is copied, so it always replaces any cmdType key the
        // caller gave.
        extData["cmdType"] = ins
        model.extendData = extData

        val insresultParamsReformer = insresultParamsReformer
        val args1 = insresultParamsReformer?.commInstructionParamsReformer(model)
        if (args1 == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val data = args1.resultInfo as? Map<String, Any?>
        // An empty result map fails the same way as a missing one.
        if (data.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val params = ParserServiceParams(parserInsType = args.cmdType, data)
        val parameters = getInsresultParameters(params)
        if (!parameters.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            // The parser's own failure is returned as it is, so its error reaches the caller
            // unchanged.
            return parameters
        }
        val resultData = parameters.resultInfo as? Map<String, Any?>
        if (resultData == null) {
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // Both fields get the live parserInfo, not the deep copy sent in the request.
        val responseModel = ParserServiceInsresultResponseModel(
            insresultResponseData = resultData,
            cmdType = args.cmdType,
            parserInfo = ipgInfo?.parserInfo,
            originParserInfo = ipgInfo?.parserInfo,
        )

        val responseArgs = insresultResponseReformer
            ?.commInstructionResponseReformer(responseModel)
        if (responseArgs == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val isSuccess = responseArgs.isSuccess()
        if (!isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = responseArgs.error)
        }
        val newYY = responseArgs.resultInfo as? Map<String, Any?>
        if(newYY == null){
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // A missing or non-string new_parameters counts as empty and fails the handshake.
        val newParameters = newYY["new_parameters"] as? String ?: ""
        if (newParameters.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // Parsed text that is not a map becomes an empty map. Malformed JSON is not caught here.
        val oldParameters = JSONObject.parseObject(newParameters) as? MutableMap<String, Any?> ?: mutableMapOf()

        // If the telemetry reform fails or gives no map, an empty map is passed on, and the update
        // below still runs.
        val newTelemetryResult = (insresultResponseReformer?.reformTelemetryData(oldParameters)?.resultInfo as? Map<String, Any?>)?.toMutableMap() ?: mutableMapOf()

        // The parser info is updated before the dialog check below, so it is already changed even
        // when this call returns customError.
        ipgInfo?.updateParserInfo(oldParameters, newTelemetryResult)

        val arr = newYY["result_msg_array"] as? List<Map<String, Any?>> ?: listOf()
        if (arr.isNotEmpty()) {
            val hasNeedLoadnewinfoview = checkParserForParamsChange(arr)
            if (hasNeedLoadnewinfoview) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析,握手解析返回了弹窗，需要先展示弹窗，刷新UI")
                // customError here means parsing succeeded, but the caller must show the
                // parameter-change dialog and refresh the UI before going on.
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.customError)
            }
        }
        // On success the whole response map is returned, not only the new parameters.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(resultInfo = newYY)
    }

    /// 检测解析返回的弹窗信息中是否包含参数变更提示
    ///
    /// - Parameter resultInfoList: 解析后的弹窗信息
    /// - Returns: 是否需要弹窗
    fun checkParserForParamsChange(resultInfoList: List<Map<String, Any?>>): Boolean {
        // The loop runs to the end with no early exit. It gives true if any message is a
        // parameter-change prompt, and false for an empty list or a missing msg_code.
        var result = false
        for (message in resultInfoList) {
            val msg_code = message["msg_code"] as? String ?: ""
            val iconEnum = IconEnum.getIconEnumByName(msg_code)
            if (iconEnum?.paramsChangeMsg() == true) {
                result = true
            }
        }
        return result
    }

}
