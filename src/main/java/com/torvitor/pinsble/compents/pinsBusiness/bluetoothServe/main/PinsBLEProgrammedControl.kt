/*
 * Extension functions on PinsBLE that send implant (IPG) programming, telemetry and log requests
 * over BLE, plus helpers that build the protocol objects and decode charger notifications. Nearly
 * every public entry point launches a coroutine in GlobalScope on the receiver's
 * singleThreadDispatcher and passes its callback to a suspend body, so the caller returns at once
 * and requests queue on that one dispatcher. ipgPrepare is the preparation step that
 * getExceptionEvent calls directly: it checks the bound external device, connects, resolves the
 * connected device and command factory, and lazily creates the patient-programmer and IPG
 * communication objects stored on PinsBLE. The IPG object is cleared by a connection-state
 * observer or by resetStimulatorCommunicationObject, and the next ipgPrepare rebuilds it.
 * onObserveChargeValueChange routes characteristic notifications by their first value into the
 * patient programmer factory's reformedInfo map.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import android.os.Handler
import android.os.Looper
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
import java.util.Date
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import kotlinx.coroutines.Dispatchers
import com.torvitor.pinsble.compents.pinBusiness.PLSPatientInfoModel
import com.torvitor.pinsble.compents.pinBusiness.PLSChargePodsExtModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.onOberserveValueForCharictristic
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PLSPatientProgrammerNotificationType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.DeviceRequestBaseInfoResponseReformerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

/**
 * IPG 程控准备（连接设备、检查外体绑定、获取命令工厂/Baler/Opener等）
 */
suspend fun PinsBLE.ipgPrepare(
    isFirstTelemetry: Boolean,
    communicationType:PatientProgrammerCommuType,                               //连接类型
    operatorType:PinsBLECommandOperatorType = PinsBLECommandOperatorType.parserServiceInstructions,     //指令集解析类型
    pinsBLECommandType: PinsBLECommandType? = null,
    mIProportionListener: IProportionListener? = null
): PinsBLEResult<IPGPrepareData, PinsBLEError> {

    // Assigned before the bind check, so the stored command type is replaced even when preparation
    // then fails with notBindDevice; passing null clears the value left by an earlier call.
    this.pinsBLECommandType = pinsBLECommandType                 //SDK command type

    // Copied to a local so the null check below smart-casts it and the later
    // createPatientProgrammerCommuicationObject call sees the same device.
    val bindDevice = this.bindDevice
    // With no bound external device the call fails with notBindDevice before any connect attempt
    // or reconnect counting.
    if (bindDevice == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "体外设备未绑定")
        return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = PinsBLEProgramError.notBindDevice)
    }
    // FIRST_TELEMETRY is the only option this function can pass; a non-first call connects with an
    // empty option set.
    val connectOption = if (isFirstTelemetry){
        setOf(PinsBLEConnectOption.FIRST_TELEMETRY)
    }else{
        setOf()
    }

    // Set on the IPG service before connecting, so it replaces any listener from an earlier call,
    // including with null when none is given.
    this.ipgCommService.mIProportionListener = mIProportionListener
    // The 20000L value is the timeout argument of connect; on success the result's opResult
    // supplies the response bytes and patientTelemetryStatus returned below.
    val result = this.connect(connectOption, operatorType, communicationType, 20000L)
    if (result.isSuccess == false) {

        // Reconnect counting happens only on failure, only when not a first telemetry, and only
        // when both the app type and needConnectIpgBle ask for it; any other failure goes straight
        // to the generic error below.
        if(PinsBLE.shared.appType.ipgReconnectFailNeedReTelemetry() && isFirstTelemetry == false
            && this.needConnectIpgBle()){
            // Worked example: counter at 0, one failure makes it 1 and the connect error is
            // returned; a second failure without a success in between makes it 2, which reaches
            // the limit.
            this.ipgReconnectCount++
            if (this.ipgReconnectCount >= 2){
                // The counter is cleared after the log line, so the next cycle starts from zero.
                PinsBLELogUtils.share.PinsBLELogWaring(message = "连接刺激器蓝牙失败，重新连接次数:${this.ipgReconnectCount},错误信息:${JsonTools.toString(result.error)}")
                this.ipgReconnectCount = 0
                // At the limit the caller gets reconnectIpgFail instead of the underlying connect
                // error.
                return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = PinsBLEProgramError.reconnectIpgFail)
            }
        }

        // Reached on every failed connect that did not hit the reconnect limit, including the
        // first counted failure.
        PinsBLELogUtils.share.PinsBLELogWaring(message = "连接设备失败：${JsonTools.toString(result.error)}")

        // The original connect error is passed through unchanged.
        return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = result.error)
    }
    // A success clears the counter held by PinsBLE.shared, while the increment above uses this
    // receiver; the two match when the call is made on the shared instance.
    PinsBLE.shared.ipgReconnectCount = 0

    // The lookup always uses parserServiceInstructions, whatever operatorType was given to
    // connect; when no matching connected device is found the call fails with notCacheIPGInfo.
    val connectedDevice = this.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?:
                return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = PinsBLEProgramError.notCacheIPGInfo)

    // The command factory must exist after connecting; its ipgInfo also supplies the IPG type used
    // to build the protocol object below.
    val factory = this.ipgCommService.commandsFactory ?: return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

    // A new baler and response opener are built on every call from the resolved device's agreement
    // and returned to the caller inside IPGPrepareData.
    val commandBaler = connectedDevice.deviceAgreement.createCommandBaler()
    val commandOpener = connectedDevice.deviceAgreement.createCommandResponseBaleOpener()

    // A missing opResult or response becomes an empty byte array, so callers never receive a null
    // response.
    val response = result.resultInfo?.opResult?.response ?: byteArrayOf()

    // The patient-programmer object is created only once and reused until
    // resetChargingEquipmentCommunicationObject sets it back to null.
    if (this.patientProgrammerCommuicationObject == null){
        this.createPatientProgrammerCommuicationObject(bindDevice.type)
    }

    // The IPG object and its observer are set up only when no object exists, so one observer is
    // registered per created object instead of one per call.
    if (this.ipgCommuicationObject == null) {
        // Built from the IPG type in the factory's ipgInfo; for a non-IPG type this leaves the
        // object null and the observer is still registered.
        this.createIPGCommunicationProtocolObject(factory.ipgInfo.ipgType)
        // The observer key is the receiver's class, which is also the key
        // removeObserveForIpgConnectState uses to unregister it.
        this.onObserveIPGConnectState(this::class.java){
            // Any connection-state callback drops the protocol object, so the next ipgPrepare
            // creates a new one for whatever device is connected then.
            this.ipgCommuicationObject = null
            // Unregistration is posted 500 ms later on the main looper instead of being done
            // inside the callback that is running.
            Handler(Looper.getMainLooper()).postDelayed({
                this.removeObserveForIpgConnectState(this::class.java)
            },500)
        }
    }

    // A string event goes on the default EventBus: one value when bluetoothIpg reports it has been
    // connected before, another when it has not or bluetoothIpg is null.
    if (PinsBLE.shared.bluetoothIpg?.hasBeenConnected == true) {
        EventBus.getDefault().post("REIPG_CONN")
    }else{
        EventBus.getDefault().post("RechargerConn")
    }

    // patientTelemetryStatus stays null when the connect result has no opResult.
    return PinsBLEResult<IPGPrepareData, PinsBLEError>().success(IPGPrepareData(
        connectedDevice,
        factory,
        commandBaler,
        commandOpener,
        response,
        patientTelemetryStatus = result.resultInfo?.opResult?.patientTelemetryStatus)
    )
}


