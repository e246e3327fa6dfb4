/*
 * Implements the IPG communication interface for remote parsing. Each operation follows the same
 * chain: take the command factory from the shared IPG communication service, check that the
 * factory exists and usually that a pre-handshake result is cached, build commands with the
 * factory, send them through PinsBLE.shared.sendCommands, then unwrap the PinsBLEOperatorResult.
 * Self-diagnosis is the longest path. It runs two command rounds, where the second round is built
 * from the first round's responses. It then joins the handshake, the protocol metadata and both
 * sets of responses into one byte array, has the factory reform it, and reshapes the JSON body
 * into a flat result map. Monitor-data reading sends one command group at a time and streams
 * progress through a listener. Every failure is returned as a PinsBLEResult failure with a null
 * value instead of being thrown.
 */
package com.torvitor.pinsble.compents.pinBusiness.remoteParser

import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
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
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 *   @Description    IPG通信-元数据通信实现类，远程解析适用
 */
class PinsBLERemoteForMetaIpgCommunicationIpm : I_IPGCommunication {

    /**
     * This is a getter, so every access reads PinsBLE.shared again instead of keeping a reference.
     * Each method therefore works with whatever service, and whatever factory, is current at the
     * moment of the call.
     */
    private val ipgCommService: IPGCommunicationService get()= PinsBLE.shared.ipgCommService

    /**
     * Runs remote self-diagnosis as a fixed sequence: telemetry commands, then supplementary
     * commands built from the telemetry responses, then a reform of the joined bytes. The result
     * is a five-entry map. Each step returns early with a failure, so a later step only runs after
     * every earlier check has passed.
     */
    override suspend fun ipgSelfDiagnosis(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        extendData: Map<String,Any>?
    ): PinsBLEResult<Map<String,Any>, PinsBLEError> {
        // Without a factory no command can be built, so the method stops at once with
        // factoryNotInit.
        val commandsFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.factoryNotInit
            )

        // The factory is read again through the service with safe calls. A missing ipgInfo or a
        // null handshake result both become an empty array, and the empty check below then rejects
        // them.
        val shakeHandData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (shakeHandData.isEmpty()){
            PinsBLELogUtils.share.PinsBLELog(msg = "握手数据为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.shakeHandResponseError,
            )
        }

