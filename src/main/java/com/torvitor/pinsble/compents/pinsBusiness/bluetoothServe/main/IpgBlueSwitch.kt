/*
 * Sends the ipgBlueSwitch command through the IPG communication object and reports the outcome to
 * an optional callback. The extension runs ipgPrepare with the given communication type. It then
 * needs non-null prepared data and a non-null ipgCommuicationObject before it calls ipgBlueSwitch,
 * which takes no arguments. Each exit invokes completion once and writes one commandsLogOutput
 * entry, which is marked true only when ipgBlueSwitch returns no error.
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

internal suspend fun PinsBLE.ipgBlueSwitchBody(
    communicationType: PatientProgrammerCommuType,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
) {
    PinsBLELogUtils.share.clearLogs()
    LogUtils.log("通信方式：communicationType：$communicationType")
    // communicationType reaches only ipgPrepare here; the protocol call below does not receive it.
    val result = ipgPrepare(false, communicationType)
    if (!result.isSuccess) {
        completion?.invoke(null,  null,result.error)
        PinsBLELogUtils.share.commandsLogOutput("刺激器蓝牙开关与使能", false)
        return
    }
    val preparedData: IPGPrepareData = result.resultInfo ?: run {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("刺激器蓝牙开关与使能", false)
        return
    }
    // A missing ipgCommuicationObject is reported as IPGCommunicationProtocolNotInit and logged
    // through LogUtils, not as a PinsBLELogUtils warning.
    if (ipgCommuicationObject == null) {
        LogUtils.log("刺激器蓝牙开关与使能失败:${CommunicationProtocolError.IPGCommunicationProtocolNotInit.PinsBLEErrorDescription()}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("刺激器蓝牙开关与使能", false)
        return
    }
    val communcationResult = ipgCommuicationObject!!.ipgBlueSwitch()
    communcationResult.error?.let { error ->
        if (checkNeedRefresh(error)) {
            completion?.invoke(result.resultInfo?.factory?.ipgInfo, communcationResult.resultInfo, communcationResult.error)
        } else {
            completion?.invoke(null, null, communcationResult.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("刺激器蓝牙开关与使能", false)
        return
    }
    completion?.invoke(result.resultInfo?.factory?.ipgInfo, communcationResult.resultInfo, null)
    PinsBLELogUtils.share.commandsLogOutput("刺激器蓝牙开关与使能", true)
}
