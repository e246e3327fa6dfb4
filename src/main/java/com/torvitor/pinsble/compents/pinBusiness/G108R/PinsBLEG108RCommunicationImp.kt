/*
 * Runs stimulator programming operations over BLE on top of the shared PinsBLE service. Most
 * methods follow one pipeline: take the command factory from the current IPG communication
 * service, build a command sequence, send it with PinsBLE.shared.sendCommands, check the send
 * result and its response data, then pass the raw response bytes and an instruction type to the
 * factory's reformResponse to get a parsed map. The factory and its ipgInfo.preHandshakeResult are
 * the only shared state read, and several methods refuse to send until that handshake data is
 * present. Some operations chain rounds: telemetry feeds a follow-up telemetry round, programSave
 * feeds a parsed length into getGroup, and self-diagnosis concatenates handshake, metadata and two
 * rounds of responses before parsing. Every failure comes back as a PinsBLEResult failure carrying
 * a PinsBLEProgramError or the error passed up from a lower layer.
 */
package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.IPGCommunicationService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import java.util.Date
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
import com.torvitor.pinsble.compents.pinBusiness.PLSChargePodsExtModel
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEMonitorDataType
import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.utils.PinsBLEErrorDescription

/**
 * Keeps no fields of its own; each call reads the factory again through the ipgCommService getter,
 * so a factory set, replaced or cleared between calls is what the next call sees. The methods do
 * not coordinate with each other, so the order of calls (for example a handshake before the
 * methods that check it) is left to callers.
 */
class PinsBLEG108RCommunicationImp: I_IPGCommunication {

    /**
     * Adds nothing of its own and passes both arguments straight to the interface's default
     * implementation, so behaviour and result come entirely from I_IPGCommunication.
     */
    override suspend fun anotherSchthyValue(value: Int, type: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return super.anotherSchthyValue(value, type)
    }

    /**
     * A getter with no backing field: each access goes back to PinsBLE.shared, so the service is
     * never cached in this class and always reflects the current shared instance.
     */
    private val ipgCommService: IPGCommunicationService
        get() = PinsBLE.shared.ipgCommService

    /**
     * Runs the telemetry commands, then the supplementary telemetry commands built from their
     * responses, and returns the parsed supplementary telemetry data.
     */
    override suspend fun programTelemertyPlus(communicationType: PatientProgrammerCommuType, teleResult: ByteArray?, proportionListener: IProportionListener?): PinsBLEResult<Map<String, Any?>, PinsBLEError> {

        // Fails with factoryNotInit before any BLE traffic when no command factory has been
        // created for the connected stimulator.
        val commandsFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)


        // The same communication type is used for both telemetry rounds below, so both go over the
        // same channel.
        val type = communicationType


        // These three settings are reused unchanged for the first and second send, which keeps the
        // follow-up round in the same operator mode and two-dimensional data layout as the first.
        val shared  = PinsBLE.shared
        val operatorType = PinsBLECommandOperatorType.localInstructions
        val openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL
        val commandOpenType = PinsBLECommandOpenType.openCommand