        //获取遥测指令
        val telemetryResult = commandsFactory.ipgSelfTelemetry()
        // The error is cast to PinsBLEError only so it can be described in the log line. The
        // original error object is returned unchanged.
        if (!telemetryResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取遥测指令失败-${PinsBLEErrorDescription(
                    telemetryResult.error as PinsBLEError
                )}", summaryState = SummaryState.USE_SUMMARY
            )
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                telemetryResult.error,
            )
        }
        //获取遥测指令
        val telemetryCommands = telemetryResult.resultInfo ?: emptyList()
        // A null command list and an empty one are treated the same way, and both report
        // commandSourceEmpty.
        if (telemetryCommands.isEmpty()){
            PinsBLELogUtils.share.PinsBLELog(msg = "获取遥测指令序列为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty,
            )
        }
        // The first round uses the parserServiceInstructions operator type, while the
        // supplementary round below uses localInstructions. Both rounds share the caller's
        // communicationType and progress listener.
        val telemetryCmdResponseRes = PinsBLE.shared.sendCommands(
            telemetryCommands,
            PinsBLECommandOperatorType.parserServiceInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            proportionListener
        )

        //命令执行失败或返回数据为空
        if (!telemetryCmdResponseRes.isSuccess){
            // The failure is built first, so the log line shows exactly the error object that the
            // caller will receive.
            val telemetryError =  PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null,telemetryCmdResponseRes.error)
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令失败-返回数据错误：${JsonTools.toString(telemetryError.error)}")
            return telemetryError
        }
        // A result that is not a PinsBLEOperatorResult turns into null through the safe cast, and
        // then falls into the same responseError branch as a missing responseData.
        val telemetryData = telemetryCmdResponseRes.resultInfo as? PinsBLEOperatorResult
        if (telemetryData?.responseData == null ){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseError,
            )
        }
        // responseData was checked for null just above, so this !! depends on that check. A
        // non-null but empty list gets the separate code responseDataEmpty.
        if (telemetryData.responseData!!.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        val telemetryResponseList =  mutableListOf<ByteArray>()
        telemetryData.responseData!!.forEach {
            telemetryResponseList.add(it.responseData)
        }
        //返回数据
        val responseList =  telemetryData.responseList ?: listOf(byteArrayOf())
        if (responseList.isEmpty()){
            PinsLogger.logDebug("指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseError,
            )
        }

        //获取补充遥测指令
        val supplementTelemetryResult = commandsFactory.ipgSelfGetPrograms(responseList)
        // The supplementary commands were built from the first round's responseList. This means
        // the telemetry round must finish before this step can run.
        if (!supplementTelemetryResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取补充遥测指令失败-${PinsBLEErrorDescription(
                supplementTelemetryResult.error as PinsBLEError
            )}", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                supplementTelemetryResult.error,
            )
        }
        // An empty supplementary command list fails with commandSourceEmpty, just as an empty
        // telemetry list does.
        val supplementCommplement = supplementTelemetryResult.resultInfo ?: emptyList()
        if (supplementCommplement.isEmpty()){
            PinsLogger.logDebug("遥测补充指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty,
            )
        }
        //执行补充自诊指令
        val supplementTelemetryRes  = PinsBLE.shared.sendCommands(
            supplementCommplement,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            proportionListener
        )
        // This failure returns the send error as it is, without wrapping it.
        if (!supplementTelemetryRes.isSuccess){
            PinsBLELogUtils.share.PinsBLELog(msg = "指令返回异常 ${supplementTelemetryRes.error}")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                supplementTelemetryRes.error,
            )
        }
        // This check treats a wrong result type and a null responseData the same way, with
        // responseDataEmpty. The first round split those two cases into different codes.
        val supplementTelemetryResInfo = supplementTelemetryRes.resultInfo as? PinsBLEOperatorResult
        if (supplementTelemetryResInfo == null || supplementTelemetryResInfo.responseData == null){
            PinsBLELogUtils.share.PinsBLELog(msg = "指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }
        //数据解包
        //返回数据
        val supplementResponseList =  supplementTelemetryResInfo.responseList ?: listOf(byteArrayOf())
        // As with the first round, a null responseList was replaced by a list holding one empty
        // array. So only a list that is really empty reaches this branch.
        if (supplementResponseList.isEmpty()){
            PinsBLELogUtils.share.PinsBLELog(msg = "指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseError,
            )
        }
        // 拼接自诊数据：握手结果 + 协议元数据 + 遥测返回数据 + 补充遥测返回数据
        var telemetrySelfResult = byteArrayOf()
        // The handshake and metadata come from PinsBLE.shared.ipgInfo and not from the factory's
        // ipgInfo used earlier. Both must be present for the joined bytes to be complete.
        val ipgInfo = PinsBLE.shared.ipgInfo
        if (ipgInfo == null){
            PinsBLELogUtils.share.PinsBLELog(msg = "ipgInfo为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.notCacheIPGInfo,
            )
        }
        // The order of the joined bytes is fixed: handShakeResule, then protocolMetaInfo, then
        // every first-round response, then every supplementary response. For example, a 4-byte
        // handshake, 10 bytes of metadata, responses of 20 and 30 bytes and one 8-byte supplement
        // make a 72-byte array.
        telemetrySelfResult = telemetrySelfResult + ipgInfo.handShakeResule + ipgInfo.protocolMetaInfo
        for (data in responseList) {
            telemetrySelfResult += data
        }
        for (data in supplementResponseList) {
            telemetrySelfResult += data
        }

        //解析自诊数据
        if (!extendData.isNullOrEmpty()) {
            // extendData is only logged when it has entries, but it is attached to the model
            // whether it is empty or not.
            PinsBLELogUtils.share.PinsBLELog(msg = "脉冲发生器自诊-携带调用方场景: ${JsonTools.toString(extendData)}")
        }
        // The joined bytes are tagged as IPG_DIAGNOSIS, so reformResponse knows which kind of
        // instruction result it is parsing.
        val insParsedModel = TelectrlInsresultParamsModel(telemetrySelfResult, PinsBLEIPGInsType.IPG_DIAGNOSIS)
        insParsedModel.extendData = extendData
        val tseltResponse = commandsFactory.reformResponse(insParsedModel)
        if (!tseltResponse.isSuccess) {
            PinsBLELogUtils.share.PinsBLELog(msg = "遥测补充指令数据解析异常 ${tseltResponse.error}")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                tseltResponse.error
            )
        }
        // This is an unchecked cast. The code relies on reformResponse returning a Map on success.
        val selfCheckResult = ((tseltResponse.resultInfo) as  Map<String,Any>)
        // A missing result_body, a value that is not a String, or an empty string all become ""
        // and fail with parserError.
        val bodyJson = (selfCheckResult[PinsBLEIPGResReformerKey.result_body.rawValue] as? String) ?: ""
        if (bodyJson.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "远程解析服务遥测返回数据result_body为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.parserError
            )
        }
        // The first and last characters of the body are dropped before fastjson parses the rest as
        // an object. For example, a 12-character body passes characters 1 through 10. A null parse
        // result becomes an empty map and is rejected below.
        val bodyJsonParser: Map<String, Any> = JSONObject.parseObject(bodyJson.substring(1,bodyJson.length -1)) ?: emptyMap()
        if (bodyJsonParser.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "远程解析服务遥测返回数据json解析异常")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.parserError
            )
        }
        // A missing sn entry, or one that is not a map, becomes an empty map. The two lookups
        // below then fall back to 0 and "".
        val imp = (bodyJsonParser[PinsBLEIPGResReformerKey.sn.rawValue] as? Map<String,Any>) ?: emptyMap()

        // The value is only used if it is stored as an Int. Any other numeric type also becomes 0.
        val tele_stimid = (imp[PinsBLEIPGResReformerKey.origin.rawValue] as? Int) ?: 0
        val serial = (imp[PinsBLEIPGResReformerKey.parser.rawValue] as? String) ?: ""

        // The model number is the factory's ipgType raw value converted to an Int.
        val tele_model = commandsFactory.ipgInfo.ipgType.rawValue.toInt()
        // tele_raw is the joined diagnosis byte array converted to a string. tele_result is the
        // parsed body converted back to a JSON string.
        val tele_raw = JsonTools.toString(telemetrySelfResult)
        val tele_result = JsonTools.toString(bodyJsonParser)

        // The key tele_result holds the raw byte string and the key tele_parser holds the parsed
        // body. The map is made mutable before it is returned.
        val mapT : MutableMap<String,Any> = mapOf(
            PinsBLEIPGResReformerKey.tele_stimid.rawValue to tele_stimid,
            PinsBLEIPGResReformerKey.serial.rawValue to serial,
            PinsBLEIPGResReformerKey.tele_model.rawValue to tele_model,
            PinsBLEIPGResReformerKey.tele_result.rawValue to tele_raw,
            PinsBLEIPGResReformerKey.tele_parser.rawValue to tele_result ).toMutableMap()
        return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(mapT)
    }

    /**
     * 获取数据
     */
    override suspend fun ipgFunctionSelfDiagnosisImp(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?
    ): PinsBLEResult<ByteArray, PinsBLEError>{
        // No command is sent here. The result is the factory's cached protocolMetaInfo.
        val commandsFactory = ipgCommService.commandsFactory
        // 检测指令工厂是否创建
        if (commandsFactory == null) {
            PinsBLELogUtils.share.PinsBLELog(msg = "闭环检测数据获取失败，IPG指令工厂为创建")
            return PinsBLEResult<ByteArray, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.factoryNotInit
            )
        }
        val rawValue = commandsFactory.ipgInfo.protocolMetaInfo
        // Empty metadata is reported with the same factoryNotInit code as a missing factory, so
        // callers cannot tell the two cases apart by the code alone.
        if (rawValue.isEmpty()){
            PinsBLELogUtils.share.PinsBLELog(msg = "闭环检测数据获取失败，IPG元数据为空")
            return PinsBLEResult<ByteArray, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.factoryNotInit
            )
        }
        return PinsBLEResult<ByteArray, PinsBLEError>().success(rawValue)
    }

    /**
     * 监测数据索引读取
     */
    override suspend fun monitorDataIndexReadImp(
        communicationType: PatientProgrammerCommuType ,
        proportionListener: IProportionListener?,
        telemetryResult: ByteArray):
            PinsBLEResult<List<ByteArray>, PinsBLEError>
    {
        // The index read needs both a factory and a cached pre-handshake result before it builds
        // any commands.
        val commandsFactory = ipgCommService.commandsFactory
        if (commandsFactory == null) {
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.factoryNotInit
            )
        }
        val shakeHandData = commandsFactory.ipgInfo.preHandshakeResult
        if ( shakeHandData.isEmpty()){
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.shakeHandResponseError
            )
        }

        //获取指令保存数据list
        val commandListRes = commandsFactory.monitorDataIndexRead(telemetryResult)

        //检测命令
        if (commandListRes.isEmpty()) {
            // An empty list from monitorDataIndexRead means there is nothing to send, and it is
            // reported as commandSourceEmpty.
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty,
            )
        }
        // communicationType is not passed to this call, so the default that sendCommands declares
        // applies. The pcCommand operator type and two-dimensional open data are used.
        val sendCommandsRes = PinsBLE.shared.sendCommands(
            commandListRes,
            PinsBLECommandOperatorType.pcCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            mIProportionListener = proportionListener)
        if (!sendCommandsRes.isSuccess) {
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, sendCommandsRes.error)
        }
        val operatorResult = sendCommandsRes.resultInfo as? PinsBLEOperatorResult
        // Callers get responseList, the unpacked per-command data, and not responseData. A null or
        // empty list fails with responseError.
        val responseData = operatorResult?.responseList
        if (responseData == null || responseData.isEmpty()) {
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseError,
            )
        }
        return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(responseData)
    }

    /**
     * 监测数据读取
     */
    override suspend fun monitorDataReadImp(
        communicationType: PatientProgrammerCommuType ,
        proportionListener: IProportionListener?,
        telemetryResult: ByteArray,
        indexReadResult: MutableList<ByteArray>,
        readDataListener: MonitorDataReadListener
    ): PinsBLEResult<List<ByteArray>, PinsBLEError>
    {
        //获取工厂和握手数据
        val commandsFactory = ipgCommService.commandsFactory
        // The same factory and handshake checks as the index read happen first. The index read
        // result is then passed in to build the read commands.
        if (commandsFactory == null) {
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.factoryNotInit
            )
        }
        val shakeHandData = commandsFactory.ipgInfo.preHandshakeResult
        if (shakeHandData.isEmpty()){
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.shakeHandResponseError
            )
        }
        //获取指令保存数据list
        val commandListRes = commandsFactory.monitorDataRead(telemetryResult, indexReadResult)
        // Each entry is a pair. first is the element index passed to every listener callback, and
        // second is the list of commands for that element.
        val commandCaches = commandListRes
        //检测命令
        if (commandCaches.isEmpty()) {
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty,
            )
        }

        // 按数据类型逐组下发读取指令，并把进度回调给调用方
        for (shardingCommandStructuralList in commandCaches) {
            val listElementIndex = shardingCommandStructuralList.first
            val byteArrayIndex = shardingCommandStructuralList.second
            // A group with no commands is skipped without calling any listener method, so
            // readDataListener sees no begin or end event for it.
            if (byteArrayIndex.isEmpty()) {
                continue
            }
            // The counters are created fresh for each group and are captured by the callback
            // below. totolReceivedPack adds up over the whole group, while commandReceivedPack
            // covers the current command only.
            var totolReceivedPack = 0
            var commandReceivedPack = 0
            val readProccessCallback = object : CommunicationPointListener {

                // The group total is reset when sending starts, so readDataListener.beforeReadData
                // receives the element index before any command is fired.
                override fun beforeSendCommands() {
                    totolReceivedPack = 0
                    readDataListener.beforeReadData(listElementIndex)
                }

                override fun beforeFireCommand(commandLabel: String, commandIndex: Int) {
                    // The per-command counter is reset before each command. This stops a retried
                    // or following command from carrying over the previous value.
                    commandReceivedPack = 0
                    readDataListener.beforeFireCommand(listElementIndex, commandIndex)
                }

                override fun onUpdateData(
                    commandIndex: Int,
                    packageIndex: Int,
                    data: ByteArray
                ) {
                    // The counter stores the latest packageIndex reported, not a count of calls.
                    // Because of that, the value at the end of a command is its last package
                    // index.
                    commandReceivedPack = packageIndex
                    readDataListener.onUpdateData(data, commandIndex, packageIndex, listElementIndex)
                }

                override fun afterFireCommand(
                    success: Boolean,
                    commandLabel: String,
                    commandIndex: Int,
                    commandRetryCnt: Int
                ) {
                    // The last package index of each command is added to the group total. For
                    // example, commands that end at package indices 3 and 5 give a total of 8,
                    // which afterReadData then reports.
                    totolReceivedPack += commandReceivedPack
                    readDataListener.afterFireCommand(
                        success,
                        listElementIndex,
                        commandIndex,
                        commandRetryCnt,
                        commandReceivedPack
                    )
                }

                override fun afterSendCommands(success: Boolean) {
                    readDataListener.afterReadData(
                        success,
                        listElementIndex,
                        totolReceivedPack
                    )
                }
            }
            // Progress goes to proportionListener, while per-command and per-package events go to
            // readProccessCallback. Groups are sent one after another, because each send is
            // awaited before the loop moves on.
            val sendCommandsRes = PinsBLE.shared.sendCommands(
                byteArrayIndex,
                PinsBLECommandOperatorType.pcCommand,
                openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
                mIProportionListener = proportionListener,
                listener = readProccessCallback
            )
            // The first group that fails stops the loop, and groups after it are never sent.
            if (!sendCommandsRes.isSuccess) {
                return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                    null,
                    sendCommandsRes.error
                )
            }
            // Only the presence of responseData is checked here. The data itself has already
            // reached the caller through onUpdateData.
            val responseData =
                (sendCommandsRes.resultInfo as? PinsBLEOperatorResult)?.responseData
            if (responseData == null) {
                return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                    null,
                    PinsBLEProgramError.responseError,
                )
            }
        }
        // Success carries no value, because all data has been delivered through readDataListener.
        return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(null)
    }

    /**
     * Unlike the other reads, this one checks only for the factory and does not require a cached
     * pre-handshake result.
     */
    override suspend fun getWordRecord(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?
    ): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        //获取指令保存数据list
        val commandsFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.factoryNotInit
            )
        // The commands come from the factory without any input, and an empty list fails with
        // commandSourceEmpty.
        val commandCaches = commandsFactory.getWordRecord()

        //检测命令
        if (commandCaches.isEmpty()) {
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty,
            )
        }

        // This call passes communicationType explicitly, unlike the monitor reads, and uses
        // pcCommand with two-dimensional open data.
        val sendCommandsRes = PinsBLE.shared.sendCommands(
            commandCaches,
            PinsBLECommandOperatorType.pcCommand,
            communicationType,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            mIProportionListener = proportionListener)
        if (!sendCommandsRes.isSuccess) {
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, sendCommandsRes.error)
        }
        val operatorResult = sendCommandsRes.resultInfo as? PinsBLEOperatorResult
        val responseData = operatorResult?.responseList
        // As in the index read, the unpacked responseList is returned, and a null or empty list
        // fails with responseError.
        if (responseData == null || responseData.isEmpty()) {
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseError,
            )
        }
        return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(responseData)
    }

    /**
     * 监测数据清除
     */
    override suspend fun monitorDataClear(
        communicationType: PatientProgrammerCommuType,
        telemetryResult: ByteArray): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        //获取指令工厂
        val commandsFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.factoryNotInit
            )

        // Clearing requires a cached pre-handshake result, in the same way as the monitor reads.
        val shakeHandData = commandsFactory.ipgInfo.preHandshakeResult
        if ( shakeHandData.isEmpty()){
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.shakeHandResponseError
            )
        }
        //获取指令
        val commandCaches = commandsFactory.monitorDataClear(telemetryResult)

        //检测命令
        if (commandCaches.isEmpty()) {
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty,
            )
        }

        // No progress listener and no open data type are passed, so the defaults of sendCommands
        // apply to this clear command.
        val sendCommandsRes = PinsBLE.shared.sendCommands(
            commandCaches,
            PinsBLECommandOperatorType.pcCommand,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            mIProportionListener = null)
        if (!sendCommandsRes.isSuccess) {
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, sendCommandsRes.error)
        }
        // The whole PinsBLEOperatorResult is returned rather than just its data. A result of
        // another type fails with responseDataEmpty.
        val operatorResult = sendCommandsRes.resultInfo as? PinsBLEOperatorResult
            ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty,
            )

        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(operatorResult)
    }

    /**
     * 下发遥测周期
     */
    override suspend fun telePeroidCtrl(
        communicationType: PatientProgrammerCommuType
    ):  PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        //获取指令工厂
        val commandsFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.factoryNotInit
            )

        // A period command is only built when a pre-handshake result is cached.
        val shakeHandData = commandsFactory.ipgInfo.preHandshakeResult
        if ( shakeHandData.isEmpty()){
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.shakeHandResponseError
            )
        }
        //获取指令
        val commandCaches = commandsFactory.telePeroidCtrl()

        //检测命令
        if (commandCaches.isEmpty()) {
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.commandSourceEmpty,
            )
        }

        // The period command uses the localInstructions operator type, like the supplementary
        // diagnosis round, rather than pcCommand.
        val sendCommandsRes = PinsBLE.shared.sendCommands(
            commandCaches,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            mIProportionListener = null)
        if (!sendCommandsRes.isSuccess) {
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, sendCommandsRes.error)
        }
        val operatorResult = sendCommandsRes.resultInfo as? PinsBLEOperatorResult
            ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty,
            )

        // As with clearing, the caller receives the full operator result and can inspect it
        // directly.
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(operatorResult)
    }
}
