package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.BluetoothSecurityMode
import com.torvitor.pinsble.BluetoothSecurityStatus
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.onPatientProgrammerParametersReady
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

suspend fun PinsBLE.obtainChargerBasicInfo(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
                                               PinsBLEError?) -> Unit) {
    // Returns at once; the result arrives later through completion, on the shared single-thread
    // dispatcher that serialises the work.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {

        val operationResult = this@obtainChargerBasicInfo.patientProgrammerPrepare()
        if (!operationResult.isSuccess()) {
            PinsBLELogUtils.share.apply {
                PinsBLELogWaring("获取充电器基本信息失败，${PinsBLEErrorDescription(operationResult.error)}")
            }
            completion(null, operationResult.error)
            return@launch
        }
        if (this@obtainChargerBasicInfo.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.apply {
                PinsBLELogWaring("获取充电器基本信息失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            }
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        val result = this@obtainChargerBasicInfo.patientProgrammerCommuicationObject?.obtainChargerBasicInfo()
        // A null result is reported with the same not-initialised error as a missing communication
        // object.
        if (result == null) {
            PinsBLELogUtils.share.apply {
                PinsBLELogWaring("获取充电器基本信息失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            }
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // Every path calls completion exactly once, with either the result map or an error.
        if (!result.isSuccess()) {
            completion(null, result.error)
        }
        else {
            completion(result.resultInfo, null)
        }
    }
}

fun PinsBLE.patientProgrammerParams(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
                                               PinsBLEError?) -> Unit) {
    // Same as the suspend variant, but completion runs on the shared single-thread dispatcher, not
    // the caller's thread.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val operationResult = this@patientProgrammerParams.patientProgrammerParams()
        if (!operationResult.isSuccess()) {
            completion(null, operationResult.error)
        }
        else {
            completion(operationResult.resultInfo, null)
        }
    }
}

suspend fun PinsBLE.patientProgrammerParams() :  PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>  {
    // true when the patient programmer was not connected before this call; the connection made here is then dropped again on failure
    val originIsConnected = (this.patientProgrammer?.hasBeenConnected == true).not()
    // The link is kept open so the parameters can be read afterwards; each failure path below
    // disconnects by hand instead.
    val operationResult = this.patientProgrammerPrepare(autoDisconnect = false)
    if (!operationResult.isSuccess()) {
        PinsBLELogUtils.share.apply {
            PinsBLELogWaring("获取充电器参数息失败，${PinsBLEErrorDescription(operationResult.error)}")
        }
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>().failure(error = operationResult.error)
    }
    val targetDevice = operationResult.resultInfo?.currentDevice ?:
    return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
    val deviceId = targetDevice.deviceId
    val deviceType = targetDevice.deviceType
    if (this.patientProgrammerCommuicationObject == null) {
        // Disconnect only if this call opened the link and the same device object is still
        // current, so a programmer switched in meanwhile is not dropped.
        if (originIsConnected && this.patientProgrammer === targetDevice) {
            disconnectPatientProgrammer()
        }
        PinsBLELogUtils.share.apply {
            PinsBLELogWaring("获取充电器参数息失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
        }
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>().failure( error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
    }
    val parameterResult = this.patientProgrammerCommuicationObject?.patientProgrammerParams()
    if (parameterResult == null) {
        if (originIsConnected && this.patientProgrammer === targetDevice) {
            disconnectPatientProgrammer()
        }
        PinsBLELogUtils.share.apply {
            PinsBLELogWaring("获取充电器参数息失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
        }
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>().failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
    }
    if (!parameterResult.isSuccess()) {
        if (originIsConnected && this.patientProgrammer === targetDevice) {
            disconnectPatientProgrammer()
        }
        return parameterResult
    }
    // Parameters count only while the device that answered is still current and connected;
    // otherwise the result is discarded as deviceNotConnect.
    if (this.patientProgrammer === targetDevice && targetDevice.hasBeenConnected) {
        // the charger safe switch value tells the bluetooth security status of the device
        val safeSwitchValue = parameterResult.resultInfo?.get(PinsBLEPatientProgrammarResReformerKey.chargerSafeSwitch)?.parser as? Number
        // A missing or non-numeric switch value maps from -1; an unknown status then leaves the
        // stored security status untouched.
        val status = BluetoothSecurityStatus.fromRawValue(safeSwitchValue?.toInt() ?: -1)
        if (this.defaultNeedSecurity == BluetoothSecurityMode.deviceStatus && status != BluetoothSecurityStatus.unknown) {
            val pinsBLEBindableDevice = PinsBLEBindDevice.getTargetBindDevice(deviceId, deviceType)
            if (pinsBLEBindableDevice != null && pinsBLEBindableDevice.type.needSendSSecurityAuth()) {
                PinsBLEBindDevice.updateBluetoothSecurityStatus(pinsBLEBindableDevice, status)
            }
        }
        // The follow-up step runs only on a fresh connection of a new charger or programmer type
        // when the app needs charge params; every other case returns the parameters as read.
        if (!originIsConnected || !deviceType.isNewChargerOrProgrammer() || !appType.needGetChargeParam()) {
            return parameterResult
        }
        val updateResult = this.patientProgramService.onPatientProgrammerParametersReady(deviceType)
        if (updateResult.isSuccess()) {
            return parameterResult
        }
        // This line is reached only after a fresh connection (see the check above), so the link
        // opened here is dropped when the follow-up fails.
        if (this.patientProgrammer === targetDevice) {
            disconnectPatientProgrammer()
        }
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>().failure(error = updateResult.error)
    }
    return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
}
