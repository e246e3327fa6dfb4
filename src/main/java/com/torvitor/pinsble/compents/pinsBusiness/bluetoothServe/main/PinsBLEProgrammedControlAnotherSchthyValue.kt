/*
 * Requests the details of another timed-stimulation group, selected by schLogType, from the device
 * over the given communication type and reports the outcome through an optional callback. The
 * checks run in a fixed order: prepare the device, confirm that prepare data exists, confirm that
 * the protocol object exists, and then send the command. Each failing check calls completion once
 * with null device info and returns early. After the command, checkNeedRefresh decides how much is
 * passed back with an error.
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

/// 获取另一组定时刺激详情
/// - Parameters:
///   - communicationType: 通信方式
///   - schLogType: 刺激组类型
///   - completion: completion handle
internal suspend fun anotherSchthyValueCoroutine(
    communicationType: PatientProgrammerCommuType,
    any: PinsBLE,
    completion: ((pinsIpgInfo: PinsBLEIpgInfo?, info: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?,
    schLogType: Int
) {
    // The shared log buffer is emptied before this request starts recording.
    PinsBLELogUtils.share.clearLogs()
    LogUtils.log("通信方式：communicationType：${communicationType}")
    val preparePinsResult = any.ipgPrepare(false, communicationType)
    if (!preparePinsResult.isSuccess) {
        completion?.invoke(null, null, preparePinsResult.error)
        return
    }
    val ipgPrepareData = preparePinsResult.resultInfo
    // A successful prepare that yields no data is reported as a device that is not connected.
    if (ipgPrepareData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("获取另一组定时刺激详情", false)
        return
    }
    // This check lets the !! on the command line proceed, so a missing protocol object reaches
    // completion as an error instead of throwing.
    if (any.ipgCommuicationObject == null) {
        LogUtils.log("获取另一组定时刺激详情失败:${PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("获取另一组定时刺激详情", false)
        return
    }
    val result = any.ipgCommuicationObject!!.anotherSchthyValue(schLogType,communicationType)
    if (result.error != null) {
        // When checkNeedRefresh returns true, the caller still gets the device info and any result
        // data alongside the error; otherwise both are null.
        if (checkNeedRefresh(result.error!!)) {
            completion?.invoke(
                ipgPrepareData.factory?.ipgInfo,
                result.resultInfo,
                result.error
            )
        }else {
            completion?.invoke(null, null, result.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("获取另一组定时刺激详情", false)
    }else {
        // On success the error argument is null, and the device info from preparation travels with
        // the result map.
        completion?.invoke(ipgPrepareData.factory?.ipgInfo, result.resultInfo, null)
        PinsBLELogUtils.share.commandsLogOutput("获取另一组定时刺激详情", true)
    }
}