        // telemetry() returns a result rather than a bare list; when it fails, its own error is
        // passed up unchanged instead of being replaced by commandSourceEmpty.
        val result = commandsFactory.telemetry()
        if (!result.isSuccess) return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, result.error)
        // A null result list is treated as empty, so a successful factory call without commands
        // ends as commandSourceEmpty instead of a null dereference.
        val commands = result.resultInfo ?: emptyList()
        if (commands.isEmpty()) {
            PinsLogger.logDebug("获取遥测指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // First round. The proportion listener, when given, receives progress for this round and
        // again for the second round below.
        val resultData = shared.sendCommands(commands,
            operatorType,
            type,
            commandOpenType,
            openDataType,
            proportionListener)

        // A failed send returns the transport's error unchanged; no retry is made here.
        if (!resultData.isSuccess) {

            PinsLogger.logDebug("指令返回异常 ${resultData.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, resultData.error)
        }

        // Both the operator result and its responseData must exist, because responseData is read
        // as a list of response entries just below.
        if (resultData.resultInfo == null || resultData.resultInfo?.responseData == null) {
            PinsLogger.logDebug("指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        var list = mutableListOf<Any?>()
        val responseData = resultData.resultInfo?.responseData as List<PinsBLEResponseInfo>
        // An empty list of response entries also counts as no data and fails with
        // responseDataEmpty.
        if (responseData.isEmpty()) {
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        list.addAll(responseData.map { it.responseData })

        // When responseList is null it falls back to a list holding one empty byte array, which
        // has size 1 and passes the check below; only a present but empty list fails here with
        // responseError. Example: null gives [byte[0]], size 1, so the flow continues with one
        // empty packet.
        val response = (resultData.resultInfo?.responseList ?: listOf(byteArrayOf()))
        if (response.isEmpty()) {
            PinsLogger.logDebug("指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }


        // The follow-up telemetry commands are built from the raw bytes of the first round, so the
        // second round depends on what the stimulator answered; the factory returns a list of
        // command sequences.
        val cmdsArraySource = commandsFactory.telemetryPlus(response)
        if (cmdsArraySource.isEmpty()) {
            PinsLogger.logDebug("遥测补充指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // Only the first sequence from telemetryPlus is sent by this method; an empty first
        // sequence fails with commandSourceEmpty just as an empty outer list does.
        val commandsArray = cmdsArraySource.first()
        if (commandsArray.isEmpty()) {
            PinsLogger.logDebug("遥测补充指令序列异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // Resets the progress to zero with the second round's command count as total, tagged
        // ipg_telemetry. Example: a first sequence of 6 commands is reported as 0 of 6 before
        // sending.
        proportionListener?.onUpdate(0.0F, 0, commandsArray.size, ProcessType.ipg_telemetry)

        // Second round, sent with the same settings and listener as the first.
        val resultData2 = shared.sendCommands(commandsArray,
            operatorType,
            type,
            commandOpenType,
            openDataType,
            proportionListener)


        // Same checks as after the first round: a transport error is passed up, then missing
        // result or responseData gives responseDataEmpty.
        if (!resultData2.isSuccess) {
            PinsLogger.logDebug("指令返回异常 ${resultData2.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, resultData2.error)
        }



        if (resultData2.resultInfo == null || resultData2.resultInfo?.responseData == null) {
            PinsLogger.logDebug("指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // Same fallback as above: a null responseList becomes one empty packet and passes; only a
        // present but empty list fails.
        val response2 = (resultData2.resultInfo?.responseList ?: listOf(byteArrayOf()))
        if (response2.isEmpty()) {
            PinsLogger.logDebug("指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }

        // Only the second round's responses reach the parser, tagged TELEMETRYEXT; the first
        // round's bytes are used solely to build the follow-up commands.
        val params = TelectrlInsresultParamsModel(data = response2, cmdType = PinsBLEIPGInsType.TELEMETRYEXT)
        // reformResponse turns the raw byte packets into a key-value map according to the
        // instruction type; a parse failure passes the parser's error up.
        val parseResult = commandsFactory.reformResponse(params)
        if (!parseResult.isSuccess) {
            LogUtils.log("遥测补充指令数据解析异常 ${parseResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, parseResult.error)

        }

        // On success the parsed map is wrapped in a new result of this method's return type.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(parseResult.resultInfo)
    }

    /**
     * Implements the G108R patient-programmer communication.
     */
    override suspend fun programPatientBasic(
        checkDeviceStatus: Boolean,
        params: PLSBasicParameterModel,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {

        // 取工厂，获取指令
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //获取指令序列
        val commandArrs = factory.programPatientBasic(params)
        // The factory builds the sequence from the parameter model; an empty sequence means
        // nothing can be sent and fails with commandSourceEmpty.
        if (commandArrs.isEmpty()){

            LogUtils.log("获取患者控制编程指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 执行指令
        val result = PinsBLE.shared.sendCommands(commandArrs,
            PinsBLECommandOperatorType.localInstructions,
            communicationType, resultType = PinsBLECommandOpenType.openCommand, openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        // Any transport failure from sendCommands is returned with its original error.
        if (result.isSuccess == false){
            LogUtils.log("患者控制编程指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = result.error)
        }

        // 获取 指令执行结果
        if (result.resultInfo?.responseData == null ){
            // Only responseData is tested for null here; a null resultInfo makes the safe call
            // yield null, so it lands in the same branch.
            LogUtils.log("患者控制编程指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        // A null responseList falls back to one empty packet, so only a present but empty list
        // fails with responseError.
        val responseDataC = result.resultInfo?.responseList ?: listOf(byteArrayOf())
        if (responseDataC.isEmpty()) {
            LogUtils.log("患者控制编程指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        //组装解析model
        val programIdVal = params.promsType ?: 1

        // extendData gives the parser context for the reply: op_type is always set, taken from
        // promsType or 1 when absent, while group_id and prom_id are added only when set. Example:
        // promsType null, groupId 2, programId null gives {op_type: 1, group_id: 2}.
        val extendData = mutableMapOf<String, Any>()
        extendData["op_type"] = programIdVal

        // The non-null assertion follows the null check on the same property, so only a set
        // groupId reaches the map.
        if (params.groupId != null){
            extendData["group_id"] = params.groupId!!
        }
        // Same pattern for programId; it is stored under the key prom_id.
        if (params.programId != null){
            extendData["prom_id"] = params.programId!!
        }

        // The operation id is passed to the model positionally as well as under op_type in
        // extendData.
        val parsingModel = TelectrlInsresultParamsModel(data = responseDataC, cmdType = PinsBLEIPGInsType.PATIENT_PROM, programIdVal)
        parsingModel.extendData = extendData

        //解析数据
        val resultD = factory.reformResponse(parsingModel)

        // A parse failure returns the parser's error; parsed data, if any, is dropped.
        if (resultD.isSuccess == false){

            LogUtils.log("患者控制编程指令数据解析异常 ${resultD.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = resultD.error)
        }

        // The parsed map is returned wrapped in a fresh success result.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(resultD.resultInfo)
    }

    /**
     * Sends the same command sequence as programPatientBasic, built by
     * factory.programPatientBasic, and parses the reply as PATIENT_PROM too. The difference is the
     * parser context: only op_type is passed, so no group or program id reaches reformResponse.
     * Its log texts match programPatientBasic, so log lines do not tell the two apart.
     */
    override suspend fun therapyParamSetting(
        params: PLSBasicParameterModel,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // 取工厂，获取指令
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //获取指令序列
        val commandArrs = factory.programPatientBasic(params)

        // Empty sequence from the factory fails with commandSourceEmpty before any send.
        if (commandArrs.isEmpty()){

            LogUtils.log("获取患者控制编程指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 执行指令
        val result = PinsBLE.shared.sendCommands(commandArrs,
            PinsBLECommandOperatorType.localInstructions,
            communicationType, resultType = PinsBLECommandOpenType.openCommand, openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        // Transport failures pass their own error up unchanged.
        if (result.isSuccess == false){
            LogUtils.log("患者控制编程指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = result.error)
        }

        // 获取 指令执行结果
        if (result.resultInfo?.responseData == null ){
            // A null resultInfo or null responseData both end here as responseDataEmpty.
            LogUtils.log("患者控制编程指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        // responseList may be null; the next line turns that into one empty packet so that only a
        // present but empty list fails.
        val responseData = result.resultInfo?.responseList
        val responseDataC = responseData ?: listOf(byteArrayOf())
        if (responseDataC.isEmpty()) {
            LogUtils.log("患者控制编程指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        //组装解析model
        val parsingModel = TelectrlInsresultParamsModel(data = responseDataC, cmdType = PinsBLEIPGInsType.PATIENT_PROM)
        // Parser context is only op_type, defaulting to 1 when promsType is null; e.g. promsType 3
        // gives {op_type: 3}.
        parsingModel.extendData = mapOf("op_type" to (params.promsType ?: 1))

        //解析数据
        val resultD = factory.reformResponse(parsingModel)

        // Parse failures return the parser's error in a new failure result.
        if (resultD.isSuccess == false){

            LogUtils.log("患者控制编程指令数据解析异常 ${resultD.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = resultD.error)
        }

        // The parsed map is returned as the success value.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(resultD.resultInfo)
    }

    /**
     * Switches a group's waveform recording on or off. Unlike the plain program commands above it
     * first requires handshake data, so it fails with shakeHandResponseError when no handshake has
     * been stored on the factory's ipgInfo.
     */
    override suspend fun onOffWaveform(
        groupId: Int,
        on: Boolean,
        bType: String,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String,Any>,PinsBLEError> {
        //获取设备类型对应的命令工厂
        val commandFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //握手数据为空时返回错误
        val commandsFactory = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // Here commandsFactory holds handshake bytes, not a factory; a null ipgInfo or null
        // handshake both collapse to an empty array and fail the same way as an empty handshake.
        if (commandsFactory.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        //获取睡眠波形录制开关指令
        val syncClockCommandArr = commandFactory.waveformRecordCommands(groupId,on,bType)
        //判断指令数组是否为空
        if (syncClockCommandArr.isEmpty()){
            // The factory builds the sequence from group id, on/off flag and bType; an empty
            // result fails with commandSourceEmpty.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制开关指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val sendInstructionResult  = PinsBLE.shared.sendCommands(syncClockCommandArr,operatorType = PinsBLECommandOperatorType.localInstructions,communicationType = communicationType, resultType = PinsBLECommandOpenType.openCommand, openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        //判断指令是否发送成功
        if (!sendInstructionResult.isSuccess) {
            // Send failures are logged as warnings and their error is returned.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "睡眠波形录制开关指令返回异常 ${sendInstructionResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendInstructionResult.error)
        }

        //先校验返回数据是否为空
        val sendInstructionResultData = sendInstructionResult.resultInfo as? PinsBLEOperatorResult
        // The safe cast means a null or differently typed resultInfo also ends as
        // responseDataEmpty.
        if (sendInstructionResultData?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "睡眠波形录制开关返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        //解析响应信息
        val responseList = sendInstructionResult.resultInfo!!.responseList ?: listOf(byteArrayOf())
        // The elvis above already guarantees a non-null list, so this only fails when responseList
        // is present but empty; a null list becomes one empty packet and goes on to the parser.
        if (responseList?.isEmpty() ?: true) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "睡眠波形录制开关指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The packets are parsed as WAVEFORM_ONOFF with no extra context.
        val telectrlInsResultParamsModel = TelectrlInsresultParamsModel(
            data = responseList,
            cmdType = PinsBLEIPGInsType.WAVEFORM_ONOFF)
        val syncTimeClockCommandResult = commandFactory.reformResponse(telectrlInsResultParamsModel)

        if (!syncTimeClockCommandResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "睡眠波形录制开关指令数据解析异常 ${syncTimeClockCommandResult.error}")
            // On parse failure the parser's own result object is returned as is rather than being
            // rewrapped.
            return syncTimeClockCommandResult
        }
        // Success copies the parsed map into a fresh result.
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(syncTimeClockCommandResult.resultInfo)
    }

    /**
     * Sends a single trigger command for the given event id. No handshake check is made, so it
     * goes straight from building the commands to sending them.
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTrigger(
        eventId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String,Any>,PinsBLEError> {
        //获取设备类型对应的命令工厂
        val commandFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //获取患者触发事件指令
        val syncClockCommandArr = commandFactory.eventMonitoringPowerSpectrumSingleTrigger(eventId)
        //判断指令数组是否为空
        if (syncClockCommandArr.isEmpty()){
            // The factory returned no commands for this event id, so nothing is sent.
            LogUtils.log("获取患者触发事件指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val sendInstructionResult  = PinsBLE.shared.sendCommands(syncClockCommandArr,operatorType = PinsBLECommandOperatorType.localInstructions,communicationType = communicationType, resultType = PinsBLECommandOpenType.openCommand, openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        //判断指令是否发送成功
        if (!sendInstructionResult.isSuccess) {
            // Transport failure passes its error up.
            LogUtils.log("患者触发事件指令返回异常 ${sendInstructionResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendInstructionResult.error)
        }


        //先校验返回数据是否为空
        val sendInstructionResultData = sendInstructionResult.resultInfo as? PinsBLEOperatorResult
        // A null resultInfo, a resultInfo of another type or a null responseData all give
        // responseDataEmpty.
        if (sendInstructionResultData?.responseData == null) {
            LogUtils.log("患者触发事件指令返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        //解析响应信息
        val responseList = sendInstructionResult.resultInfo!!.responseList ?: listOf(byteArrayOf())
        // Only a present but empty responseList fails; null has already become one empty packet.
        if (responseList?.isEmpty() ?: true) {
            LogUtils.log("患者触发事件指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The reply is parsed as Event_Trigger with no extra context.
        val telectrlInsResultParamsModel = TelectrlInsresultParamsModel(
            data = responseList,
            cmdType = PinsBLEIPGInsType.Event_Trigger)
        val syncTimeClockCommandResult = commandFactory.reformResponse(telectrlInsResultParamsModel)

        // Parse failure returns the parser's error in a new failure result.
        if (!syncTimeClockCommandResult.isSuccess){
            LogUtils.log("患者触发事件指令数据解析异常 ${syncTimeClockCommandResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = syncTimeClockCommandResult.error)
        }
        // The parsed map is the success value.
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(syncTimeClockCommandResult.resultInfo)
    }

    /**
     * Sends the given Date to the stimulator as a clock setting and parses the acknowledgement; no
     * handshake check is made first.
     */
    override suspend fun programClock(
        date: Date,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //获取设备类型对应的命令工厂
        val commandFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //开始同步时钟指令
        val syncClockCommandArr = commandFactory.programClock(date)
        //判断指令数组是否为空
        if (syncClockCommandArr.isEmpty()){
            // An empty sequence for this date fails with commandSourceEmpty.
            LogUtils.log("获取时钟同步指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val sendInstructionResult  = PinsBLE.shared.sendCommands(syncClockCommandArr,operatorType = PinsBLECommandOperatorType.localInstructions,communicationType = communicationType, resultType = PinsBLECommandOpenType.openCommand, openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        //判断同步是否成功
        if (!sendInstructionResult.isSuccess) {
            // Transport errors are passed up unchanged.
            LogUtils.log("时钟同步指令返回异常 ${sendInstructionResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendInstructionResult.error)
        }


        //先校验返回数据是否为空
        val sendInstructionResultData = sendInstructionResult.resultInfo as? PinsBLEOperatorResult
        // The reply must cast to PinsBLEOperatorResult and carry responseData, otherwise
        // responseDataEmpty.
        if (sendInstructionResultData?.responseData == null) {
            LogUtils.log("时钟同步指令返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        //解析响应信息
        val responseList = sendInstructionResult.resultInfo!!.responseList ?: listOf(byteArrayOf())
        // Same empty-list rule as the other methods: a null list has already become one empty
        // packet and passes.
        if (responseList?.isEmpty() ?: true) {
            LogUtils.log("时钟同步指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The reply is parsed as PROM_CLOCK.
        val telectrlInsResultParamsModel = TelectrlInsresultParamsModel(
            data = responseList,
            cmdType = PinsBLEIPGInsType.PROM_CLOCK)
        val syncTimeClockCommandResult = commandFactory.reformResponse(telectrlInsResultParamsModel)

        // Parse failure passes the parser's error up.
        if (!syncTimeClockCommandResult.isSuccess){
            LogUtils.log("时钟同步指令数据解析异常 ${syncTimeClockCommandResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = syncTimeClockCommandResult.error)
        }
        // Returns the parsed clock acknowledgement map.
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(syncTimeClockCommandResult.resultInfo)
    }

    /**
     * # 设置定时刺激指令
     *
     * @param on 是否开启定时刺激
     * @param communicationType 患者参数通信  程控参数通信
     */
    override suspend fun programSchthy(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // A missing factory fails with factoryNotInit; no handshake check follows in this method.
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // An empty parser-info map is passed to the factory, so commands are built from the on/off
        // flag alone.
        val extendData = emptyMap<PinsBLEIPGResReformerKey, ParserInfo>()
        // The command list depends only on the flag and the empty map above.
        val commands = factory.programSchthy(on, extendData)
        // 空判断
        if (commands.isEmpty()) {
            // No commands means nothing to send; fails with commandSourceEmpty.
            LogUtils.log("获取定时刺激指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 发送命令
        val sendResult = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)
        // Transport errors pass up unchanged.
        if (!sendResult.isSuccess) {
            LogUtils.log("定时刺激指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = sendResult.error)
        }
        val resultInfo = sendResult.resultInfo
        // The nullable cast lets a null resultInfo fall through to responseDataEmpty; a non-null
        // resultInfo of another type would make this cast throw.
        if ((resultInfo as PinsBLEOperatorResult?)?.responseData == null) {
            LogUtils.log("定时刺激指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // The non-null assertion relies on the check above having ruled out a null resultInfo.
        val responseList = resultInfo!!.responseList ?: listOf(byteArrayOf())
        if (responseList.isEmpty()) {
            LogUtils.log("定时刺激指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // Data and instruction type PROM_SCHY are passed positionally, with no extendData.
        val responseData = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.PROM_SCHY)
        // 解析数据
        val sendResultData = factory.reformResponse(responseData)
        // Parse failure passes the parser's error up.
        if (!sendResultData.isSuccess) {
            LogUtils.log("定时刺激指令数据解析异常 ${sendResultData.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = sendResultData.error)
        }
        // Returns the parsed map.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(sendResultData.resultInfo)
    }
    /**
     * # 恢复至医生设置，并获取该组别的程控参数
     *
     * @param groupId 组别
     * @param communicationType 患者参数通信  程控参数通信
     */
    override suspend fun programSave(groupId: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Two-step operation: first the save command for the group is sent and parsed, then its
        // parsed Length drives a getGroup read whose result is returned.
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // The command sequence depends only on the group id.
        val commands = factory.programSave(groupId)
        // 空判断
        if (commands.isEmpty()) {
            // An empty sequence fails with commandSourceEmpty before any traffic.
            LogUtils.log("获取恢复至医生设置指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 发送命令
        val sendResult = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)
        // Transport failures end the operation before the getGroup step.
        if (!sendResult.isSuccess) {
            LogUtils.log("恢复至医生设置指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = sendResult.error)
        }
        val resultInfo = sendResult.resultInfo
        // A null resultInfo or null responseData gives responseDataEmpty.
        if (resultInfo?.responseData == null) {
            LogUtils.log("恢复至医生设置指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // A null list becomes one empty packet; only a present but empty list fails with
        // responseError.
        val responseList = resultInfo!!.responseList ?: listOf(byteArrayOf())
        if (responseList.isEmpty()) {
            LogUtils.log("恢复至医生设置指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The reply is parsed as PARAM_SAVE.
        val responseData = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.PARAM_SAVE)
        // group_id is passed as parser context for the save reply.
        responseData.extendData = mapOf("group_id" to groupId)
        // 解析数据
        val sendResultData = factory.reformResponse(responseData)
        // Parse failure stops the operation before the getGroup read.
        if (!sendResultData.isSuccess) {
            LogUtils.log("恢复至医生设置指令数据解析异常 ${sendResultData.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = sendResultData.error)
        }
        // The parsed Length must be an Int; a missing key or another type gives null. It becomes
        // the response length for getGroup.
        var length = sendResultData.resultInfo?.get("Length") as? Int
        // G115 设备的读取长度固定为 0
        if (listOf(PinsBLEDeviceType.G115).contains(PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS)) {
            // For G115 the length is forced to 0 whatever was parsed. When ipgInfo or its type is
            // null the type counts as PINS, so the override does not apply. Example: parsed Length
            // 24 on another type reads with 24; on G115 it reads with 0.
            length = 0
        }
        // A null length here means the Length key was missing or not an Int on a device other than
        // G115, so the call fails with parserError; the log includes the parsed map to show what
        // came back.
        if (length == null) {
            LogUtils.log("恢复至医生设置指令数据解析异常 ${sendResultData.error} resultInfo ${sendResultData.resultInfo}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        // The getGroup result is returned directly, so failures from the second step reach the
        // caller with their own errors.
        return getGroup(groupId, length, communicationType)
    }

    /**
     * Reads a program group. responseLength is passed to the factory, which uses it to build the
     * read commands; programSave supplies it from its parsed Length, or 0 for G115.
     */
    override suspend fun getGroup(
        groupId: Int,
        responseLength: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 使用前防空检查
        val commandFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // The read sequence depends on both the group id and the expected response length.
        val getGroupCommands = commandFactory.getGroup(groupId, responseLength)

        // 指令序列验证
        if (getGroupCommands.isEmpty()) {
            // An empty read sequence fails with commandSourceEmpty.
            LogUtils.log("获取程序组信息指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val pinsBleGetGroupCommandsResult : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> = PinsBLE.shared.sendCommands(
            commands = getGroupCommands,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )

        // 指令执行结果验证
        if (!pinsBleGetGroupCommandsResult.isSuccess) {
            // Send errors pass through unchanged.
            LogUtils.log("获取程序组信息指令返回异常 ${pinsBleGetGroupCommandsResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = pinsBleGetGroupCommandsResult.error)
        }

        // 指令结果数据验证
        if (pinsBleGetGroupCommandsResult.resultInfo == null || pinsBleGetGroupCommandsResult.resultInfo?.responseData == null) {
            // Both a null operator result and null responseData give responseDataEmpty.
            LogUtils.log("获取程序组信息指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // The non-null assertion follows the null check above; a null list becomes one empty
        // packet.
        val responseDataList = pinsBleGetGroupCommandsResult.resultInfo!!.responseList ?: listOf(byteArrayOf())

        // Only a present but empty list fails with responseError.
        if (responseDataList.isEmpty()) {
            LogUtils.log("获取程序组信息指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        // 组装返回数据，交给指令工厂解析
        val getGroupResponse = TelectrlInsresultParamsModel(
            data = responseDataList,
            cmdType = PinsBLEIPGInsType.GET_GROUP
        )
        // Parser context uses the key GroupID here, while programSave passes the group under
        // group_id, so each reply type gets the key its parser path reads.
        getGroupResponse.extendData = mapOf("GroupID" to groupId)

        // 使用指令工厂的解析方法
        val responseResult = commandFactory.reformResponse(getGroupResponse)

        // Parse failure passes the parser's error up.
        if (!responseResult.isSuccess) {
            LogUtils.log("获取程序组信息指令数据解析异常 ${responseResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = responseResult.error)
        }

        // Returns the parsed group data.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseResult.resultInfo)
    }

    /**
     * Sends a score for a group and parses the acknowledgement as PROM_SCORE; no handshake check
     * is made and no parser context is passed.
     */
    override suspend fun programGroupEvaluation(
        groupId: Int,
        scoreValue: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 使用前防空检查
        val commandFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        // The factory builds the commands from group id and score value.
        val group = commandFactory.programGroupEvaluation(groupId, scoreValue)

        // 指令序列验证
        if (group.isEmpty()) {
            // An empty sequence fails with commandSourceEmpty.
            LogUtils.log("获取程序组评价指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val pinsBleGetGroupCommandsResult : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> = PinsBLE.shared.sendCommands(
            commands = group,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )

        // 指令执行结果验证
        if (!pinsBleGetGroupCommandsResult.isSuccess) {
            // Transport errors pass up unchanged.
            LogUtils.log("程序组评价指令返回异常 ${pinsBleGetGroupCommandsResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = pinsBleGetGroupCommandsResult.error)
        }

        // 指令结果数据验证
        if (pinsBleGetGroupCommandsResult.resultInfo == null || pinsBleGetGroupCommandsResult.resultInfo?.responseData == null) {
            // A missing result or missing responseData gives responseDataEmpty.
            LogUtils.log("程序组评价指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // The non-null assertion follows the check above; a null list becomes one empty packet.
        val responseDataList = pinsBleGetGroupCommandsResult.resultInfo!!.responseList ?: listOf(byteArrayOf())

        // Only a present but empty list fails with responseError.
        if (responseDataList.isEmpty()) {
            LogUtils.log("程序组评价指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 组装返回数据，交给指令工厂解析
        val getGroupResponse = TelectrlInsresultParamsModel(
            data = responseDataList,
            cmdType = PinsBLEIPGInsType.PROM_SCORE
        )


        // 使用指令工厂的解析方法
        val responseResult = commandFactory.reformResponse(getGroupResponse)

        // Parse failure passes the parser's error up.
        if (!responseResult.isSuccess) {
            LogUtils.log("程序组评价指令数据解析异常 ${responseResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = responseResult.error)
        }

        // The parsed acknowledgement map is the success value.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseResult.resultInfo)
    }

    /**
     * 切换程序组
     */
    override suspend fun groupProgram(
        groupId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 使用前防空检查
        val commandFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        // factory.programGroup builds the commands that switch the active group; the reply is
        // parsed as PROM_GROUP without extra context.
        val group = commandFactory.programGroup(groupId)

        // 指令序列验证
        if (group.isEmpty()) {
            // An empty sequence fails with commandSourceEmpty.
            LogUtils.log("切换使能程序组指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val pinsBleGetGroupCommandsResult : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> = PinsBLE.shared.sendCommands(
            commands = group,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )

        // 指令执行结果验证
        if (!pinsBleGetGroupCommandsResult.isSuccess) {
            // Send failures pass up with their original error.
            LogUtils.log("切换使能程序组指令返回异常 ${pinsBleGetGroupCommandsResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = pinsBleGetGroupCommandsResult.error)
        }

        // 指令结果数据验证
        if (pinsBleGetGroupCommandsResult.resultInfo == null || pinsBleGetGroupCommandsResult.resultInfo?.responseData == null) {
            // A null result or null responseData gives responseDataEmpty.
            LogUtils.log("切换使能程序组返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // The non-null assertion follows the null check; a null list becomes one empty packet.
        val responseDataList = pinsBleGetGroupCommandsResult.resultInfo!!.responseList ?: listOf(byteArrayOf())

        // Only a present but empty list fails.
        if (responseDataList.isEmpty()) {
            LogUtils.log("切换使能程序组指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 组装返回数据，交给指令工厂解析
        val getGroupResponse = TelectrlInsresultParamsModel(
            data = responseDataList,
            cmdType = PinsBLEIPGInsType.PROM_GROUP
        )


        // 使用指令工厂的解析方法
        val responseResult = commandFactory.reformResponse(getGroupResponse)

        // Parse failure passes the parser's error up.
        if (!responseResult.isSuccess) {
            LogUtils.log("切换使能程序组指令数据解析异常 ${responseResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = responseResult.error)
        }

        // Returns the parsed map.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseResult.resultInfo)
    }

    /**
     * Switches stimulation using an Int flag and parses the reply as STIM_ONOFF. It makes no
     * handshake check, and handles the response inside one if/else instead of early returns.
     */
    override suspend fun stimulationOnoff(
        on: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // A missing factory fails with factoryNotInit; the data argument is explicitly null.
        val factory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)

        // 刺激开关（指令集）
        val commands = factory.stimulationOnoff(on)
        // An empty sequence for this flag fails with commandSourceEmpty.
        if (commands.isEmpty()) {
            LogUtils.log("获取刺激开关状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        val sendRes = PinsBLE.shared.sendCommands(
            commands = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        // Send errors are returned unchanged.
        if (!sendRes.isSuccess) {
            LogUtils.log("刺激开关状态变化指令返回异常 ${sendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, sendRes.error)
        }

        // 解析响应数据
        if (sendRes.resultInfo != null && sendRes.resultInfo?.responseData != null) {
            // Reached only when both resultInfo and responseData are present; a null list becomes
            // one empty packet.
            val responseList = sendRes.resultInfo?.responseList ?: listOf(byteArrayOf())
            if (responseList.isEmpty()) {
                LogUtils.log("刺激开关状态变化指令返回数据解包异常")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
            }

            // The reply is parsed as STIM_ONOFF with no operation type, unlike loopOnoff.
            val model = TelectrlInsresultParamsModel(
                data = responseList,
                cmdType = PinsBLEIPGInsType.STIM_ONOFF
            )

            // reformResponse produces the parsed map or an error.
            val resultBean  = factory.reformResponse(model)
            if (!resultBean.isSuccess) {
                LogUtils.log("刺激开关状态变化指令数据解析异常 ${resultBean.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, resultBean.error)
            }

            // Success returns the parsed map from inside the branch.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultBean.resultInfo)
        } else {
            // Reached when resultInfo or responseData is null.
            LogUtils.log("刺激开关状态变化返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
    }

    /*闭环开关 */
    override suspend fun loopOnoff(
        on: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Closed-loop switch; requires the factory and then the stored handshake before building
        // any command.
        val factory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)

        // 没有握手数据时不发送闭环指令
        val sdata = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // Without handshake bytes no closed-loop command is sent and the call fails with
        // shakeHandResponseError.
        if(sdata.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        // Commands are built from the Int flag alone.
        val commands = factory.loopOnoff(on)
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取闭环开关状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // Sent with the same settings as stimulationOnoff.
        val sendRes = PinsBLE.shared.sendCommands(
            commands = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        // Transport errors pass up as warnings and failures.
        if (!sendRes.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "闭环开关状态变化指令返回异常 ${sendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, sendRes.error)
        }

        // 解析响应数据
        if (sendRes.resultInfo != null && sendRes.resultInfo?.responseData != null) {
            // Only reached with resultInfo and responseData present; a null list becomes one empty
            // packet.
            val responseList = sendRes.resultInfo?.responseList ?: listOf(byteArrayOf())
            if (responseList.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "闭环开关状态变化指令返回数据解包异常")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
            }


            // Parsed under the same STIM_ONOFF type as stimulationOnoff, but with an operation
            // type from the device type's operationTypeForLoopSwitch, or 0 when ipgInfo or its
            // type is missing; that value is what separates a loop switch from a plain stimulation
            // switch in the parser input.
            val model = TelectrlInsresultParamsModel(
                data = responseList,
               PinsBLEIPGInsType.STIM_ONOFF,
                operationType = PinsBLE.shared.ipgInfo?.ipgType?.operationTypeForLoopSwitch()?:0
            )

            // reformResponse gets both the packets and the operation type.
            val resultBean  = factory.reformResponse(model)
            if (!resultBean.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "闭环开关状态变化指令数据解析异常 ${resultBean.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, resultBean.error)
            }

            // Returns the parsed map.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultBean.resultInfo)
        } else {
            // Reached when resultInfo or responseData is null.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "闭环开关状态变化返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
    }

    /**
     * Switches the family module from a PLSprogramOnOffModel. Unlike most methods it parses the
     * single combined response byte array, not the per-packet responseList, and sends with the
     * default open data type and listener.
     */
    override suspend fun switchFamilyModule(params: PLSprogramOnOffModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // The run block returns from the whole method when no factory exists.
        val commFactory = ipgCommService.commandsFactory ?:run {

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // The comparison with false is true when the handshake array is empty and also when any
        // link in the chain is null, so a missing ipgInfo is treated like an empty handshake.
        if (ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?.isEmpty() != false) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // The sequence is built from the parameter model.
        val commSources = commFactory.switchFamilyModule(params)
        if (commSources.isEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取家庭模式状态变化指令序列为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Here operatorType is the send result; only four arguments are passed, so the remaining
        // parameters keep their defaults.
        val operatorType = PinsBLE.shared.sendCommands(
            commSources,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand)

        // A failed send logs a warning and returns its error.
        if (!operatorType.isSuccess) { PinsBLELogUtils.share.PinsBLELogWaring(null, "家庭模式状态变化指令返回异常 ${operatorType.error}"); return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = operatorType.error) }
        // 判断遥测指令
        operatorType.resultInfo?.responseData?.let {
            // Inside let, reached only when responseData is present; both branches of the let
            // return from the method, so the run block below only runs when resultInfo or
            // responseData is null.
            val commParResult = operatorType.resultInfo as? PinsBLEOperatorResult
            // A null response, or a result that isn't a PinsBLEOperatorResult, becomes an empty
            // array and fails with responseError.
            val commParResponse =  commParResult?.response ?: byteArrayOf()

            if (commParResponse.isEmpty()) { PinsBLELogUtils.share.PinsBLELogWaring(null, "家庭模式状态变化指令返回数据解包异常"); return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError) }
            // 拼接指令参数
            val cmdsResModel = TelectrlInsresultParamsModel(listOf(commParResponse), PinsBLEIPGInsType.INS_COMM)
            // The whole response is parsed as one packet in a one-element list, typed INS_COMM.
            val responseModel = commFactory.reformResponse(cmdsResModel)
            // Success rewraps the map; failure returns the parser's result as is.
            return if (responseModel.isSuccess) {
                PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseModel.resultInfo)
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "家庭模式状态变化指令数据解析异常 ${responseModel.error}")

                responseModel
            }
        } ?:run{
            // Reached when resultInfo or responseData is null.
            PinsBLELogUtils.share.PinsBLELogWaring(null, "家庭模式状态变化返回数据为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
    }

    /**
     * Sets a charge position. It follows the same steps as switchFamilyModule: handshake required,
     * default send settings, and the single combined response parsed as one packet, here typed
     * CHARGE_POS.
     */
    override suspend fun chargePos(position: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // The run block returns factoryNotInit from the method when there is no factory.
        val commFactory = ipgCommService.commandsFactory ?:run {

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // Empty handshake bytes or a null anywhere in the chain both fail with
        // shakeHandResponseError.
        if (ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?.isEmpty() != false) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // The command sequence depends only on the position value.
        val commSources = commFactory.chargePos(position)
        if (commSources.isEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位指令序列为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent with default open data type and listener.
        val operatorType = PinsBLE.shared.sendCommands(
            commSources,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand)

        // Send failures log a warning and return their error.
        if (!operatorType.isSuccess) { PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位指令返回异常 ${operatorType.error}"); return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = operatorType.error) }
        // 判断遥测指令
        operatorType.resultInfo?.responseData?.let {
            // Only reached with responseData present; every path inside the let returns.
            val commParResult = operatorType.resultInfo as? PinsBLEOperatorResult
            val commParResponse =  commParResult?.response ?: byteArrayOf()

            // An absent combined response fails with responseError.
            if (commParResponse.isEmpty()) { PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位指令返回数据解包异常"); return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError) }
            // 拼接指令参数
            val cmdsResModel = TelectrlInsresultParamsModel(listOf(commParResponse), PinsBLEIPGInsType.CHARGE_POS)
            // The combined response is wrapped as a one-element list for the CHARGE_POS parser.
            val responseModel = commFactory.reformResponse(cmdsResModel)
            // Success rewraps the map; failure returns the parser's result object unchanged.
            return if (responseModel.isSuccess) {
                PinsBLEResult<Map<String, Any>, PinsBLEError>().success(responseModel.resultInfo)
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位指令数据解析异常 ${responseModel.error}")

                responseModel
            }
        } ?:run{
            // Runs when resultInfo or responseData is null.
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电档位返回数据为空")

            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
    }

    /**
     * Implements I_IPGCommunication for the G108R stimulator. Each command runs the same steps: build
     * the command sequence from the factory, send it, check the reply, then parse it with
     * reformResponse into a map. Any failed step returns a failure and stops there.
     */
    // 获取充电扩展档位
    override suspend fun chargePosExt(
        params: PLSChargePodsExtModel,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 获取命令工厂
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // 获取握手数据
        val commandsFactory = ipgCommService.commandsFactory
        // The factory is read again through the getter for the handshake; this value is only used
        // for the emptiness check.
        val ipgInfo = commandsFactory?.ipgInfo
        // A null ipgInfo or a null handshake both become an empty array and fail below.
        val code = ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // Without handshake data no extended charge command is sent.
        if (code.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // Local alias of the communication type used for the send.
        val commuType = communicationType
        // The sequence is built from the extended charge parameter model.
        val insCommands = factory.chargePosExt(params)
        if (insCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent with defaults for open data type and listener, like chargePos.
        val sendResponse = PinsBLE.shared.sendCommands( insCommands, PinsBLECommandOperatorType.localInstructions, commuType, PinsBLECommandOpenType.openCommand)
        if (!sendResponse.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位指令返回异常 " + sendResponse.error)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResponse.error)
        }

        // responseData is not used afterwards; the elvis with run only enforces that it is present
        // before going on.
        val responseData = (sendResponse.resultInfo as? PinsBLEOperatorResult)?.responseData ?:run {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // The single combined response is used, not responseList; the local is named listOf, and
        // the next call to listOf with it as argument still resolves to the standard library
        // function, making a one-element list.
        var listOf = (sendResponse.resultInfo as? PinsBLEOperatorResult)?.response ?: byteArrayOf()
        if (listOf.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // One packet holding the whole response, parsed as CHARGE_POS_EXT.
        val info = TelectrlInsresultParamsModel(listOf(listOf), PinsBLEIPGInsType.CHARGE_POS_EXT)
        val reformResult = factory.reformResponse(info)
        if (!reformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring( message = "获取充电档位指令数据解析异常 " + reformResult.error)
            // Parse failure returns the parser's result object as is.
            return reformResult
        }
        // Success rewraps the parsed map.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformResult.resultInfo)
    }

    // 执行脉冲器的回显发送
    override suspend fun echo(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 获取命令工厂
        var factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // 回显
        val insCommands = factory.echo()
        // The echo sequence takes no arguments; an empty one fails with commandSourceEmpty.
        if (insCommands.isEmpty()) {
            LogUtils.log( "获取控制器转发测试指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // Only commands and operator type are passed: the communicationType argument of this
        // method is not forwarded, so the send uses sendCommands' defaults for channel, open type,
        // data type and listener.
        val sendResponse = PinsBLE.shared.sendCommands( insCommands, PinsBLECommandOperatorType.localInstructions)
        if (!sendResponse.isSuccess) {
            LogUtils.log( "控制器转发测试指令返回异常 " + sendResponse.error)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResponse.error)
        }

        // responseData is only checked for presence; a missing one fails with responseDataEmpty.
        val responseData = (sendResponse.resultInfo as? PinsBLEOperatorResult)?.responseData ?:run {
            LogUtils.log( "控制器转发测试返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // The combined response is used, as in chargePosExt; a missing one fails with
        // responseError.
        var listOf = (sendResponse.resultInfo as? PinsBLEOperatorResult)?.response ?: byteArrayOf()
        if (listOf.isEmpty()) {
            LogUtils.log( "控制器转发测试指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The whole response is parsed as one ECHO packet.
        val info = TelectrlInsresultParamsModel(listOf(listOf), PinsBLEIPGInsType.ECHO)
        val reformResult = factory.reformResponse(info)
        if (!reformResult.isSuccess) {
            LogUtils.log( "控制器转发测试指令数据解析异常 " + reformResult.error)
            // Parse failure returns the parser's result unchanged.
            return reformResult
        }
        // Success rewraps the parsed map.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformResult.resultInfo)
    }

    // MRI 模式
    override suspend fun mriCtrl(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 获取命令工厂
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        // Local alias for the send below; no handshake check is made in this method.
        val commuType = communicationType
        // Commands are built from the on/off flag.
        val insCommands = factory.mriCtrl(on)
        if (insCommands.isEmpty()) {
            LogUtils.log( "获取刺激开关状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent with the two-dimensional data layout and no listener.
        val sendResponse = PinsBLE.shared.sendCommands( insCommands, PinsBLECommandOperatorType.localInstructions, commuType, PinsBLECommandOpenType.openCommand, PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)
        if (!sendResponse.isSuccess) {
            LogUtils.log( "刺激开关状态变化指令返回异常 " + sendResponse.error)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResponse.error)
        }

        // responseData is only checked for presence before going on.
        val responseData = (sendResponse.resultInfo as? PinsBLEOperatorResult)?.responseData ?:run {
            LogUtils.log( "刺激开关状态变化返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // Unlike echo and chargePosExt, the per-packet responseList is parsed here; a null list
        // becomes one empty packet.
        var listOf = (sendResponse.resultInfo as? PinsBLEOperatorResult)?.responseList ?: listOf(byteArrayOf())
        if (listOf.isEmpty()) {
            LogUtils.log( "刺激开关状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The packets are parsed as MRI_CTRL.
        val info = TelectrlInsresultParamsModel(listOf, PinsBLEIPGInsType.MRI_CTRL)
        val reformResult = factory.reformResponse(info)
        if (!reformResult.isSuccess) {
            LogUtils.log( "刺激开关状态变化指令数据解析异常 " + reformResult.error)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = reformResult.error)
        }
        // Returns the parsed map.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformResult.resultInfo)
    }

    // 日历模式
    override suspend fun dayCycle(
        on: Boolean,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 该脉冲器不支持日历模式
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Reads monitoring-record index data and returns the raw response packets without parsing
     * them, so callers get byte arrays they can pass on, for instance as indexReadResult to
     * monitorDataRead. No handshake check is made.
     */
    override suspend fun monitorIndexRead(
        communicationType: PatientProgrammerCommuType,
        monitorDataType: List<PinsBLEMonitorDataType>
    ): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        // 1、获取指令集
        val commandsResult = ipgCommService.commandsFactory?.getMonitorDataIndexReadCommands(monitorDataType)?:return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        // A factory that exists but fails to build commands is reported as commandSourceEmpty; its
        // own error only appears in the log. A missing factory has already returned factoryNotInit
        // through the elvis above.
        if (!commandsResult.isSuccess){
            LogUtils.log("获取监测日志索引指令序列为空, error: ${commandsResult.error}")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // A null command list counts as empty.
        val commands = commandsResult.resultInfo ?: listOf()
        if (commands.isEmpty()) {
            LogUtils.log("获取监测日志索引化指令序列为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 2、发送指令
        val result = PinsBLE.shared.sendCommands(
            commands = commands,
            operatorType = PinsBLECommandOperatorType.monitorDataIndex,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            listener = null
        )

        // 3、结果处理
        if (!result.isSuccess){
            // The transport error is kept in the failure and also serialised to JSON for the log
            // lines.
            val error = result.error
            val errResult = PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = error)

            val errLog = "【监测记录上传】：读取监测记录索引指令通信失败-返回数据错误：${JsonTools.toString(errResult.error)}"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = errLog)
            // The same message is stored as a warning event under the EEGDataCollect tag, so
            // index-read failures reach both logs.
            LogStorePrinter.getInstance().putEvent(errLog, LogConst.warning, "EEGDataCollect")
            return errResult
        }
        // Missing responseData is reported as responseError here, not responseDataEmpty as in most
        // other methods.
        if (result.resultInfo?.responseData == null){
            val errLog = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = errLog, summaryState = SummaryState.USE_SUMMARY)
            LogStorePrinter.getInstance().putEvent(errLog, LogConst.warning, "EEGDataCollect")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // No fallback packet is used here: a null list and an empty list both fail, because the
        // result is the list itself.
        if (result.resultInfo?.responseList.isNullOrEmpty()){
            val errLog = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = errLog, summaryState = SummaryState.USE_SUMMARY)
            LogUtils.log(errLog)
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // The raw packet list is returned as the success value.
        return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(result.resultInfo?.responseList)
    }

    /**
     * Reads monitoring records using the index packets from a previous index read and parses them
     * as MONITOR_DATA_READ; no handshake check is made.
     */
    override suspend fun monitorDataRead(
        communicationType: PatientProgrammerCommuType,
        indexReadResult: MutableList<ByteArray>,
        readDataListener: MonitorDataReadListener
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // 1、获取指令集
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // The read commands are derived from the index packets, so they depend on an earlier
        // monitorIndexRead result.
        val commandsResult = factory.getMonitorDataReadCommands(indexReadResult)

        // A build failure is reported as commandSourceEmpty; the factory's own error only goes to
        // the log.
        if (!commandsResult.isSuccess){
            LogUtils.log("获取监测日志读取指令序列为空, error: ${commandsResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // A null command list counts as empty.
        val commands = commandsResult.resultInfo ?: listOf()
        if (commands.isEmpty()) {
            LogUtils.log("获取监测日志读取指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 2、发送指令
        val result = PinsBLE.shared.sendCommands(
            commands = commands,
            operatorType = PinsBLECommandOperatorType.monitorDataRead,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            listener = null)

        // 3、结果处理
        if (!result.isSuccess){
            // Transport errors pass up unchanged.
            LogUtils.log("监测日志读取指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = result.error)
        }
        if (result.resultInfo?.responseData == null){
            // A null resultInfo or null responseData gives responseDataEmpty.
            LogUtils.log("监测日志读取指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // 将结果转为列表，没有列表时用一个空数据包代替
        val list = result.resultInfo!!.responseList ?: listOf(ByteArray(0))
        // Only a present but empty list fails, because a null list has already become one empty
        // packet.
        if (list.isEmpty()){
            LogUtils.log("监测日志读取指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 4、数据解析
        val params = TelectrlInsresultParamsModel(
            data = list,
            cmdType = PinsBLEIPGInsType.MONITOR_DATA_READ
        )
        // The packets are parsed into a map of monitoring data.
        val reformResult = factory.reformResponse(params)
        if (!reformResult.isSuccess){
            LogUtils.log("监测日志读取指令数据解析异常 ${reformResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = reformResult.error)
        }
        // Returns the parsed monitoring data.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(reformResult.resultInfo)
    }

    /**
     * Ends a programming period and returns the raw operator result instead of a parsed map; no
     * reformResponse step follows.
     */
    override suspend fun telePeroidCtrl(communicationType: PatientProgrammerCommuType) : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // Each path inside let returns, so the run block after it only runs when there is no
        // factory.
        ipgCommService.commandsFactory?.let { result ->
            val shakeResponse = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
            // An empty handshake, or a null ipgInfo or handshake, fails with
            // shakeHandResponseError before any command is built.
            if (shakeResponse.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "【结束程控】Imp 握手数据为空")
                // PinsBLEResult.init() takes its type parameters from the declared return type.
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.shakeHandResponseError)
            }
            // The end-of-programming sequence takes no arguments.
            val commands = result.telePeroidCtrl()
            if (commands.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令序列为空")
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.commandSourceEmpty)
            }
            // Sent with defaults for open data type and listener.
            val sendCommand = PinsBLE.shared.sendCommands(
                commands = commands,
                operatorType = PinsBLECommandOperatorType.localInstructions,
                communicationType = communicationType,
                resultType = PinsBLECommandOpenType.openCommand)
            if (!sendCommand.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令返回异常 ${sendCommand.error}")
                return PinsBLEResult.init().failure(error = sendCommand.error)
            }
            // Only the presence of responseData is checked; responseList is not looked at.
            if (sendCommand.resultInfo?.responseData == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令返回数据为空")
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseDataEmpty)
            }
            // The whole operator result goes back to the caller for its own handling.
            return PinsBLEResult.init().success(sendCommand.resultInfo)
        }?: kotlin.run {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.factoryNotInit)
        }
    }

    /**
     * Starts or stops programs from a PLSprogramOnOffModel; requires the factory and the
     * handshake, and sends with parserServiceInstructions instead of localInstructions.
     */
    override suspend fun modifyProgramStatus(params: PLSprogramOnOffModel, communicationType: PatientProgrammerCommuType) : PinsBLEResult<Map<String,Any>, PinsBLEError> {
        // All paths inside let return, so the run block only covers a null factory.
        ipgCommService.commandsFactory?.let { result ->
            val shakeResponse = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
            // Missing or empty handshake bytes fail with shakeHandResponseError.
            if (shakeResponse.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停编程指令握手数据为空")
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.shakeHandResponseError)
            }
            // The sequence is built from the program on/off model.
            val commands = result.modifyProgramStatus(params = params)
            if (commands.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停编程指令序列为空")
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.commandSourceEmpty)
            }
            // Uses the parser-service operator type with the two-dimensional layout and the
            // default listener.
            val sendCommand = PinsBLE.shared.sendCommands(
                commands = commands,
                operatorType = PinsBLECommandOperatorType.parserServiceInstructions,
                communicationType = communicationType,
                resultType = PinsBLECommandOpenType.openCommand,
                openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL)
            // Send failures pass their error up.
            if (!sendCommand.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停编程指令返回异常 ${sendCommand.error}")
                return PinsBLEResult.init().failure(error = sendCommand.error)
            }
            // A null resultInfo or null responseData gives responseDataEmpty.
            if (sendCommand.resultInfo?.responseData == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停编程指令返回数据为空")
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseDataEmpty)
            }
            // The cast happens after the check above has shown resultInfo is non-null; a null list
            // becomes one empty packet.
            val responseList = (sendCommand.resultInfo as PinsBLEOperatorResult).responseList?: listOf(byteArrayOf())
            // Only a present but empty list fails with responseError.
            if (responseList.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停编程指令返回数据解包异常")
                return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseError)
            }
            // The packets are parsed as Program_Set.
            val instructionParams = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.Program_Set)
            val returnModel = result.reformResponse(data = instructionParams)
            if (!returnModel.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取program启停编程指令数据解析异常 ${returnModel.error}")
                // Parse failure returns the parser's result object unchanged.
                return returnModel
            }
            // Success rewraps the parsed map.
            return PinsBLEResult.init().success(returnModel.resultInfo)
        }?: kotlin.run {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.factoryNotInit)
        }
    }

    /** 姿态自适应设置 */
    override suspend fun positionAdapt(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String,Any>, PinsBLEError> {
        //校验状态
        val ipgCommunicationFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        // The factory is read again for the handshake; an empty array, or nulls along the way,
        // fail below.
        val shakeHandResponseData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (shakeHandResponseData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        //获取指令
        val sendCommands = ipgCommunicationFactory.positionAdaptCommands(on)
        // Commands are built from the on/off flag by positionAdaptCommands.
        if (sendCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令序列为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指定
        val localSendResult = PinsBLE.shared.sendCommands(
            sendCommands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            null,
            null
        )
        // The send above passes null for both open data type and listener, unlike the
        // TWO_DIMENSIONAL layout used by most methods here.
        if (!localSendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令返回异常 ${localSendResult.error}")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, localSendResult.error)
        }

        //获取返回数据
        val commandOperatorResult = localSendResult.resultInfo
        // responseData is read once and reused in the check below.
        val responseData = commandOperatorResult?.responseData

        // Both a missing operator result and missing responseData give responseDataEmpty.
        if (commandOperatorResult == null || responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令返回数据为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        //处理指令返回数据
        val responseList = commandOperatorResult.responseList ?: listOf(byteArrayOf())
        // Only a present but empty list fails; null has become one empty packet.
        if (responseList.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }
        //处理指令返回参数(上下文，指令类型)
        val reformInsParam = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.POSITION_ADAPT)
        // The packets are parsed as POSITION_ADAPT without extra context.
        val ipgInsResult = ipgCommunicationFactory.reformResponse(reformInsParam)
        if (!ipgInsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态自适应指令数据解析异常 ${ipgInsResult.error}")
            // Parse failure returns the parser's result as is.
            return ipgInsResult
        }

        // Success rewraps the parsed map.
        return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(ipgInsResult.resultInfo)
    }


    /** 姿态检测 */
    override suspend fun positionCheck(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        //校验状态
        val ipgCommunicationFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        // Same handshake requirement as positionAdapt: empty or missing handshake bytes stop the
        // call.
        val shakeHandResponseData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (shakeHandResponseData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        //获取指令
        val sendCommands = ipgCommunicationFactory.positionCheckCommands(on)
        // Commands come from positionCheckCommands for the flag; empty fails with
        // commandSourceEmpty.
        if (sendCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取姿态检测指令序列为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val localSendResult = PinsBLE.shared.sendCommands(
            sendCommands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            null,
            null
        )

        // Send failures, after a send with null open data type and listener, pass their error up.
        if (!localSendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态检测指令返回异常 ${localSendResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, localSendResult.error)
        }

        // The nullable cast keeps a null resultInfo flowing into the check below instead of
        // failing here.
        val commandOperatorResult = localSendResult.resultInfo as PinsBLEOperatorResult?
        val responseData = commandOperatorResult?.responseData

        // A null result or null responseData gives responseDataEmpty.
        if (commandOperatorResult == null || responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态检测返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        // A null list becomes one empty packet; only a present but empty list fails.
        val responseList = commandOperatorResult.responseList ?: listOf(byteArrayOf())
        if (responseList.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态检测指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }

        // The packets are parsed as POSITION_CHECK.
        val reformInsParam = TelectrlInsresultParamsModel(responseList, PinsBLEIPGInsType.POSITION_CHECK)
        val ipgInsResult = ipgCommunicationFactory.reformResponse(reformInsParam)
        if (!ipgInsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "姿态检测指令数据解析异常 ${ipgInsResult.error}")
            // Parse failure returns the parser's result object.
            return ipgInsResult
        }

        // Success rewraps the parsed map.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(ipgInsResult.resultInfo)
        
    }

    /**
     * ipg自测
     */
    override suspend fun ipgSelfDiagnosis(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        extendData: Map<String, Any>?
    ): PinsBLEResult<Map<String, Any>?, PinsBLEError?> {
        // The self-test needs the factory for two rounds of commands and for the final parse;
        // without it the call fails with factoryNotInit.
        val commandsFactory = this.ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
            null,
            PinsBLEProgramError.factoryNotInit
        )
        // ipgInfo is taken from the factory here only for the handshake check; the later assembly
        // step reads PinsBLE.shared.ipgInfo instead.
        val ipgInfo = this.ipgCommService.commandsFactory?.ipgInfo
        // 连接发起握手
        val shakeResult = ipgInfo?.preHandshakeResult ?: ByteArray(0)
        // No handshake bytes means no self-test; logged at plain level and returned as
        // shakeHandResponseError.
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
        // A failed build of the first-round commands passes its own error up, with a described
        // form in the summary log.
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
        // A null or empty command list from a successful build fails with commandSourceEmpty.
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
                resultType = PinsBLECommandOpenType.openCommand,
                openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
                mIProportionListener = proportionListener
            )

        // A failed first round keeps the transport error; the log line shows it serialised to
        // JSON.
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
        // The nullable cast lets the null check below cover a missing resultInfo.
        val operatorInfo = operatorResult.resultInfo as PinsBLEOperatorResult?
        if (operatorResult.resultInfo == null || operatorInfo?.responseData == null) {
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    null,
                    "获取遥测指令失败-指令返回数据为空",
                    summaryState = SummaryState.USE_SUMMARY
                )

            // Missing responseData in the first round is reported as responseError.
            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.responseError
            )
        }
        // 获取原始返回数据
        val telForCommandList: MutableList<Any?> = mutableListOf()
        // responseData is read as a list of response entries; an empty list fails with
        // responseDataEmpty.
        val telForCommandLists = operatorInfo?.responseData as List<PinsBLEResponseInfo>

        if (telForCommandLists.isEmpty()) {
            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }

        for (e in telForCommandLists) {
            telForCommandList.add(e.responseData)
        }
        // The first round's per-packet responses are kept, because they build the second round and
        // are later copied into the parser input.
        val operatorInfo1 = operatorResult.resultInfo
        var tel4cmdResultList = operatorInfo1?.responseList
        tel4cmdResultList = tel4cmdResultList ?: listOf(ByteArray(0))
        // A null list has become one empty packet, so only a present but empty list fails.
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
        // Second-round commands are built from the first round's raw packets; a build failure
        // passes its error up.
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
        // An empty list is replaced by another empty list, so null and empty both reach the check
        // below and fail with commandSourceEmpty.
        var tel4cmdSources = tel4cmdResult.resultInfo
        tel4cmdSources = if (tel4cmdSources?.isEmpty() == true) mutableListOf() else tel4cmdSources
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
                resultType = PinsBLECommandOpenType.openCommand,
                openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
                proportionListener
            )
        // The second round is sent as local instructions with the same listener; a failure passes
        // its error up.
        if (!tel4cmdSourcesResult.isSuccess) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "指令返回异常 " + tel4cmdSourcesResult.error)

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                tel4cmdSourcesResult.error
            )
        }
        // A missing result or missing responseData gives responseDataEmpty.
        val safResult = tel4cmdSourcesResult.resultInfo
        if (tel4cmdSourcesResult.resultInfo == null || safResult?.responseData == null) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "指令返回数据为空")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.responseDataEmpty
            )
        }
        // Same fallback: a null list becomes one empty packet and passes; only a present but empty
        // list fails.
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
        // The cached IPG info on the shared service supplies the handshake and protocol metadata;
        // without it the call fails with notCacheIPGInfo.
        val ipgInfo1 = PinsBLE.shared.ipgInfo
        if (ipgInfo1 == null) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "ipgInfo为空")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.notCacheIPGInfo
            )
        }

        // The parser input is built in a fixed order: handshake bytes, then protocol metadata,
        // then every first-round packet, then every second-round packet.
        val shakdata = ipgInfo1.handShakeResule
        val metadata = ipgInfo1.protocolMetaInfo
        otherAllResult += shakdata
        otherAllResult += metadata

        // 指令依次
        for (e in tel4cmdResultList!!) {
            // Example: a 10-byte handshake, 4 bytes of metadata, two 20-byte first-round packets
            // and one 30-byte second-round packet give 84 bytes in that order.
            otherAllResult += e
        }
        // Second-round packets go after all first-round packets, keeping the order in which they
        // were received.
        for (e in source4cmdList!!) {
            otherAllResult += e
        }
        // 遥测解析
        val teleModel = TelectrlInsresultParamsModel(
            otherAllResult,
            PinsBLEIPGInsType.IPG_DIAGNOSIS
        )
        // The single concatenated byte array is parsed as IPG_DIAGNOSIS; a parse failure passes
        // its error up.
        val teleResult = commandsFactory.reformResponse(teleModel)
        if (!teleResult.isSuccess) {
            PinsBLELogUtils.share
                .PinsBLELog(null, "遥测补充指令数据解析异常 " + teleResult.error)

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                teleResult.error
            )
        }
        // The parsed map must contain result_body as a String; a missing key or another type
        // counts as empty.
        val teleResult1 = teleResult.resultInfo as Map<String, Any>
        // An empty result_body fails with parserError before any JSON parsing.
        val parserResult = teleResult1[PinsBLEIPGResReformerKey.result_body.rawValue] as? String ?: ""
        if (parserResult.isEmpty()) {
            PinsBLELogUtils.share
                .PinsBLELogWaring(null, "远程解析服务遥测返回数据result_body为空")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.parserError
            )
        }
        // The first and last characters of the body are dropped before JSON parsing; for example a
        // body of the form [{...}] yields the inner {...} object.
        val teleInfo = JSONObject.parseObject(parserResult.substring(1, parserResult.length - 1))
        // A null parse result counts as an empty map, so both fail with parserError.
        val teleInfo1 = teleInfo ?: emptyMap<String, Any>()
        if (teleInfo1.isEmpty()) {
            PinsBLELogUtils.share
                .PinsBLELogWaring(null, "远程解析服务遥测返回数据json解析异常")

            return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().failure(
                null,
                PinsBLEProgramError.parserError
            )
        }
        // The sn entry must be a map; otherwise an empty map is used and the values below take
        // their defaults.
        val teleInfosn = teleInfo1[PinsBLEIPGResReformerKey.sn.rawValue].let {
            it as? Map<*, *>
        } ?: emptyMap<Any?, Any?>()
        // origin must be an Int, otherwise 0 is used.
        val origin = (teleInfosn[PinsBLEIPGResReformerKey.origin.rawValue]as? Int) ?: 0
        // The parser entry must be a String, otherwise an empty string is used; it is returned
        // under the serial key.
        val serial = (teleInfosn[PinsBLEIPGResReformerKey.parser.rawValue] as? String) ?: ""
        // The device type's raw value is converted to an Int for the tele_model entry.
        val type =
            commandsFactory.ipgInfo.ipgType.rawValue.toInt()

        // The concatenated raw bytes and the parsed JSON map are each serialised to a string for
        // the result.
        val resultData = JsonTools.toString(otherAllResult)
        val parserData = JsonTools.toString(teleInfo1)
        // The returned map has five entries: stimulator origin, serial, model number, raw
        // telemetry string and parsed telemetry string.
        val rData = mutableMapOf<String, Any>(
            PinsBLEIPGResReformerKey.tele_stimid.rawValue to origin,
            PinsBLEIPGResReformerKey.serial.rawValue to serial,
            PinsBLEIPGResReformerKey.tele_model.rawValue to type,
            PinsBLEIPGResReformerKey.tele_result.rawValue to resultData,
            PinsBLEIPGResReformerKey.tele_parser.rawValue to parserData
        )

        // Success returns this assembled map, not the reformResponse output itself.
        return PinsBLEResult<Map<String, Any>?, PinsBLEError?>().success(rData)
    }
}
