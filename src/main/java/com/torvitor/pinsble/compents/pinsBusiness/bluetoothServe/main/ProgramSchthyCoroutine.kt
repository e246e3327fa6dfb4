/*
 * Switches 定时刺激 on or off according to the on flag, as a suspend function, and reports the outcome
 * through the optional completion callback. It follows the same sequence as the program-save flow:
 * clear logs, ble.ipgPrepare, check ble.ipgCommuicationObject, then programSchthy. Every exit path
 * invokes completion before writing one command log line. The state label chosen from on is
 * embedded in each of those log lines.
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

//定时刺激
internal suspend fun programSchthyCoroutine(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    on: Boolean,
) {
    // Label for the command log. It is 开启 when on is true and 关闭 otherwise, so on=false logs
    // 定时刺激【关闭】.
    val programSchthyPrepare: String = when (on) {
        true -> {
            "开启"
        }

        else -> {
            "关闭"
        }
    }

    PinsBLELogUtils.share.clearLogs()

    LogUtils.log("通信方式：communicationType：${communicationType}")

    // Uses the same prepare call as the save flow. A failure here returns before the device is
    // asked to change anything.
    val resultFinal = ble.ipgPrepare(false, communicationType)
    if (!resultFinal.isSuccess) {
        completion?.invoke(null, null, resultFinal.error)
        PinsBLELogUtils.share.commandsLogOutput("定时刺激【${programSchthyPrepare}】", false)
        return
    }
    val prepareData = resultFinal.resultInfo
    // A successful prepare with no result info is reported as deviceNotConnect rather than the
    // prepare error.
    if (prepareData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("定时刺激【${programSchthyPrepare}】", false)
        return
    }

    // This null check guards the !! below. The warning builds its on/off text inline, and that
    // text matches programSchthyPrepare.
    if (ble.ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "定时刺激${if (on) "开启" else "关闭"}失败:${PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)}"
        )
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("定时刺激【${programSchthyPrepare}】", false)
        return
    }

    // The on flag is passed unchanged to programSchthy, together with the communication type.
    val resultProgramSchthy = ble.ipgCommuicationObject!!.programSchthy(on, communicationType)

    // When checkNeedRefresh returns true, the caller gets the device info and result map along
    // with the error. Otherwise both are null.
    if (resultProgramSchthy.error != null) {
        if (
            checkNeedRefresh(resultProgramSchthy.error!!)
        ) {
            completion?.invoke(prepareData.factory?.ipgInfo, resultProgramSchthy.resultInfo, resultProgramSchthy.error)
        } else {
            completion?.invoke(null, null, resultProgramSchthy.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("定时刺激【${programSchthyPrepare}】", false)
        return
    }

    // On success the error is null. The info is null if prepareData.factory is null.
    completion?.invoke(prepareData.factory?.ipgInfo, resultProgramSchthy.resultInfo, null)
    PinsBLELogUtils.share.commandsLogOutput("定时刺激【${programSchthyPrepare}】", true)
}
