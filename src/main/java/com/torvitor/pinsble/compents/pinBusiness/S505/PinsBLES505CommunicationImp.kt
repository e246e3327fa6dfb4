/*
 * Carries out the I_IPGCommunication exchanges for one IPG family over the shared PinsBLE link. A
 * typical method works in four steps: it takes the command factory from ipgCommService, asks the
 * factory for a command list, sends that list with PinsBLE.shared.sendCommands, and hands the
 * unpacked reply, wrapped in a TelectrlInsresultParamsModel, back to the factory's reformResponse.
 * The PinsBLEIPGInsType given to reformResponse selects the parser. The shared state lives outside
 * the class, in the factory and its ipgInfo.preHandshakeResult: handshakeResult stores a handshake
 * reply through ipgInfo, and most other methods stop with shakeHandResponseError while those bytes
 * are empty. A failure at any stage is logged and returned as a failed PinsBLEResult.
 */
package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.config.LogConst
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.IPGCommunicationService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PatientTelemetryStatus
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.toHexStringWithFormat
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.alibaba.fastjson.JSON
import com.torvitor.pinsble.compents.pinBusiness.CommunicationPointListener
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import kotlin.jvm.internal.Ref
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import java.util.Date
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinBusiness.PLSPatientInfoModel
import com.torvitor.pinsble.compents.pinBusiness.PLSChargePodsExtModel

/**
 * Keeps no state of its own. ipgCommService is a getter that reads PinsBLE.shared.ipgCommService
 * on every access, so each method runs against whatever service and command factory are current
 * when it is called. preHandshakeResult is read through the same chain, so a factory replaced
 * between calls brings its own handshake state.
 */
class PinsBLES505CommunicationImp: I_IPGCommunication {

    //写个内部属性
    private val ipgCommService: IPGCommunicationService get() = PinsBLE.shared.ipgCommService

    /**
     * Produces the parsed telemetry map by one of two routes. When a patient programmer that
     * supports patient telemetry is in use and the telemetry status allows it, the bytes already
     * in teleResult are parsed and nothing is sent. Otherwise the factory's telemetry commands are
     * sent and their reply is parsed. Both routes parse with the same cmdType, so the
     * TELEMETRY/PATIENT_TELEMETRY choice below shapes either result.
     */
    override suspend fun programTelemertyPlus(
        communicationType: PatientProgrammerCommuType,
        teleResult: ByteArray?,
        proportionListener: IProportionListener?,
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // The factory is checked before anything else, including the pass-through route, so even
        // parsing teleResult needs an initialised factory.
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
            error = PinsBLEProgramError.factoryNotInit,
        )

        // 判断当前是否为PPM或是连接患者程控
        val islPPM = PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM
        // isSPPLUS is true only when the app type supports patient telemetry and a patient
        // programmer is present whose deviceType supports it too. A null programmer or a null
        // deviceType yields false.
        val isSPPLUS: Boolean = if (PinsBLE.shared.appType.supportPatientTelemetry()) {
            val patientProgrammer = PinsBLE.shared.patientProgrammer
            // The comparison with true turns a null deviceType into false instead of a null
            // Boolean.
            patientProgrammer != null && patientProgrammer.deviceType?.supportPatientTelemetry() == true
        } else {
            false
        }

        // 判断是否不支持使用改协议去读取ipg识别器
        val isnotSupportedBLE = !(ipgCommService.commandsFactory?.ipgInfo?.ipgType?.supportedBLE() ?: false)

        //判断是否支持患者遥测的指令
        val supportPatientTelemetry = ipgCommService.commandsFactory?.ipgInfo?.ipgType?.supportPatientTelemetry() ?: false

        // Read once and used by both branches of the when below. FALLBACK_BLE and HANDSHAKE_ONLY
        // send the method down the command-sending route even when isSPPLUS holds.
        val telemetryStatus = ipgCommService.patientTelemetryStatus

        //判断当前应用与IPG是否都支持患者遥测
        val isNewIPGIsSupportedPPM = PinsBLE.shared.appType.supportPatientTelemetry() && supportPatientTelemetry

        // Worked cases for cmdType. isSPPLUS false, with both the app and the IPG type supporting
        // patient telemetry, gives PATIENT_TELEMETRY. isSPPLUS false with an IPG type lacking that
        // support gives TELEMETRY. isSPPLUS true gives PATIENT_TELEMETRY whatever the IPG type
        // reports.
        val  cmdType = if(!isSPPLUS && !isNewIPGIsSupportedPPM) PinsBLEIPGInsType.TELEMETRY else  PinsBLEIPGInsType.PATIENT_TELEMETRY

        // Branch order matters: the first branch returns, the second only logs and falls through,
        // and every other case falls through silently to the send route. The pass-through branch
        // needs three things: isSPPLUS, a status other than FALLBACK_BLE and HANDSHAKE_ONLY, and
        // at least one of these three (a global PPM communication type, an IPG type without BLE
        // support, or a PPM checkIpgSettingType).
        when {
            // 连接SPP设备/S5 && isnotSupportedBLE/ppm场景 进行透传
            (isSPPLUS) && (telemetryStatus != PatientTelemetryStatus.FALLBACK_BLE && telemetryStatus != PatientTelemetryStatus.HANDSHAKE_ONLY) && (islPPM || isnotSupportedBLE || PinsBLE.shared.ipgCommService.checkIpgSettingType == CommunnicationSettingType.PPM) -> {
                // Logs the caller's bytes in formatted hex so the pass-through input can be
                // compared with the parsed output.
                PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x患者遥测,解析遥测数据，cmdType:$cmdType，teleResult:${teleResult?.toHexStringWithFormat()}")
                // The bytes the caller already holds become the single element of the data list.
                // There is no handshake check or send on this route, so an empty
                // preHandshakeResult does not block it.
                val data = TelectrlInsresultParamsModel(
                    listOf(teleResult),
                    cmdType = cmdType
                )
                // The factory's result, success or failure, goes back to the caller unchanged.
                return factory.reformResponse(data = data);
            }

            // Reached when the status is FALLBACK_BLE or HANDSHAKE_ONLY, whether or not isSPPLUS
            // holds. After the warning, execution continues to the handshake guard and
            // factory.telemetry() below.
            telemetryStatus == PatientTelemetryStatus.FALLBACK_BLE || telemetryStatus == PatientTelemetryStatus.HANDSHAKE_ONLY -> {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x患者遥测，C703 0x35未提供可解析遥测，使用已识别型号执行factory.telemetry()")
            }
            else -> {}
        }

