/*
 * Runs the posture-check command on the implant. It clears the shared command log, prepares the
 * link with ble.ipgPrepare, and sends positionCheck through ble.ipgCommuicationObject. Each early
 * failure sends its error through completion with null info and writes a failed log entry.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError

/**
 *
 *describe ：统一封装的姿态检测流程
 */
internal suspend fun positionCheckFlow(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    completion:((ipgInfo :PinsBLEIpgInfo?,resultInfo :Map<String,Any>?,error: PinsBLEError?) -> Unit)?
){
    LogUtils.log("通信方式：communicationType："+communicationType)
    PinsBLELogUtils.share.clearLogs()
    // open is fixed at true, so this flow only ever turns the check on, and each on/off choice in
    // the log texts takes the "on" wording.
    val open = true
    val prepareResult =
        ble.ipgPrepare(false, communicationType = communicationType)
    // A failed prepare is reported with its own error unchanged. No device info or result map is
    // sent.
    if (!prepareResult.isSuccess) {
        completion?.invoke(null,null,prepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput("姿态检测【${if (open) "开" else "关"}】",false)
        return
    }
    val prepareData = prepareResult.resultInfo
    // A successful prepare that carries no resultInfo is treated as a lost connection and reported
    // as deviceNotConnect.
    if (prepareData == null) {
        completion?.invoke(null,null,PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("姿态检测【${if (open) "开" else "关"}】",false)
        return
    }
    val ipgCommunicationTool = ble.ipgCommuicationObject
    // Without a protocol object nothing can be sent, so a warning is logged as well as the failure
    // entry.
    if (ipgCommunicationTool == null){
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "${if (open)  "开启" else  "关闭"}姿态检测:${PinsBLEErrorDescription(
                CommunicationProtocolError.IPGCommunicationProtocolNotInit
            )}"
        )
        completion?.invoke(null,null,CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("姿态检测【${if (open) "开" else "关"}】",false)
        return
    }
    val result =
        ipgCommunicationTool.positionCheck(
            open,
            communicationType
        )
    // result.error is not checked here, so data and error go out together. The cast expects
    // resultInfo to be a map or null, and ipgInfo is null when prepareData.factory is null.
    completion?.invoke(prepareData.factory?.ipgInfo,result.resultInfo as Map<String, Any>?, result.error)
}
