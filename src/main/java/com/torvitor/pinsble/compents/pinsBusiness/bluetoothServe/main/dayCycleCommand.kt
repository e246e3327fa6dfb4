/*
 * Turns the stimulator's day cycle on or off, depending on the on flag, and reports the outcome
 * through the optional completion callback. The same three guards run in order as in the clear
 * command: connection preparation, a non-null device info check, and a check that the
 * communication object exists, each returning early with an error. After the command runs,
 * checkNeedRefresh decides whether an error is reported with or without the device info and result
 * map.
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

//开启或关闭天循环
internal suspend fun dayCycleCommand(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    completion: (
        (
            basicInfo: PinsBLEIpgInfo?,
            resultInfo: Map<String, Any?>?,
            error: PinsBLEError?
        ) -> Unit
    )?,
    on: Boolean
) {
    LogUtils.log("通信方式：communicationType：$communicationType")
    PinsBLELogUtils.share.clearLogs()
    // The on flag only picks the label text for the log name and warning, e.g. on = true gives the
    // name 天循环【开启】.
    val startOrClose = if (on) {
        "开启"
    } else {
        "关闭"
    }
    // 方法描述
    val name = "天循环【$startOrClose】"
    // 检查ipg连接
    val checkResult = ble.ipgPrepare(false, communicationType)
    // Preparation errors pass through unchanged, with no device info.
    if (!checkResult.isSuccess) {
        completion?.invoke(null, null, checkResult.error)
        PinsBLELogUtils.share.commandsLogOutput(name, false)
        return
    }
    val ipgInfo = checkResult.resultInfo
    if (ipgInfo == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput(name, false)
        return
    }

    if (ble.ipgCommuicationObject == null) {
        val error = CommunicationProtocolError.IPGCommunicationProtocolNotInit
        PinsBLELogUtils.share.PinsBLELogWaring(message = "${startOrClose}天循环失败:${PinsBLEErrorDescription(error)}")
        completion?.invoke(null, null, error)
        PinsBLELogUtils.share.commandsLogOutput(name, false)
        return
    }

    // 开始执行通信模块
    val result = ble.ipgCommuicationObject!!.dayCycle(on, communicationType)

    if (result.error != null) {
        val error = result.error!!
        // When checkNeedRefresh returns true for the error, the callback still gets the device
        // info and result map along with the error; otherwise only the error is passed.
        if (checkNeedRefresh(error)) {
            completion?.invoke(
                ipgInfo.factory?.ipgInfo,
                result.resultInfo,
                result.error
            )
        } else {
            completion?.invoke(null, null, result.error);
        }
        // Both error branches log failure and return, so the success log below runs only when
        // result.error is null.
        PinsBLELogUtils.share.commandsLogOutput(name, false)
        return
    } else {
        // result.error is null on this branch, so the callback receives a null error.
        completion?.invoke(
            ipgInfo.factory?.ipgInfo,
            result.resultInfo,
            result.error
        );
    }

    PinsBLELogUtils.share.commandsLogOutput(name, true)
}