/**
 * IPG自诊
 */
fun PinsBLE.ipgSelfDiagnosis(
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    pinsBLECommandType: PinsBLECommandType? = null,
    ipgConnectSuccess: ((isSuccess:Boolean) -> Unit)?,
    mIProportionListener: IProportionListener? = null,
    extendData: Map<String,Any>? = null,
    function: ((pinsBLEIpgInfo: PinsBLEIpgInfo?, telemetryResult: Map<String, Any?>?, schemeChange: PinsBLEError?) -> Unit)?
) {
    // Launches on the receiver's single-thread dispatcher and keeps the body there, so
    // self-diagnosis runs in order with the other requests in this file; the result reaches the
    // caller only through function and ipgConnectSuccess.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            ipgSelfDiagnosisBody(
                communicationType,
                this@ipgSelfDiagnosis,
                pinsBLECommandType,
                function,
                ipgConnectSuccess,
                mIProportionListener,
                extendData
            )
        }
    }
}



/**
 * IPG - 程控遥测
 */
fun PinsBLE.programTelemertyPlus(
    isFirstTelemetry: Boolean,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    ipgConnectSuccess: ((isSuccess:Boolean) -> Unit)?,
    mIProportionListener: IProportionListener? = null,
    function: ((pinsBLEIpgInfo: PinsBLEIpgInfo?, telemetryResult: Map<String, Any?>?, schemeChange: PinsBLEError?) -> Unit)?,
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // isFirstTelemetry is passed through to the body, which decides how the connection is
            // opened; the caller's callback is forwarded unchanged as completion.
            programTelemertyPlusBody(
                communicationType,
                this@programTelemertyPlus,
                isFirstTelemetry = isFirstTelemetry,
                completion = function,
                ipgConnectSuccess = ipgConnectSuccess,
                mIProportionListener = mIProportionListener,
            )
        }
    }
}

