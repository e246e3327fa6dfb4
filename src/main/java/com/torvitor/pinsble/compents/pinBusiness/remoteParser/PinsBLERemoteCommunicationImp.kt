/*
 * Implements the IPG command flows used by the remote-parser path: a telemetry self-diagnosis
 * (parsed or raw), reading the monitor-record index, reading the monitor records, clearing them,
 * and ending a control period. Each suspend method follows the same steps: it takes the commands
 * factory from the shared BLE service, requires a non-empty pre-handshake result, asks the factory
 * for a command sequence, sends it through PinsBLE.shared.sendCommands, and checks the reply
 * before wrapping it in a PinsBLEResult. The class keeps no state of its own; the service and
 * factory are looked up again on every call. The index, read and clear methods take a telemetry
 * byte array, and the record read also takes the index list, so callers must hold those earlier
 * results before calling them.
 */
package com.torvitor.pinsble.compents.pinBusiness.remoteParser

import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.CommunicationPointListener
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.IPGCommunicationService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 远程解析服务的IPG通信实现
 */
class PinsBLERemoteCommunicationImp : I_IPGCommunication {
    /**
     * Computed on every access rather than stored, so each call sees whatever service
     * PinsBLE.shared holds at that moment.
     */
    private val ipgCommService: IPGCommunicationService
        get() {
            return PinsBLE.shared.ipgCommService
        }

