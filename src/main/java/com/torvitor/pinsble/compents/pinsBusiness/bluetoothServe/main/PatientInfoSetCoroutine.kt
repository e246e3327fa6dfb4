/*
 * Sends a patient information model to the IPG through the communication object held by ble, and
 * reports the outcome through the optional completion callback. It clears the shared log buffer,
 * awaits ble.ipgPrepare, and only then calls patientInfoSet, so a failed or empty preparation
 * stops before anything is sent. Each exit path invokes completion at most once and closes the
 * command log with a single pass or fail entry.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.PLSPatientInfoModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * 设置患者信息
 */
internal suspend fun patientInfoSetCoroutine(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    patientInfo: PLSPatientInfoModel
) {
    LogUtils.log("通信方式：communicationType：$communicationType")
    // Clears earlier log entries before any step of this command runs.
    PinsBLELogUtils.share.clearLogs()
    val prepareResult = ble.ipgPrepare(false, communicationType)
    if (!prepareResult.isSuccess) {
        completion?.invoke(null, null, prepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput("患者信息设置", false)
        return
    }
    val prepareData = prepareResult.resultInfo
    // A preparation that succeeds but returns no result info is still reported as a device that is
    // not connected.
    if (prepareData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("患者信息设置", false)
        return
    }
    val communication = ble.ipgCommuicationObject
    if (communication != null) {
        val result = communication.patientInfoSet(patientInfo, communicationType)
        if (result.error != null) {
            // When checkNeedRefresh accepts the error, the caller still gets the prepared IPG info
            // and the result data along with the error; otherwise both are passed as null.
            if (checkNeedRefresh(result.error!!)) {
                val ipgInfo = prepareResult.resultInfo?.factory?.ipgInfo
                completion?.invoke(ipgInfo, result.resultInfo, result.error)
            } else {
                completion?.invoke(null, null, result.error)
            }
            PinsBLELogUtils.share.commandsLogOutput("患者信息设置", false)
        } else {
            val ipgInfo = prepareResult.resultInfo?.factory?.ipgInfo
            completion?.invoke(ipgInfo, result.resultInfo, null)
            PinsBLELogUtils.share.commandsLogOutput("患者信息设置", true)
        }
    } else {
        // Without a communication object nothing is sent, and both the warning and the callback
        // carry the not-initialized protocol error.
        PinsBLELogUtils.share.PinsBLELogWaring(message = "患者信息设置失败:${CommunicationProtocolError.IPGCommunicationProtocolNotInit.PinsBLEErrorDescription()}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("患者信息设置", false)
        return
    }
}