fun PinsBLE.programPatientBasic(
    params: PLSBasicParameterModel,
    checkDeviceStatus: Boolean = true,
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
){
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            // Calls a same-named helper taking the communication type and this receiver; the
            // wrapping lambda forwards the three values and tolerates a null function.
            programPatientBasic(communicationType, this@programPatientBasic, params = params, checkDeviceStatus = checkDeviceStatus, completion = { ipg, d, e ->
                function?.invoke(ipg, d,  e)
            })
        }
    }
}


/**
 * Same launch pattern as programPatientBasic but routed to the adaptive helper; the deprecation
 * message names s522 and s508 as the models to move to programPatientBasic.
 */
@Deprecated("即将废弃，后续s522/s508使用programPatientBasic")
fun PinsBLE.programPatientBasicForAdaptive(
    params: PLSBasicParameterModel,
    checkDeviceStatus: Boolean = true,
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
){
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            programPatientBasicForAdaptive(communicationType, this@programPatientBasicForAdaptive, params = params, checkDeviceStatus = checkDeviceStatus, completion = { ipg, d, e ->
                function?.invoke(ipg, d,  e)
            })
        }
    }
}

/**
 * 蓝牙开关
 */
fun PinsBLE.ipgBlueSwitch(
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
){
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            // The body is called as an extension on the receiver, so it uses that instance's state
            // instead of the shared one.
            this@ipgBlueSwitch.ipgBlueSwitchBody(communicationType, completion = { ipg, d, e ->
                function?.invoke(ipg, d,  e)
            })
        }
    }
}


fun PinsBLE.programOnOff(
    params: PLSprogramOnOffModel,
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
){
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // The receiver is passed first and the communication type second, the reverse of the
            // order used by most other helpers here.
            programOnOffCoroutine(this@programOnOff, communicationType, params = params, completion = { ipg, data, error  ->
                function?.invoke(ipg, data, error)
            })
        }
    }
}

fun PinsBLE.anotherSchthyValue(
    schLogType: Int,
    communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
){
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // schLogType goes to the helper without any range check in this wrapper.
            anotherSchthyValueCoroutine(communicationType, this@anotherSchthyValue, schLogType = schLogType, completion = { ipg, data, error ->
                function?.invoke(ipg, data, error)
            })
        }
    }
}

// Each request is launched and then run on the device's single-thread dispatcher.
fun PinsBLE.modifySchthyType(schthy_type: Int, communicationType: PatientProgrammerCommuType, function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // The callback goes before schthy_type in the helper's argument order.
            modifySchthyTypeBody(communicationType,this@modifySchthyType,function,schthy_type)
        }
    }
}

fun PinsBLE.updateDevcieStatusInfo(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // No parameters besides the communication type; the suspend body reports through the
            // same three-value callback.
            this@updateDevcieStatusInfo.updateDevcieStatusInfoSuspend(communicationType,function)
        }
    }
}

fun PinsBLE.eventMonitoringPowerSpectrumSingleTrigger(eventId :Int, communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // eventId is passed as a named argument and is not checked here.
            eventMonitoringPowerSpectrumSingleTriggerBody(communicationType,this@eventMonitoringPowerSpectrumSingleTrigger,function,eventId = eventId)
        }
    }
}

fun PinsBLE.programClock(date: Date, communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // The Date is passed as given; any conversion to the device clock format happens in
            // programClockFlow.
            programClockFlow(communicationType,this@programClock,function,date)
        }
    }
}

fun PinsBLE.programSchthy(on: Boolean, communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // The Boolean on flag is passed last, after the callback.
            programSchthyCoroutine(communicationType,this@programSchthy,function,on)
        }
    }
}

// Extension functions that launch programming, grouping and stimulation
// commands on the BLE single-thread dispatcher.

/**
 *  Program save the programming
 */
fun PinsBLE.programSave(
    groupId: Int,
    communicationType: PatientProgrammerCommuType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // groupId is forwarded as is; communicationType has no default, so the caller must
            // choose the link.
            programSaveCoroutine(communicationType, this@programSave, function, groupId)
        }
    }
}

/**
 *  Program group evaluation
 */
fun PinsBLE.programGroupEvaluation(
    groupId: Int,
    scoreValue: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // Both groupId and scoreValue are forwarded unchanged, in that order, after the
            // callback.
            programGroupEvaluationCoroutine(this@programGroupEvaluation, communicationType, function, groupId, scoreValue)
        }
    }
}

