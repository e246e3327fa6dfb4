/*
 * Runs one monitor-data read for indexes obtained earlier, as a suspend call that reports through
 * a callback. It mirrors the index-read flow: ble.ipgPrepare, a check for missing result info, a
 * check for a missing ble.ipgCommuicationObject, and then delegation to monitorDataReadImp. Each
 * outcome calls completion, if given, once and then logs the closing command with a success flag.
 * Unlike the index read, completion never receives a data list here.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * telemetryResult and monitorDataIndexResult are expected to come from an earlier index read;
 * readDataListener is handed straight to monitorDataReadImp.
 */
internal suspend fun monitorDataReadImpCoroutine(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    completion: ((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?, listener: IProportionListener? = null, /*传入百分比回调函数*/
    telemetryResult: ByteArray,
    monitorDataIndexResult: List<ByteArray>,
    readDataListener:MonitorDataReadListener
) {

    LogUtils.log("通信方式：communicationType："+""+communicationType)
    PinsBLELogUtils.share.clearLogs()
    // Preparation here gets neither the progress listener nor a command type, so progress is
    // reported only during the read itself.
    val result = ble.ipgPrepare(false, communicationType)

    if (result.isSuccess) {
        val patientProgramData = result.resultInfo
        // A successful prepare that carries no result info is treated as the device not being
        // connected.
        if (patientProgramData == null){
            completion?.invoke(null,null,PinsBLEConnectionError.deviceNotConnect)
            PinsBLELogUtils.share.commandsLogOutput("结束程控", false)
            return
        }
        if (ble.ipgCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "结束程控指令失败:"+PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit))
            completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            PinsBLELogUtils.share.commandsLogOutput("结束程控", false)
            return
        }
        val communicationImp =  ble.ipgCommuicationObject!!
        // The index list is copied into a new mutable list, so whatever monitorDataReadImp does to
        // it leaves the caller's list unchanged.
        val readResult = communicationImp.monitorDataReadImp(communicationType,listener,telemetryResult,monitorDataIndexResult.toMutableList(),readDataListener)
        if (readResult.error != null) {
            completion?.invoke(null, null, readResult.error)
            PinsBLELogUtils.share.commandsLogOutput("结束程控", false)
        } else {
            // Success reports only the implant info from the prepare result; the list argument is
            // always null on this path.
            completion?.invoke(result.resultInfo?.factory?.ipgInfo,null,null)
            PinsBLELogUtils.share.commandsLogOutput("结束程控", true)
        }
    } else {
        completion?.invoke(null, null, result.error)
        PinsBLELogUtils.share.commandsLogOutput("结束程控", false)
    }
}
