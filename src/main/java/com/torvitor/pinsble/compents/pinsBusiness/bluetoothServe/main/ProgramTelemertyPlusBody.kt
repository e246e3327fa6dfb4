/*
 * Runs one telemetry pass as a suspending sequence. It calls ipgPrepare on the given PinsBLE,
 * checks the prepared data and its current device, and may report BLE connect progress. It then
 * runs programTelemertyPlus on the communication object and reports the outcome. Every exit path
 * calls completion once, if it is non-null, and then calls commandsLogOutput with a matching
 * success flag. Logs are cleared first, so that output covers only this run. The telemetry status
 * from preparation is written into ble.ipgCommService before the command is sent.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * Telemetry sequence: prepares the IPG, runs the telemetry command and reports the outcome through [completion].
 */
internal suspend fun programTelemertyPlusBody(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    isFirstTelemetry: Boolean,
    mIProportionListener: IProportionListener?,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    ipgConnectSuccess: ((Boolean) -> Unit)?
) {
    PinsBLELogUtils.share.clearLogs()
    PinsBLELogUtils.share.PinsBLELogWaring(msg = "开始遥测, communicationType：$communicationType")

    val result = ble.ipgPrepare(isFirstTelemetry, communicationType, mIProportionListener = mIProportionListener)
    if (!result.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "遥测失败，ipgPrepare失败，" +
                PinsBLEErrorDescription(result.error)
        )
        completion?.invoke(null, null, result.error)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
        return
    }
    // A successful prepare whose resultInfo is null still fails here, with deviceNotConnect rather
    // than the prepare error.
    val data = result.resultInfo as IPGPrepareData? ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "遥测失败，ipgPrepare失败,返回的连接失败为空")
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
        return
    }
    val currentDevice = data.currentDevice
    if (currentDevice == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "遥测失败，当前设备：currentDevice == null")
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
        return
    }

    // Both conditions must hold. For example, PPMBLE with a device whose type reports no BLE
    // support skips this block, and telemetry then continues without signalling a connection.
    if (communicationType == PatientProgrammerCommuType.PPMBLE &&
        currentDevice.deviceType.supportedBLE()
    ) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "当前设备支持蓝牙，communicationType:$communicationType")
        // Progress goes to the listener on PinsBLE.shared's service, not to the
        // mIProportionListener parameter. The 1f value marks the connect_ipg step as complete.
        PinsBLE.shared.ipgCommService.mIProportionListener?.onUpdate(
            1f, 1, 1,
            processType = ProcessType.connect_ipg
        )
        // ipgConnectSuccess is only ever called with true, and only on this branch.
        ipgConnectSuccess?.invoke(true)
    }

    // This null check is what keeps the non-null assertion below from throwing.
    if (ble.ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "遥测失败:" +
                PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        )
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
        return
    }
    val ipgCommuicationObject = ble.ipgCommuicationObject!!
    // This must be set before programTelemertyPlus runs, so the service holds this pass's status
    // rather than an older one.
    ble.ipgCommService.patientTelemetryStatus = data.patientTelemetryStatus

    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "开始遥测，通信方式：communicationType：$communicationType",
        summaryState = SummaryState.START
    )

    // The raw response from preparation is passed on alongside the communication type.
    val telemertyResult = ipgCommuicationObject.programTelemertyPlus(
        communicationType,
        result.resultInfo?.response)

    // A result with neither data nor error counts as a failed response and is reported as
    // responseError.
    if (telemertyResult.resultInfo == null && telemertyResult.error == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "结束遥测，通信方式：communicationType：$communicationType",
            summaryState = SummaryState.END_FAIL
        )
        completion?.invoke(null, null, PinsBLEProgramError.responseError)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
        return
    }

    // The summary ends as a success only when the telemetry error is null.
    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "结束遥测，通信方式：communicationType：$communicationType",
        summaryState = if (telemertyResult.error == null) SummaryState.END_SUCCESS else SummaryState.END_FAIL
    )

    // resultInfo and error are forwarded together, so a caller can receive partial data along with
    // an error.
    completion?.invoke(data.factory.ipgInfo, telemertyResult.resultInfo, telemertyResult.error)
    PinsBLELogUtils.share.commandsLogOutput("遥测", telemertyResult.error == null)
}
