/*
 * Drives a fixed request-and-response pipeline over BLE for the patient-side commands of one
 * stimulator model. Each operation gets the command factory from the shared IPG communication
 * service and asks it for a list of commands. It sends them through PinsBLE.shared.sendCommands,
 * unpacks the raw replies and passes them back to the same factory's reformResponse, which builds
 * the Map result. Most programming operations first call updateDeviceStatusInfo and stop on its
 * error, so a status exchange comes before their main exchange. Failures come back as
 * PinsBLEResult failures rather than exceptions, and the step that failed picks the error code.
 */
package com.torvitor.pinsble.compents.pinBusiness.G136R

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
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
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLEResult
import java.util.Date

/**
 * Holds no state of its own. Everything it needs is looked up from PinsBLE.shared during each
 * call, so an instance keeps nothing that could go stale between calls.
 */
class PinsBLEG136RCommunicationImp() : I_IPGCommunication {
    /**
     * A getter rather than a stored value, so each access reads PinsBLE.shared.ipgCommService
     * again. The commandsFactory read from it can be null on one call and set on a later one,
     * which is why every operation checks it before use.
     */
    private val ipgCommService: IPGCommunicationService get() {
        return PinsBLE.shared.ipgCommService
    }
    /**
     * Runs a two-stage telemetry read. The factory's telemetry() commands go out first, and their
     * reply list feeds factory.telemetryPlus to build a follow-up command list. The follow-up
     * replies are parsed with cmdType TELEMETRYEXT. Unlike the other operations, it does not
     * refresh device status first. It also takes replies straight from responseList instead of
     * reopening the raw payloads with PinsBLECommandResponseOpener.
     */
    override suspend fun programTelemertyPlus(
        communicationType: PatientProgrammerCommuType,
        teleResult: ByteArray?,
        proportionListener: IProportionListener?
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The elvis return exits with factoryNotInit when the service has no factory yet. Past
        // this statement, factory is non-null for the rest of the method.
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )
        // telemetry() returns a result wrapper rather than a bare list, as the other factory
        // methods do, so success and content are checked separately below.
        val commandSources = factory.telemetry()
        // A failed telemetry() is reported as commandSourceEmpty. Its own error reaches only the
        // log, so callers cannot tell it apart from an empty command list.
        if (!commandSources.isSuccess)
        {
            LogUtils.log("获取遥测指令序列失败:${PinsBLEErrorDescription(commandSources.error)}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // A successful result whose resultInfo is null is treated as an empty list, so it also
        // ends in commandSourceEmpty just below.
        val commands = (commandSources.resultInfo ?: listOf())
        if (commands.isEmpty())
        {
            LogUtils.log("获取遥测指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // The trailing null fills the sixth positional parameter of sendCommands. The same
        // argument set (local instructions, opened as commands, two-dimensional data) is used for
        // every exchange in this class, so all replies arrive in one shape.
        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        // The send's own error is passed through unchanged, so failures raised during sending keep
        // their original code instead of being mapped to a local one.
        if(commandSendRes.isSuccess == false){
            LogUtils.log("指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }
        val resData = commandSendRes.resultInfo
        // Once past this test, resData is known to be non-null, which is what lets the next lines
        // read resData.responseData without a safe call.
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        val returnData = mutableListOf<ByteArray>()
        val dataList = resData.responseData ?: listOf()
        // An empty payload list ends here with responseDataEmpty. Unlike the checks around it,
        // this one writes no log line.
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }
        // When responseList is null, the fallback is a one-element list holding an empty array.
        // That list passes the isEmpty check below and reaches telemetryPlus. Only a non-null but
        // empty responseList fails here, with responseError.
        val responsePropodList = commandSendRes.resultInfo?.responseList
            ?: listOf(ByteArray(0))
        if(responsePropodList.isEmpty()){
            LogUtils.log("指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        //获取遥测补充指令序列
        val commandParseListCommandS = factory.telemetryPlus(responsePropodList)
        // telemetryPlus returns a list of command lists. An empty outer list means no follow-up
        // was produced, and the call ends with commandSourceEmpty.
        if(commandParseListCommandS.isEmpty())
        {
            LogUtils.log("遥测补充指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Only the first inner list is sent; any further lists are ignored. For example, an outer
        // list of two command lists sends just the commands of the first.
        val commandParseList = commandParseListCommandS.first()
        // An empty first inner list is also reported as commandSourceEmpty, even when later inner
        // lists hold commands.
        if(commandParseList.isEmpty())
        {
            LogUtils.log("遥测补充指令序列异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // The follow-up exchange uses the same send settings as the first, so its reply list has
        // the same form as the one just passed to telemetryPlus.
        val commandParseRes = PinsBLE.shared.sendCommands(
            commands = commandParseList,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        // A failure in the second exchange returns its own error. The first exchange has already
        // completed on the device by then, and nothing here undoes it.
        if(commandParseRes.isSuccess == false){
            LogUtils.log("指令返回异常 ${commandParseRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandParseRes.error)
        }
        val res = commandParseRes.resultInfo
        // Here res is only null-checked. Parsing of the follow-up works from responseList alone,
        // not from the individual payloads.
        if(commandParseRes.resultInfo == null || res?.responseData == null){
            LogUtils.log("指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // The same fallback as for the first exchange applies. A null responseList becomes a
        // single empty array and goes on to reformResponse rather than being rejected.
        val curResList = commandParseRes.resultInfo?.responseList
            ?: listOf(ByteArray(0))
        if(curResList.isEmpty()){
            LogUtils.log("指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The follow-up replies are always tagged TELEMETRYEXT, so reformResponse is asked to read
        // them under that one type, whatever commands the first stage produced.
        val preInsResModel = TelectrlInsresultParamsModel(
            data = curResList,
            cmdType = PinsBLEIPGInsType.TELEMETRYEXT
        )
        val result = factory.reformResponse(data = preInsResModel)
        // A parse failure returns the factory's own error. On success, the factory's resultInfo
        // map is passed directly to success.
        if (result.isSuccess == false)
        {
            LogUtils.log("遥测补充指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Reads the device status. The factory's deviceStatusInfoUpdate commands are sent, each
     * reply's payload is gathered and opened, and the result is parsed as DEVICE_STATUS_INFO. Most
     * operations below call this first and keep only its error, discarding the returned map. Any
     * change to its failure codes therefore shows up in their results too.
     */
    override suspend fun updateDeviceStatusInfo(
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )
        // Unlike telemetry(), this factory method returns the command list directly, so only
        // emptiness needs checking before sending.
        val commandSources : List<PinsBLECommand> = factory.deviceStatusInfoUpdate()
        if (commandSources.isEmpty()) {
            LogUtils.log("获取更新设备指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commandSources,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        // Failures here, as in every operation, come from the shared send path. The connection
        // choice made by communicationType is entirely inside sendCommands.
        if(commandSendRes.isSuccess == false){
            LogUtils.log("指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }
        val resData = commandSendRes.resultInfo
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // returnData keeps the order of responseData, one byte array per reply, and
        // openBleResponseList receives them in that order.
        val returnData = mutableListOf<ByteArray>()
        val dataList = resData.responseData ?: listOf()
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }
        // Opening uses the same operator type as sending, localInstructions. An empty result is
        // treated as an unpacking failure and ends with responseError.
        val responseCommand = PinsBLECommandResponseOpener.openBleResponseList(
            operatorType = PinsBLECommandOperatorType.localInstructions,
            response = returnData
        )
        if(responseCommand.isEmpty()){
            LogUtils.log("指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The model pairs the opened replies with the command type under which reformResponse is
        // asked to read them.
        val insRes = TelectrlInsresultParamsModel(
            data = responseCommand,
            cmdType = PinsBLEIPGInsType.DEVICE_STATUS_INFO
        )
        val result = factory.reformResponse(data = insRes)
        // The parser's error is returned as is, so a status read that reached the device but could
        // not be decoded still blocks every operation that depends on it.
        if (result.isSuccess == false)
        {
            LogUtils.log("指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Sends patient control programming built from params. With checkDeviceStatus true, a status
     * read runs first and any error it reports aborts the call. With false, the programming
     * commands go out without that read; this is the only operation here where the refresh is
     * optional.
     */
    override suspend fun programPatientBasic(
        checkDeviceStatus: Boolean,
        params: PLSBasicParameterModel,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        if(checkDeviceStatus){
            val resData = updateDeviceStatusInfo(communicationType)
            // Only a non-null error stops the call. The status map itself is not used here.
            if(resData.error != null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = resData.error)
        }

        // When the status read ran, it has already checked the factory. The check is repeated
        // because the read can be skipped and the factory is read again from the shared service on
        // every access.
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )

        // The factory turns params into commands. An empty list ends the call before anything is
        // sent, but after any status exchange has already happened.
        val commandSources : List<PinsBLECommand> = factory.programPatientBasic(params = params)
        if (commandSources.isEmpty()) {
            LogUtils.log("获取患者控制编程指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commandSources,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )

        // A failed send returns its original error, not a code of this method.
        if(commandSendRes.isSuccess == false){
            LogUtils.log("患者控制编程指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }

        val resData = commandSendRes.resultInfo
        // The null checks mirror those of updateDeviceStatusInfo, so the two report missing reply
        // data with the same responseDataEmpty code.
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("患者控制编程指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        val returnData = mutableListOf<ByteArray>()
        val dataList = resData.responseData ?: listOf()
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }

        // The replies are opened exactly as in the status read, using the same operator type.
        val responseCommand = PinsBLECommandResponseOpener.openBleResponseList(
            operatorType = PinsBLECommandOperatorType.localInstructions,
            response = returnData
        )
        if(responseCommand.isEmpty()){
            LogUtils.log("患者控制编程指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val insRes = TelectrlInsresultParamsModel(
            data = responseCommand,
            cmdType = PinsBLEIPGInsType.PATIENT_PROM
        )
        // The operation type travels with the replies under op_type and defaults to 1 when
        // params.promsType is null. For example, promsType 3 gives {op_type=3} and null gives
        // {op_type=1}.
        val ext = mapOf("op_type" to (params.promsType ?: 1))
        // extendData is set before reformResponse, so the parser receives it on the same model as
        // the replies.
        insRes.extendData = ext

        val result = factory.reformResponse(data = insRes)
        if (result.isSuccess == false)
        {
            LogUtils.log("患者控制编程指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        // Only the parsed map is returned. The status map from the optional refresh is not merged
        // into it.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Sends the factory's eventMonitoringPowerSpectrumSingleTrigger commands for eventId after a
     * status read. If the read reports an error, that error is returned instead. The replies are
     * parsed as Event_Trigger, with no extension data attached.
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTrigger(
        eventId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError>
    {
        ///刷新设备状态
        val deviceUpdate = updateDeviceStatusInfo(communicationType = communicationType)
        // The refresh is judged by its error field rather than isSuccess, and its data is dropped.
        if(deviceUpdate.error != null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = deviceUpdate.error)
        ///获取设备编程指令操作器
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )
        ///获取事件监测功率密度手动触发指令原文列表
        val commandSources : List<PinsBLECommand> = factory.eventMonitoringPowerSpectrumSingleTrigger(eventId = eventId)
        // An empty command list ends with commandSourceEmpty. The status exchange above has
        // already taken place by then.
        if (commandSources.isEmpty()) {
            LogUtils.log("获取患者触发事件指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        ///发送指令并获取响应
        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commandSources,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        ///检测发送反应
        if(commandSendRes.isSuccess == false){
            LogUtils.log("患者触发事件指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }
        ///检测指令返回
        val resData = commandSendRes.resultInfo
        // A missing resultInfo or responseData gives responseDataEmpty, the same code as an empty
        // payload list just below.
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("患者触发事件指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        ///获取指令返回的Mpayload数据内容
        val returnData = mutableListOf<ByteArray>()
        // An empty payload list returns responseDataEmpty without logging, unlike the other checks
        // in this sequence.
        val dataList = resData.responseData ?: listOf()
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }
        ///解造指令返回包
        val responseCommand = PinsBLECommandResponseOpener.openBleResponseList(
            operatorType = PinsBLECommandOperatorType.localInstructions,
            response = returnData
        )
        // An empty opened list is reported as responseError, separating an unpacking problem from
        // missing data.
        if(responseCommand.isEmpty()){
            LogUtils.log("患者触发事件指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        ///生成指令原始数据返回模型
        val insRes = TelectrlInsresultParamsModel(
            data = responseCommand,
            cmdType = PinsBLEIPGInsType.Event_Trigger
        )
        ///解造原始指令并获取设备返回数据模型
        val result = factory.reformResponse(data = insRes)
        // A decoding failure passes on the factory's error, so the caller sees the parser's code
        // rather than a local one.
        if (result.isSuccess == false)
        {
            LogUtils.log("患者触发事件指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Sends the factory's programClock commands built from date after a status read, then parses
     * the replies as PROM_CLOCK. The Date is handed to the factory unchanged.
     */
    override suspend fun programClock(
        date: Date,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError>
    {
        ///刷新设备状态
        val deviceUpdate = updateDeviceStatusInfo(communicationType = communicationType)
        // If the status read fails, no clock command is built or sent, and the status read's error
        // is returned.
        if(deviceUpdate.error != null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = deviceUpdate.error)

        ///获取设备编程指令操作器
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )
        ///获取时钟同步指令原文列表
        val commandSources : List<PinsBLECommand> = factory.programClock(date = date)
        // An empty list ends the call with commandSourceEmpty before any clock command is sent,
        // though the status exchange has already happened.
        if (commandSources.isEmpty()) {
            LogUtils.log("获取时钟同步指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        ///发送指令并获取响应
        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commandSources,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        ///检测发送反应
        if(commandSendRes.isSuccess == false){
            LogUtils.log("时钟同步指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }
        ///检测指令返回
        val resData = commandSendRes.resultInfo
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("时钟同步指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        ///获取指令返回的Mpayload数据内容
        val returnData = mutableListOf<ByteArray>()
        val dataList = resData.responseData ?: listOf()
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }
        ///解造指令返回包
        val responseCommand = PinsBLECommandResponseOpener.openBleResponseList(
            operatorType = PinsBLECommandOperatorType.localInstructions,
            response = returnData
        )
        // An empty opened list ends with responseError after the clock commands have already been
        // sent and answered.
        if(responseCommand.isEmpty()){
            LogUtils.log("时钟同步指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        ///生成指令原始数据返回模型
        val insRes = TelectrlInsresultParamsModel(
            data = responseCommand,
            cmdType = PinsBLEIPGInsType.PROM_CLOCK
        )
        ///解造原始指令并获取设备返回数据模型
        val result = factory.reformResponse(data = insRes)
        // On a parse failure the factory's error is returned. On success, its map is the whole
        // result.
        if (result.isSuccess == false)
        {
            LogUtils.log("时钟同步指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Sends the factory's programSchthy commands for the on flag after a status read, then parses
     * the replies as PROM_SCHY.
     */
    override suspend fun programSchthy(
        on: Boolean,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError>
    {
        ///刷新设备状态
        val deviceUpdate = updateDeviceStatusInfo(communicationType = communicationType)
        // The status read's error short-circuits the call before the factory is touched here.
        if(deviceUpdate.error != null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = deviceUpdate.error)

        ///获取设备编程指令操作器
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )
        ///获取定时刺激指令原文列表
        val commandSources : List<PinsBLECommand> = factory.programSchthy(
            on = on,
            telemetryPlusInfo = mapOf()
        )
        // telemetryPlusInfo is passed as an empty map, so no data from programTelemertyPlus
        // reaches these commands. An empty command list still ends with commandSourceEmpty.
        if (commandSources.isEmpty()) {
            LogUtils.log("获取定时刺激指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        ///发送指令并获取响应
        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commandSources,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        ///检测发送反应
        if(commandSendRes.isSuccess == false){
            LogUtils.log("定时刺激指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }
        ///检测指令返回
        val resData = commandSendRes.resultInfo
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("定时刺激指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        ///获取指令返回的Mpayload数据内容
        val returnData = mutableListOf<ByteArray>()
        val dataList = resData.responseData ?: listOf()
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }
        ///解造指令返回包
        val responseCommand = PinsBLECommandResponseOpener.openBleResponseList(
            operatorType = PinsBLECommandOperatorType.localInstructions,
            response = returnData
        )
        // An empty opened list is reported as responseError, even though the device has already
        // received the commands.
        if(responseCommand.isEmpty()){
            LogUtils.log("定时刺激指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        ///生成指令原始数据返回模型
        val insRes = TelectrlInsresultParamsModel(
            data = responseCommand,
            cmdType = PinsBLEIPGInsType.PROM_SCHY
        )
        ///解造原始指令并获取设备返回数据模型
        val result = factory.reformResponse(data = insRes)
        if (result.isSuccess == false)
        {
            LogUtils.log("定时刺激指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Sends the factory's programSave commands for groupId after a status read, then parses the
     * replies as PARAM_SAVE with the group id attached.
     */
    override suspend fun programSave(
        groupId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError>
    {
        ///刷新设备状态
        val deviceUpdate = updateDeviceStatusInfo(communicationType = communicationType)
        // Only a non-null error from the status read stops the save; its returned map is not
        // consulted.
        if(deviceUpdate.error != null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = deviceUpdate.error)
        ///获取设备编程指令操作器
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )
        ///获取恢复至医生设置指令原文列表
        val commandSources : List<PinsBLECommand> = factory.programSave(
            groupId = groupId
        )
        // An empty list from programSave ends with commandSourceEmpty before anything is sent for
        // the save.
        if (commandSources.isEmpty()) {
            LogUtils.log("获取恢复至医生设置指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        ///发送指令并获取响应
        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commandSources,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        ///检测发送反应
        if(commandSendRes.isSuccess == false){
            LogUtils.log("恢复至医生设置指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }
        ///检测指令返回
        val resData = commandSendRes.resultInfo
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("恢复至医生设置指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        ///获取指令返回的Mpayload数据内容
        val returnData = mutableListOf<ByteArray>()
        val dataList = resData.responseData ?: listOf()
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }
        ///解造指令返回包
        val responseCommand = PinsBLECommandResponseOpener.openBleResponseList(
            operatorType = PinsBLECommandOperatorType.localInstructions,
            response = returnData
        )
        if(responseCommand.isEmpty()){
            LogUtils.log("恢复至医生设置指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        ///生成指令原始数据返回模型
        val insRes = TelectrlInsresultParamsModel(
            data = responseCommand,
            cmdType = PinsBLEIPGInsType.PARAM_SAVE
        )
        // group_id is attached so the parser receives the group that was sent. For groupId 2, the
        // extension map is {group_id=2}.
        insRes.extendData = mapOf("group_id" to groupId)
        ///解造原始指令并获取设备返回数据模型
        val result = factory.reformResponse(data = insRes)
        // A parse failure returns the factory's error even though the save commands were already
        // acknowledged at transport level.
        if (result.isSuccess == false)
        {
            LogUtils.log("恢复至医生设置指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Sends the factory's programGroupEvaluation commands after a status read, passing scoreValue
     * as the factory's value parameter. The replies are parsed as PROM_SCORE. Neither groupId nor
     * scoreValue is range-checked here, and unlike programSave, no extension data is attached.
     */
    override suspend fun programGroupEvaluation(
        groupId: Int,
        scoreValue: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError>
    {
        ///刷新设备状态
        val deviceUpdate = updateDeviceStatusInfo(communicationType = communicationType)
        // As in the other operations, only the error field of the status read decides whether to
        // continue.
        if(deviceUpdate.error != null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = deviceUpdate.error)

        ///获取设备编程指令操作器
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )
        ///获取程序组评价指令原文列表
        val commandSources : List<PinsBLECommand> = factory.programGroupEvaluation(
            groupId = groupId,
            value = scoreValue
        )
        // An empty command list, whatever groupId and scoreValue were, ends with
        // commandSourceEmpty.
        if (commandSources.isEmpty()) {
            LogUtils.log("获取程序组评价指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        ///发送指令并获取响应
        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commandSources,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        ///检测发送反应
        if(commandSendRes.isSuccess == false){
            LogUtils.log("程序组评价指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }
        ///检测指令返回
        val resData = commandSendRes.resultInfo
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("程序组评价指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        ///获取指令返回的Mpayload数据内容
        val returnData = mutableListOf<ByteArray>()
        val dataList = resData.responseData ?: listOf()
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }
        ///解造指令返回包
        val responseCommand = PinsBLECommandResponseOpener.openBleResponseList(
            operatorType = PinsBLECommandOperatorType.localInstructions,
            response = returnData
        )
        // An empty opened list ends with responseError, the same code every operation uses for
        // unpacking.
        if(responseCommand.isEmpty()){
            LogUtils.log("程序组评价指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        ///生成指令原始数据返回模型
        val insRes = TelectrlInsresultParamsModel(
            data = responseCommand,
            cmdType = PinsBLEIPGInsType.PROM_SCORE
        )
        ///解造原始指令并获取设备返回数据模型
        val result = factory.reformResponse(data = insRes)
        if (result.isSuccess == false)
        {
            LogUtils.log("程序组评价指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Sends the factory's programGroup commands for groupId after a status read, then parses the
     * replies as PROM_GROUP. This method's name differs from the factory method it calls.
     */
    override suspend fun groupProgram(
        groupId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError>
    {
        ///刷新设备状态
        val deviceUpdate = updateDeviceStatusInfo(communicationType = communicationType)
        // The status read's error is returned unchanged, so callers get the same code they would
        // from updateDeviceStatusInfo directly.
        if(deviceUpdate.error != null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = deviceUpdate.error)

        ///获取设备编程指令操作器
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )
        ///获取切换使能程序组指令原文列表
        val commandSources : List<PinsBLECommand> = factory.programGroup(
            groupId = groupId
        )
        // An empty list from programGroup ends with commandSourceEmpty before any group command is
        // sent.
        if (commandSources.isEmpty()) {
            LogUtils.log("切换使能程序组指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        ///发送指令并获取响应
        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commandSources,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        ///检测发送反应
        if(commandSendRes.isSuccess == false){
            LogUtils.log("切换使能程序组指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }
        ///检测指令返回
        val resData = commandSendRes.resultInfo
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("切换使能程序组返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        ///获取指令返回的Mpayload数据内容
        val returnData = mutableListOf<ByteArray>()
        val dataList = resData.responseData ?: listOf()
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }
        ///解造指令返回包
        val responseCommand = PinsBLECommandResponseOpener.openBleResponseList(
            operatorType = PinsBLECommandOperatorType.localInstructions,
            response = returnData
        )
        // An empty opened list gives responseError, like the other operations, once the commands
        // have already been answered.
        if(responseCommand.isEmpty()){
            LogUtils.log("切换使能程序组指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        ///生成指令原始数据返回模型
        val insRes = TelectrlInsresultParamsModel(
            data = responseCommand,
            cmdType = PinsBLEIPGInsType.PROM_GROUP
        )
        ///解造原始指令并获取设备返回数据模型
        val result = factory.reformResponse(data = insRes)
        if (result.isSuccess == false)
        {
            LogUtils.log("切换使能程序组指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Sends the factory's stimulationOnoff commands after a status read, then parses the replies
     * as STIM_ONOFF. Here on is an Int passed straight to the factory, unlike the Boolean flags of
     * programSchthy and mriCtrl.
     */
    override suspend fun stimulationOnoff(
        on: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError>
    {
        ///刷新设备状态
        val deviceUpdate = updateDeviceStatusInfo(communicationType = communicationType)
        // The status read must succeed before any stimulation change is built.
        if(deviceUpdate.error != null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = deviceUpdate.error)

        ///获取设备编程指令操作器
        val factory =
            ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )
        ///获取刺激开关状态变化指令原文列表
        val commandSources : List<PinsBLECommand> = factory.stimulationOnoff(
           on = on
        )
        // An empty list from stimulationOnoff, for whatever on value was given, ends with
        // commandSourceEmpty.
        if (commandSources.isEmpty()) {
            LogUtils.log("获取刺激开关状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        ///发送指令并获取响应
        val commandSendRes = PinsBLE.shared.sendCommands(
            commands = commandSources,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            null
        )
        ///检测发送反应
        if(commandSendRes.isSuccess == false){
            LogUtils.log("刺激开关状态变化指令返回异常 ${commandSendRes.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = commandSendRes.error)
        }
        ///检测指令返回
        val resData = commandSendRes.resultInfo
        if(commandSendRes.resultInfo == null || resData?.responseData == null){
            LogUtils.log("刺激开关状态变化返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        ///获取指令返回的Mpayload数据内容
        val returnData = mutableListOf<ByteArray>()
        val dataList = resData.responseData ?: listOf()
        if(dataList.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }else{
            for (dataInfo in dataList){
                returnData.add(dataInfo.responseData)
            }
        }
        ///解造指令返回包
        val responseCommand = PinsBLECommandResponseOpener.openBleResponseList(
            operatorType = PinsBLECommandOperatorType.localInstructions,
            response = returnData
        )
        // An empty opened list is reported as responseError after the commands have already been
        // answered.
        if(responseCommand.isEmpty()){
            LogUtils.log("刺激开关状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        ///生成指令原始数据返回模型
        val insRes = TelectrlInsresultParamsModel(
            data = responseCommand,
            cmdType = PinsBLEIPGInsType.STIM_ONOFF
        )
        ///解造原始指令并获取设备返回数据模型
        val result = factory.reformResponse(data = insRes)
        // A parse failure returns the factory's error. Success returns the parsed map alone,
        // without the status data read earlier.
        if (result.isSuccess == false)
        {
            LogUtils.log("刺激开关状态变化指令数据解析异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
            resultInfo = result.resultInfo
        )
    }

    /**
     * Not supported for this model. It returns notSupportStimulator at once, whatever position is
     * given, with no status read, no factory check and no BLE traffic.
     */
    override suspend fun chargePos(
        position: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Likewise returns notSupportStimulator for either value of on, without touching the device or
     * the shared service.
     */
    override suspend fun mriCtrl(
        on: Boolean,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Gives the same unsupported result as chargePos and mriCtrl. Unlike every other failure in
     * this class, it does not depend on connection or factory state.
     */
    override suspend fun dayCycle(
        on: Boolean,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
}
