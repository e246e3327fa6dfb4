/*
 * Turns sleep waveform recording on or off for one group and waveform type, in the same sequence
 * as the MRI switch: clear logs, run ipgPrepare, then check for failed preparation, missing
 * prepare data and a missing communication object. Each of these failures reports an error and
 * logs a failed command entry. Only after all checks pass is onOffWaveform called.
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

suspend fun onOffWaveformSwitch(
    communicationType: PatientProgrammerCommuType,
    thisOnOffWaveform: PinsBLE,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    on: Boolean,
    groupId: Int,
    waveformType: String
){
    LogUtils.log("通信方式：communicationType：$communicationType")
    // 首先清空日志
    PinsBLELogUtils.share.clearLogs()

    // 准备操作
    val ipgPrepareResult = thisOnOffWaveform.ipgPrepare(false, communicationType)

    if (!ipgPrepareResult.isSuccess) {
        completion?.invoke(null, null, ipgPrepareResult.error)
        PinsBLELogUtils.share.commandsLogOutput(
            "睡眠波形录制【" + (if (on) "开" else "关") + "】",
            false
        )
        return
    }

    // 获取准备数据
    val prepareResult = ipgPrepareResult.resultInfo
    // A successful preparation without data is still treated as a disconnected device.
    if (prepareResult == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput(
            "睡眠波形录制【" + (if (on) "开" else "关") + "】",
            false
        )
        return
    }

    // 调用具体操作
    if (thisOnOffWaveform.ipgCommuicationObject == null){
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            ((if (on) "开启" else "关闭") + "睡眠波形录制:" + PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit))
        )
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput(
            "睡眠波形录制【" + (if (on) "开" else "关") + "】",
            false
        )
        return
    }
    // groupId and waveformType are passed straight through, and the communication type is the one
    // used for preparation.
    val stateResult = thisOnOffWaveform.ipgCommuicationObject!!.onOffWaveform(groupId,on,waveformType,communicationType)
    // Unlike the earlier exits, this final path forwards the device info, result map and any error
    // together in one callback call, and writes no command log entry.
    completion?.invoke(ipgPrepareResult.resultInfo?.factory?.ipgInfo, stateResult.resultInfo, stateResult.error)
}