/**
 *  Group program
 */
fun PinsBLE.groupProgram(
    groupId: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // groupProgramSwitch is called as an extension on the receiver and takes the callback
            // before groupId.
            this@groupProgram.groupProgramSwitch(communicationType, function, groupId)
        }
    }
}

/**
 *  Stimulation on/off
 */
fun PinsBLE.stimulationOnoff(
    on: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // on is an Int, not a Boolean, and is passed unchanged; which values mean on or off is
            // up to the body.
            this@stimulationOnoff.stimulationOnoffCoroutine(communicationType, function, on)
        }
    }
}

/**
 *  Loop on/off
 */
fun PinsBLE.loopOnoff(
    on: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // Same Int on convention as stimulationOnoff, handled by loopOnoffBody.
            loopOnoffBody(communicationType, this@loopOnoff, function, on)
        }
    }
}

/**
 *  New stimulation on/off
 */
fun PinsBLE.stimulationOnoffNew(
    on: Int,
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // The new variant takes on before the callback, unlike stimulationOnoffCoroutine.
            this@stimulationOnoffNew.stimulationOnoffNewBody(communicationType, on, function)
        }
    }
}

// Each command is launched and executed on the device's single-thread dispatcher.
fun PinsBLE.switchFamilyModule(params:PLSprogramOnOffModel,communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,function:((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?)
{
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher)
        {
            // Reuses PLSprogramOnOffModel, the same parameter model as programOnOff, but sends it
            // through switchFamilyModuleBody.
            this@switchFamilyModule.switchFamilyModuleBody(communicationType,params,function)
        }
    }
}

fun PinsBLE.therapyParamSetting(params:PLSBasicParameterModel,communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType,function:((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?)
{
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher)
        {
            // Takes the same PLSBasicParameterModel as programPatientBasic, but without the
            // checkDeviceStatus flag.
            therapyParamSettingSuspend(communicationType,this@therapyParamSetting, function ,params)
        }
    }
}

fun PinsBLE.onOffWaveform(groupId:Int,on:Boolean,type:String,communicationType:PatientProgrammerCommuType = PinsBLE.shared.communicationType ,function:((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // Argument order changes here: on comes before groupId, and type is passed last as a
            // String.
            onOffWaveformSwitch(communicationType,this@onOffWaveform,function,on,groupId,type)
        }
    }
}

fun PinsBLE.positionCheck(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType ,function:((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // Only the communication type and callback are needed; the check has no parameters.
            positionCheckFlow(communicationType,this@positionCheck,function)
        }
    }
}

fun PinsBLE.positionAdapt(on:Boolean,communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType ,function:((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // on is forwarded after the callback, like programSchthy.
            positionAdaptCoroutine(communicationType,this@positionAdapt,function,on)
        }
    }
}


// MARK: - public api

fun PinsBLE.handshakeResult(
        communicationType: PatientProgrammerCommuType,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?
) {

    // Same launch-and-stay pattern; the handshake is started on request through
    // handshakeResultSwitch, as the inline note says.
    GlobalScope.launch(singleThreadDispatcher){
        withContext(singleThreadDispatcher){
            //手动握手
            this@handshakeResult.handshakeResultSwitch(communicationType, function)
        }
    }
}

fun PinsBLE.chargePos(
        position: Int,
        communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher){
        withContext(singleThreadDispatcher){
            // position is forwarded unchanged; its meaning is fixed by chargePosCoroutine.
            chargePosCoroutine(communicationType, this@chargePos, function, position)
        }
    }
}

fun PinsBLE.mriCtrl(
        on: Boolean,
        communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher){
        withContext(singleThreadDispatcher){
            // mriCtrlSwitch gets on last, after the callback.
            mriCtrlSwitch(communicationType, this@mriCtrl, function, on)
        }
    }
}

/**
 * 异常事件
 */
