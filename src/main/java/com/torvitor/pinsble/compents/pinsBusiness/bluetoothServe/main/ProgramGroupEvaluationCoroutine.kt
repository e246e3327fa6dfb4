/*
 * Runs a program group evaluation on the IPG from a coroutine and reports the outcome through the
 * optional completion callback. It clears the shared command log and calls ble.ipgPrepare. It then
 * requires prepare data and ble.ipgCommuicationObject before sending groupId and scoreValue
 * through programGroupEvaluation. Every return path writes one commandsLogOutput entry under the
 * same label, false on each failure and true only when the result carries no error.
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
 * 用于协程调用
 * 程序组评价
 * @param completion 评价回调，包括 IPG 基础信息，返回信息和可能出现的错误信息
 */
suspend fun programGroupEvaluationCoroutine(
    ble: PinsBLE,
    communicationType: PatientProgrammerCommuType,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    groupId: Int,
    scoreValue: Int,
) {
    PinsBLELogUtils.share.clearLogs()

    LogUtils.log("通信方式：communicationType：$communicationType")
    // The false flag and communicationType go to ipgPrepare, and its result decides whether the
    // evaluation is sent at all.
    val prepareResult = ble.ipgPrepare(
        false,
        communicationType
    )

    if (!prepareResult.isSuccess) {
        completion?.invoke(null, null, prepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput("程序组评价", false)
        return
    }

    val prepareData = prepareResult.resultInfo
    // A successful prepare with no resultInfo is reported to the caller as deviceNotConnect.
    if (prepareData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("程序组评价", false)
        return
    }
    // This check guards the !! below, so a missing communication object reaches completion as
    // IPGCommunicationProtocolNotInit instead of throwing NullPointerException.
    if (ble.ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "程序组评价失败:${
                PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            }"
        )
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("程序组评价", false)
        return
    }
    val result = ble.ipgCommuicationObject!!.programGroupEvaluation(
        groupId,
        scoreValue,
        communicationType
    )

    if (result.error != null) {
        // When checkNeedRefresh accepts the error, the caller still gets the IPG info and any map
        // result along with the error; otherwise it gets only the error.
        if (checkNeedRefresh(result.error!!)) {
            completion?.invoke(
                prepareData?.factory?.ipgInfo,
                result.resultInfo as? Map<String, Any>,
                result.error
            )
        } else {
            completion?.invoke(null, null, result.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("程序组评价", false)
    } else {
        // The as? cast yields null rather than throwing when resultInfo is not a Map.
        completion?.invoke(prepareData?.factory?.ipgInfo, result.resultInfo as? Map<String, Any>, null)
        PinsBLELogUtils.share.commandsLogOutput("程序组评价", true)
    }
}
