/*
 * Asks the IPG communication object to switch the program group, and reports the result through
 * one optional callback. The extension first runs ipgPrepare. It then needs a non-null prepared
 * result and a non-null ipgCommuicationObject before it calls groupProgram with the same
 * communication type. Every exit invokes completion once and writes one commandsLogOutput entry,
 * which is marked true only when groupProgram returns no error.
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
 * groupId goes to groupProgram as given, but the log label adds one, so groupId 0 is logged as G1.
 */
internal suspend fun PinsBLE.groupProgramSwitch(
    communicationType: PatientProgrammerCommuType,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    groupId: Int
) {
    LogUtils.log("通信方式：communicationType：$communicationType")
    PinsBLELogUtils.share.clearLogs()
    val result = ipgPrepare(false, communicationType)
    if (!result.isSuccess) {
        completion?.invoke(null, null, result.error)
        PinsBLELogUtils.share.commandsLogOutput("切换程序组【G${groupId + 1}】", false)
        return
    }
    val preparedData: IPGPrepareData = result.resultInfo ?: run {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("切换程序组【G${groupId + 1}】", false)
        return
    }
    if (ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "切换程序组失败:${CommunicationProtocolError.IPGCommunicationProtocolNotInit.PinsBLEErrorDescription()}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("切换程序组【G${groupId + 1}】", false)
        return
    }
    val communcationResult = ipgCommuicationObject!!.groupProgram(groupId, communicationType)
    communcationResult.error?.let { error ->
        if (checkNeedRefresh(error)) {
            completion?.invoke(result.resultInfo?.factory?.ipgInfo, communcationResult.resultInfo, communcationResult.error)
        } else {
            completion?.invoke(null, null, communcationResult.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("切换程序组【G${groupId + 1}】", false)
        return
    }
    // On success, the IPG info comes from the prepared result's factory and the data map comes
    // from groupProgram.
    completion?.invoke(result.resultInfo?.factory?.ipgInfo, communcationResult.resultInfo, null)
    PinsBLELogUtils.share.commandsLogOutput("切换程序组【G${groupId + 1}】", true)
}