fun PinsBLE.getExceptionEvent(
        communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?
) {
    // Unlike the wrappers above, this body is written inline and switches to Dispatchers.Main for
    // every callback, so function always runs on the main thread.
    GlobalScope.launch(singleThreadDispatcher) {
        LogUtils.log("通信方式：communicationType：${communicationType}")

        // Logs are cleared before preparing, so the commandsLogOutput below covers only this
        // request.
        PinsBLELogUtils.share.clearLogs()
        // Always prepared as a non-first telemetry, so a failed connect here can go through the
        // reconnect counting in ipgPrepare.
        val result = this@getExceptionEvent.ipgPrepare(false, communicationType)
        if (!result.isSuccess) {
            // A failed preparation forwards its error with null device and data, then writes a
            // failed command log.
            withContext(Dispatchers.Main) { onPrepareFailed(function, result) }
            PinsBLELogUtils.share.commandsLogOutput("异常事件", false)
            return@launch
        }
        val ipgInfo = result.resultInfo
        // This branch reports notCacheIPGInfo but, unlike the other failure branches, writes no
        // command log.
        if (ipgInfo == null) {
            withContext(Dispatchers.Main) { onNoResultInfo(function) }
            return@launch
        }
        // ipgPrepare leaves this null when the factory's IPG type is not an IPG type, so the
        // request fails with IPGCommunicationProtocolNotInit without sending anything.
        if (this@getExceptionEvent.ipgCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "异常事件失败:" + PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit))
            withContext(Dispatchers.Main) { onNotInit(function) }
            PinsBLELogUtils.share.commandsLogOutput("异常事件", false)
            return@launch
        }
        // Safe to assert here because the null case returned just above and this coroutine runs on
        // the single-thread dispatcher.
        val ipg = this@getExceptionEvent.ipgCommuicationObject!!
        val result2 = ipg.getExceptionEvent(communicationType)
        // Both results are passed on: result2 supplies the event list or error and result supplies
        // the prepared data put into the map.
        withContext(Dispatchers.Main) { onExceptionEvent(result2, function, result) }
    }
}

/**
 * Builds the callback map and error from the exception-event result, writes the command log and
 * invokes function once.
 */
private fun onExceptionEvent(
        result2: PinsBLEResult<*, PinsBLEError>,
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?,
        result: PinsBLEResult<*, PinsBLEError>
) {
    val map2 = HashMap<String, Any>()
    // The prepare data is always put under ipgInfo; the non-null assertion holds because the
    // caller returned earlier when resultInfo was null.
    map2["ipgInfo"] = result.resultInfo!!
    var error: PinsBLEError? = null
    if (result2.isSuccess) {
        // The success payload is cast to a list of strings; a null or empty list is treated as
        // responseError, so success needs at least one entry.
        val exList = result2.resultInfo as List<String>?
        if (!exList.isNullOrEmpty()) {
            map2["data"] = exList
        } else {
            error = PinsBLEProgramError.responseError
        }
    } else {
        // A failed request forwards its own error and the map keeps only ipgInfo.
        error = result2.error
    }

    var success = false
    // Worked example: a successful result2 with two strings leaves error null, so success is true
    // and the map holds ipgInfo and data; an empty list sets responseError and success is false.
    if (error == null && result2.isSuccess) {
        success = true
    }
    PinsBLELogUtils.share.commandsLogOutput("异常事件", success)
    // The first argument is resultInfo only when it is a PinsBLEIpgInfo, otherwise null; the map
    // is passed in both cases.
    function?.invoke(result.resultInfo as? PinsBLEIpgInfo, map2, error)
}

private fun onPrepareFailed(
        function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?,
        result: PinsBLEResult<*, PinsBLEError>
) {
    // Forwards the preparation error with no device and no data.
    function?.invoke(null, null, result.error)
}

private fun onNoResultInfo(function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?) {
    // Used when preparation succeeded but returned no payload.
    function?.invoke(null, null, PinsBLEProgramError.notCacheIPGInfo)
}

private fun onNotInit(function: ((ipg: PinsBLEIpgInfo?, data: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?) {
    // Used when no IPG protocol object exists after preparation.
    function?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
}

// Programmer commands, each launched in the global scope and run on the
// single-thread dispatcher of the PinsBLE instance.
internal fun PinsBLE.clearExceptionEvent(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((data: PinsBLEIpgInfo?, readableData: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // clearExceptionEventCoroutine takes the callback last; this wrapper is internal to
            // the module.
            clearExceptionEventCoroutine(communicationType, this@clearExceptionEvent, function)
        }
    }
}

internal fun PinsBLE.getOparationLogs(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, mIProportionListener: IProportionListener? = null, function: ((data: PinsBLEIpgInfo?, readableData: List<ByteArray>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // Unlike the map-based callbacks, this one receives the log records as a list of byte
            // arrays; the progress listener goes through as well.
            oparationLogs(communicationType, this@getOparationLogs, mIProportionListener, function)
        }
    }
}

internal fun PinsBLE.dayCycle(on: Boolean, communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((data: PinsBLEIpgInfo?, readableData: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // on is forwarded after the callback to dayCycleCommand.
            dayCycleCommand(communicationType, this@dayCycle, function, on)
        }
    }
}

internal fun PinsBLE.patientInfoSet(patientInfo: PLSPatientInfoModel,communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((data: PinsBLEIpgInfo?, readableData: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            // The patient info model goes to the helper unchanged.
            patientInfoSetCoroutine(communicationType, this@patientInfoSet, function, patientInfo)
        }
    }
}

internal fun PinsBLE.specialFunctionProgramming(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType, function: ((data: PinsBLEIpgInfo?, readableData: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?){
    GlobalScope.launch(singleThreadDispatcher){
        withContext(singleThreadDispatcher){
            // Needs no parameters beyond the communication type and callback.
            this@specialFunctionProgramming.specialFunctionProgrammingCoroutine(communicationType,function)
        }
    }
}

public fun PinsBLE.chargePosExt(
    params: PLSChargePodsExtModel,
    communicationType: PatientProgrammerCommuType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // communicationType has no default here, so the caller must choose the link for the
            // extended charge position command.
            chargePosExtCoroutine(communicationType, this@chargePosExt, function, params)
        }
    }
}

public fun PinsBLE.echo(
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    function: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // A plain round trip through echoBody with the usual three-value callback.
            echoBody(communicationType, this@echo, function)
        }
    }
}

