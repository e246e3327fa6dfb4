/*
 * Switches the IPG's family module on or off as a suspend extension on PinsBLE, following the same
 * sequence as the stimulation switch. It calls ipgPrepare, checks for connection data, checks that
 * ipgCommuicationObject exists, then calls switchFamilyModule with the whole PLSprogramOnOffModel.
 * The first failing step invokes the optional callback with an error and returns. Every exit
 * writes one commandsLogOutput entry tagged with the on/off label.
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

internal suspend fun PinsBLE.switchFamilyModuleBody(
    communicationType: PatientProgrammerCommuType,
    params: PLSprogramOnOffModel,
    completion: ((PinsBLEIpgInfo?, Map<String, Any>? , PinsBLEError?) -> Unit)?,
) {
    LogUtils.log("通信方式：communicationType：$communicationType")

    PinsBLELogUtils.share.clearLogs()

    // isON only drives the log labels: params.data == 1 means on, and any other value, e.g. 0 or
    // 2, is labelled off. The params object itself is sent unchanged.
    val isON = if (params.data == 1) true else false

    val prepareResult = ipgPrepare(false, communicationType)
    if (!prepareResult.isSuccess) {
        completion?.invoke(null,null, prepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput("家庭模式【${if (isON) "开" else "关"}】", success = false)
        return
    }

    // A prepare that succeeds but returns no resultInfo is treated as deviceNotConnect.
    val data = prepareResult.resultInfo ?: run {
        completion?.invoke(null,null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("家庭模式【${if (isON) "开" else "关"}】", success = false)
        return
    }

    if (ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "${if (isON) "开启" else "关闭"}家庭模式失败:${
            PinsBLEErrorDescription(
            CommunicationProtocolError.IPGCommunicationProtocolNotInit
        )}")

        completion?.invoke(null,null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("家庭模式【${if (isON) "开" else "关"}】", success = false)
        return
    }


    val ipgCommuicationObject = this.ipgCommuicationObject!!
    val result = ipgCommuicationObject.switchFamilyModule(params, communicationType)
    if (result.error != null) {
        // Errors accepted by checkNeedRefresh return the current ipgInfo and resultInfo. Any other
        // error returns both as null, unlike the stimulation switch, which still passes
        // resultInfo.
        if (checkNeedRefresh(result.error!!)) {
            val ipgInfo = data.factory?.ipgInfo
            completion?.invoke(ipgInfo,result.resultInfo as Map<String, Any>?, result.error)
        } else {
            completion?.invoke(null,null, result.error)
        }

        PinsBLELogUtils.share.commandsLogOutput("家庭模式【${if (isON) "开" else "关"}】", success = false)
        return
    } else {

        val ipgInfo = data.factory?.ipgInfo
        completion?.invoke(ipgInfo,result.resultInfo as Map<String, Any>?, null)
        PinsBLELogUtils.share.commandsLogOutput("家庭模式【${if (isON) "开" else "关"}】", success = true)
        return
    }
}
