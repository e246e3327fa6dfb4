package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.sendpreHandShakes
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 开启或关闭按键功能
 */
fun PinsBLE.setKeyFunction(
    onOff: Int,
    mode: Int,
    completion: (params: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit
) {
    // 在单线程调度器上执行
    GlobalScope.launch(context = PinsBLE.shared.singleThreadDispatcher) {
        // Every path calls completion exactly once, with either params or an error, on the
        // single-thread dispatcher.
        val checkResult = patientProgrammerPrepare()
        if (!checkResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败，${PinsBLEErrorDescription(checkResult.error)}")
            completion(null, checkResult.error)
            return@launch
        }

        if (patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }

        val communicationObject = patientProgrammerCommuicationObject

        // C703 软件 V2.1 及以上、开启按键且卒中开关为 0 时，
        // 先预握手并读取程控仪参数，改用读取到的卒中功能模式。
        val c703SoftwareVersion = checkResult.resultInfo?.factory?.reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.softVersion)
        val strokeSwitchInfo = checkResult.resultInfo?.factory?.reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.strokeFunctionSwitch)
        val strokeSwitchValue = strokeSwitchInfo?.parser as? Int ?: 0
        // This only applies when switching keys on (onOff > 0). A missing or non-Int switch value
        // counts as 0, meaning stroke is off.
        val isStrokeDisabled = onOff > 0 && strokeSwitchValue == 0 // 卒中关闭
        // All three must hold, which means a C703, stroke off, and software at V2.1 or later.
        // Otherwise the caller's mode is used.
        val needSetStrokeMode = checkResult.resultInfo?.currentDevice?.deviceType == PinsBLEDeviceType.C703 && isStrokeDisabled && isC703KeyFunctionPrepareRequired(c703SoftwareVersion)
        val finalMode = if (needSetStrokeMode) {
            // 先发送预握手
            val handshakeResult = ipgCommService.sendpreHandShakes()
            if (!handshakeResult.isSuccess) {
                val error = handshakeResult.error
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败，预握手失败，${PinsBLEErrorDescription(error)}")
                completion(null, error)
                return@launch
            }
            val paramsResult = patientProgrammerParams()
            if (!paramsResult.isSuccess) {
                val error = paramsResult.error
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败.获取程控仪参数失败，${PinsBLEErrorDescription(error)}")
                completion(null,error)
                return@launch
            }
            val strokeModeInfo = paramsResult.resultInfo?.get(PinsBLEPatientProgrammarResReformerKey.strokeFunctionMode)
            // A missing or non-Int mode falls back to 0, and this replaces the caller's mode.
            val resultMode = strokeModeInfo?.parser as? Int ?: 0
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "读取的卒中功能模式strokeFunctionMode：$resultMode")
            resultMode
        } else {
            mode
        }
        // The property is read again here, so a null here is still reported as a not-initialised
        // protocol error.
        val result = communicationObject?.setKeyFunction(onOff, finalMode)
        if (result == null) {
            val action = if (onOff == 1) "开启" else "关闭"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "${action}按键功能失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!result.isSuccess) {
            completion(null, result.error)
        } else {
            completion(result.resultInfo, null)
        }
    }
}

fun isC703KeyFunctionPrepareRequired(softVersion: ParserInfo?): Boolean {
    val versionBytes = softVersion?.origin
    // With no version or fewer than two bytes, return false so the caller's mode is sent
    // unchanged.
    if (versionBytes == null || versionBytes.size < 2) {
        // 未读取到版本时按 V2.1 以前版本处理
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "C703按键功能未读取到软件版本，按V2.1以前版本处理")
        return false
    }
    val majorVersion = versionBytes[0]
    val minorVersion = versionBytes[1]
    // Major byte first, then minor. [2,1] and [3,0] need the prepare step, while [1,9] and [2,0]
    // do not.
    return majorVersion > 2 || (majorVersion == 2 && minorVersion >= 1)
}

/**
 * 设置PPM模式
 */
fun PinsBLE.setPPMMode(
    mode: Int,
    completion: (params: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit
) {
    // As with the key function, completion runs on this dispatcher and is called exactly once.
    GlobalScope.launch(context = PinsBLE.shared.singleThreadDispatcher) {
        val checkResult = patientProgrammerPrepare()
        if (!checkResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM模式失败，${PinsBLEErrorDescription(checkResult.error)}")
            completion(null, checkResult.error)
            return@launch
        }

        if (patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }

        val result = patientProgrammerCommuicationObject?.setPPMFrequencyMode(mode)
        if(result == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!result.isSuccess) {
            completion(null, result.error)
        } else {
            completion(result.resultInfo, null)
        }
    }

}
