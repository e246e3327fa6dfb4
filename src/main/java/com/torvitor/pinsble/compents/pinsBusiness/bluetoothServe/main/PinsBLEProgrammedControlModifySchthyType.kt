/*
 * Sends a command that sets the timed stimulator type on the implant and reports the outcome
 * through the optional completion callback. It follows the same sequence as the closed-loop
 * switch: clear the logs, run ipgPrepare, require the protocol object, then call setSchthyType
 * with the given type. Each exit path writes one command-log entry under the fixed type-switch
 * label, with the flag true only on success.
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
 * 配置定时刺激器类型
 */
internal  suspend fun modifySchthyTypeBody(communicationType: PatientProgrammerCommuType, thisModifySchthyType: PinsBLE, completion:((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?, schthyType: Int) {
    PinsBLELogUtils.share.clearLogs()
    LogUtils.log("通信方式：communicationType：$communicationType")
    val result = thisModifySchthyType.ipgPrepare(false, communicationType)
    if (!result.isSuccess) {

        completion?.let { it(null, null, result.error) }
        PinsBLELogUtils.share.commandsLogOutput("定时刺激器类型切换",false)
        return
    }
    val data = result.resultInfo ?: run {

        completion?.let { it(null, null, PinsBLEConnectionError.deviceNotConnect) }
        PinsBLELogUtils.share.commandsLogOutput("定时刺激器类型切换",false)
        return
    }
    // A missing protocol object is recorded through the plain log here, not as a warning.
    if (thisModifySchthyType.ipgCommuicationObject == null) {
        LogUtils.log("定时刺激器类型切换失败:${
                PinsBLEErrorDescription(
                    CommunicationProtocolError.IPGCommunicationProtocolNotInit
                )
            }")

        completion?.let { it(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit) }
        PinsBLELogUtils.share.commandsLogOutput("定时刺激器类型切换",false)
        return
    }
    // schthyType is forwarded as given, with no range check in this function.
    val schthyResult = thisModifySchthyType.ipgCommuicationObject!!.setSchthyType(schthyType, communicationType)
    if (schthyResult.error != null) {
        // The device info and the result map reach the caller only when checkNeedRefresh returns
        // true; otherwise both are null, unlike the loop switch, which still passes the map.
        if (checkNeedRefresh(schthyResult.error!!)){
            completion?.let {
                it(
                    data.factory?.ipgInfo,
                    schthyResult.resultInfo as Map<String, Any>?,
                    schthyResult.error
                )
            }
        }else{
            completion?.let {
                it(null, null, schthyResult.error)
            }
        }
        // This single failure entry covers both error branches above.
        PinsBLELogUtils.share.commandsLogOutput("定时刺激器类型切换",false)
    } else {

        completion?.let {
            // 刺激器类型切换成功回调
                it(
                    data.factory?.ipgInfo, schthyResult.resultInfo as Map<String, Any>?, null
                )
        }
        PinsBLELogUtils.share.commandsLogOutput("定时刺激器类型切换",true)
    }
}
