/*
 * Runs the charge extension command against the device as one suspend step. It clears the shared
 * log buffer, prepares the link with ipgPrepare, checks the prepared data and the protocol object,
 * and then sends chargePosExt with the given model. Each exit reports once through the optional
 * completion and writes one command-log entry marked as passed or failed.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.PLSChargePodsExtModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * The completion receives the device info, the parsed result map and an error. Failures before the
 * command is sent pass nulls for the info and the map.
 */
suspend fun chargePosExtCoroutine(
    patientProgrammerCommuType: PatientProgrammerCommuType,
    pinsBLE: PinsBLE,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    model: PLSChargePodsExtModel,
    ) {
    LogUtils.log("通信方式：communicationType：$patientProgrammerCommuType")
    PinsBLELogUtils.share.clearLogs()
    // Preparation is marked as the first telemetry here, whereas clearExceptionEventCoroutine
    // passes false.
    val ipgResult = pinsBLE.ipgPrepare(
        isFirstTelemetry = true,
        communicationType = patientProgrammerCommuType
    )

    if (ipgResult.isSuccess == false) {
        completion?.invoke(null, null, ipgResult.error)
        PinsBLELogUtils.share.commandsLogOutput("停止充电", false)
        return
    }

    val ipgData = ipgResult.resultInfo
    if (ipgData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("停止充电", false)
        return
    }

    // A missing protocol object gets its own not-initialised error and a warning log, so the !! on
    // the following call holds at that point.
    if (pinsBLE.ipgCommuicationObject == null) {
        val string = PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "停止充电指令失败:${string}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("停止充电", false)
        return
    }

    val communicationInfo = pinsBLE.ipgCommuicationObject!!.chargePosExt(model, patientProgrammerCommuType)

    // Any error from the command ends the flow here. When checkNeedRefresh accepts the error, the
    // caller still gets the current device info and any partial result next to it; otherwise only
    // the error is passed.
    communicationInfo.error?.apply {
        if (checkNeedRefresh(this)) {
            // 需要刷新时回传当前ipg信息
            completion?.invoke(ipgData.factory?.ipgInfo, communicationInfo.resultInfo, communicationInfo.error)
        } else {
            completion?.invoke(null, null, communicationInfo.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("停止充电", false)
        return
    }

    // On success the factory's device info is passed, which is null when the factory is absent,
    // together with the parsed result and no error.
    completion?.invoke(ipgData.factory?.ipgInfo, communicationInfo.resultInfo, null)
    PinsBLELogUtils.share.commandsLogOutput("停止充电", true)
}
