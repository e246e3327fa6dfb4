/*
 * Runs one monitor-data index read against the implant as a suspend call and reports through a
 * callback. It first prepares the link with ble.ipgPrepare, checks that preparation returned data
 * and that ble.ipgCommuicationObject exists, and then delegates the read to that object. Every
 * path calls completion, if one is given, exactly once and then writes the closing command log
 * with a matching success flag.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * On success completion receives the implant info and the index list with a null error; on any
 * failure both data arguments are null and only the error is set.
 */
internal suspend fun monitorDataIndexReadImpCoroutine(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    listener: IProportionListener? = null,
    completion:  ((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?,
    telemetryResult: ByteArray
){
    LogUtils.log("通信方式：communicationType："+""+communicationType)
    PinsBLELogUtils.share.clearLogs()
    // The progress listener is passed to preparation here, not just to the read, so progress can
    // be reported during both stages.
    val result = ble.ipgPrepare(false, communicationType, pinsBLECommandType = null, mIProportionListener = listener)
    if (result.isSuccess) {
        val patientProgramData = result.resultInfo
        // A successful prepare with no result info is still reported as deviceNotConnect rather
        // than being passed on.
        if (patientProgramData == null){
            completion?.invoke(null,null,PinsBLEConnectionError.deviceNotConnect)
            PinsBLELogUtils.share.commandsLogOutput("结束程控", false)
            return
        }
        if (ble.ipgCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "结束程控指令失败:"+PinsBLEErrorDescription (CommunicationProtocolError.IPGCommunicationProtocolNotInit))
            completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            PinsBLELogUtils.share.commandsLogOutput("结束程控", false)
            return
        }
        // The non-null assertion relies on the null check just above.
        val communicationImp =  ble.ipgCommuicationObject!!
        val readResult = communicationImp.monitorDataIndexReadImp(communicationType,listener,telemetryResult)
            // The implant info comes from the earlier prepare result, not from the read result,
            // and is reported only when the read returns no error.
            if (readResult.error != null) {
                completion?.invoke(null, null, readResult.error)
                PinsBLELogUtils.share.commandsLogOutput("结束程控", false)
            } else {
                completion?.invoke(result.resultInfo?.factory?.ipgInfo,readResult.resultInfo!!,null)
                PinsBLELogUtils.share.commandsLogOutput("结束程控", true)
            }
    } else {
        completion?.invoke(null, null, result.error)
        PinsBLELogUtils.share.commandsLogOutput("结束程控", false)
    }
}
