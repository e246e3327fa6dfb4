/*
 * Sends a charge position to the device over the given communication type and reports the outcome
 * through an optional callback. The steps run in a fixed order: log the communication type, clear
 * the shared logs, prepare the device, confirm that prepare data and the protocol object exist,
 * and then call chargePos. Every exit path calls completion once and writes a pass or fail entry
 * through commandsLogOutput under the same label, so the log always ends with this command's
 * status.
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

/// 设置充电档位
///
/// - Parameters:
///   - communicationType: 通信方式
///   - position: 充电档位
///   - completion: completion handle
internal suspend fun chargePosCoroutine(
    communicationType: PatientProgrammerCommuType,
    any: PinsBLE,
    completion: ((pinsIpgInfo: PinsBLEIpgInfo?, info: Map<String, Any?>?, error: PinsBLEError?) -> Unit)?,
    position: Int
) {
    LogUtils.log("通信方式：communicationType：${communicationType}")
    PinsBLELogUtils.share.clearLogs()
    val preparePinsResult = any.ipgPrepare(false,communicationType)
    // A failed prepare ends the call with the prepare error forwarded unchanged and a failed log
    // entry.
    if (!preparePinsResult.isSuccess) {
        completion?.invoke(null, null, preparePinsResult.error)
        PinsBLELogUtils.share.commandsLogOutput("切换充电档位", false)
        return
    }
    val ipgPrepareData = preparePinsResult.resultInfo
    // Prepare data can be null even after success, and that case is reported as a device that is
    // not connected.
    if (ipgPrepareData == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("切换充电档位", false)
        return
    }
    if (any.ipgCommuicationObject == null) {
        // Unlike the other failures, this one also records a warning that includes the error's
        // description.
        PinsBLELogUtils.share.PinsBLELogWaring(message = "充电档位设置失败:${PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit)}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("切换充电档位", false)
        return
    }
    val chargeTpResult = any.ipgCommuicationObject!!.chargePos(position,communicationType)
    if (chargeTpResult.error != null) {
        // On error, checkNeedRefresh chooses between returning the device info and result data
        // together with the error, or the error alone.
        if (checkNeedRefresh(chargeTpResult.error!!)) {
            completion?.invoke(ipgPrepareData.factory?.ipgInfo, chargeTpResult.resultInfo, chargeTpResult.error)
        }
        else {
            completion?.invoke(null, null, chargeTpResult.error)
        }
        PinsBLELogUtils.share.commandsLogOutput("切换充电档位", false)
    }else {
        // On success the error argument is null, and the device info from preparation is passed
        // with the result.
        completion?.invoke(ipgPrepareData.factory?.ipgInfo, chargeTpResult.resultInfo, null)
        PinsBLELogUtils.share.commandsLogOutput("切换充电档位", true)
    }
}
