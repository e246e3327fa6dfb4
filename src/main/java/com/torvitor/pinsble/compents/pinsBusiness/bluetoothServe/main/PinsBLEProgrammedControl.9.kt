package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun PinsBLE.telePeroidCtrl(communicationType: PatientProgrammerCommuType, function:((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?){
    // Work is queued on singleThreadDispatcher, so calls from any thread run one at a time in the
    // order they were launched. This returns at once, and the result arrives only through the
    // callback.
    GlobalScope.launch(this.singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            this@telePeroidCtrl.telePeroidCtrlInner(communicationType, function)
        }
    }
}

/**
 * The default communicationType is read from PinsBLE.shared on each call, so it follows the
 * current shared setting rather than its value at startup.
 */
fun PinsBLE.monitorDataReadImp(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
                           mIProportionListener: IProportionListener? = null,
                           telemetryResult: ByteArray,
                           monitorDataIndexResult: List<ByteArray>,
                           readDataListener: MonitorDataReadListener,
                           function:((ipgInfo: PinsBLEIpgInfo?, value: List<ByteArray>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            this@monitorDataReadImp.monitorDataReadImpInner(communicationType, function, mIProportionListener, telemetryResult, monitorDataIndexResult, readDataListener)
        }
    }
}

fun PinsBLE.getWordRecord(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
                     mIProportionListener: IProportionListener? = null,
                     function: ((ipgInfo: PinsBLEIpgInfo?, value: List<ByteArray>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            this@getWordRecord.getWordRecordInner(communicationType, function, mIProportionListener)
        }
    }
}

fun PinsBLE.sleepMonitorDataReadImp(communicationType: PatientProgrammerCommuType = PinsBLE.shared.communicationType,
                            proportionListener: IProportionListener?,
                            monitorDataType: List<PinsBLEMonitorDataType> = listOf(PinsBLEMonitorDataType.SleepRespirationMonitoringRecord),
                            function: ((type: PinsBLEIpgInfo?, result: Map<String, Any>?, error: PinsBLEError?) -> Unit)?) {
    GlobalScope.launch(singleThreadDispatcher) {
        withContext(singleThreadDispatcher){
            this@sleepMonitorDataReadImp.sleepMonitorDataReadImpInner(communicationType, proportionListener, function, monitorDataType)
        }
    }
}


/**
 * Only these four errors return true. Every other error, including unrelated program errors,
 * returns false.
 */
fun checkNeedRefresh(error: PinsBLEError): Boolean = error == PinsBLEProgramError.IPGChange ||
        error== PinsBLEProgramError.schthyChange ||
        error == PinsBLEProgramError.schthyStimChange ||
        error == PinsBLEProgramError.otherDeviceConnected

/**
 * With no bound device, nothing is created and the existing objects are left as they are.
 */
fun PinsBLE.createChargingEquipmentCommunicationObject() {
    this.bindDevice?.let { device ->
        if (device.type.isIpg()) {
            createIPGCommunicationProtocolObject(device.type)
        } else {
            // Any device type that is not an IPG is treated as a patient programmer.
            createPatientProgrammerCommuicationObject(type = device.type)
        }
    }
}

fun PinsBLE.createIPGCommunicationProtocolObject(deviceType: PinsBLEDeviceType): I_IPGCommunication? {
    // For a device that is not an IPG, the stored object is cleared so a stale IPG protocol object
    // is not reused.
    if(!deviceType.isIpg()){
        this.ipgCommuicationObject = null
        return null
    }
    val mParserHandleType = PinsBLE.shared.parserHandleType

    // Only remote selects the remote object. Local and any other parser type get the local object.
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
            // This logs local because the fallback builds the local object.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "创建本地通信协议对象，parserHandleType:${ParserHandleType.local}")
            this.ipgCommuicationObject = deviceType.ipgCommuicationObject()
        }
    }
    return this.ipgCommuicationObject
}