    /**
     * 远测指令通信
     */
    override suspend fun ipgSelfDiagnosis(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        extendData: Map<String, Any>?
    ): PinsBLEResult<MutableMap<String, Any>, PinsBLEError> {
        // A missing factory ends the call with factoryNotInit before anything is sent; later steps
        // use this captured mFactory, but the handshake check reads the service's factory again.
        val mFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        //动态适配，防止握手异常的情况下，还能发送成功
        val shakeDataEmptyError =
            if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?.isEmpty() ?: true)) {
                // Reached when the factory, its ipgInfo or preHandshakeResult is null (the ?: true
                // default) or the handshake data is empty; the failure is built here and returned
                // by the check just below.
                LogUtils.log("握手数据为空")
                PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
            } else {
                null
            }
        if (shakeDataEmptyError != null) {
            return shakeDataEmptyError
        }
        // This factory call returns a result wrapper with its own error, unlike the factory calls
        // in the other methods, which return the sequence directly and are only tested for
        // emptiness.
        val sourceResult = mFactory.ipgSelfDiagnosis()
        if (!sourceResult.isSuccess) {
            // The factory's error is logged and passed through to the caller unchanged.
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取遥测指令失败-" + PinsBLEErrorDescription(sourceResult.error),
                summaryState = SummaryState.USE_SUMMARY
            )
            return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = sourceResult.error)
        }

        // A null sequence is treated like an empty one, so both end in commandSourceEmpty.
        val mSource = sourceResult.resultInfo ?: emptyList()
        //指令序列为空处理
        if (mSource.isEmpty()) {
            LogUtils.log("获取遥测指令序列为空")
            return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent as parser-service instructions with the caller's communication type and the
        // openCommand mode; progress goes to the caller's listener.
        val sendResult = PinsBLE.shared.sendCommands(
            mSource,
            PinsBLECommandOperatorType.parserServiceInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            mIProportionListener = proportionListener
        )
        if (!sendResult.isSuccess) {
            val errorInfo = PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(
                error = sendResult.error
            )
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令失败-返回数据错误：" + JsonTools.toString(errorInfo.error))
            return errorInfo
        }
        val receivedData = sendResult.resultInfo
        // Two reply checks follow: responseData must be non-null, and then the separate response
        // bytes must be non-empty; both failures report responseError.
        if (receivedData?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取遥测指令失败-指令返回数据为空",
                summaryState = SummaryState.USE_SUMMARY
            )
            return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val response = receivedData.response ?: byteArrayOf()
        if (response.isEmpty()) {
            LogUtils.log("遥测返回数据解包异常")
            return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The raw reply is tagged as an IPG_DIAGNOSIS reply so the factory decodes it as a
        // diagnosis result.
        val params = TelectrlInsresultParamsModel(
            data = response,
            cmdType = PinsBLEIPGInsType.IPG_DIAGNOSIS
        )
        // A decode failure returns the factory's own error rather than a generic parse error.
        val parseToObjectResult = mFactory.reformResponse(params)
        if (!parseToObjectResult.isSuccess) {
            return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = parseToObjectResult.error)
        }
        @Suppress("UNCHECKED_CAST")
        val parseInfo = parseToObjectResult.resultInfo as Map<String, Any>
        // A missing or non-string result_body becomes an empty string and ends the call with
        // parserError.
        val resultBody = parseInfo["result_body"] as? String ?: ""
        if (resultBody.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "远程解析服务遥测返回数据result_body为空")
            return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        //去掉首尾字符后按json解析
        val jsonMap: Map<String, Any> =
            JSONObject.parseObject(resultBody.substring(1, resultBody.length - 1)) ?: emptyMap()
        // The body has its first and last character removed before JSON parsing; for a
        // 12-character body, characters 1 to 10 are parsed. A null parse result or an empty object
        // both end in parserError.
        if (jsonMap.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "远程解析服务遥测返回数据json解析异常")
            return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        // Missing or wrongly typed fields fall back to defaults: no sn object gives an empty map,
        // a non-Int origin gives 0, and a non-String parser gives an empty string.
        val snMap: Map<*, *> = jsonMap["sn"] as? Map<*, *> ?: emptyMap<String, Any>()
        val origin = snMap["origin"] as? Int ?: 0
        val serial = snMap["parser"] as? String ?: ""
        // The device type's raw value is parsed as an integer for the tele_model entry.
        val teleModel = mFactory.ipgInfo.ipgType.rawValue.toInt()
        // The caller gets the reply in two string forms: the raw bytes serialized by JsonTools and
        // the parsed JSON map serialized again.
        val teleResult = JsonTools.toString(response)
        val teleParser = JsonTools.toString(jsonMap)
        // tele_stimid holds the sn origin value and serial holds the sn parser value.
        val resultMap = mutableMapOf<String, Any>(
            "tele_stimid" to origin,
            "serial" to serial,
            "tele_model" to teleModel,
            "tele_result" to teleResult,
            "tele_parser" to teleParser
        )
        return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().success(resultMap)
    }

    /**
     * 指令通信 逻辑实现
     */
    override suspend fun ipgFunctionSelfDiagnosisImp(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?
    ): PinsBLEResult<ByteArray, PinsBLEError> {
        // Same factory and handshake checks as the parsed diagnosis, but this flow returns the
        // telemetry reply bytes without decoding them.
        val mFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<ByteArray, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        //动态适配，防止握手异常的情况下，还能发送成功
        val emptyString =
            if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?.isEmpty() ?: true)) {
                "【读取监测日志】Imp 握手数据为空"
            } else {
                null
            }
        // The log message doubles as the failure flag: a non-null string means the handshake data
        // is missing.
        if (emptyString != null) {
            LogUtils.log(emptyString)
            return PinsBLEResult<ByteArray, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // An empty sequence from the factory ends the call with commandSourceEmpty before anything
        // is sent.
        val sourceResult = mFactory.ipgFunctionSelfDiagnosis()
        if (sourceResult.isEmpty()) {
            LogUtils.log("【读取监测日志】获取遥测指令序列为空")
            return PinsBLEResult<ByteArray, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // Only the sequence, operator type and progress listener are given, so the communication
        // type and open mode take sendCommands' defaults.
        val sendResult = PinsBLE.shared.sendCommands(
            sourceResult,
            PinsBLECommandOperatorType.parserServiceInstructions,
            mIProportionListener = proportionListener
        )
        if (!sendResult.isSuccess) {
            val errorInfo = PinsBLEResult<ByteArray, PinsBLEError>().failure(
                error = sendResult.error
            )
            // Send failures are logged both to the BLE warning log and to the stored event log, at
            // warning level under the EEGDataCollect tag.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【读取监测日志-遥测】指令通信失败-返回数据错误：" + JsonTools.toString(sendResult.error))
            LogStorePrinter.getInstance()
                .putEvent("【读取监测日志】Imp 指令通信失败-返回数据错误：" + JsonTools.toString(errorInfo.error), LogConst.warning, "EEGDataCollect")
            return errorInfo
        }
        val receivedData = sendResult.resultInfo
        // A null responseData and an empty response both report responseError and write the same
        // two log entries.
        if (receivedData?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "【读取监测日志-遥测】指令通信失败-指令返回数据为空",
                summaryState = SummaryState.USE_SUMMARY
            )
            LogStorePrinter.getInstance()
                .putEvent("【读取监测日志】Imp 指令通信失败-指令返回数据为空", LogConst.warning, "EEGDataCollect")
            return PinsBLEResult<ByteArray, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // A null response is turned into an empty array so that the check below covers both cases.
        val telectrlRsultByteArray = receivedData.response ?: byteArrayOf()
        if (telectrlRsultByteArray.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "【读取监测日志-遥测】指令通信失败-指令返回数据为空",
                summaryState = SummaryState.USE_SUMMARY
            )
            LogStorePrinter.getInstance()
                .putEvent("【读取监测日志】Imp 指令通信失败-指令返回数据为空", LogConst.warning, "EEGDataCollect")
            return PinsBLEResult<ByteArray, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // On success the caller gets the response bytes exactly as received.
        return PinsBLEResult<ByteArray, PinsBLEError>().success(telectrlRsultByteArray)
    }

    /**
     * 指令通信 逻辑实现
     * 【监测记录索引】 查询【监测记录索引】
     */
    override suspend fun monitorDataIndexReadImp(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        telemetryResult: ByteArray
    ): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        // Reads the monitor-record index: the commands are built from the telemetry bytes the
        // caller passes in.
        val mFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        //动态适配，防止握手异常的情况下，还能发送成功
        val emptyString =
            if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?.isEmpty() ?: true)) {
                "【读取监测日志】Imp 握手数据为空"
            } else {
                null
            }
        // A missing handshake is only written to the plain log here, then reported as
        // shakeHandResponseError.
        if (emptyString != null) {
            LogUtils.log(emptyString)
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        //监测记录索引
        val sourceResult =
            mFactory.monitorDataIndexRead(telemetryResult)
        // An empty index command sequence ends the call with commandSourceEmpty before anything is
        // sent.
        if (sourceResult.isEmpty()) {
            LogUtils.log("【监测记录上传】：获取监测日志索引指令序列为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // TWO_DIMENSIONAL open data makes the reply come back as a list of byte arrays, which is
        // why this method reads responseList rather than response.
        val sendResult = PinsBLE.shared.sendCommands(
            sourceResult,
            PinsBLECommandOperatorType.monitorDataIndex,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            mIProportionListener = proportionListener
        )
        if (!sendResult.isSuccess) {
            val errorInfo = PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                error = sendResult.error
            )
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【监测记录上传】：读取监测记录索引指令通信失败-返回数据错误：" + JsonTools.toString(sendResult.error))
            LogStorePrinter.getInstance()
                .putEvent("【监测记录上传】：读取监测记录索引指令通信失败-返回数据错误：" + JsonTools.toString(errorInfo.error), LogConst.warning, "EEGDataCollect")
            return errorInfo
        }
        val receivedData = sendResult.resultInfo
        // The reply needs a non-null responseData and a non-empty responseList; either failure
        // reports responseError.
        if (receivedData?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空",
                summaryState = SummaryState.USE_SUMMARY
            )
            LogStorePrinter.getInstance()
                .putEvent("【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空", LogConst.warning, "EEGDataCollect")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val responseList = receivedData.responseList
        if (responseList.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空",
                summaryState = SummaryState.USE_SUMMARY
            )
            LogUtils.log("【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The index entries are returned as received, one byte array per entry, and nothing is
        // decoded here.
        return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(resultInfo = responseList)
    }

    //  读取监测日志
    override suspend fun monitorDataReadImp(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        telemetryResult: ByteArray,
        monitorDataIndexResult: MutableList<ByteArray>,
        listener: MonitorDataReadListener
    ): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        // Reads monitor records in groups built from the telemetry bytes and the index list;
        // record data reaches the caller only through the MonitorDataReadListener callbacks.
        val mFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        //动态适配，防止握手异常的情况下，还能发送成功
        val emptyString =
            if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?.isEmpty() ?: true)) {
                "【读取监测日志】Imp 握手数据为空"
            } else {
                null
            }
        if (emptyString != null) {
            LogUtils.log(emptyString)
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        //监测记录读取
        val sourceResult =
            mFactory.monitorDataRead(telemetryResult, monitorDataIndexResult)
        // An empty list of groups ends the call with commandSourceEmpty before anything is sent.
        if (sourceResult.isEmpty()) {
            LogUtils.log("【读取监测日志】获取【监测日志读取】指令序列为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // Groups are sent one after another; first is the group's number, turned into an Int for
        // every listener call, and second is its command list. A group with no commands is
        // skipped, and the first failed group ends the whole call.
        for (model in sourceResult) {
            if (model.second.isEmpty()) {
                continue
            }
            // Both counters are local to one group and are changed by the callback object below,
            // which is how the package counts reach the listener.
            var totalPackage = 0
            var commandRecevicedPackage = 0
            val sendResult = PinsBLE.shared.sendCommands(
                model.second,
                PinsBLECommandOperatorType.monitorDataRead,
                openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
                mIProportionListener = proportionListener,
                listener = object : CommunicationPointListener {
                    //发送命令前
                    override fun beforeSendCommands() {
                        // The group total is reset before the group's commands are sent.
                        totalPackage = 0
                        listener.beforeReadData(model.first.toInt())
                    }

                    override fun beforeFireCommand(commandLabel: String, commandIndex: Int) {
                        // The per-command count is reset before each command, so a command that
                        // delivers no data adds 0 to the total.
                        commandRecevicedPackage = 0
                        listener.beforeFireCommand(
                            model.first.toInt(),
                            commandIndex
                        )
                    }

                    override fun onUpdateData(commandIndex: Int, packageIndex: Int, data: ByteArray) {
                        // This stores the latest package index, not a running count, so a
                        // command's count equals the last packageIndex it reported.
                        commandRecevicedPackage = packageIndex
                        listener.onUpdateData(data, commandIndex, packageIndex, model.first.toInt())
                    }

                    override fun afterFireCommand(
                        success: Boolean,
                        commandLabel: String,
                        commandIndex: Int,
                        commandRetryCnt: Int
                    ) {
                        // The command's count is added whether or not the command succeeded; if
                        // two commands end with package indexes 4 and 6, afterReadData receives
                        // 10.
                        totalPackage += commandRecevicedPackage
                        listener.afterFireCommand(
                            success,
                            model.first.toInt(),
                            commandIndex,
                            commandRetryCnt,
                            commandRecevicedPackage
                        )
                    }

                    // Reports the group's success and the summed package total to the caller's
                    // listener.
                    override fun afterSendCommands(success: Boolean) {
                        listener.afterReadData(
                            success,
                            model.first.toInt(),
                            totalPackage
                        )
                    }
                }
            )
            // The error of the failed group is returned, and the groups after it are not sent.
            if (!sendResult.isSuccess) {
                val errorInfo = PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                    error = sendResult.error
                )
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "【监测记录上传】：读取监测记录指令通信失败-返回数据错误：" + JsonTools.toString(sendResult.error))
                LogStorePrinter.getInstance()
                    .putEvent("【监测记录上传】：读取监测记录指令通信失败-返回数据错误：" + JsonTools.toString(sendResult.error), LogConst.warning, "EEGDataCollect")
                return errorInfo
            }
            val receivedData = sendResult.resultInfo
            // Each group must return a non-null responseData, or the call stops with
            // responseError.
            if (receivedData?.responseData == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "【监测记录上传】：读取监测记录指令通信失败 返回数据为空",
                    summaryState = SummaryState.USE_SUMMARY
                )
                LogStorePrinter.getInstance()
                    .putEvent("【监测记录上传】：读取监测记录指令通信失败-返回数据为空", LogConst.warning, "EEGDataCollect")
                return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }
        }
        // Success carries a null result, because the record data was already passed out through
        // the listener.
        return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(null)
    }

    //   清空监测日志
    override suspend fun monitorDataClear(
        communicationType: PatientProgrammerCommuType,
        telemetryResult: ByteArray
    ): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // Clears the monitor records, with commands built from the telemetry bytes; a missing
        // handshake goes to the warning log here rather than the plain log.
        val mFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        //动态适配，防止握手异常的情况下，还能发送成功
        if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?.isEmpty() ?: true)) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【清空监测日志】Imp 握手数据为空")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        val sourceResult =
            mFactory.monitorDataClear(telemetryResult)
        if (sourceResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清空监测日志】指令序列为空")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent with the caller's communication type and the openCommand mode, and with no progress
        // listener.
        val sendResult =
            PinsBLE.shared.sendCommands(
                sourceResult,
                PinsBLECommandOperatorType.monitorDataClear,
                communicationType,
                PinsBLECommandOpenType.openCommand,
                mIProportionListener = null
            )
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清空监测日志】指令返回异常 ${sendResult.error}")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = sendResult.error)
        }
        val receivedData = sendResult.resultInfo
        // A null responseData reports responseDataEmpty here, not the responseError used by the
        // telemetry and monitor-record methods.
        if (receivedData?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清空监测日志】指令返回数据为空")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // On success the whole operator result from sendCommands is returned, not just the reply
        // bytes.
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(
            resultInfo = sendResult.resultInfo
        )
    }

    /**
     * 结束程控
     */
    override suspend fun telePeroidCtrl(communicationType: PatientProgrammerCommuType): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // Ends the control period; it needs no telemetry input, and its factory sequence is sent
        // as local instructions rather than parser-service instructions.
        val mFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        //动态适配，防止握手异常的情况下，还能发送成功
        if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?.isEmpty() ?: true)) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【结束程控】Imp 握手数据为空")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // An empty sequence ends the call with commandSourceEmpty before anything is sent.
        val sourceResult = mFactory.telePeroidCtrl()
        if (sourceResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令序列为空")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val sendResult =
            PinsBLE.shared.sendCommands(
                sourceResult,
                PinsBLECommandOperatorType.localInstructions,
                communicationType,
                PinsBLECommandOpenType.openCommand,
                mIProportionListener = null
            )
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令返回异常 ${sendResult.error}")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = sendResult.error)
        }
        val receivedData = sendResult.resultInfo
        // As in the clear method, a missing responseData reports responseDataEmpty, and success
        // returns the full operator result.
        if (receivedData?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令返回数据为空")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(
            resultInfo = sendResult.resultInfo
        )
    }
}
