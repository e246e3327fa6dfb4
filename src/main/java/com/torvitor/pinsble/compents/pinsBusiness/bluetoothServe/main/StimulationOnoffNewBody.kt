/*
 * Runs the stimulation on/off command against the connected IPG as a suspend extension on PinsBLE
 * and reports through an optional three-argument callback. Control passes in order through
 * ipgPrepare, a check that preparation produced connection data, a check that
 * ipgCommuicationObject exists, and then stimulationOnoff. The first failing step ends the call.
 * Each exit invokes the callback once (when one is given) and writes one commandsLogOutput entry
 * marked success or failure.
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

// / 刺激开关
// / - Parameters:
// /   - on: 开关参数
// /   - communicationType: 通信方式
// /   - completion: 操作结果回调，成功时返回通信结果和IPGInfo，失败时返回PinsBLEError
internal suspend fun PinsBLE.stimulationOnoffNewBody(
    communicationType: PatientProgrammerCommuType,
    on: Int,
    completion: ((PinsBLEIpgInfo?, Map<String, Any>? , PinsBLEError?) -> Unit)?,
)  {

    LogUtils.log("通信方式：communicationType：$communicationType")

    // Shared log state is cleared first, and every return path below writes exactly one
    // commandsLogOutput entry after it.
    PinsBLELogUtils.share.clearLogs()

    // The false flag and the communication type go straight to ipgPrepare; its resultInfo carries
    // the factory from which ipgInfo is read later.
    val prepareResult = ipgPrepare(false, communicationType)
    if (!prepareResult.isSuccess) {
        completion?.invoke(
            null,null,
            prepareResult.error
        )
        // The label treats only on == 0 as off, so any nonzero value, e.g. 2, is logged as on.
        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if (on == 0) "关" else "开"}】", success = false)
        return
    }

    // A successful prepare that returns no resultInfo is reported as deviceNotConnect.
    val data = prepareResult.resultInfo ?: run {
        completion?.invoke(null,null, PinsBLEConnectionError.deviceNotConnect)

        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if (on == 0) "关" else "开"}】", success = false)
        return
    }

    if (ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "${if (on != 0) "开启" else "关闭"}刺激失败:${
            PinsBLEErrorDescription(
            CommunicationProtocolError.IPGCommunicationProtocolNotInit
        )}")

        completion?.invoke(
            null,null,
            CommunicationProtocolError.IPGCommunicationProtocolNotInit
        )

        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if (on == 0) "关" else "开"}】", success = false)
        return
    }

    val ipgCommuicationObject = this.ipgCommuicationObject!!
    val result1 = ipgCommuicationObject.stimulationOnoff(on, communicationType)
    if (result1.error != null) {
        // When checkNeedRefresh accepts the error, the current ipgInfo is sent with it so the
        // caller can refresh. Otherwise ipgInfo is null, but the device's resultInfo is still
        // passed on.
        if (checkNeedRefresh(result1.error!!)) {
            val ipgInfo = data.factory?.ipgInfo
            completion?.invoke(ipgInfo,result1.resultInfo as Map<String, Any>?, result1.error)
        } else {
            completion?.invoke(null, result1.resultInfo as Map<String, Any>?, result1.error)
        }

        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if (on == 0) "关" else "开"}】", success = false)
        return
    } else {
        val ipgInfo = data.factory?.ipgInfo
        completion?.invoke(ipgInfo,result1.resultInfo as Map<String, Any>?, null)

        PinsBLELogUtils.share.commandsLogOutput("刺激开关【${if (on == 0) "关" else "开"}】", success = true)
        return
    }
}
