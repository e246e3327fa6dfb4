/*
 * Sends the clear-monitoring-data command to the connected stimulator and reports the outcome once
 * through the optional completion callback. Three guards run in order before the command:
 * connection preparation, a non-null device info check, and a check that the communication object
 * exists; each failure reports an error, logs the command as failed and returns.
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

//清空监测数据

internal suspend fun clearMonitorDataCommand(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    mIProportionListener: IProportionListener?,
    completion: (
        (
            basicInfo: PinsBLEIpgInfo?,
            resultInfo: List<ByteArray>?,
            error: PinsBLEError?
        ) -> Unit
    )? = null,
    telemetryResult: ByteArray? = null
) {
    // 方法描述
    val name = "清空刺激器监测数据"

    LogUtils.log("通信方式：communicationType：$communicationType")

    // Clears the shared log buffer before any step, and every exit path below ends with a
    // commandsLogOutput call for this command's name.
    PinsBLELogUtils.share.clearLogs()
    // 检查ipg连接
    val checkResult =
        ble.ipgPrepare(false, communicationType)
    // A failed preparation hands back its own error unchanged, with no device info or response
    // list.
    if (!checkResult.isSuccess) {
        completion?.invoke(null, null, checkResult.error)
        PinsBLELogUtils.share.commandsLogOutput(name, false)
        return
    }
    val ipgInfo = checkResult.resultInfo
    // Preparation can succeed yet return no device info, and that case is reported as
    // deviceNotConnect.
    if (ipgInfo == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput(name, false)
        return
    }

    if (ble.ipgCommuicationObject == null) {
        val error = CommunicationProtocolError.IPGCommunicationProtocolNotInit
        // Only this guard writes a warning before reporting, so this failure is logged even when
        // completion is null.
        PinsBLELogUtils.share.PinsBLELogWaring(message = "${name}指令失败: ${PinsBLEErrorDescription(error)}")
        completion?.invoke(null, null, error)
        PinsBLELogUtils.share.commandsLogOutput(name, false)
        return
    }

    // 开始执行清空监测数据指令
    val result = ble.ipgCommuicationObject!!.monitorDataClear(communicationType, telemetryResult ?: byteArrayOf())
    // A null telemetryResult goes out as an empty byte array, and success is judged only by a null
    // result.error.
    if (result.error == null) {
        completion?.invoke(ipgInfo.factory?.ipgInfo, result.resultInfo?.responseList, null);
        PinsBLELogUtils.share.commandsLogOutput(name, true)
    } else {
        completion?.invoke(null, null, result.error);
        PinsBLELogUtils.share.commandsLogOutput(name, false)
    }
}
