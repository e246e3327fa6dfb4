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

    this.setPinsBLECommandType(pinsBLECommandType)                 //SDK command type

    val bindDevice = this.bindDevice
    // Stops before any connection attempt when no external device is bound.
    if (bindDevice == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "体外设备未绑定")
        return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = PinsBLEProgramError.notBindDevice)
    }
    // FIRST_TELEMETRY is only sent on first telemetry; otherwise the option set is empty.
    val connectOption = if (isFirstTelemetry){
        setOf(PinsBLEConnectOption.FIRST_TELEMETRY)
    }else{
        setOf()
    }

    // The listener is set before connect so it is in place during the connection.
    this.ipgCommService.mIProportionListener = mIProportionListener
    // The connect timeout is 20000 ms, which is 20 s.
    val result = this.connect(connectOption, operatorType, communicationType, 20000L)
    if (result.isSuccess == false) {

        if(PinsBLE.shared.appType.ipgReconnectFailNeedReTelemetry() && isFirstTelemetry == false
            && this.needConnectIpgBle()){
            // Counts only consecutive failed reconnects, because a successful connect clears the
            // counter. The first failure falls through to the generic error, and the second
            // returns reconnectIpgFail.
            this.ipgReconnectCount++
            if (this.ipgReconnectCount >= 2){
                // The counter is cleared before the log line, so the next cycle starts from zero.
                PinsBLE.shared.ipgReconnectCount = 0
                PinsBLELogUtils.share.PinsBLELogWaring(message = "连接刺激器蓝牙失败，重新连接次数:${this.ipgReconnectCount},错误信息:${JsonTools.toString(result.error)}")
                return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = PinsBLEProgramError.reconnectIpgFail)
            }
        }

        PinsBLELogUtils.share.PinsBLELogWaring(message = "连接设备失败：${JsonTools.toString(result.error)}")

        return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = result.error)
    }
    // A successful connect clears the counter so that earlier failures do not count toward
    // reconnectIpgFail.
    PinsBLE.shared.ipgReconnectCount = 0

    // The cached device is always looked up as parserServiceInstructions, whatever operatorType
    // was passed to connect.
    val connectedDevice = this.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?:
                return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = PinsBLEProgramError.notCacheIPGInfo)

    val factory = this.ipgCommService.commandsFactory ?: return PinsBLEResult<IPGPrepareData, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

    val commandBaler = connectedDevice.deviceAgreement.createCommandBaler()
    val commandOpener = connectedDevice.deviceAgreement.createCommandResponseBaleOpener()

    // Falls back to an empty array when there is no response, so IPGPrepareData never holds a null
    // response.
    val response = result.resultInfo?.opResult?.response ?: byteArrayOf()

    if (this.patientProgrammerCommuicationObject == null){
        this.createPatientProgrammerCommuicationObject(bindDevice.type)
    }

    if (this.ipgCommuicationObject == null) {
        this.createIPGCommunicationProtocolObject(factory.ipgInfo.ipgType)
        // When the IPG connection state changes, the protocol object is dropped so the next
        // prepare recreates it for the current ipgType.
        this.onObserveIPGConnectState(this::class.java){
            this.ipgCommuicationObject = null
            // Removal is posted 500 ms later on the main looper rather than done inside the
            // callback.
            Handler(Looper.getMainLooper()).postDelayed({
                this.removeObserveForIpgConnectState(this::class.java)
            },500)
        }
    }

    // A null bluetoothIpg counts as not connected before and posts "RechargerConn".
    if (PinsBLE.shared.bluetoothIpg?.hasBeenConnected == true) {
        EventBus.getDefault().post("REIPG_CONN")
    }else{
        EventBus.getDefault().post("RechargerConn")
    }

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
    function: ((pinsBLEIpgInfo:PinsBLEIpgInfo, telemetryResult: Map<String, Any>, schemeChange: PinsBLEError) -> Unit)?
) {
    // Returns at once, and results arrive through the callbacks. Runs on singleThreadDispatcher so
    // that self-diagnosis and telemetry requests run one at a time.
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            this@ipgSelfDiagnosis.ipgSelfDiagnosisBlock(
                communicationType,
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
    function: ((pinsBLEIpgInfo:PinsBLEIpgInfo, telemetryResult: Map<String, Any>, schemeChange: PinsBLEError) -> Unit)?,
) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher) {
            this@programTelemertyPlus.programTelemertyPlusBlock(
                communicationType,
                isFirstTelemetry = isFirstTelemetry,
                function = function,
                ipgConnectSuccess = ipgConnectSuccess,
                mIProportionListener = mIProportionListener,
            )
        }
    }
}
