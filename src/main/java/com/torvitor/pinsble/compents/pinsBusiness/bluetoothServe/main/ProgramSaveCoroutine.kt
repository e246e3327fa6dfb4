/*
 * Runs the 恢复医生设置 command for one groupId as a suspend function and reports the outcome through
 * the optional completion callback. Control passes through log clearing, ble.ipgPrepare, a check
 * on ble.ipgCommuicationObject, and then programSave. Every exit path first invokes completion and
 * then writes one command log line marked failed or succeeded.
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

//恢复医生设置
internal suspend fun programSaveCoroutine(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    groupId: Int,
) {
    // Clears the shared log buffer before anything else, so earlier entries are gone before this
    // command starts logging.
    PinsBLELogUtils.share.clearLogs()

    LogUtils.log("通信方式：communicationType：${communicationType}")

    val resultFinal = ble.ipgPrepare(false, communicationType)
    // A failed prepare ends the call. It passes the prepare error with a null info and a null
    // result map.
    if (!resultFinal.isSuccess) {
        completion?.invoke(null, null, resultFinal.error)
        PinsBLELogUtils.share.commandsLogOutput("恢复医生设置", false)
        return
    }
    val prepareData = resultFinal.resultInfo
    // Prepare can report success yet carry no result info. That case is reported as
    // deviceNotConnect.
    if (prepareData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("恢复医生设置", false)
        return
    }
    // This null check is what guards the !! on the same property further down.
    if (ble.ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "恢复医生设置失败:${PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)}"
        )
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("恢复医生设置", false)
        return
    }

    val resultProgramSave = ble.ipgCommuicationObject!!.programSave(groupId, communicationType)

    // On error, the device info and result map go out with the error only when checkNeedRefresh
    // returns true for it. Otherwise both are null.
    if (resultProgramSave.error != null) {
        if (
            checkNeedRefresh(resultProgramSave.error!!)
        ) {
            completion?.invoke(prepareData.factory?.ipgInfo, resultProgramSave.resultInfo, resultProgramSave.error)
        } else {
            completion?.invoke(null, null, resultProgramSave.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("恢复医生设置", false)
        return
    }
    // On success the error is null, but the info can still be null when prepareData.factory is
    // null.
    completion?.invoke(prepareData.factory?.ipgInfo, resultProgramSave.resultInfo, null)
    PinsBLELogUtils.share.commandsLogOutput("恢复医生设置", true)
}
