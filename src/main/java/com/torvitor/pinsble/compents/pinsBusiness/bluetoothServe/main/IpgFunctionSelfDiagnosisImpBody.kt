/*
 * Runs a function self-diagnosis exchange with the pulse generator and reports the outcome through
 * one optional completion callback. It clears the shared command log and prepares the link with
 * ble.ipgPrepare. It then checks that prepared data and a current device exist and applies the
 * caller's optional device-type predicate. Only after that does it hand the command to the
 * protocol object held on ble. Each return path calls completion once with either an error or the
 * generator info plus the raw reply, then writes the collected command log with a success flag.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * 功能测试
 *
 * @param communicationType 通信方式
 * @param deviceCheckListener 设置 设备类型校验的条件
 *
 */
internal suspend fun ipgFunctionSelfDiagnosisImpBody(
    communicationType: PatientProgrammerCommuType,
    ble: PinsBLE,
    listener: IProportionListener?,
    completion: ((PinsBLEIpgInfo?, List<ByteArray>?, PinsBLEError?) -> Unit)?,
    deviceCheckListener: ((PinsBLEDeviceType) -> Boolean)?,
    ipgConnectSuccess: ((Boolean) -> Unit)?,
) {
    LogUtils.log("通信方式：communicationType：${communicationType}")

    // Clearing first makes the log written by commandsLogOutput on exit hold only this run's
    // commands.
    PinsBLELogUtils.share.clearLogs()
    // The preparation result carries isSuccess, error and resultInfo, and a failed preparation
    // passes its own error straight to the caller.
    val result = ble.ipgPrepare(true, communicationType, mIProportionListener = listener)
    if (!result.isSuccess) {
        completion?.invoke(null, null, result.error)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
        return
    }
    // 获取数据
    val data = result.resultInfo
    // A successful preparation that returns no data is reported as deviceNotConnect rather than as
    // a separate error.
    if (data == null) {
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
        return
    }

    /// 当前使用设备信息
    val currentDevice = data.currentDevice
    if (currentDevice == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "当前设备：currentDevice == null")
        completion?.invoke(null, null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
        return
    }

    // 需要设备满足的条件
    deviceCheckListener?.let {
        // When the caller's predicate returns false for this device type, the run stops with
        // notSupportStimulator before any command is sent; a null predicate accepts every type.
        if (!it(currentDevice.deviceType)) {
            completion?.invoke(null, null, PinsBLEProgramError.notSupportStimulator)
            PinsBLELogUtils.share.commandsLogOutput("遥测", false)
            return
        }
    }

    // 返回 设备支持蓝牙
    if (communicationType == PatientProgrammerCommuType.PPMBLE) {
        // ipgConnectSuccess fires only for the PPMBLE path with a BLE-capable device; in every
        // other case it is never called, not even with false.
        if (currentDevice.deviceType.supportedBLE()) {
            ipgConnectSuccess?.invoke(true)
        }
    }

    /// 通信协议对象
    if (ble.ipgCommuicationObject == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "遥测指令失败:${CommunicationProtocolError.IPGCommunicationProtocolNotInit.PinsBLEErrorDescription()}")
        completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
        return
    }
    val commuicationObject = ble.ipgCommuicationObject!!


    val commandResult =
        commuicationObject.ipgFunctionSelfDiagnosisImp(communicationType, listener)
    if (commandResult.error != null) {
        completion?.invoke(null, null, commandResult.error)
        PinsBLELogUtils.share.commandsLogOutput("遥测", false)
    } else {
        // The single reply byte array is wrapped in a one-element list, and the generator info
        // comes from the factory, so it may be null even on success.
        completion?.invoke(
            data.factory?.ipgInfo,
            listOf(commandResult.resultInfo!!),
            null
        )
        PinsBLELogUtils.share.commandsLogOutput("遥测", true)
    }
}
