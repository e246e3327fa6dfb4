/*
 * Switches posture-adaptive mode on or off on the IPG, following a prepare-then-send path: it
 * clears the shared log buffer, awaits ble.ipgPrepare, then calls positionAdapt on the
 * communication object held by ble. The log label includes the on/off state, so each entry shows
 * which switch was requested.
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
 * 姿态自适应开关
 */
internal suspend fun positionAdaptCoroutine(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    on: Boolean
) {
    LogUtils.log("通信方式：communicationType：$communicationType")
    PinsBLELogUtils.share.clearLogs()
    val prepareResult = ble.ipgPrepare(false, communicationType)
    if (!prepareResult.isSuccess) {
        completion?.invoke(null, null, prepareResult.error)
        // The label reads 开 for on and 关 for off; for example, on = false logs 姿态自适应【关】.
        PinsBLELogUtils.share.commandsLogOutput("姿态自适应【${if (on) "开" else "关"}】", false)
        return
    }
    val prepareData = prepareResult.resultInfo
    if (prepareData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("姿态自适应【${if (on) "开" else "关"}】", false)
        return
    }
    val communication = ble.ipgCommuicationObject
    if (communication != null) {
        val result = communication.positionAdapt(on, communicationType)
        // Unlike the patient info command, the result and error are forwarded together with no
        // refresh check. This path also writes no closing commandsLogOutput entry.
        completion?.invoke(prepareResult.resultInfo?.factory?.ipgInfo, result.resultInfo, result.error)
    } else {
        // The warning text uses 开启 or 关闭, not the shorter 开/关 label used in the command log.
        PinsBLELogUtils.share.PinsBLELogWaring(message = "${if (on) "开启" else "关闭"}姿态自适应:${CommunicationProtocolError.IPGCommunicationProtocolNotInit.PinsBLEErrorDescription()}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("姿态自适应【${if (on) "开" else "关"}】", false)
        return
    }
}
