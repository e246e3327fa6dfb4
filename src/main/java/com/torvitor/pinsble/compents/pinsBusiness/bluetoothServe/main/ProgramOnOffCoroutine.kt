/*
 * Changes the IPG program on/off status from a coroutine by passing the PLSprogramOnOffModel to
 * modifyProgramStatus, then reports the outcome through the optional completion callback. The
 * steps run in a fixed order: clear the shared log, run ipgPrepare, check its success and data,
 * check the communication object, then send the command. Every return path ends with one
 * commandsLogOutput call, false on each failure and true only when the result has no error.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * 用于协程调用
 * 患者控制编程启停
 * @param completion 启停回调，包括 IPG 基础信息，返回信息和可能出现的错误信息
 */
suspend fun programOnOffCoroutine(
    ble: PinsBLE,
    communicationType: PatientProgrammerCommuType,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    params: PLSprogramOnOffModel,
) {
    PinsBLELogUtils.share.clearLogs()

    LogUtils.log("通信方式：communicationType：$communicationType")
    // Prepare runs before the object check, so a failed prepare returns its own error and the
    // command is never sent.
    val prepareResult = ble.ipgPrepare(
        false,
        communicationType
    )

    if (!prepareResult.isSuccess) {
        completion?.invoke(null, null, prepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput("program启停", false)
        return
    }

    val prepareData = prepareResult.resultInfo
    // If prepare succeeds but returns no resultInfo, the caller gets deviceNotConnect, so IPG info
    // is never reported without prepare data.
    if (prepareData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("program启停", false)
        return
    }

    // This check guards the !! below. The missing protocol object is written to LogUtils and then
    // reported as IPGCommunicationProtocolNotInit.
    if (ble.ipgCommuicationObject == null) {
        LogUtils.log("program启停编程失败:${PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("program启停", false)
        return
    }
    val result = ble.ipgCommuicationObject!!.modifyProgramStatus(
        params,
        communicationType
    )

    if (result.error != null) {
        // Errors accepted by checkNeedRefresh still return the prepared IPG info and any map
        // result alongside the error; other errors return only the error.
        if (checkNeedRefresh(result.error!!)) {
            completion?.invoke(
                prepareData?.factory?.ipgInfo,
                result.resultInfo as? Map<String, Any>,
                result.error
            )
        } else {
            completion?.invoke(null, null, result.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("program启停", false)
    } else {
        completion?.invoke(prepareData?.factory?.ipgInfo, result.resultInfo as? Map<String, Any>, null)
        // The success entry uses the label 患者控制编程, while every failure path in this function logs
        // under program启停.
        PinsBLELogUtils.share.commandsLogOutput("患者控制编程", true)
    }
}
