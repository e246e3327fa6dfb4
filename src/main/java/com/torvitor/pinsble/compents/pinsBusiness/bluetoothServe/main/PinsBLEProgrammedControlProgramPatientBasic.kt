/*
 * Runs one patient-controller programming request over the given communication type and reports
 * the outcome through the optional completion callback. Control moves through four stages:
 * preparation via ipgPrepare, a check that a protocol object exists, a handshake only when
 * adaptive stimulation is on for sensed signals, and then the protocol's own programPatientBasic.
 * Every early exit passes null for both info values along with an error.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * Suspends across the prepare, handshake and programming calls. Every path invokes completion at
 * most once, and exactly once when completion is non-null; a null completion silently drops the
 * result, but all steps still run.
 */
internal suspend fun programPatientBasic(communicationType: PatientProgrammerCommuType, ble: PinsBLE, completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?, params: PLSBasicParameterModel, checkDeviceStatus: Boolean) {
    // The shared log buffer is cleared before any command is issued.
    PinsBLELogUtils.share.clearLogs()
    LogUtils.log("通信方式：communicationType：${communicationType}")
    // A successful prepare whose resultInfo is null is still treated below as a disconnected
    // device.
    val controllerPrepareIPGResult = ble.ipgPrepare(isFirstTelemetry = false, communicationType = communicationType)
    if (controllerPrepareIPGResult.isSuccess) {
        if (controllerPrepareIPGResult.resultInfo == null) {
            completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
            PinsBLELogUtils.share.commandsLogOutput("患者控制编程", false)
            return
        }

        if (ble.ipgCommuicationObject == null) {
            LogUtils.log("患者控制器编程失败:" + PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit))
            completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            PinsBLELogUtils.share.commandsLogOutput("患者控制编程", false)
            return
        } else {
            // The non-null assertion relies on the null check just above; nothing in this function
            // reassigns the object in between.
            val communicationProtocol = ble.ipgCommuicationObject!!
            // 未知设备类型按 PINS 处理
            val origin: Int = if ((PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS).supportAdaptive()) {
                // Origin is read only when the device type, with PINS assumed if ipgInfo is
                // absent, supports adaptive stimulation. Because of the safe cast, a missing key
                // or a non-Int value such as a Long 1 yields 0, which skips the handshake.
                PinsBLE.shared.ipgInfo?.getValue("adaptive_stim.origin") as? Int  ?: 0
            } else  {
                0
            }
            // The handshake runs only when origin is exactly 1 and promsType is exactly 1; every
            // other combination goes straight to programming.
            if (origin == 1) {
                // 当前自适应开关打开
                val promsType = params.promsType
                if (promsType == 1) {
                    // 可感知信号
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手解析前的数据${JsonTools.toString(PinsBLE.shared.ipgInfo?.parserInfo)}")
                    
                    // Uses the same communication type as the prepare step; on failure, the
                    // request ends with the handshake's own error and no programming is attempted.
                    val handshakeResult = communicationProtocol.handshakeResult(
                        communicationType)
                    if (!handshakeResult.isSuccess) {
                        // 调节失败，直接返回
                        PinsBLELogUtils.share.PinsBLELogWaring(
                            msg = "患者控制器编程失败,当前自适应刺激开启，调节幅度，握手解析失败:" + PinsBLEErrorDescription(handshakeResult.error)
                        )
                        completion?.invoke(null, null, handshakeResult.error)
                        return
                    }
                }
            }
            // checkDeviceStatus is passed through unchanged to the protocol object.
            val result = communicationProtocol.programPatientBasic(checkDeviceStatus, params, communicationType)
            // Device info comes from the prepare result's factory, not from PinsBLE.shared, and is
            // sent even when result.error is set.
            completion?.invoke(controllerPrepareIPGResult.resultInfo?.factory?.ipgInfo, result.resultInfo, result.error)
        }
    } else {
        // The prepare error is forwarded as is, with both info values null.
        completion?.invoke(null, null, controllerPrepareIPGResult.error)

    }
}
