package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLEParserServiceTelemetryResponseReformer : PinsBLEIPGResponseReformer {

    private var ipgInfo: PinsBLEIpgInfo? = null

    private var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null

    private var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null


    /**
     * Steps run in a fixed order: build request params, call the parser service, reform the
     * response, then update parser info. Each step needs the output of the one before.
     */
    override suspend fun <T> reformPatientProgramData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // 创建Insresult解析数组

        val hand_shake = this.getIpgInfo()?.getHandShakeResule()
        // Temp parser info takes priority while it is non-empty; otherwise the stored parser info
        // is used, which may be null when ipgInfo is null.
        val parserAry = if (this.getIpgInfo() != null && this.getIpgInfo()?.getTempParserInfo() != null && this.getIpgInfo()
                ?.getTempParserInfo()?.isNotEmpty() == true
        ) {
            this.getIpgInfo()?.getTempParserInfo()
        } else {
            this.getIpgInfo()?.getParserInfo()
        }

        // 实例化参数小甲乙同步in模型，准备进行In同步解析方法调用
        val paramModel = ParserServicInsresultParamsModel<T>(
            hand_shake = hand_shake,
            insnew_media = 1,
            main_type = this.getType().rawValue.toInt(),
            fun_type = 0,
            sub_type = args.getExtendData()?.get("group_id") as? Int ?: 0,//group_id 换成sub_type
            prom_id = args.getExtendData()?.get("prom_id") as? Int ?: 0,
            insmode = args.getOperationType(),
            data = args.getData(),
            parser_ary = parserAry
        )

        // 通过参数重整对象生成小甲乙同步in解析参数
        val paramsRes =
            this.insresultParamsReformer?.programPatientBasicParamsReformer(paramModel);

        if (paramsRes == null) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val paramsBlock: Map<String, Any>? = paramsRes.getResultInfo()

        if (paramsBlock == null || paramsBlock.isEmpty()) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        // 创建服务参数对象
        val parserParamsModel = ParserServiceParams(
            args.getCmdType(),
            paramsBlock
        )

        val apiResult = this.getInsresultParameters(parserParamsModel)


        if (!apiResult.isSuccess) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常"
            )

            // The failed result is returned as is, so the caller sees the parser service's own
            // error.
            return apiResult
        }

        val data = apiResult.getResultInfo()

        if (data == null) {// 错误检查

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // Temp parser info must be non-empty here, after parsing; this is the only check that
        // fails with responseDataEmpty instead of responseError.
        val tempParserInfo = this.getIpgInfo()?.getTempParserInfo()

        if (tempParserInfo.isNullOrEmpty()) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "【new_parameters解析异常】"
            )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        val responseModel = ParserServiceInsresultResponseModel(
            data,
            args.getCmdType(),
            this.getIpgInfo()?.getParserInfo(),
            tempParserInfo,
            args.getExtendData()
        )


        // 处理同步公参更新数据
        val res = this.insresultResponseReformer?.programPatientBasicResponseReformer(responseModel)

        if (res == null) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        if (!res!!.isSuccess) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常"
            )

            // The reformer's own error is passed through rather than replaced.
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = res.getError())
        }

        val block = res.getResultInfo()

        if (block == null) {// 错误检查
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        // A missing or non-String new_parameters entry counts as empty.
        val new_parameters_str = block["new_parameters"] as? String ?: ""

        if (new_parameters_str.isEmpty()) {// 错误检查
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空"
                )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        // A parse result that is not a map falls back to an empty map, which the next check
        // rejects.
        var new_parameters: MutableMap<String, Any?> =
            JSONObject.parseObject(new_parameters_str) as? MutableMap<String, Any?> ?: mutableMapOf()

        if (new_parameters.isEmpty()) {// 错误检查
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters为空"
                )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        val telemetryTempData = this.insresultResponseReformer?.reformTelemetryData(new_parameters);

        // 完成temp解析
        this.getIpgInfo()?.updateParserInfo(
            new_parameters,
            telemetryTempData?.getResultInfo()?.toMutableMap() ?: mutableMapOf()
        );

        // 正常调用
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(block)
    }
}