//自诊
public fun PinsBLE.ipgFunctionSelfDiagnosisImp(
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    mIProportionListener: IProportionListener? = null,
    deviceCheckListener: ((PinsBLEDeviceType) -> Boolean)? = null,
    ipgConnectSuccess: ((Boolean) -> Unit)? = null,
    function: ((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // deviceCheckListener and ipgConnectSuccess are both optional and passed last; results
            // come back as a list of byte arrays.
            ipgFunctionSelfDiagnosisImpBody(communicationType, this@ipgFunctionSelfDiagnosisImp, mIProportionListener, function, deviceCheckListener, ipgConnectSuccess)
        }
    }

}

/**
 * 获取遥测数据
 */
public fun PinsBLE.monitorDataIndexReadImp(
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    mIProportionListener: IProportionListener? = null,
    telemetryResult: ByteArray,
    function: ((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // telemetryResult is required; it carries earlier telemetry bytes into the index read.
            monitorDataIndexReadImpCoroutine(communicationType, this@monitorDataIndexReadImp, mIProportionListener, function, telemetryResult)
        }
    }
}

/**
 * 清除遥测数据
 */
public fun PinsBLE.clearMonitorData(
    communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
    mIProportionListener: IProportionListener? = null,
    telemetryResult: ByteArray,
    function: ((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            // Takes the same telemetryResult input as monitorDataIndexReadImp, but runs the clear
            // command.
            clearMonitorDataCommand(communicationType, this@clearMonitorData, mIProportionListener, function, telemetryResult)
        }
    }
}

