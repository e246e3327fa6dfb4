/*
 * Runs the pulse generator self-diagnosis and delivers either an error, or the generator info with
 * a result map, through one optional completion. It clears the shared command log and prepares the
 * link with ble.ipgPrepare, passing commandType. It then checks the prepared data and current
 * device, signals BLE support for PPMBLE, and requires the protocol object on ble. When
 * PinsBLE.shared parses replies remotely, network connectivity is checked before the command is
 * sent. extendData is forwarded unchanged to ipgSelfDiagnosis.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.base_common.utils.NetworkUtils
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * 自诊 的主体逻辑
 * @param communicationType PatientProgrammerCommuType 通信方式
 * @param commandType PinsBLECommandType?
 * @param completion  ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?
 * @param ipgConnectSuccess (Boolean) -> Unit
 * @param extendData Map<String, Any>? 扩展数据，由外面传入的数据
 */
internal suspend fun ipgSelfDiagnosisBody(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    commandType: PinsBLECommandType?,
    completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?,
    ipgConnectSuccess: ((Boolean) -> Unit)?,
    listener: IProportionListener?,
    extendData: Map<String, Any>?,
) {
    PinsBLELogUtils.share.clearLogs()

    PinsBLELogUtils.share.PinsBLELogWaring(message = "通信方式：communicationType：${communicationType}")

    // 准备工作，获取蓝牙设备、发生器信息
    val result = ble.ipgPrepare(true, communicationType, pinsBLECommandType = commandType)
    if (!result.isSuccess) {
        completion?.invoke(null, null, result.error)
        PinsBLELogUtils.share.commandsLogOutput("脉冲发生器自诊", false)
        return
    } else {
        // 获取数据
        val data = result.resultInfo
        // A successful preparation without data is mapped to deviceNotConnect so the caller sees a
        // single connection error.
        if (data == null) {
            completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
            PinsBLELogUtils.share.commandsLogOutput("脉冲发生器自诊", false)
            return
        }

        /// 当前使用设备信息
        val currentDevice = data.currentDevice
        if (currentDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "当前设备：currentDevice == null")
            completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
            PinsBLELogUtils.share.commandsLogOutput("脉冲发生器自诊", false)
            return
        }

        //返回 设备支持蓝牙
        if (communicationType == PatientProgrammerCommuType.PPMBLE) {
            // The callback fires with true only when both conditions hold; it is never invoked
            // with false.
            if (currentDevice.deviceType.supportedBLE()) {
                ipgConnectSuccess?.invoke(true)
            }
        }

        /// 通信协议对象
        if (ble.ipgCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "自诊失败:${CommunicationProtocolError.IPGCommunicationProtocolNotInit.PinsBLEErrorDescription()}")
            completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            PinsBLELogUtils.share.commandsLogOutput("脉冲发生器自诊", false)
            return
        } else {
            val commuicationObject = ble.ipgCommuicationObject!!

            // Remote parsing needs the network, so an offline phone fails with netWorkError before
            // any command reaches the generator; this exit returns without calling
            // commandsLogOutput.
            if (PinsBLE.shared.parserHandleType == ParserHandleType.remote) {
                val isConnected = NetworkUtils.isNetworkConnected(ble.application)
                if (!isConnected) {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "自诊失败:${PinsBLEProgramError.netWorkError.PinsBLEErrorDescription()}")
                    completion?.invoke(null, null, PinsBLEProgramError.netWorkError)
                    return
                }
            }

            // The command result exposes error and resultInfo, and a non-null error decides
            // failure regardless of what resultInfo holds.
            val commandResult =
                commuicationObject.ipgSelfDiagnosis(communicationType, listener, extendData)
            if (commandResult.error != null) {
                completion?.invoke(null, null, commandResult.error)
                PinsBLELogUtils.share.commandsLogOutput("脉冲发生器自诊", false)
                return
            } else {
                // resultInfo is cast to a map with string keys for the caller, and since error is
                // null on this branch, passing commandResult.error is the same as passing null.
                completion?.invoke(
                    data.factory?.ipgInfo,
                    commandResult.resultInfo as Map<String, Any>?,
                    commandResult.error
                )
                PinsBLELogUtils.share.commandsLogOutput("脉冲发生器自诊", true)
                return
            }
        }
    }
}
