/*
 * Requests the handshake result from the IPG communication object and passes it to an optional
 * callback. The extension runs ipgPrepare first and stops if that fails or yields no prepared
 * data. It then calls handshakeResult with the same communication type. Whatever handshakeResult
 * returns, its data map and error go to completion unchanged, together with the IPG info from the
 * prepared result.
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
 * Completion is called when prepare fails. Otherwise it runs only after handshakeResult.
 */
internal suspend fun PinsBLE.handshakeResultSwitch(
    communicationType: PatientProgrammerCommuType,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    LogUtils.log("通信方式：communicationType：$communicationType")
    // The shared log is cleared before prepare, so any entries from ipgPrepare and the protocol
    // call come after the clear.
    PinsBLELogUtils.share.clearLogs()
    val result = ipgPrepare(false, communicationType)
    // A failed prepare or a missing resultInfo is logged, reported through completion and stops the run.
    if (!result.isSuccess) {
        PinsBLELogUtils.share.commandsLogOutput("握手结果解析", false)
        completion?.invoke(null, null, result.error)
        return
    }
    val preparedData: IPGPrepareData = result.resultInfo ?: run {
        PinsBLELogUtils.share.commandsLogOutput("握手结果解析", false)
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        return
    }
    // When ipgCommuicationObject is null, only a warning and a failed command log are written;
    // completion is not invoked on this path.
    if (ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "握手结果解析:${CommunicationProtocolError.IPGCommunicationProtocolNotInit.PinsBLEErrorDescription()}")
        PinsBLELogUtils.share.commandsLogOutput("握手结果解析", false)
        return
    }
    val communcationResult = ipgCommuicationObject!!.handshakeResult(communicationType)
    completion?.invoke(result.resultInfo?.factory?.ipgInfo, communcationResult.resultInfo, communcationResult.error)
}
