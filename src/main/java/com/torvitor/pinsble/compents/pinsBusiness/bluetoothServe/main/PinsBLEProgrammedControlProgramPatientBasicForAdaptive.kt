/*
 * Performs the same sequence as programPatientBasic in this package: prepare, protocol-object
 * check, conditional handshake, then protocol programming. It differs in two ways: it reads the
 * adaptive origin flag without first asking whether the device type supports adaptive stimulation,
 * and it logs the parsed device data after programming. Outcomes go to the optional completion
 * callback, and every early exit passes null for both info values along with an error.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * Suspends across the prepare, handshake and programming calls, and invokes completion at most
 * once on any path.
 */
internal suspend fun programPatientBasicForAdaptive(communicationType: PatientProgrammerCommuType, ble: PinsBLE, completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?, params: PLSBasicParameterModel, checkDeviceStatus: Boolean) {
    PinsBLELogUtils.share.clearLogs()
    LogUtils.log("通信方式：communicationType：${communicationType}")
    // Preparation must succeed and return non-null resultInfo before the protocol object is even
    // looked at.
    val controllerPrepareIPGResult = ble.ipgPrepare(isFirstTelemetry = false, communicationType = communicationType)
    if (controllerPrepareIPGResult.isSuccess) {
        if (controllerPrepareIPGResult.resultInfo == null) {
            completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
            PinsBLELogUtils.share.commandsLogOutput("患者控制编程", false)
            return
        }

        // A missing protocol object is reported as a protocol-not-initialised error rather than a
        // connection error.
        if (ble.ipgCommuicationObject == null) {
            LogUtils.log("患者控制器编程失败:" + PinsBLEErrorDescription(CommunicationProtocolError.IPGCommunicationProtocolNotInit))
            completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            PinsBLELogUtils.share.commandsLogOutput("患者控制编程", false)
            return
        } else {
            val communicationProtocol = ble.ipgCommuicationObject!!
            // No device-type gate applies here. A missing key, or a value that is not an Int (for
            // example a Long 1), casts to null and falls back to 0, so the handshake is skipped.
            val origin: Int = PinsBLE.shared.ipgInfo?.getValue("adaptive_stim.origin") as? Int  ?: 0
            // Only the exact pair origin 1 and promsType 1 triggers the handshake; every other
            // pair goes straight to programming.
            if (origin == 1) {
                // 当前自适应开关打开
                val promsType = params.promsType
                if (promsType == 1) {
                    // 可感知信号
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "握手解析前的数据${JsonTools.toString(PinsBLE.shared.ipgInfo?.parserInfo)}")

                    // Uses the same communication type as the prepare step; on failure, the
                    // request ends with the handshake's error and no programming is attempted.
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
            // Programming runs only after the prepare step and, when required, the handshake have
            // both succeeded.
            val result = communicationProtocol.programPatientBasic(checkDeviceStatus, params, communicationType)
            // 输出编程后的解析数据日志
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "编程后的数据："+JsonTools.toString(PinsBLE.shared.ipgInfo?.parserInfo))
            // Prepared device info is sent even when result.error is set, so callers must check
            // the error argument.
            completion?.invoke(controllerPrepareIPGResult.resultInfo?.factory?.ipgInfo, result.resultInfo, result.error)
        }
    } else {
        // The prepare error is forwarded unchanged, with both info values null.
        completion?.invoke(null, null, controllerPrepareIPGResult.error)

    }
}
