package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.I_ParserServerHandle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.IconEnum
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

// - telemetry 数据遥测解析响应数据重构
class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {
    var ipgInfo: PinsBLEIpgInfo? = null

    constructor(ipgInfo: PinsBLEIpgInfo) {
        this.ipgInfo = ipgInfo
    }

    constructor()   // 构造函数

    private val handle: I_ParserServerHandle? = null

    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null

    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    /**
     * The steps run in a fixed order: build parameters, call the parser service, reform the
     * response, derive telemetry data, then update ipgInfo. Any step that fails returns early.
     */
    override suspend fun <T> reformAnotherSchthyValue(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        val randomNumber = this.ipgInfo?.handShakeResule
        val deviceType = this.type.rawValue.toInt()

        val model1 = ParserServicInsresultParamsModel<T>(
            randomNumber,
            null,
            1,
            deviceType,
            0,
            0,
            requestData = args.data,
            parserData = this.ipgInfo?.parserInfo

        )
        model1.extendData = args.extendData
        // A null reformer and a null result from it both end in the same failure.
        val insresultParamsReformerM = this.insresultParamsReformer.let {
            it?.anotherSchthyValue(model1)
        } ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        var resultInfo1 = insresultParamsReformerM.resultInfo as? Map<String, Any>
        // An empty parameter map is treated the same as a missing one.
        if(resultInfo1 == null || resultInfo1.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val parameters: ParserServiceParams =
            ParserServiceParams(args.cmdType, resultInfo1)

        // 这里解析服务同步方法
        val inspRes = getInsresultParameters(parameters)

        if(!inspRes.isSuccess()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            // Returning inspRes unchanged keeps a result-code-104 failure's payload and
            // customError for the caller, instead of collapsing it to responseError.
            return inspRes
        }

        val resultInfo = inspRes.resultInfo as? Map<String, Any>
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        val reformData = this.ipgInfo?.parserInfo
        // The response stage needs the stored parserInfo. With the no-argument constructor ipgInfo
        // is null, so the call fails here.
        if(reformData == null || reformData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理异常,另一组定时刺激详情-原始数据reformData为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        val model2 = ParserServiceInsresultResponseModel(
            id = resultInfo,
            cmd = args.cmdType,
            reformData = this.ipgInfo?.parserInfo,
            parameters = null,
            extendData = args.extendData
        )

        val data = this.insresultResponseReformer.let {
            it?.reformAnotherSchthyValue(model2)
        } ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        if (!data.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            // The response reformer's own error is passed on unchanged.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = data.error)
        }

        val resultInfo2 = data.resultInfo as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        var reformData3 = this.insresultResponseReformer.let {
            it?.reformTelemetryData(resultInfo2)
        }?.resultInfo as? Map<String, Any>

        // If reformTelemetryData yields null or a non-map, an empty map is still stored and
        // returned as success.
        val reformData4 = reformData3?.toMutableMap() ?: mutableMapOf()

        // parserInfo is updated before success is returned. With no ipgInfo this is skipped
        // silently.
        this.ipgInfo?.updateParserInfo(resultInfo2, reformData4)
        // 数据处理 更新 属性 parserInfo
        val phhj = PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo = reformData4)

        return phhj
    }


    private suspend fun getInsresultParameters(args: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val aaa = this.handle.let {
            it?.callParserInsresulit(args)
        } ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务校验指令执行结果异常-本地解析服务获取指令和解析数据的handle为null}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        if (aaa.isSuccess()) {

            var bbb = aaa.resultInfo as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

            // A missing result_code counts as 0, so it takes the generic responseError branch
            // below.
            val resultcode = bbb.get("result_code") as Int? ?: 0
            PinsBLELogUtils.share.PinsBLELogWaring(message = "我要打印数据了11111------------result_code: ${resultcode}")

            // 200 成功获取到解析的结果 执行下面
            if (resultcode == 200) {

                return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo = bbb)

            }
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取指令异常 编码：result_code:${resultcode}")
            if (resultcode == 104) {
                // 本地解析服务 校验指令执行结果
                checkinstructionResult(instructionResultObject = bbb)
                // Code 104 is the only failure that carries the parser's map back, and parameter
                // updates are checked before returning.
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(bbb, PinsBLEProgramError.customError)
            }else {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

    }

     suspend fun checkinstructionResult(instructionResultObject: Map<String, Any>) {
        // 获取到的数据  是否需要更新参数
        val resultInfo =instructionResultObject["result_msg_array"] as? List<Map<String, Any>> ?: listOf()
        PinsBLELogUtils.share.PinsBLELogWaring(message = "我要打印数据了111111------------resultInfo: ${resultInfo}")
        resultInfo.forEach { it ->
            val code = it["msg_code"] as? String ?: ""
            val iconEnum: IconEnum? = IconEnum.getIconEnumByName(code)
            if (iconEnum?.paramsChangeMsg() == true) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "result_code 104,当前有参数发送改变，需要更新数据")
                var newParameters = instructionResultObject["new_parameters"] as? String ?: ""
                updateParserData(newParameters)
                // Only the first message that flags a parameter change triggers updateParserData,
                // so it runs at most once per call. A missing new_parameters value is passed on as
                // "".
                return // 一次就够了，有这个msg就行
            }

        }


    }
}