        // 检查 preHandshakeResult
        val boardPossitionStatus = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // Every path that sends telemetry commands passes this guard. An empty handshake stops
        // with shakeHandResponseError before any command is built.
        if (boardPossitionStatus.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-握手数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.shakeHandResponseError,
            )
        }

        // Unlike most factory calls in this class, telemetry() returns a PinsBLEResult, so
        // building the command list can fail on its own. Its error is passed on unchanged.
        val tSourceResult = factory.telemetry()
        if (!tSourceResult.isSuccess) {
            // PinsBLEErrorDescription turns the factory's error into readable text for the summary
            // log.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-${PinsBLEErrorDescription(tSourceResult.error)}", summaryState = SummaryState.USE_SUMMARY)
            val result =
                PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = tSourceResult.error)
            return result
        }
        // A successful build whose resultInfo is null is treated as an empty list and reported as
        // commandSourceEmpty below.
        val tSource: List<PinsBLECommand> = tSourceResult.resultInfo ?: emptyList()
        if (tSource.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-序列为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.commandSourceEmpty,
            )
        }

        // Sent with the parserServiceInstructions operator type. proportionListener receives
        // progress during the exchange.
        val result = PinsBLE.shared.sendCommands(
            commands = tSource,
            operatorType = PinsBLECommandOperatorType.parserServiceInstructions,
            mIProportionListener = proportionListener)

        // Three checks run in order: the send succeeded, the operator result carries responseData,
        // and the unpacked response bytes are non-empty. In this method a missing responseData and
        // an empty response both map to responseError.
        if (result.isSuccess) {
            val operatorResult = result.resultInfo
            if (operatorResult?.responseData != null) {
                // response holds the unpacked reply bytes. A null response is treated as an empty
                // array so that the single isEmpty test covers both cases.
                val response = operatorResult.response ?: byteArrayOf()
                // 第一步：对 response 进行校验
                if (response.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-遥测返回数据解包异常", summaryState = SummaryState.USE_SUMMARY)
                    var result =
                        PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                    return result
                }
                // The reply is parsed with the cmdType chosen above. The decision made for the
                // pass-through route therefore also governs how a reply sent over BLE is read.
                val data = TelectrlInsresultParamsModel(
                    listOf(response),
                    cmdType = cmdType
                )
                PinsBLELogUtils.share.PinsBLELogWaring(message = "我要打印数据了33333------------")
                // A parse failure is returned exactly as the factory produced it. A success is
                // rewrapped, so the caller gets only the parsed map as resultInfo.
                val result = factory.reformResponse(data = data);
                if (!result.isSuccess) {
                    return result
                }
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result.resultInfo)
            }else{
                // This branch handles a successful send that carried no responseData at all. That
                // is a different case from an empty unpacked response.
                PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
                val result =
                    PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                return result
            }

        } else {
            // The transport error is copied into a new failure result. It is then logged as JSON
            // through JsonTools before being returned.
            val ressult = PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
            val logDataStr =  "获取遥测指令失败-返回数据错误：${JsonTools.toString(ressult.error)}"
            PinsBLELogUtils.share.PinsBLELogWaring(message = logDataStr)
            return ressult
        }
    }

    /**
     * Runs the function self-diagnosis exchange and returns the unpacked reply bytes themselves,
     * with no reformResponse call, so any parsing happens in the caller.
     */
    override suspend fun ipgFunctionSelfDiagnosisImp(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?
    ): PinsBLEResult<ByteArray,PinsBLEError>{
        // factoryNotInit is checked first, so a missing factory is reported even when no handshake
        // was ever stored.
        val commandsFactory = this.ipgCommService.commandsFactory?: return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        // 获得握手数据
        val preShakehandData = this.ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        // Handshake guard. This failure is logged only through LogUtils, while the failures after
        // sending also write a stored warning event under the EEGDataCollect tag.
        if (preShakehandData.isEmpty()){
            LogUtils.log("【读取监测日志】Imp 握手数据为空")
            return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // ipgFunctionSelfDiagnosis returns the command list directly, so an empty list is the only
        // build failure that can be detected here.
        val commands = commandsFactory.ipgFunctionSelfDiagnosis()
        if (commands.isEmpty()){
            LogUtils.log("【读取监测日志】获取遥测指令序列为空")
            return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent as parserServiceInstructions, the same operator type the telemetry route uses, with
        // progress reported to proportionListener.
        val result = PinsBLE.shared.sendCommands(commands = commands,
            operatorType = PinsBLECommandOperatorType.parserServiceInstructions,
            mIProportionListener = proportionListener)
        if (result.isSuccess){
            // responseData must be present and the unpacked response must be non-empty. Either gap
            // becomes responseError, and both branches log the same warning text.
            if (result.resultInfo!=null&&result.resultInfo?.responseData!=null){
                var response = result.resultInfo?.response
                if ((response!=null)&&(response.isNotEmpty())){
                    // Success carries the raw unpacked bytes, not a parsed map.
                    return PinsBLEResult<ByteArray,PinsBLEError>().success(response)
                }else{
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "【读取监测日志-遥测】指令通信失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
                    // Besides the summary warning, the failure is stored as an event through
                    // LogStorePrinter so it appears in the EEGDataCollect log.
                    LogStorePrinter.getInstance().putEvent("【读取监测日志】Imp 指令通信失败-指令返回数据为空", LogConst.warning, "EEGDataCollect")
                    return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }
            }else{
                PinsBLELogUtils.share.PinsBLELogWaring(message = "【读取监测日志-遥测】指令通信失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
                LogStorePrinter.getInstance().putEvent("【读取监测日志】Imp 指令通信失败-指令返回数据为空", LogConst.warning, "EEGDataCollect")
                return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }
        }else{
            // The transport error is wrapped and then logged twice: once through PinsBLELogUtils
            // and once as a stored warning event.
            val finalError = PinsBLEResult<ByteArray,PinsBLEError>().failure(error = result.error)
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【读取监测日志-遥测】指令通信失败-返回数据错误：${JsonTools.toString(result.error)}")
            LogStorePrinter.getInstance().putEvent("【读取监测日志】Imp 指令通信失败-返回数据错误：${JsonTools.toString(finalError.error)}", LogConst.warning, "EEGDataCollect")
            return finalError
        }
    }

    /**
     * Reads the index of stored monitoring records. The command list is built from a telemetry
     * reply the caller already holds. The result is the list of reply packets, left unparsed.
     */
    override suspend fun monitorDataIndexReadImp(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        telemetryResult: ByteArray
    ): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        // The factory is checked before the handshake, matching the order used by the other
        // methods.
        val commandsFactory = this.ipgCommService.commandsFactory
            ?: return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )

        // 获得握手数据
        val preShakehandData =
            this.ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (preShakehandData.isEmpty()) {
            LogUtils.log("【读取监测日志】Imp 握手数据为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                error = PinsBLEProgramError.shakeHandResponseError
            )
        }
        // monitorDataIndexRead builds its commands from telemetryResult, so the caller must supply
        // that IPG reply. An empty list becomes commandSourceEmpty.
        val commands = commandsFactory.monitorDataIndexRead(telemetryResult)
        if (commands.isEmpty()) {
            LogUtils.log("【监测记录上传】：获取监测日志索引指令序列为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }
        // Uses the monitorDataIndex operator type with the TWO_DIMENSIONAL open type. The reply is
        // read from responseList below, not from the single response array used elsewhere.
        val result = PinsBLE.shared.sendCommands(
            commands = commands,
            operatorType = PinsBLECommandOperatorType.monitorDataIndex,
            openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            mIProportionListener = proportionListener
        )

        if (result.isSuccess) {
            // Both the operator result and its responseData must be present before the packet list
            // is looked at.
            if (result.resultInfo != null && result.resultInfo?.responseData != null) {
                var responseList = result.resultInfo?.responseList
                // isNullOrEmpty treats a null list and a list with no packets the same way; both
                // give responseError.
                if (responseList.isNullOrEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空",
                        summaryState = SummaryState.USE_SUMMARY
                    )
                    LogUtils.log("【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空")
                    return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                } else {
                    // The packet list goes back as sendCommands produced it, with no parsing.
                    return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(responseList)
                }
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空",
                    summaryState = SummaryState.USE_SUMMARY
                )
                // Same stored warning event as the other monitoring reads, under the
                // EEGDataCollect tag.
                LogStorePrinter.getInstance().putEvent("【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空", LogConst.warning, "EEGDataCollect")
                return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }
        } else {
            // The transport error is wrapped first so that the stored event below logs the same
            // error object that is returned.
            val finalError = PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                error = result.error
            )
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【监测记录上传】：读取监测记录索引指令通信失败-返回数据错误：${JsonTools.toString(result.error)}")
            LogStorePrinter.getInstance().putEvent("【监测记录上传】：读取监测记录索引指令通信失败-返回数据错误：${JsonTools.toString(finalError.error)}", LogConst.warning, "EEGDataCollect")
            return finalError
        }
    }

    /**
     * Reads monitoring records group by group. The factory returns pairs whose second element is a
     * command list, and each non-empty list is sent by its own sendCommands call. Record data
     * reaches the caller through listener rather than through the return value, which carries null
     * on success. The first group that fails ends the loop, so later groups are not sent.
     */
    override suspend fun monitorDataReadImp(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        telemetryResult: ByteArray,
        monitorDataIndexResult: MutableList<ByteArray>,
        listener: MonitorDataReadListener
    ): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        // PinsBLEResult.init() takes its type arguments from the declared return type. The return
        // inside run leaves the whole method.
        val factory = ipgCommService.commandsFactory ?: run {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.factoryNotInit)
        }

        val handShakeData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        if (handShakeData.isEmpty()){
            LogUtils.log("【读取监测日志】Imp 握手数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // monitorDataRead builds the grouped commands from the telemetry reply and the index
        // packets. An empty outer list is commandSourceEmpty, while empty inner lists are handled
        // inside the loop.
        val cmds = factory.monitorDataRead(telemetryResult, monitorDataIndexResult)
        if (cmds.isEmpty()) {
            // 指令序列为空
            LogUtils.log("【读取监测日志】获取【监测日志读取】指令序列为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // Groups are sent one after another, each awaiting its suspend send before the next
        // starts.
        for (cmd in cmds) {
            // A group with no commands is skipped: it is not sent and gets no progress updates. If
            // every group is empty, the method still returns success.
            if (cmd.second.isEmpty()) {
                continue
            }

            // The counters are created inside the loop, so progress starts again from zero for
            // each group.
            var successCount = 0
            var errorCount = 0

            // The group's packages reach the read's listener through MonitorDataReadCommandResultListener.
            val forward = MonitorDataReadCommandResultListener(Ref.IntRef(), listener, cmd, Ref.IntRef())
            // Wraps the forwarding listener. Every callback goes to forward first, and
            // afterFireCommand also drives progress from this group's counters.
            val monitorDataReadCommandResult = object : CommunicationPointListener {
                override fun afterFireCommand(success: Boolean, commandLabel: String, commandIndex: Int, commandRetryCnt: Int) {
                    forward.afterFireCommand(success, commandLabel, commandIndex, commandRetryCnt)
                    // A failed command counts as an error and returns before progress is reported,
                    // so progress reflects successful commands only.
                    if (!success) { errorCount++; return }
                    // Progress is successes divided by the group size. Example for a group of 4
                    // commands where the second fails: 0.25 after the first, nothing for the
                    // second, then 0.5 and 0.75 after the third and fourth.
                    successCount++
                    proportionListener?.onUpdate(successCount / cmd.second.size.toFloat(), commandIndex)
                }
                // The remaining callbacks pass straight through to forward with no extra work.
                override fun beforeSendCommands() = forward.beforeSendCommands()
                override fun afterSendCommands(success: Boolean) = forward.afterSendCommands(success)
                override fun beforeFireCommand(commandLabel: String, commandIndex: Int) = forward.beforeFireCommand(commandLabel, commandIndex)
                override fun onUpdateData(commandIndex: Int, packageIndex: Int, data: ByteArray) = forward.onUpdateData(commandIndex, packageIndex, data)
            }

            // Each group goes out as a separate monitorDataRead exchange with the TWO_DIMENSIONAL
            // open type. The wrapper listener is attached so that per-command events and data
            // packages are seen while the group is being sent.
            val sendCmdResult =
                PinsBLE.shared.sendCommands(
                    commands = cmd.second,
                    operatorType = PinsBLECommandOperatorType.monitorDataRead,
                    openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
                    mIProportionListener = proportionListener,
                    listener = monitorDataReadCommandResult
                )

            // A transport failure returns at once with that error, and the groups after this one
            // are not sent.
            if (!sendCmdResult.isSuccess) {
                // 发送指令失败
                val errorResult = PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = sendCmdResult.error)
                PinsBLELogUtils.share.PinsBLELogWaring(null, "【监测记录上传】：读取监测记录指令通信失败-返回数据错误：${JsonTools.toString(sendCmdResult.error)}")
                LogStorePrinter.getInstance().putEvent("【监测记录上传】：读取监测记录指令通信失败-返回数据错误：${JsonTools.toString(sendCmdResult.error)}", LogConst.warning, "EEGDataCollect")
                return errorResult
            } else {
                val info = sendCmdResult.resultInfo
                // A missing responseData ends the method with responseError. When responseData is
                // present it is not read here, because package data travels through the listener
                // callbacks.
                info?.responseData ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "【监测记录上传】：读取监测记录指令通信失败 返回数据为空", summaryState = SummaryState.USE_SUMMARY)
                    LogStorePrinter.getInstance().putEvent("【监测记录上传】：读取监测记录指令通信失败-返回数据为空", LogConst.warning, "EEGDataCollect")
                    return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }
            }
        }
        // Success with null resultInfo: the record data went to listener, not into this result.
        return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(null)

    }

    /**
     * Runs the IPG self-diagnosis and parses the reply as IPG_DIAGNOSIS. It returns a five-entry
     * map, with keys tele_stimid, serial, tele_model, tele_result and tele_parser, mixing parsed
     * fields, the IPG type and JSON strings of both the raw and the parsed data.
     */
    override suspend fun ipgSelfDiagnosis(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        extendData: Map<String, Any>?
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // The return inside run leaves the method; init() infers the Map result type.
        val factory = ipgCommService.commandsFactory ?: run {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.factoryNotInit)
        }
    
        val handShakeData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        if (handShakeData.isEmpty()){
            LogUtils.log("握手数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
    
        // ipgSelfDiagnosis returns a PinsBLEResult, so building commands can fail with its own
        // error, which is passed on.
        val cmdResult = factory.ipgSelfDiagnosis()
        if (!cmdResult.isSuccess) {
            LogUtils.log("获取【自检】指令序列失败,${PinsBLEErrorDescription(cmdResult.error)}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = cmdResult.error)
        }
        // A successful build with null resultInfo counts as empty and gives commandSourceEmpty.
        val cmds = cmdResult.resultInfo ?: listOf()
        if (cmds.isEmpty()) {
            LogUtils.log("获取遥测指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // Sent as parserServiceInstructions, with progress going to proportionListener.
        val sendCmdResult = PinsBLE.shared.sendCommands(
            commands = cmds,
            operatorType = PinsBLECommandOperatorType.parserServiceInstructions,
            mIProportionListener = proportionListener)
    
        if (!sendCmdResult.isSuccess) {
            val errorResult = PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendCmdResult.error)
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取遥测指令失败-返回数据错误：${JsonTools.toString(errorResult.error)}")
            return errorResult
        }
    
        val responseResult = sendCmdResult.resultInfo
        // A null operator result or null responseData gives responseError. An empty unpacked
        // response below gives responseError too.
        if (responseResult?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取遥测指令失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val originResponseData =  responseResult?.response ?: byteArrayOf()

        if (originResponseData.isEmpty()) {
            LogUtils.log("遥测返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // This constructor call receives the byte array itself, not the one-element list the other
        // methods pass. The parse type is IPG_DIAGNOSIS.
        val params = TelectrlInsresultParamsModel(originResponseData,PinsBLEIPGInsType.IPG_DIAGNOSIS)
        // A parse failure is returned unchanged, so the caller sees the parser's own error.
        val parserResult = factory.reformResponse(params)
        if (!parserResult.isSuccess){
            return parserResult
        }
        var parseResultMap = parserResult.resultInfo as Map<String,Any>
        // Every path in this let block returns, so nothing after it runs.
        parseResultMap.let {
            // 解析上传上位机的数据。
            val tele_model = (it["sn"] as? Map<*, *>) ?: mapOf<String,String>()
            // origin is used only when it is an Int. Other types, Long and Double included, give 0
            // through the safe cast.
            val tele_stimid = (tele_model["origin"] as? Int) ?: 0
            // parser is used only when it is a String; anything else gives the empty string.
            val tele_parser = (tele_model["parser"] as? String) ?: ""
            // tele_model comes from the connected IPG type's rawValue converted with toInt, not
            // from the parsed reply.
            val tele_model_505 = factory.ipgInfo.ipgType.rawValue.toInt()

            // tele_result is the raw reply bytes serialised by JsonTools, so the receiver gets the
            // unparsed data alongside the parse.
            val rawDataString = JsonTools.toString(originResponseData)

            // tele_parser is the whole parsed map serialised by fastjson, including the sn entry
            // read above.
            val resultDataString = JSON.toJSONString(parseResultMap)

            // Example: a parsed map holding sn = {origin: 7, parser: "A1"} yields tele_stimid 7
            // and serial "A1". With no sn entry, the same keys get 0 and "".
            val achieveData = mutableMapOf(
                "tele_stimid" to tele_stimid,
                "serial" to tele_parser,
                "tele_model" to tele_model_505,
                "tele_result" to rawDataString,
                "tele_parser" to resultDataString
            )
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(resultInfo = achieveData)
        }

    }

    /**
     * Not supported for this IPG. It returns notSupportStimulator without checking the factory or
     * contacting the device.
     */
    override suspend fun updateDeviceStatusInfo(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
       return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Sends basic patient-programming parameters and parses the reply as PATIENT_PROM. The steps
     * run in this order: factory, handshake, build, send, check responseData, check response,
     * parse.
     */
    override suspend fun programPatientBasic(
        checkDeviceStatus: Boolean,
        params: PLSBasicParameterModel,
        communicationType: PatientProgrammerCommuType
    ) : PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val closure_commandsFactory = this.ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        val preHandshakeData = this.ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        // An empty handshake blocks programming before any command is built from params.
        if (preHandshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取患者控制编程指令握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        // 获取编程指令
        val closure_sendCommand = closure_commandsFactory.programPatientBasic(params)
        // programPatientBasic returns the list directly, so emptiness is the only build failure
        // visible here.
        if (closure_sendCommand.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"获取患者控制编程指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val closure_sendCommandResult = PinsBLE.shared.sendCommands(closure_sendCommand, PinsBLECommandOperatorType.parserServiceInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        // sendCommands is called positionally here. The arguments are the commands, the
        // parserServiceInstructions operator type, the caller's communicationType and openCommand
        // as the result type.
        if (!closure_sendCommandResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"患者控制编程指令返回异常 ${closure_sendCommandResult.error}")
            // The transport error is passed on as is, after being logged through its string form.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, closure_sendCommandResult.error)
        }

        // 解析指令
        val closure_sendCommandOperatorResultInfo = closure_sendCommandResult.resultInfo
        // A null operator result or null responseData both give responseDataEmpty. The smart cast
        // after this check lets response be read below without a safe call.
        if (closure_sendCommandOperatorResultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"患者控制编程指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        // An empty unpacked reply, as opposed to a missing one, gives responseError.
        val closure_sendCommandResponse = closure_sendCommandOperatorResultInfo.response ?: byteArrayOf()
        if (closure_sendCommandResponse.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"患者控制编程指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }
        val closure_resultParamsModel = TelectrlInsresultParamsModel(
            listOf(closure_sendCommandResponse),
            PinsBLEIPGInsType.PATIENT_PROM
        )
        // PATIENT_PROM selects the parser. A parse failure is returned unchanged, and a success is
        // rewrapped with only the parsed map.
        val closure_resultValue = closure_commandsFactory.reformResponse(closure_resultParamsModel)
        if (!closure_resultValue.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"患者控制编程指令数据解析异常 ${closure_resultValue.error}")
            return closure_resultValue
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(closure_resultValue.resultInfo)
    }
    /**
     * Same order of steps as programPatientBasic, but the commands come from a
     * PLSprogramOnOffModel and the reply is parsed as Program_Set.
     */
    override suspend fun modifyProgramStatus(
        params: PLSprogramOnOffModel,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val closure_commandsFactory = this.ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        val preHandshakeData = this.ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        if (preHandshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }

        // 获取编程指令
        val closure_sendCommand = closure_commandsFactory.modifyProgramStatus(params)
        if (closure_sendCommand.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        // 发送指令
        val closure_sendCommandResult = PinsBLE.shared.sendCommands(closure_sendCommand, PinsBLECommandOperatorType.parserServiceInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        // The send uses parserServiceInstructions here as well, with the caller's
        // communicationType and openCommand.
        if (!closure_sendCommandResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令返回异常 ${closure_sendCommandResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, closure_sendCommandResult.error)
        }

        // 解析指令
        val closure_sendCommandOperatorResultInfo = closure_sendCommandResult.resultInfo
        // A missing result or missing responseData gives responseDataEmpty, matching
        // programPatientBasic.
        if (closure_sendCommandOperatorResultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }

        val closure_sendCommandResponse = closure_sendCommandOperatorResultInfo.response ?: byteArrayOf()
        if (closure_sendCommandResponse.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }
        // Program_Set is the parse type; the reply is passed as a single-element list.
        val closure_resultParamsModel = TelectrlInsresultParamsModel(
            listOf(closure_sendCommandResponse),
            PinsBLEIPGInsType.Program_Set
        )
        val closure_resultValue = closure_commandsFactory.reformResponse(closure_resultParamsModel)
        if (!closure_resultValue.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取program启停编程指令数据解析异常 ${closure_resultValue.error}")
            return closure_resultValue
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(closure_resultValue.resultInfo)
    }

    /**
     * Not supported for this IPG; it returns notSupportStimulator at once.
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTrigger(
        eventId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Sends the clock-setting commands built from date and parses the reply as PROM_CLOCK. The
     * steps are chained with let and elvis: takeIf turns an empty command list into null, which
     * reaches the final elvis, and a reply without responseData reaches the inner elvis. The
     * result map allows null values, unlike most methods here.
     */
    override suspend fun programClock(date: Date, communicationType: PatientProgrammerCommuType):  PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val factory: PinsBLEIPGCommandFactory = ipgCommService?.commandsFactory?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            PinsBLEProgramError.factoryNotInit
        )
        // The handshake bytes share this name with the send result declared inside the let block
        // below, which shadows it.
        val shakeHandResult: ByteArray = ipgCommService?.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        if(shakeHandResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                PinsBLEProgramError.shakeHandResponseError
            )
        }

        //组建发送指令序列
        factory.programClock(date).takeIf { it.isNotEmpty() }?.let {
            // This inner shakeHandResult holds the send result, not handshake bytes. It is sent as
            // localInstructions with the caller's communicationType and openCommand.
            val shakeHandResult = PinsBLE.shared.sendCommands(it, operatorType = PinsBLECommandOperatorType.localInstructions, communicationType = communicationType, resultType = PinsBLECommandOpenType.openCommand)

            // A transport failure returns here, before the reply type is examined.
            if (!shakeHandResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "时钟同步指令返回异常 ${shakeHandResult.error}")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    shakeHandResult.error
                )
            }
            (shakeHandResult.resultInfo as? PinsBLEOperatorResult)?.responseData?.let { response ->
                val responds = (shakeHandResult.resultInfo as? PinsBLEOperatorResult)?.response ?: byteArrayOf()
                // This block runs only when the reply is a PinsBLEOperatorResult with
                // responseData. Inside it, the unpacked bytes must still be non-empty, otherwise
                // the result is responseError.
                if(responds.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "时钟同步指令返回数据解包异常")
                    return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                        PinsBLEProgramError.responseError
                    )
                }

                //解析返回参数
                 val repModel = TelectrlInsresultParamsModel(data = listOf(responds), cmdType= PinsBLEIPGInsType.PROM_CLOCK)
                // PROM_CLOCK selects the clock-reply parser, which receives the bytes as a
                // one-element list.
                val result = factory.reformResponse(repModel)
                if (!result.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "时钟同步指令数据解析异常 ${result.error}")
                    return result
                }

                // On success the parsed map is rewrapped into the nullable-value result type.
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
                    result.resultInfo
                )
            }?:let {
                // The block above returns on every path, so this runs only when the safe-call
                // chain yields null: the reply was not a PinsBLEOperatorResult or had no
                // responseData.
                PinsBLELogUtils.share.PinsBLELogWaring(null,"时钟同步指令返回数据为空")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    PinsBLEProgramError.responseDataEmpty
                )
            }
        }?: let {
            // Reached only when takeIf rejected an empty command list, because the outer block
            // returns on every path.
            PinsBLELogUtils.share.PinsBLELogWaring(null,"获取时钟同步指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                PinsBLEProgramError.commandSourceEmpty
            )
        }
    }
    /**
     * Same chained shape as programClock. on sets the timed-stimulation switch, and an empty map
     * is passed as the factory's second argument. The reply is parsed as PROM_SCHY.
     */
    override suspend fun programSchthy(
        on: Boolean,
        communicationType: PatientProgrammerCommuType
    ):  PinsBLEResult<Map<String, Any?>, PinsBLEError> {

        val factory: PinsBLEIPGCommandFactory = ipgCommService?.commandsFactory?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            PinsBLEProgramError.factoryNotInit
        )
        val shakeHandResult: ByteArray = ipgCommService?.commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        if(shakeHandResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                PinsBLEProgramError.shakeHandResponseError
            )
        }

        //组建发送指令序列
        factory.programSchthy(on, mapOf()).takeIf { it.isNotEmpty() }?.let {
            // Sent as localInstructions with openCommand, the same as the clock exchange.
            val shakeHandResult = PinsBLE.shared.sendCommands(it, operatorType = PinsBLECommandOperatorType.localInstructions, communicationType = communicationType, resultType = PinsBLECommandOpenType.openCommand)

            if (!shakeHandResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "定时刺激指令返回异常 ${shakeHandResult.error}")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    shakeHandResult.error
                )
            }
            (shakeHandResult.resultInfo as? PinsBLEOperatorResult)?.responseData?.let { response ->
                val responds = (shakeHandResult.resultInfo as? PinsBLEOperatorResult)?.response ?: byteArrayOf()
                // The responseData check happens in the let chain; this check covers unpacked
                // bytes that are present but empty.
                if(responds.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "定时刺激指令返回数据解包异常")
                    return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                        PinsBLEProgramError.responseError
                    )
                }

                //解析返回参数
                val repModel = TelectrlInsresultParamsModel(data = listOf(responds), cmdType= PinsBLEIPGInsType.PROM_SCHY)
                // PROM_SCHY selects the parser for the timed-stimulation reply.
                val result = factory.reformResponse(repModel)
                if (!result.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "定时刺激指令数据解析异常 ${result.error}")
                    return result
                }

                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
                    result.resultInfo
                )
            }?:let {
                // Runs only when the reply has no usable responseData, since the block above
                // returns on every path.
                PinsBLELogUtils.share.PinsBLELogWaring(null,"定时刺激指令返回数据为空")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    PinsBLEProgramError.responseDataEmpty
                )
            }

        }?: let {
            // Reached only when programSchthy produced no commands.
            PinsBLELogUtils.share.PinsBLELogWaring(null,"获取定时刺激指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                PinsBLEProgramError.commandSourceEmpty
            )
        }
    }

    /**
     * 获取另外一组定时激活指令
     * - Parameters:
     *   - schLogType: 定时激活命令对应的类型
     */
    override  suspend fun anotherSchthyValue(schLogType: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // anotherSchthyValue builds commands for schLogType and sends them without a progress
        // listener. It parses the reply as GET_SCHSETTING, passing schLogType to the parser
        // through extendData under the key SchLogType.
        val factory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        val handShard = ipgCommService?.commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)

        // An empty handshake stops the method before the factory is asked for commands.
        if (handShard.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // The factory result is cast to List<PinsBLECommand> before the emptiness check.
        val commands = factory.anotherSchthyValue(schLogType) as List<PinsBLECommand>
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // No communicationType is given, so sendCommands falls back to its default for that
        // argument. openCommand is passed by name.
        val result = PinsBLE.shared.sendCommands(
            commands = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            resultType = PinsBLECommandOpenType.openCommand,
            mIProportionListener = null)

        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }

        // Both reads use an as? cast; a resultInfo that is not a PinsBLEOperatorResult stops the
        // method with responseDataEmpty.
        val response = (result.resultInfo as? PinsBLEOperatorResult)?.responseData
        if (response == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        // An empty unpacked reply gives responseError, keeping it apart from a missing reply.
        val response1 = (result.resultInfo as? PinsBLEOperatorResult)?.response ?: ByteArray(0)
        if (response1.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val respData = listOf(response1)
        val resultParamModel = TelectrlInsresultParamsModel(respData, PinsBLEIPGInsType.GET_SCHSETTING)
        // extendData is set after construction and before reformResponse, so the parser receives
        // schLogType along with the bytes.
        val otherinfo: Map<String, Any> = mapOf("SchLogType" to schLogType)
        resultParamModel.extendData = otherinfo
        // The parse result is cast to the Map result type this method declares.
        val result1 = factory.reformResponse(resultParamModel) as PinsBLEResult<Map<String, Any>, PinsBLEError>

        if (!result1.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取另一组定时刺激指令数据解析异常 ${result1.error}")
            return result1
        } else {
            // On success only the parsed map is kept, rewrapped in a fresh success result.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result1.resultInfo)
        }
    }

    /**
     * 设置定时激活类型
     * - Parameters:
     *   - schthyType: 定时激活类型
     */
    override  suspend fun setSchthyType(schthyType: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // setSchthyType takes its commands from programSchthyType(schthyType). The reply is parsed
        // with the generic INS_COMM type, and no extendData is attached.
        val factory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        val handShard = ipgCommService?.commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)

        if (handShard.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // Cast to a command list, as in anotherSchthyValue, before the emptiness check.
        val commands = factory.programSchthyType(schthyType) as List<PinsBLECommand>
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // Sent without a communicationType or progress listener, so the sendCommands defaults
        // apply.
        val result = PinsBLE.shared.sendCommands(
            commands = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            resultType = PinsBLECommandOpenType.openCommand,
            mIProportionListener = null)

        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = result.error)
        }

        val response = (result.resultInfo as? PinsBLEOperatorResult)?.responseData
        if (response == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        val response1 = (result.resultInfo as? PinsBLEOperatorResult)?.response ?: ByteArray(0)
        if (response1.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val respData = listOf(response1)
        // INS_COMM is the shared parse type for acknowledgement-style replies in this class.
        val resultParamModel = TelectrlInsresultParamsModel(respData, PinsBLEIPGInsType.INS_COMM)
        val result1 = factory.reformResponse(resultParamModel) as PinsBLEResult<Map<String, Any>, PinsBLEError>

        if (!result1.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置定时刺激类型指令数据解析异常 ${result1.error}")
            return result1
        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result1.resultInfo)
        }
    }

    /**
     * S505 IPG communication: asks the device to save a program or to evaluate a program group.
     * Each call fetches the command factory, sends the commands and reshapes the response.
     */
    override suspend fun  programSave(groupId: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // programSave differs from programGroupEvaluation below in two ways: it parses
        // responseList, all unpacked packets, instead of the single response, and it passes
        // group_id to the parser through extendData.
        val factory = ipgCommService.commandsFactory ?: run {return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .failure(PinsBLEProgramError.factoryNotInit)
        }
        val preHandshakeResult = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // An empty handshake stops the save before any command is built for groupId.
        if (preHandshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.shakeHandResponseError)
        }
        // 从工厂类取指令集合
        val commands = factory.programSave(groupId)
        // An empty command list from programSave(groupId) gives commandSourceEmpty.
        if (commands.isEmpty()) {
            //错误数据处理
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取恢复至医生设置指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.commandSourceEmpty)
        }
        // 发送指令
        val result = PinsBLE.shared.sendCommands(
            commands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType, PinsBLECommandOpenType.openCommand,
        )

        // 判断数据返回是否异常
        if (!result.isSuccess) {
            // Send failure: the error is logged and passed on unchanged.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复至医生设置指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(result.error)
        }

        // 解析数据异常处理
        val response = (result.resultInfo as? PinsBLEOperatorResult)?.responseData

        // responseData must be present even though the parse below reads responseList.
        if (response == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复至医生设置指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.responseDataEmpty)
        }
        // A null or empty packet list gives responseError. Otherwise all packets go to the parser
        // together as PARAM_SAVE data.
        val responseList = (result.resultInfo as? PinsBLEOperatorResult)?.responseList?: listOf()
        if (responseList.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复至医生设置指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.responseError)
        }
        val deocdeParams = TelectrlInsresultParamsModel(
            data = responseList,
            cmdType =  PinsBLEIPGInsType.PARAM_SAVE
        )
        // group_id is attached before parsing, so the parser receives the group this save was
        // issued for.
        deocdeParams.extendData = mapOf("group_id" to groupId)
        // 数据解析
        val resolveResult = factory.reformResponse(deocdeParams)
        // A parse failure is returned as is, without being rewrapped.
        if (!resolveResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "恢复至医生设置指令数据解析异常 ${resolveResult.error}")


            return  resolveResult
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resolveResult.resultInfo)

    }

    /**
     * Sends an evaluation of groupId with scoreValue and parses the single unpacked reply as
     * PROM_SCORE. Unlike programSave, no extendData is attached.
     */
    override suspend fun  programGroupEvaluation(groupId: Int, scoreValue: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError>  {
        val factory = ipgCommService.commandsFactory ?: run {return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .failure(PinsBLEProgramError.factoryNotInit)
        }
        val preHandshakeResult = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (preHandshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.shakeHandResponseError)
        }
        // 从工厂类取指令集合
        val commands = factory.programGroupEvaluation(groupId,scoreValue)
        // programGroupEvaluation gets both groupId and scoreValue; an empty list gives
        // commandSourceEmpty.
        if (commands.isEmpty()) {
            //错误数据处理
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取程序组评价指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.commandSourceEmpty)
        }
        // 发送指令
        val result = PinsBLE.shared.sendCommands(
            commands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType, PinsBLECommandOpenType.openCommand,
        )

        // 判断数据返回是否异常
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "程序组评价指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(result.error)
        }

        // 解析数据异常处理
        val response = (result.resultInfo as? PinsBLEOperatorResult)?.responseData

        // A null operator result, including one that is not a PinsBLEOperatorResult, gives
        // responseDataEmpty.
        if (response == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "程序组评价指令返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.responseDataEmpty)
        }
        // The single unpacked reply is read, not responseList.
        val responseData_ = (result.resultInfo as? PinsBLEOperatorResult)?.response ?: byteArrayOf()
        if (responseData_.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "程序组评价指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(PinsBLEProgramError.responseError)
        }
        // PROM_SCORE selects the evaluation-reply parser.
        val deocdeParams = TelectrlInsresultParamsModel(
            data = listOf<ByteArray>(responseData_),
            cmdType =  PinsBLEIPGInsType.PROM_SCORE
        )
        // 数据解析
        val resolveResult = factory.reformResponse(deocdeParams)
        if (!resolveResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "程序组评价指令数据解析异常 ${resolveResult.error}")

            return  resolveResult
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resolveResult.resultInfo)
    }

    /**
     * Switches the active program group to groupId. The reply is then parsed as PROM_GROUP, with
     * an operatorType derived from the IPG type.
     */
    override suspend fun groupProgram(
        groupId: Int,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val commandsFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )

        // A null handshake becomes a zero-length array, and the size <= 0 test that follows works
        // the same as isEmpty.
        val handShakeResponse = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: run {
            ByteArray(
                0
            )
        }

        if (handShakeResponse.size <= 0) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.shakeHandResponseError
            )
        }

        // programGroup(groupId) builds the switch commands; an empty list gives
        // commandSourceEmpty.
        val commands = commandsFactory.programGroup(groupId)
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组指令序列为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }

        // listener = null, so no per-command callbacks are attached to this exchange.
        val writeResult = PinsBLE.shared.sendCommands(
            commands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            listener = null
        )

        if (!writeResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组指令返回异常 ${writeResult.error}" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = writeResult.error
            )
        }

        // A null result or null responseData gives responseDataEmpty before the bytes are read.
        val writeResultResponse = writeResult.resultInfo
        if (writeResultResponse?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组返回数据为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseDataEmpty
            )
        }

        // A null response counts as empty, and an empty response gives responseError.
        val data = writeResultResponse?.response ?: ByteArray(0)
        if (data.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组指令返回数据解包异常" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        val taskParam = TelectrlInsresultParamsModel(
            listOf(data),
            PinsBLEIPGInsType.PROM_GROUP
        )

        val tempCommandsFactory = commandsFactory
        // The operatorType placed in extendData comes from ipgType.operationTypeForSelectGroup(),
        // so parsing depends on the connected IPG type as well as on the reply bytes.
        val extendData = mapOf("operatorType" to tempCommandsFactory.ipgInfo.ipgType.operationTypeForSelectGroup())
        taskParam.extendData = extendData

        // The parse runs with the extendData set just above.
        val programGroupResult = commandsFactory.reformResponse(taskParam)

        if (!programGroupResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "切换使能程序组指令数据解析异常 ${programGroupResult.error}" )
            return programGroupResult
        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
                programGroupResult.resultInfo
            )
        }
    }

    // 发送刺激开关状态变化的指令。
    override suspend fun stimulationOnoff(
        on: Boolean,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // Unlike the other setters, this method first asks for a connected device for the
        // telemetry operator type. Without one it fails with the connection error deviceNotConnect
        // before the factory is even checked.
        val telemetryDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.telemetry
        )

        if (telemetryDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-当前设备未连接" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEConnectionError.deviceNotConnect
            )
        }

        // The factory check comes after the device check here.
        val commandsFactory = ipgCommService.commandsFactory
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )

        val handShakeResponse = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: run {
            ByteArray(
                0
            )
        }

        // Handshake guard: a zero-length array stops the method with shakeHandResponseError.
        if (handShakeResponse.size <= 0) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.shakeHandResponseError
            )
        }


        // 获取指令序列
        val commands = commandsFactory.stimulationOnoff(on)
        // stimulationOnoff(on) builds the switch commands; an empty list gives commandSourceEmpty.
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关状态变化指令序列为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }

        // Sent as localInstructions with the caller's communicationType and openCommand, and with
        // no listener.
        val writeResult = PinsBLE.shared.sendCommands(
            commands,
            PinsBLECommandOperatorType.localInstructions,
            communicationType,
            PinsBLECommandOpenType.openCommand,
            listener = null
        )

        if (!writeResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化指令返回异常 ${writeResult.error}" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = writeResult.error
            )
        }

        // 获取返回结果信息
        val writeResultResponse = writeResult.resultInfo
        // A missing result or missing responseData gives responseDataEmpty.
        if (writeResultResponse?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化返回数据为空" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseDataEmpty
            )
        }

        val data = writeResultResponse?.response ?: ByteArray(0)
        if (data.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化指令返回数据解包异常" )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // Parsed as STIM_ONOFF, a parse type of its own rather than the shared INS_COMM.
        val taskParam = TelectrlInsresultParamsModel(
            listOf(data),
            PinsBLEIPGInsType.STIM_ONOFF
        )

        // A parse failure is returned unchanged. A success is rewrapped with only the parsed map.
        val programGroupResult = commandsFactory.reformResponse(taskParam)

        if (!programGroupResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激开关状态变化指令数据解析异常 ${programGroupResult.error}" )
            return programGroupResult
        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(
                programGroupResult.resultInfo
            )
        }
    }


    /**
     * 程控 家庭模式状态变化
     */
    override suspend fun switchFamilyModule(params: PLSprogramOnOffModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        //指令工厂
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult.init().failure(error = PinsBLEProgramError.factoryNotInit)
        //判断是否握手
        val handshakeData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        // Family-mode switch. It builds commands from a PLSprogramOnOffModel, like
        // modifyProgramStatus, but parses the reply as INS_COMM. PinsBLEResult.init() takes its
        // types from the return type throughout.
        if (handshakeData.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        //指令转换为指令序列
        val commList = factory.switchFamilyModule(params)
        // switchFamilyModule(params) returns the command list; an empty list gives
        // commandSourceEmpty.
        if (commList.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取家庭模式状态变化指令序列为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        //发送指令序列
        val response = PinsBLE.shared.sendCommands(
            commands = commList,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand)
        // Transport failure: the error is passed on through an inferred-type failure result.
        if (!response.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "家庭模式状态变化指令返回异常 ${response.error}")
            return PinsBLEResult.init().failure(error = response.error)
        }
        // responseData and response come from the same operator result. responseData decides
        // whether anything came back, and response holds the unpacked bytes parsed below.
        val operatorResult = response.resultInfo
        val responseData = operatorResult?.responseData
        if (null == responseData){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "家庭模式状态变化返回数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        //解包后的应答数据
        val responseBytes = operatorResult?.response ?: byteArrayOf()
        // An empty unpacked reply gives responseError.
        if (responseBytes.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "家庭模式状态变化指令返回数据解包异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseError)
        }
        // The reply is wrapped and parsed in a single expression with the INS_COMM type.
        val result = factory.reformResponse(TelectrlInsresultParamsModel(listOf(responseBytes), PinsBLEIPGInsType.INS_COMM))
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "家庭模式状态变化指令数据解析异常 ${result.error}")
            return result
        }
        // On success only the parsed map is kept.
        return PinsBLEResult.init().success(result.resultInfo)
    }

    /**
     * Every call runs the same steps in the same order: factory, handshake, build commands, send,
     * check response, parse. Each failure logs a warning and returns a failure result.
     */
    /// <summary>
    /// 类别：S505
    /// 获取姿态检测
    ///</summary>
    override suspend fun positionCheck(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String,Any?>, PinsBLEError> {
        // communicationService holds the command factory. It is cast to PinsBLEIPGCommandFactory
        // before positionCheckCommands is called.
        var communicationService = ipgCommService.commandsFactory ?: return  PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // The handshake bytes are checked inline; empty or missing bytes give
        // shakeHandResponseError.
        if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)).isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // positionCheckCommands(on) builds the posture-check commands.
        val open_commands = (communicationService as PinsBLEIPGCommandFactory).positionCheckCommands(on)
        if (open_commands.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取姿态检测指令序列为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent as localInstructions with the caller's communicationType and openCommand.
        val sendResult = PinsBLE.shared.sendCommands(open_commands,
            PinsBLECommandOperatorType.localInstructions, communicationType,
            PinsBLECommandOpenType.openCommand)
        if (!sendResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = sendResult.error)
        }
        // A missing result or missing responseData gives responseDataEmpty.
        if (sendResult.resultInfo?.responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测返回数据为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // A null response is treated as empty, and an empty response gives responseError below.
        val response = sendResult.resultInfo?.response ?: ByteArray(0)
        if (response.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // The reply goes into a mutable list of one element for the POSITION_CHECK parser.
        val responses = mutableListOf<ByteArray>()
        responses.add(response)
        val params = TelectrlInsresultParamsModel(responses, PinsBLEIPGInsType.POSITION_CHECK)
        // Parsing runs through the same factory reference that built the commands.
        val result = communicationService.reformResponse(params)
        if (!result.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测指令数据解析异常 ${result.error}")
            return result
        }
        return PinsBLEResult<Map<String,Any?>, PinsBLEError>().success(resultInfo = result.resultInfo)
    }

    /// <summary>
    /// 类别：S505
    /// 家庭模式状态变化 ，on 总开关
    ///</summary>
    override suspend fun positionAdapt(on: Boolean, communicationType : PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Same steps as positionCheck but with positionAdaptCommands(on). The reply is parsed as
        // INS_COMM instead of POSITION_CHECK.
        var communicationService = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)).isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        var open_commands = (communicationService as PinsBLEIPGCommandFactory).positionAdaptCommands(on
        )
        if (open_commands.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取家庭模式状态变化指令序列为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent as localInstructions with openCommand, like positionCheck.
        var sendResult = PinsBLE.shared.sendCommands(open_commands, PinsBLECommandOperatorType.localInstructions, communicationType,
            PinsBLECommandOpenType.openCommand)

        if (!sendResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "家庭模式状态变化指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = sendResult.error)
        }

        // A missing result or responseData gives responseDataEmpty.
        if (sendResult.resultInfo?.responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "家庭模式状态变化返回数据为空")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        var response = sendResult.resultInfo?.response ?: ByteArray(0)
        if (response.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "家庭模式状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        var responses = mutableListOf<ByteArray>()
        responses.add(response)

        // INS_COMM selects the generic acknowledgement parser for this reply.
        var params = TelectrlInsresultParamsModel(responses, PinsBLEIPGInsType.INS_COMM)
        var result = communicationService.reformResponse(params)
        if (!result.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "家庭模式状态变化指令数据解析异常 ${result.error}")
            return result
        }
        return PinsBLEResult<Map<String,Any?>, PinsBLEError>().success(resultInfo = result.resultInfo)

    }

	/**
	 * Performs the handshake and stores its reply. It needs a connected device, not a stored
	 * handshake. The factory's shakeHands command is packaged by the device's own command baler
	 * and sent with the handshakes operator type, and the unpacked bytes go to ipgInfo before
	 * being parsed as HANDSHAKE. Most other methods here stop with shakeHandResponseError while
	 * preHandshakeResult is empty.
	 */
	override suspend fun handshakeResult(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
		// Looks up the device for parserServiceInstructions. Without one, the error is
		// PinsBLEProgramError.deviceNotConnect, whereas stimulationOnoff uses
		// PinsBLEConnectionError.deviceNotConnect.
		val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
		if (device == null) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手结果解析失败-当前设备未连接")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.deviceNotConnect)
		
		}
		val factory = this.ipgCommService.commandsFactory
		// The factory is checked after the device here, the reverse of most other methods.
		if (factory == null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
		
		// The single handshake command is wrapped as one group holding one command, the nested
		// shape the baler's reform takes.
		val commandOrderList = listOf(listOf(factory.shakeHands()))
		// Packaging comes from the connected device's agreement, so the framing follows that
		// device rather than the factory.
		val packageHand = device.deviceAgreement.createCommandBaler()
		val commList = packageHand.reform(commandOrderList)
		// No communicationType or result type is passed, so the sendCommands defaults apply;
		// handshakes is the operator type.
		val sendResult = PinsBLE.shared.sendCommands(
			commands = commList,
			operatorType = PinsBLECommandOperatorType.handshakes
		)
		if (!sendResult.isSuccess) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手结果解析失败-error:${PinsBLEErrorDescription(sendResult.error)}")

			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
		}
		
		// resultInfo is read as a PinsBLEOperatorResult without a safe call.
		val resultInfo = sendResult.resultInfo as PinsBLEOperatorResult
		val byteArray = resultInfo.response ?: byteArrayOf()
		// A null response counts as empty and gives responseDataEmpty here, not the responseError
		// most other methods use for empty bytes.
		if (byteArray.isEmpty()) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手结果解析失败-解包后的数据为空")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
		}
		// 保存握手响应数据
		factory.ipgInfo.updatePreHandByteArray(byteArray)
		// updatePreHandByteArray runs before this parse, so the bytes are handed to ipgInfo even
		// when the parse that follows fails.
		val responseModel = TelectrlInsresultParamsModel(data = listOf(byteArray), cmdType = PinsBLEIPGInsType.HANDSHAKE)
		// HANDSHAKE selects the handshake-reply parser. A parse failure is returned as is.
		val responseResult = factory.reformResponse(data = responseModel)
		if (!responseResult.isSuccess) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手结果解析异常 ${responseResult.error}")
			return responseResult
		}
		return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo = responseResult.resultInfo)
	}
	
	/**
	 * Sets the charge position and parses the reply as INS_COMM. Here the responseData check wraps
	 * the parse instead of returning early, so the final else branch carries responseDataEmpty.
	 */
	override suspend fun chargePos(position: Int, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
		
		val factory = this.ipgCommService.commandsFactory
		if (factory == null) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
		// 判断握手指令数据是否为空
		val preHandShakeByteArray = this.ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
		// An empty handshake stops the method before chargePos builds its commands.
		if (preHandShakeByteArray.isEmpty()) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
		}
		val wayType = communicationType
		// chargePos(position) builds the commands; an empty list gives commandSourceEmpty.
		val commandOrderList = factory.chargePos(position = position)
		if (commandOrderList.isEmpty()) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令序列为空")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
		}
		// Sent as localInstructions with the caller's communication type and openCommand.
		val sendResult = PinsBLE.shared.sendCommands(
			commands = commandOrderList,
			operatorType = PinsBLECommandOperatorType.localInstructions,
			communicationType = wayType,
			resultType = PinsBLECommandOpenType.openCommand)
		if (!sendResult.isSuccess) {
			PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令返回异常 ${sendResult.error}")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
		}
		// The cast is nullable, so a null resultInfo or a null responseData both lead to the else
		// branch.
		val resultInfo = sendResult.resultInfo as PinsBLEOperatorResult?
		if (sendResult.resultInfo != null && resultInfo?.responseData != null){
			// Inside the branch, an empty unpacked reply still gives responseError.
			val byteArray = resultInfo?.response ?: byteArrayOf()
			if (byteArray.isEmpty()) {
				PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令返回数据解包异常")
				return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
			}
			val responseModel = TelectrlInsresultParamsModel(data = listOf(byteArray), cmdType = PinsBLEIPGInsType.INS_COMM)
			val responseResult = factory.reformResponse(responseModel)
			if (!responseResult.isSuccess) {
				PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令数据解析异常 ${responseResult.error}")
				return responseResult
			}
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo = responseResult.resultInfo)
		}else {
			// Reached when no operator result or no responseData came back.
			PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位返回数据为空")
			return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)

		}

	}

    /**
     * 进入/退出mri模式
     */
    override suspend fun mriCtrl(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Enters or leaves MRI mode according to on, and parses the reply as INS_COMM. Every
        // failure in this method uses the two-argument failure(null, error) form.
        val  commandsFactory = ipgCommService.commandsFactory ?:return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }
        // mriCtrl(on) builds the commands; an empty list gives commandSourceEmpty.
        val commands = commandsFactory.mriCtrl(on)
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent as localInstructions with the caller's communicationType and openCommand.
        val sendR = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendR.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令返回异常 ${sendR.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, sendR.error)
        }
        // A missing result or missing responseData gives responseDataEmpty.
        if (sendR.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // An empty unpacked reply gives responseError below.
        val responseData = sendR.resultInfo?.response ?: byteArrayOf()
        if (responseData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }

        val respons = TelectrlInsresultParamsModel(listOf(responseData), PinsBLEIPGInsType.INS_COMM)
        // A parse failure is returned as is; a success is rewrapped with only the parsed map.
        val handle = commandsFactory.reformResponse(respons)
        if (!handle.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取MRI状态变化指令数据解析异常 ${handle.error}")
            return handle
        }
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(handle.resultInfo)
    }
    /**
     * 开启/关闭天循环
     */
    override suspend fun dayCycle(on: Boolean, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Same steps as mriCtrl, with the commands coming from programDayCycle(on); the reply is
        // also parsed as INS_COMM.
        val  commandsFactory = ipgCommService.commandsFactory ?:return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
        if ((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "握手数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }
        // programDayCycle(on) builds the day-cycle switch commands.
        val commands = commandsFactory.programDayCycle(on)
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }
        val sendR = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendR.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化指令返回异常 ${sendR.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, sendR.error)
        }
        if (sendR.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        val responseData = sendR.resultInfo?.response ?: byteArrayOf()
        if (responseData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }

        // INS_COMM parse of the single unpacked reply.
        val respons = TelectrlInsresultParamsModel(listOf(responseData), PinsBLEIPGInsType.INS_COMM)
        val handle = commandsFactory.reformResponse(respons)
        if (!handle.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取天循环开关状态变化指令数据解析异常 ${handle.error}")
            return handle
        }
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(handle.resultInfo)
    }

    /**
     * 患者信息写入
     * @param params PLSPatientInfoModel 需要写入的患者信息
     * @param communicationType PatientProgrammerCommuType 在与ipg交互是否监听并且走Match命令逻辑
     * @return 解析后的返回数据
     */
    override suspend fun patientInfoSet(params : PLSPatientInfoModel, communicationType: PatientProgrammerCommuType) : PinsBLEResult<Map<String,Any>, PinsBLEError>{
        // 指令工程
        val commandFactory = ipgCommService.commandsFactory ?: run {
            // Writes patient information from params. The reply is parsed as INS_COMM, and the
            // return inside run leaves the method when there is no factory.
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // 获取握手数据
        val shakeHandData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)
        // An empty handshake stops the write before any command is built.
        if (shakeHandData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // 生产指令序列
        val commands = commandFactory.patientInfoSet(params)
        // patientInfoSet(params) builds the write commands; an empty list gives
        // commandSourceEmpty.
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Sent as localInstructions with the caller's communicationType and openCommand.
        val sendResult = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendResult.error)
        }
        // 获取返回的指令结果
        if (sendResult.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // A null response counts as empty and gives responseError.
        val response = sendResult.resultInfo?.response ?: ByteArray(0)
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // The reply is wrapped and parsed in one call with INS_COMM.
        val dataResult = commandFactory.reformResponse(TelectrlInsresultParamsModel(data = listOf(response),cmdType = PinsBLEIPGInsType.INS_COMM))
        if (!dataResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取天循环开关状态变化指令数据解析异常 ${dataResult.error}")
            return dataResult
        }
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(dataResult.resultInfo)
    }


    /**
     * 获取特殊功能编程
     * @param communicationType PatientProgrammerCommuType 在与ipg交互是否监听并且走Match命令逻辑
     * @return 解析后的返回数据
     */
    override suspend fun specialFunction(communicationType: PatientProgrammerCommuType) : PinsBLEResult<Map<String,Any>, PinsBLEError>{
        // 指令工程
        val commandFactory = ipgCommService.commandsFactory ?: run {
            // Takes no input besides communicationType. The list from specialFunction() is sent
            // and the reply parsed as INS_COMM.
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // 获取握手数据
        val shakeHandData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: ByteArray(0)
        if (shakeHandData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // 生产指令序列
        val commands = commandFactory.specialFunction()
        // An empty list from specialFunction() gives commandSourceEmpty.
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取特殊功能编程指令序列为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val sendResult = PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "特殊功能编程指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = sendResult.error)
        }
        // 获取返回的指令结果
        if (sendResult.resultInfo?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "特殊功能编程返回数据为空")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // A null response counts as empty and gives responseError.
        val response = sendResult.resultInfo?.response ?: ByteArray(0)
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "特殊功能编程指令返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val dataResult = commandFactory.reformResponse(TelectrlInsresultParamsModel(data = listOf(response),cmdType = PinsBLEIPGInsType.INS_COMM))
        if (!dataResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "特殊功能编程指令数据解析异常 ${dataResult.error}")
            return dataResult
        }
        return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(dataResult.resultInfo)
    }

    // Exchanges that build the charge-position and exception-event command lists, send those
    // commands to the IPG, and reformat the response.
    override suspend fun chargePosExt(params: PLSChargePodsExtModel, communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Extended charge-position setting built from a PLSChargePodsExtModel. The reply is parsed
        // as CHARGE_POS_EXT, while chargePos above uses INS_COMM.
        val commandsFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        val preHandshake = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (preHandshake.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // chargePosExt(params) builds the commands; an empty list gives commandSourceEmpty.
        val instructions = commandsFactory.chargePosExt(params)
        if (instructions.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val sendResult = PinsBLE.shared.sendCommands(instructions, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
        }
        val resultInfo = sendResult.resultInfo
        // The explicit null test on resultInfo lets resultInfo.response below be read without a
        // safe call.
        if (resultInfo == null || resultInfo.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        val response = resultInfo.response ?: byteArrayOf()
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // CHARGE_POS_EXT selects the extended charge-position parser.
        val instructionReformResult = commandsFactory.reformResponse(TelectrlInsresultParamsModel(listOf(response), PinsBLEIPGInsType.CHARGE_POS_EXT))
        if (!instructionReformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电档位指令数据解析异常 ${instructionReformResult.error}")
            return instructionReformResult
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(instructionReformResult.resultInfo)
    }

    /**
     * Reads the exception event log and parses it as GET_EXCEPTION_LOG. It takes no input besides
     * communicationType.
     */
    override suspend fun getExceptionEvent(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val commandsFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        val preHandshake = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (preHandshake.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "异常事件握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // getExceptionEvent() builds the read commands; an empty list gives commandSourceEmpty.
        val instructions = commandsFactory.getExceptionEvent()
        if (instructions.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val sendResult = PinsBLE.shared.sendCommands(instructions, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand)
        if (!sendResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令返回异常 ${sendResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
        }
        val resultInfo = sendResult.resultInfo
        // A missing result or missing responseData gives responseDataEmpty before the bytes are
        // read.
        if (resultInfo == null || resultInfo.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        val response = resultInfo.response ?: byteArrayOf()
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // GET_EXCEPTION_LOG selects the exception-log parser.
        val instructionReformResult = commandsFactory.reformResponse(TelectrlInsresultParamsModel(listOf(response), PinsBLEIPGInsType.GET_EXCEPTION_LOG))
        if (!instructionReformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令数据解析异常 ${instructionReformResult.error}")
            return instructionReformResult
        }
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(instructionReformResult.resultInfo)
    }

    /**
     * Clears the exception event log and parses the reply as CLEAR_EXCEPTION_LOG. Failures use the
     * two-argument failure(null, error) form.
     */
    override suspend fun clearExceptionEvent(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // _quickResult is assigned only on the success path at the end and is returned at once.
        var _quickResult: PinsBLEResult<Map<String, Any>, PinsBLEError>? = null


        val factory: PinsBLEIPGCommandFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)


        val shakeHandData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if(shakeHandData.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring (msg = "【清除异常事件】Imp 握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }



        //获取指令序列


        val sourceCodes = factory.clearExceptionEvent()

        // An empty list from clearExceptionEvent() gives commandSourceEmpty.
        if(sourceCodes.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清除异常事件】指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val comResult = PinsBLE.shared.sendCommands(sourceCodes, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, mIProportionListener = null)


        //解析指令结果
        if(!comResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清除异常事件】指令返回异常 ${comResult.error}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, comResult.error)
        }

        // A null operator result or null responseData gives responseDataEmpty.
        val responseData = comResult.resultInfo?.responseData
        if(responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清除异常事件】返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // dataList holds the unpacked reply as one byte array; a null reply counts as empty.
        val dataList = comResult.resultInfo?.response ?: byteArrayOf()
        if(dataList.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清除异常事件】指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }
        val insResult = TelectrlInsresultParamsModel(
            data = listOf(dataList),
            cmdType = PinsBLEIPGInsType.CLEAR_EXCEPTION_LOG
        )



        // The parse result is cast to the Map result type this method returns.
        val reformResult = factory.reformResponse(insResult) as PinsBLEResult<Map<String, Any>, PinsBLEError>
        if(!reformResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清除异常事件】指令数据解析异常 ${reformResult.error}")
            return reformResult
        }else{
            // On success only the parsed map is carried into the new result.
            _quickResult = PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformResult.resultInfo)
            return _quickResult
        }

    }

    /**
     * Reads the operation log. The reply is parsed as GET_OPERATION_LOG only to check it: on
     * success the raw unpacked bytes are returned in a one-element list, and the parsed content is
     * not returned.
     */
    override suspend fun getOparatingLogs(communicationType: PatientProgrammerCommuType, proportionListener: IProportionListener?): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        var _quickResult: PinsBLEResult<List<ByteArray>, PinsBLEError>? = null
        val factory: PinsBLEIPGCommandFactory = ipgCommService.commandsFactory ?: return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)

        // An empty handshake stops the read before the factory builds the log commands.
        val shakeHandData = ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if(shakeHandData.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring (msg = "【T902运行日志】Imp 握手数据为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }
        //获取指令序列
        val sourceCodes = factory.getOperationLog()

        // getOperationLog() builds the commands; an empty list gives commandSourceEmpty.
        if(sourceCodes.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【T902运行日志】指令序列为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val comResult = PinsBLE.shared.sendCommands(sourceCodes, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, mIProportionListener = proportionListener)

        //解析指令结果
        if(!comResult.isSuccess){
            // Transport failure; proportionListener was passed to the send, so progress may
            // already have been reported.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【T902运行日志】指令返回异常 ${comResult.error}")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, comResult.error)
        }

        // A null operator result or null responseData gives responseDataEmpty.
        val responseData = comResult.resultInfo?.responseData
        if(responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【T902运行日志】返回数据为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)

        }

        val dataList = comResult.resultInfo?.response ?: byteArrayOf()

        // An empty unpacked reply gives responseError.
        if(dataList.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【T902运行日志】指令返回数据解包异常")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)

        }


        val insResult = TelectrlInsresultParamsModel(
            data = listOf<ByteArray>(dataList),
            cmdType = PinsBLEIPGInsType.GET_OPERATION_LOG
        )

        // The parse result is cast to the list result type, but only its isSuccess and error are
        // used below.
        val reformData = factory.reformResponse(insResult) as PinsBLEResult<List<ByteArray>, PinsBLEError>

        if(!reformData.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【T902运行日志】指令数据解析异常 ${reformData.error}")
            // A parse failure is rewrapped with the parser's error rather than returned as is.
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, reformData.error)
        }
        else{
            // Example: an unpacked reply of 20 bytes returns a list holding that one 20-byte
            // array.
            _quickResult = PinsBLEResult<List<ByteArray>, PinsBLEError>().success(listOf<ByteArray>(dataList))
            return _quickResult
        }

    }

    /**
     * Has no communicationType parameter and always sends with PatientProgrammerCommuType.BLE. The
     * reply is parsed as OPEN_BLE.
     */
    override suspend fun ipgBlueSwitch(): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 1 检测指令工厂是否初始化
        val factory = ipgCommService.commandsFactory
        if (factory == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.factoryNotInit)
        }

        // 获取握手信息
        if((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()){
            // An empty handshake stops the method before the factory is asked for commands.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【刺激器蓝牙开关与使能】Imp 握手数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }

        // 2 获取指令
        val instructions = factory.ipgBlueSwitch()
        // An empty list from ipgBlueSwitch() gives commandSourceEmpty.
        if (instructions.isEmpty()) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令序列为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 3 发送指令 接收返回
        val preCtrlCmdResult = PinsBLE.shared.sendCommands(
            commands = instructions,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = PatientProgrammerCommuType.BLE,
            resultType = PinsBLECommandOpenType.openCommand
        )
        if (!preCtrlCmdResult.isSuccess) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令返回异常 ${preCtrlCmdResult.error}")
            return PinsBLEResult.init().failure(error = preCtrlCmdResult.error)
        }

        // 4. 返回数据
        if (preCtrlCmdResult.resultInfo?.responseData == null) {
            // A missing result or missing responseData gives responseDataEmpty.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令返回数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // A null response counts as empty and gives responseError below.
        val response = preCtrlCmdResult.resultInfo?.response ?: byteArrayOf()
        if (response.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令返回数据解包异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseError)
        }

        // 解析返回数据
        val paramModel = TelectrlInsresultParamsModel(
            data = listOf(response),
            cmdType = PinsBLEIPGInsType.OPEN_BLE
        )
        // OPEN_BLE selects the parser; a failure is returned as is.
        val parseResult = factory.reformResponse(data = paramModel)
        if (!parseResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【刺激器蓝牙开关与使能】指令数据解析异常 ${parseResult.error}")
            return parseResult
        }
        return PinsBLEResult.init().success(resultInfo = parseResult.resultInfo)
    }

    /**
     * Clears stored monitoring data for the given telemetry reply using the monitorDataClear
     * operator type. It returns the operator result itself: there is no reformResponse call and no
     * check on the unpacked bytes, only a check that responseData is present.
     */
    override suspend fun monitorDataClear(communicationType: PatientProgrammerCommuType, telemetryResult: ByteArray): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // 1 检测指令工厂是否初始化
        val factory = ipgCommService.commandsFactory
        if (factory == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // 获取握手信息
        if((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【清空监测日志】Imp 握手数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // 2 获取指令
        val instructions = factory.monitorDataClear(telemetryResult)
        // monitorDataClear builds its commands from telemetryResult, so the caller must supply
        // that reply.
        if (instructions.isEmpty()) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清空监测日志】指令序列为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 3 发送指令 接收返回
        val preCtrlCmdResult = PinsBLE.shared.sendCommands(
            commands = instructions,
            operatorType = PinsBLECommandOperatorType.monitorDataClear,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand
        )
        if (!preCtrlCmdResult.isSuccess) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清空监测日志】指令返回异常 ${preCtrlCmdResult.error}")
            return PinsBLEResult.init().failure(error = preCtrlCmdResult.error)
        }
        // 4. 返回数据
        if (preCtrlCmdResult.resultInfo?.responseData == null) {
            // Without responseData, the clear is reported as responseDataEmpty.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【清空监测日志】指令返回数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // The whole operator result goes back, leaving any inspection of the reply to the caller.
        return PinsBLEResult.init().success(resultInfo = preCtrlCmdResult.resultInfo)
    }

    /**
     * Same shape as monitorDataClear but with no input. The commands from telePeroidCtrl() go out
     * as localInstructions, and the operator result is returned once responseData is present.
     */
    override suspend fun telePeroidCtrl(
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // 1 检测指令工厂是否初始化
        val factory = ipgCommService.commandsFactory
        if (factory == null) {
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // 获取握手信息
        if((ipgCommService.commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()).isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "【结束程控】Imp 握手数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        // 2 获取指令
        val instructions = factory.telePeroidCtrl()
        // An empty list from telePeroidCtrl() gives commandSourceEmpty.
        if (instructions.isEmpty()) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令序列为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 3 发送指令 接收返回
        val preCtrlCmdResult = PinsBLE.shared.sendCommands(
            commands = instructions,
            operatorType = PinsBLECommandOperatorType.localInstructions,
            communicationType = communicationType,
            resultType = PinsBLECommandOpenType.openCommand
        )
        if (!preCtrlCmdResult.isSuccess) {
            // 【模块错误】
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令返回异常 ${preCtrlCmdResult.error}")
            return PinsBLEResult.init().failure(error = preCtrlCmdResult.error)
        }
        // 4. 返回数据
        if (preCtrlCmdResult.resultInfo?.responseData == null) {
            // A missing result or missing responseData gives responseDataEmpty.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【结束程控】指令返回数据为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // Success carries the unparsed operator result.
        return PinsBLEResult.init().success(resultInfo = preCtrlCmdResult.resultInfo)
    }
}
