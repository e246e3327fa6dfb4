package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

internal class PinsBLEG108RCommunicationImp : I_IPGCommunication {
    /**
     * ipg自测
     */
    override suspend fun ipgSelfDiagnosis(
        communicationType: PatientProgrammerCommuType?,
        proportionListener: IProportionListener?,
        extendData: Map<String, Any>?
    ): PinsBLEResult<Map<String, Any>?, PinsBLEError?> {
        // If the command factory is not initialised, no telemetry is attempted.
        val commandsFactory = this.ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
            null,
            PinsBLEProgramError.factoryNotInit
        )
        val ipgInfo = this.ipgCommService.commandsFactory?.ipgInfo
        // 连接发起握手
        val shakeResult = ipgInfo?.preHandshakeResult ?: ByteArray(0)
        // Self-diagnosis needs a completed pre-handshake. A missing result and an empty result
        // both fail here.
        if (shakeResult.isEmpty()) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "握手数据为空")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.shakeHandResponseError
            )
        }

        /**
         * 获取原始遥测指令序列
         */
        val telCommandsResult = commandsFactory.ipgSelfTelemetry()
        // First phase: the factory builds the raw telemetry command sequence. Its error is passed
        // to the caller unchanged.
        if (!telCommandsResult.isSuccess) {
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    null,
                    "获取遥测指令失败-"  + PinsBLEErrorDescription(telCommandsResult.error),
                    summaryState = SummaryState.USE_SUMMARY
                )

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                telCommandsResult.error
            )
        }
        val sources = telCommandsResult.resultInfo
        if (sources.isNullOrEmpty()) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "获取遥测指令序列为空")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty
            )
        }

        // 发送遥测指令
        val operatorResult =
            PinsBLE.shared.sendCommands(
                sources,
                operatorType = PinsBLECommandOperatorType.parserServiceInstructions,
                communicationType = communicationType,
                openCommandType = PinsBLECommandOpenType.openCommand,
                openCommandDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
                proportionListener = proportionListener
            )

        // The first batch goes out as parser-service instructions. A failed send returns the send
        // error.
        if (!operatorResult.isSuccess) {
            val newResult = PinsBLEResult<Map<String, Any>?, PinsBLEError?>()
                .failure(null, operatorResult.error)
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    null,
                    "获取遥测指令失败-返回数据错误："  + JsonTools.toString(newResult.error)
                )

            return newResult
        }
        // resultInfo is cast to PinsBLEOperatorResult. A null result or null responseData ends
        // with responseError.
        val operatorInfo = operatorResult.resultInfo as PinsBLEOperatorResult?
        if (operatorResult.resultInfo == null || operatorInfo?.responseData == null) {
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    null,
                    "获取遥测指令失败-指令返回数据为空",
                    summaryState = SummaryState.USE_SUMMARY
                )

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.responseError
            )
        }
        // 获取原始返回数据
        val telForCommandList: MutableList<Any?> = mutableListOf()
        val telForCommandLists = operatorInfo?.responseData as List<PinsBLEResponseInfo>

        // An empty response list is reported as responseDataEmpty, unlike a null list, which gives
        // responseError.
        if (telForCommandLists.isEmpty()) {
            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        for (e in telForCommandLists) {
            telForCommandList.add(e.responseData)
        }
        val operatorInfo1 = operatorResult.resultInfo as PinsBLEOperatorResult?
        var tel4cmdResultList = operatorInfo1?.responseList
        // A null responseList becomes a list with one empty array. Only a non-null empty list
        // fails the next check. The null case goes on and adds zero bytes to the payload.
        tel4cmdResultList = tel4cmdResultList ?: listOf(ByteArray(0))
        if (tel4cmdResultList?.isEmpty() == true) {
            PinsLogger.logDebug("指令返回数据解包异常")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.responseError
            )
        }

        // 获取遥测补充指令
        val tel4cmdResult =
            commandsFactory.ipgSelfGetPrograms(tel4cmdResultList!!)
        // The second phase builds supplementary commands from the raw first-phase responses. Those
        // same responses are later added to the payload.
        if (!tel4cmdResult.isSuccess) {
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    null,
                    "获取补充遥测指令失败-"  + PinsBLEErrorDescription(tel4cmdResult.error),
                    summaryState = SummaryState.USE_SUMMARY
                )

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                tel4cmdResult.error
            )
        }
        var tel4cmdSources = tel4cmdResult.resultInfo
        tel4cmdSources = if (tel4cmdSources?.isEmpty() == true) mutableListOf() else tel4cmdSources
        // A null or empty supplementary sequence fails with commandSourceEmpty, so nothing is sent
        // over BLE.
        if (tel4cmdSources == null || tel4cmdSources.isEmpty()) {
            PinsLogger.logDebug("遥测补充指令序列为空")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty
            )
        }

        // 本地指令
        val tel4cmdSourcesResult =
            PinsBLE.shared.sendCommands(
                tel4cmdSources,
                PinsBLECommandOperatorType.localInstructions,
                communicationType = communicationType,
                openCommandType = PinsBLECommandOpenType.openCommand,
                openCommandDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
                proportionListener
            )
        // The supplementary batch is sent as local instructions with the same communication type
        // and progress listener.
        if (!tel4cmdSourcesResult.isSuccess) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "指令返回异常 " + tel4cmdSourcesResult.error)

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                tel4cmdSourcesResult.error
            )
        }
        val safResult = tel4cmdSourcesResult.resultInfo as PinsBLEOperatorResult?
        if (tel4cmdSourcesResult.resultInfo == null || safResult?.responseData == null) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "指令返回数据为空")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }
        // Same rule as the first batch: a null responseList becomes one empty array, and only an
        // empty list returns responseError.
        val source4cmdList = safResult?.responseList ?: listOf(ByteArray(0))
        if (source4cmdList?.isEmpty() == true) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "指令返回数据解包异常")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.responseError
            )
        }

        // 其它所有指令返回数据组装
        var otherAllResult = byteArrayOf()
        // Without cached device info the payload cannot be built, so the call returns
        // notCacheIPGInfo.
        val ipgInfo1 = PinsBLE.shared.ipgInfo
        if (ipgInfo1 == null) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "ipgInfo为空")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.notCacheIPGInfo
            )
        }

        // These bytes come from PinsBLE.shared.ipgInfo, not from the factory's ipgInfo checked for
        // a handshake at the start.
        val shakdata = ipgInfo1.handShakeResule
        val metadata = ipgInfo1.protocolMetaInfo
        // The combined payload is built in a fixed order: handshake bytes, protocol meta bytes,
        // first-batch responses, then local-batch responses. reformResponse gets one flat byte
        // array, so reordering these appends changes what it parses. Example: 10 + 4 + 20 + 6
        // bytes give a 40-byte payload.
        otherAllResult += shakdata
        otherAllResult += metadata

        // 指令依次
        for (e in tel4cmdResultList!!) {
            otherAllResult += e
        }
        for (e in source4cmdList!!) {
            otherAllResult += e
        }
        // 遥测解析
        val teleModel = TelectrlInsresultParamsModel(
            otherAllResult,
            PinsBLEIPGInsType.IPG_DIAGNOSIS
        )
        // The combined bytes are parsed as an IPG_DIAGNOSIS telemetry result.
        val teleResult = commandsFactory.reformResponse(teleModel)
        if (!teleResult.isSuccess) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "遥测补充指令数据解析异常 " + teleResult.error)

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                teleResult.error
            )
        }
        val teleResult1 = teleResult.resultInfo as Map<String, Any>
        // A result_body that is missing, not a string, or empty is treated as a parser error.
        val parserResult = teleResult1[PinsBLEIPGResReformerKey.result_body.rawValue] as? String ?: ""
        if (parserResult.isEmpty()) {
            PinsBLELogUtils.share
                .PinsBLELogWaring(null, "远程解析服务遥测返回数据result_body为空")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.parserError
            )
        }
        // Drops the first and last character of result_body before JSON parsing. A 7-character
        // body keeps its middle 5 characters. The body must be at least two characters long.
        val parserResult1 = parserResult.substring(1, parserResult.length - 1)
        val teleInfo = JSONObject.parseObject(parserResult1)
        val teleInfo1 = teleInfo ?: emptyMap<String, Any>()
        // A null parse result and an empty JSON object both fail with parserError.
        if (teleInfo1.isEmpty()) {
            PinsBLELogUtils.share
                .PinsBLELogWaring(null, "远程解析服务遥测返回数据json解析异常")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.parserError
            )
        }
        // If "sn" is missing or not an object, origin defaults to 0 and serial defaults to "".
        val teleInfosn = teleInfo1[PinsBLEIPGResReformerKey.sn.rawValue].let {
            it as? Map<*, *>
        } ?: emptyMap<Any?, Any?>()
        // Only an Int value is accepted; any other type falls back to 0.
        val origin = (teleInfosn[PinsBLEIPGResReformerKey.origin.rawValue]as? Int) ?: 0
        val serial = (teleInfosn[PinsBLEIPGResReformerKey.parser.rawValue] as? String) ?: ""
        val type =
            commandsFactory.ipgInfo.ipgType.rawValue.toInt()

        // tele_result holds the JSON form of the full combined byte payload. tele_parser holds the
        // parsed object serialised again.
        val resultData = JsonTools.toString(otherAllResult)
        val parserData = JsonTools.toString(teleInfo1)
        val rData = mutableMapOf<String, Any>(
            PinsBLEIPGResReformerKey.tele_stimid.rawValue to origin,
            PinsBLEIPGResReformerKey.serial.rawValue to serial,
            PinsBLEIPGResReformerKey.tele_model.rawValue to type,
            PinsBLEIPGResReformerKey.tele_result.rawValue to resultData,
            PinsBLEIPGResReformerKey.tele_parser.rawValue to parserData
        )

        return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().success(rData)
    }
}
