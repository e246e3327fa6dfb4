/*
 * Runs the device status query as a suspend extension on PinsBLE: it prepares the link through
 * ipgPrepare, checks that a prepared value and the communication object both exist, then asks that
 * object for the status info. Each exit path calls the optional completion once with device info,
 * a result map and an error, and only then writes the command log with a success flag. Logs are
 * cleared at the start so that output covers only this run.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * The completion gets the factory's ipgInfo, the map returned by the protocol call, and an error;
 * every failure before the status call passes null for the first two.
 */
internal suspend fun PinsBLE.updateDevcieStatusInfoSuspend(communicationType: PatientProgrammerCommuType,
                                                           completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)? = null) {
    PinsBLELogUtils.share.clearLogs()
    LogUtils.log("通信方式：communicationType：$communicationType")

    // The false first argument goes to ipgPrepare unchanged; a failed prepare ends the command
    // with prepare's own error.
    val prepareResult = ipgPrepare(false, communicationType = communicationType)

    if (prepareResult.isSuccess == false) {
        completion?.invoke(null, null, prepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput("查看设备信息", false)
        return
    }

    val prepareValue = prepareResult.resultInfo
    // A successful prepare that carries no value is reported to the caller as deviceNotConnect.
    if (prepareValue == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("查看设备信息", false)
        return
    }

    val communicationProtocol = ipgCommuicationObject
    if (communicationProtocol == null) {
        LogUtils.log("查看设备信息失败:" + PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit))
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("查看设备信息", false)
        return
    }

    val result = communicationProtocol.updateDeviceStatusInfo(communicationType = communicationType)
    result.error?.also {
        // When checkNeedRefresh accepts the error, the caller still gets the device info and
        // whatever result map came back, alongside the error; otherwise both are replaced by null.
        if (checkNeedRefresh(it)) {
            completion?.invoke(prepareValue.factory?.ipgInfo, result.resultInfo, result.error)
        } else {

            completion?.invoke(null, null, result.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("查看设备信息",  false)
        return
    }

    completion?.invoke(prepareValue.factory?.ipgInfo, result.resultInfo, null)

    PinsBLELogUtils.share.commandsLogOutput("查看设备信息",  true)
}