fun PinsBLE.telePeroidCtrl(communicationType: PatientProgrammerCommuType, function:((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?){
    // The only wrapper that names this.singleThreadDispatcher explicitly; it is the same
    // dispatcher used by the others.
    GlobalScope.launch(this.singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            this@telePeroidCtrl.telePeroidCtrlSuspend(communicationType, function)
        }
    }
}

fun PinsBLE.monitorDataReadImp(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
                           mIProportionListener: IProportionListener? = null,
                           telemetryResult: ByteArray,
                           monitorDataIndexResult: List<ByteArray>,
                           readDataListener: MonitorDataReadListener,
                           function:((ipgInfo: PinsBLEIpgInfo?, value: List<ByteArray>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            // Needs both the earlier telemetry bytes and the index list from
            // monitorDataIndexReadImp; readDataListener is passed in addition to the final
            // callback.
            monitorDataReadImpCoroutine(communicationType, this@monitorDataReadImp, function, mIProportionListener, telemetryResult, monitorDataIndexResult, readDataListener)
        }
    }
}

fun PinsBLE.getWordRecord(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
                     mIProportionListener: IProportionListener? = null,
                     function: ((ipgInfo: PinsBLEIpgInfo?, value: List<ByteArray>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            // wordRecord takes the receiver first and the progress listener last.
            wordRecord(this@getWordRecord, communicationType, function, mIProportionListener)
        }
    }
}

fun PinsBLE.sleepMonitorDataReadImp(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
                            proportionListener: IProportionListener?,
                            monitorDataType: List<PinsBLEMonitorDataType> = listOf(PinsBLEMonitorDataType.SleepRespirationMonitoringRecord),
                            function: ((type: PinsBLEIpgInfo?, result: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            // The default requests only SleepRespirationMonitoringRecord; callers can pass several
            // monitor data types.
            sleepMonitorDataReadBody(communicationType, this@sleepMonitorDataReadImp, proportionListener, function, monitorDataType)
        }
    }
}


/**
 * True only for these four errors (IPG change, two scheme changes and another device connected);
 * any other error, including a timeout, returns false.
 */
fun checkNeedRefresh(error: PinsBLEError): Boolean = error == PinsBLEProgramError.IPGChange ||
        error== PinsBLEProgramError.schthyChange ||
        error == PinsBLEProgramError.schthyStimChange ||
        error == PinsBLEProgramError.otherDeviceConnected

/**
 * Does nothing when no device is bound; otherwise builds the IPG object for an IPG type and the
 * patient-programmer object for any other type.
 */
fun PinsBLE.createChargingEquipmentCommunicationObject() {
    this.bindDevice?.let { device ->
        if (device.type.isIpg()) {
            createIPGCommunicationProtocolObject(device.type)
        } else {
            createPatientProgrammerCommuicationObject(deviceType = device.type)
        }
    }
}

/**
 * Fills the ipgCommuicationObject field and returns it; a non-IPG type clears the field and
 * returns null.
 */
fun PinsBLE.createIPGCommunicationProtocolObject(deviceType: PinsBLEDeviceType): I_IPGCommunication? {
    if(!deviceType.isIpg()){
        this.ipgCommuicationObject = null
        return null
    }
    // Always read from PinsBLE.shared, even when the receiver is another instance.
    val mParserHandleType = PinsBLE.shared.parserHandleType

    // Remote parsing gets the remote protocol object; local and any other value fall back to the
    // local object, and each choice is logged.
    when(mParserHandleType) {
        ParserHandleType.local -> {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "创建本地通信协议对象，parserHandleType:${ParserHandleType.local}")
            this.ipgCommuicationObject = deviceType.ipgCommuicationObject()
        }
        ParserHandleType.remote -> {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "创建远程通信协议对象，parserHandleType:${ParserHandleType.remote}")
            this.ipgCommuicationObject = deviceType.ipgRemoteCommuicationObject()
        }
        else -> {
            // The fallback logs the local value, so the log does not show the unexpected handler
            // type.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "创建本地通信协议对象，parserHandleType:${ParserHandleType.local}")
            this.ipgCommuicationObject = deviceType.ipgCommuicationObject()
        }
    }
    // Returns the field just set, so callers can use the new object without reading PinsBLE again.
    return this.ipgCommuicationObject
}

// This file holds part of the PinsBLE extension helpers that handle charging and
// battery notifications from the patient programmer, and observe the IPG connection state.

/**
 * 其他，监听充电状态
 */
