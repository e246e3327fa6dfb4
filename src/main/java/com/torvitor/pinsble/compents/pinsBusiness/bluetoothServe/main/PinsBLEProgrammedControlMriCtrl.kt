/*
 * Switches the implant's MRI mode on or off through a PinsBLE instance and reports the outcome
 * through an optional callback. It clears the command log and runs ipgPrepare. It then stops at
 * the first of three failures: preparation fails, the prepare data is missing, or the
 * communication object is unset. Only then is mriCtrl called with the same communication type.
 * Each exit invokes the callback at most once and then logs the command, marking it successful
 * only when mriCtrl returned no error.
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

suspend fun mriCtrlSwitch(
    communicationType: PatientProgrammerCommuType,
    thisMriCtrl: PinsBLE,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    on: Boolean
){
    LogUtils.log("通信方式：communicationType：$communicationType")
    // 首先清空日志
    PinsBLELogUtils.share.clearLogs()

    // 准备操作
    val ipgPrepareResult = thisMriCtrl.ipgPrepare(false, communicationType)

    // A failed preparation passes its own error through unchanged, with no device info or result
    // map.
    if (!ipgPrepareResult.isSuccess) {
        completion?.invoke(null, null, ipgPrepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput(
            "MRI模式开关切换【" + (if (on) "开" else "关") + "】",
            false
        )
        return
    }

    // 获取准备数据
    val prepareResult = ipgPrepareResult.resultInfo
    // Preparation can succeed yet carry no data; that case is reported as a device-not-connected
    // error.
    if (prepareResult == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput(
            "MRI模式开关切换【" + (if (on) "开" else "关") + "】",
            false
        )
        return
    }


    // 调用具体操作
    if (thisMriCtrl.ipgCommuicationObject == null){
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            ((if (on) "开启" else "关闭") + "MRI模式失败:" + PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit))
        )
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput(
            "MRI模式开关切换【" + (if (on) "开" else "关") + "】",
            false
        )
        return
    }
    // The non-null assertion relies on the null check just above, since the property is read again
    // here rather than captured.
    val mriResult = thisMriCtrl.ipgCommuicationObject!!.mriCtrl(on,communicationType)
    if (mriResult.error != null){
        // checkNeedRefresh decides whether the error still comes with the device info and result
        // map, so the caller can refresh its state; otherwise only the error is passed.
        if (checkNeedRefresh(mriResult.error!!)){
            completion?.invoke(ipgPrepareResult.resultInfo?.factory?.ipgInfo, mriResult.resultInfo, mriResult.error)
        }else{
            completion?.invoke(null, null, mriResult.error)
        }
        PinsBLELogUtils.share.commandsLogOutput(
            "MRI模式开关切换【" + (if (on) "开" else "关") + "】",
            false
        )
    }else{
        completion?.invoke(ipgPrepareResult.resultInfo?.factory?.ipgInfo, mriResult.resultInfo, null)
        PinsBLELogUtils.share.commandsLogOutput(
            "MRI模式开关切换【" + (if (on) "开" else "关") + "】",
            true
        )
    }
}
