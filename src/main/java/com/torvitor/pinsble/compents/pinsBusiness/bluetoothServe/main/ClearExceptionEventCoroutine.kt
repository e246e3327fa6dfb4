/*
 * Sends the clear-exception-event command to the device and, on success, merges the returned data
 * into the cached device info. It follows the same flow as the charge command: clear the log
 * buffer, prepare with ipgPrepare, verify the prepared data and the protocol object, call
 * clearExceptionEvent, and sort any error with checkNeedRefresh. Each failure reports through the
 * optional completion and writes a failed command-log entry.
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

suspend fun clearExceptionEventCoroutine(
    patientProgrammerCommuType: PatientProgrammerCommuType,
    pinsBLE: PinsBLE,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    LogUtils.log("通信方式：communicationType：$patientProgrammerCommuType")
    PinsBLELogUtils.share.clearLogs()
    // Preparation here is not marked as the first telemetry.
    val ipgResult = pinsBLE.ipgPrepare(
        isFirstTelemetry = false,
        communicationType = patientProgrammerCommuType
    )

    if (ipgResult.isSuccess == false) {
        completion?.invoke(null, null, ipgResult.error)
        PinsBLELogUtils.share.commandsLogOutput("清除异常事件", false)
        return
    }

    val ipgData = ipgResult.resultInfo
    if (ipgData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("清除异常事件", false)
        return
    }

    // A warning is logged with the error's description before reporting, so the !! below holds
    // when the command is sent.
    if (pinsBLE.ipgCommuicationObject == null) {
        val string = PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "清除异常事件失败:${string}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("清除异常事件", false)
        return
    }

    val communicationInfo =
        pinsBLE.ipgCommuicationObject!!.clearExceptionEvent(patientProgrammerCommuType)

    // If checkNeedRefresh accepts the error, the current info and partial result go back with it;
    // otherwise only the error is returned.
    communicationInfo.error?.apply {
        if (checkNeedRefresh(this)) {
            // 需要刷新时回传当前ipg信息
            completion?.invoke(ipgData.factory?.ipgInfo, communicationInfo.resultInfo, communicationInfo.error)
        } else {
            completion?.invoke(null, null, communicationInfo.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("清除异常事件", false)
        return
    }

    // The exception logs are updated before the completion runs, so the info passed to the caller
    // already holds the parsed events. The update is skipped when the factory or ipgInfo is null.
    ipgData.factory?.ipgInfo?.updateExceptionLogs(parserData = communicationInfo.resultInfo)

    // On success the completion gets the updated device info and the raw parsed map with no error.
    completion?.invoke(ipgData.factory?.ipgInfo, communicationInfo.resultInfo, null)

}