suspend fun PinsBLE.onObserveChargeValueChange(
    completion: (
        num: Int,
        data: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>
    ) -> Unit
) {
    // The UUID comes from the read-characteristic map for the ff07 service; if the key is missing,
    // toString on the null lookup gives the text "null".
    val uuid =
        PinsBLEService.readCharacteristicMap[PinsBLEService.ff07ServiceUUID].toString()
    // Subscribes on the patient programmer; the lambda runs once for every notification value
    // received on that characteristic.
    ipgCommService.onOberserveValueForCharictristic(
        uuid, patientProgrammer
    ) {
        // The notification bytes become unsigned ints, so a byte of 0xFF reads as 255, not -1.
        val intCommand = PinsBLEUtils.byteArrayToUnsignedIntArray(it)
        // The first value selects the notification type; an empty notification would throw here.
        val firtCommand = intCommand.first()

        // 电量通知
        if (firtCommand == PLSPatientProgrammerNotificationType.batteryLevelNotificationConst.rawValue) {
            // 电量
            val battery = intCommand[1]
            // The battery branch reads indices 1 to 4, so it needs at least five values.
            val lowBattery = intCommand[2]
            val nonBattery = intCommand[3]
            val coilStatus = intCommand[4]
            // When the patient-programmer command factory is not yet created, nothing is stored
            // and the completion below is skipped.
            patientProgramService.commandFactory?.let {
                // Worked example: a battery value of 85 is stored as "85%"; 120 fails the check,
                // so the previous battery entry stays while the three status entries are still
                // updated.
                if (battery <= 100) {
                    it.reformedInfo[PinsBLEPatientProgrammarResReformerKey.battery] =
                        ParserInfo(
                            origin = intArrayOf(intCommand[1]),
                            parser = "$battery%"
                        )
                }
                // Each status entry keeps its raw value in origin and the same number as the
                // parsed value.
                it.reformedInfo[PinsBLEPatientProgrammarResReformerKey.lowBatteryStatus] =
                    ParserInfo(
                        origin = intArrayOf(intCommand[2]),
                        parser = lowBattery
                    )
                it.reformedInfo[PinsBLEPatientProgrammarResReformerKey.nonBatteryStatus] =
                    ParserInfo(
                        origin = intArrayOf(intCommand[3]),
                        parser = nonBattery
                    )
                it.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilStatus] =
                    ParserInfo(
                        origin = intArrayOf(intCommand[4]),
                        parser = coilStatus
                    )
            }

            // The completion runs only when the factory and its map exist, and it receives the
            // shared map itself, which later notifications keep changing.
            if (patientProgramService.commandFactory?.reformedInfo != null) completion.invoke(
                firtCommand,
                patientProgramService.commandFactory!!.reformedInfo!!
            )
        } else if (firtCommand == PLSPatientProgrammerNotificationType.chargingStatusNotificationConst.rawValue) {
            // 获取患者程控仪设备类型
            val deviceType =
                PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS
            // 更新数据
            val reformedInfo =
                DeviceRequestBaseInfoResponseReformerFactory.init(
                    deviceType
                ).reformChargeStatusData(it)
            // The parsed charge status is merged over the existing keys, so values absent from
            // this notification keep their earlier content.
            patientProgramService.commandFactory?.reformedInfo?.putAll(reformedInfo)
            // The completion is called before the error check, and gets an empty map when no
            // factory exists.
            completion.invoke(
                firtCommand,
                patientProgramService.commandFactory?.reformedInfo ?: mutableMapOf()
            )
            // Only the first raw value of the charge error code is checked; zero or a missing key
            // means no warning.
            val error = reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.ipgChargeErrorCode)?.origin?.first()
            // Any value above zero writes a warning with the error and the notification in hex.
            if (error != null && error > 0) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = PLSPatientProgrammerNotificationType.chargingStatusNotificationConst.noticeName + " 异常",
                    logInfo = linkedMapOf(
                        "error" to error,
                        "value" to it.toHexStringWithFormat()
                    )
                )
            }

        } else if (firtCommand == PLSPatientProgrammerNotificationType.chargingDetailsNotificationConst.rawValue) {
            // 获取患者程控仪设备类型
            val deviceType =
                PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS
            // 更新数据
            val reformedInfo =
                DeviceRequestBaseInfoResponseReformerFactory.init(
                    deviceType
                ).reformChargeTestInfo(it)
            // Charge detail values are merged the same way as the charge status.
            patientProgramService.commandFactory?.reformedInfo?.putAll(reformedInfo)
            completion.invoke(
                firtCommand,
                patientProgramService.commandFactory?.reformedInfo ?: mutableMapOf()
            )
            // For details the error comes from the errorType key instead of the charge error code.
            val error = reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.errorType)?.origin?.first()
            if (error != null && error > 0) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = PLSPatientProgrammerNotificationType.chargingDetailsNotificationConst.noticeName + " 异常",
                    logInfo = linkedMapOf(
                        "error" to error,
                        "value" to it.toHexStringWithFormat()
                    )
                )
            } else {
                // Details are logged even when there is no error, so every such notification ends
                // up in the log.
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = PLSPatientProgrammerNotificationType.chargingDetailsNotificationConst.noticeName.toString(),
                    logInfo = linkedMapOf(
                        "value" to it.toHexStringWithFormat()
                    )
                )
            }
        } else {
            // Any other notification type is passed on with its type and the current map, without
            // parsing or storing anything.
            completion.invoke(
                firtCommand,
                patientProgramService.commandFactory?.reformedInfo ?: mutableMapOf()
            )
        }
    }
}

/**
 * 重制充电设备操作对象
 */
fun PinsBLE.resetChargingEquipmentCommunicationObject() {
    // After this reset the next ipgPrepare creates a new patient-programmer object from the bound
    // device type.
    patientProgrammerCommuicationObject = null
}

/**
 * 重制刺激仪操作对象
 */
fun PinsBLE.resetStimulatorCommunicationObject() {
    // After this reset the next ipgPrepare creates a new IPG object and registers a new connection
    // observer.
    ipgCommuicationObject = null
}

/**
 * 监听IPG的连接状态
 */
fun PinsBLE.onObserveIPGConnectState(
    observer: Any,
    BLEStateListener: (PinsBLEResult<PinsBLEDevice, Any>) -> Unit
) {
    // Does nothing when no IPG Bluetooth object exists; observer is the key that
    // removeObserveForIpgConnectState uses later.
    bluetoothIpg?.onBLEConnectionStateChange(observer, BLEStateListener)
}

/**
 * 删除IPG的连接状态监听者
 */
fun PinsBLE.removeObserveForIpgConnectState(observer: Any) {
    // Removes only the listener registered under this key; also does nothing when bluetoothIpg is
    // null.
    bluetoothIpg?.offBLEConnectionStateChange(observer)
}
