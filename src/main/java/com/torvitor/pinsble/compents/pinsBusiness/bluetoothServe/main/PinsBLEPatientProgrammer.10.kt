package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.BluetoothSecurityStatus
import com.torvitor.pinsble.compents.pinBusiness.PinsBLEResponseResult
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// PATIENT PROGRAMMER

// patientProgrammer

/**
 * 获取充电设备信息
 * - Parameter completion: 结果 充电设备信息
 */
internal fun PinsBLE.getChargeDeviceInfo(completion: (PinsBLEResult<PinsBLEResponseResult, PinsBLEError>) -> Unit) {
    // The completion runs on a background thread, exactly once on every path. Callers must switch
    // threads themselves for UI work.
    GlobalScope.launch(Dispatchers.Default){
        // Preparation must succeed before the communication object is used. Its error is forwarded
        // unchanged.
        val prepareResult = patientProgrammerPrepare(this@getChargeDeviceInfo)
        if (!prepareResult.isSuccess) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = prepareResult.error))
            return@launch
        }
        if (this@getChargeDeviceInfo.patientProgrammerCommuicationObject == null) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit))
            return@launch
        }
        // The object was just checked, so a null here normally means the call itself returned
        // nothing. It is reported as responseError, not factoryNotInit.
        val response = this@getChargeDeviceInfo.patientProgrammerCommuicationObject?.GetDeviceInfo() ?: kotlin.run {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError))
            return@launch
        }
        if (!response.isSuccess) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = response.error))
            return@launch
        }
        completion(response)
    }
}

/**
 * 获取充电日志
 * - Parameter data: 充电日志请求数据列表
 * - Parameter mIProportionListener: 当前进度回调
 * - Parameter completion: 结果 充电日志
 */
internal fun PinsBLE.getChargeLog(data: List<ByteArray>,
                                  mIProportionListener: IProportionListener,
                                  completion: (PinsBLEResult<PinsBLEResponseResult, PinsBLEError>) -> Unit) {
    GlobalScope.launch(Dispatchers.Default){
        val prepareResult = patientProgrammerPrepare(this@getChargeLog)
        if (!prepareResult.isSuccess) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = prepareResult.error))
            return@launch
        }
        if (this@getChargeLog.patientProgrammerCommuicationObject == null) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit))
            return@launch
        }
        // Progress goes to the listener while the request runs. The completion fires only at the
        // end.
        val response = this@getChargeLog.patientProgrammerCommuicationObject?.GetChargingLog(data = data, mIProportionListener = mIProportionListener) ?:kotlin.run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电日志失败：返回结果为空")
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError))
            return@launch
        }
        if (!response.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电日志失败${PinsBLEErrorDescription(response.error)}")
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = response.error))
            return@launch
        }
        completion(response)
    }
}

/**
 *  患者程控仪设置蓝牙安全状态
 * - Parameter enabled: 蓝牙安全连接状态 开：true   关：false
 * - Parameter completion: whether success
 */
fun PinsBLE.patientProgrammerBluetoothSecuritySetting(enabled: Boolean,completion: (Boolean,PinsBLEError?) -> Unit) {
    // Runs on the shared single-thread dispatcher, unlike the charge queries, so this setting
    // change is serialized with other work launched there.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher){
        val prepareResult = patientProgrammerPrepare(this@patientProgrammerBluetoothSecuritySetting)
        if (!prepareResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改蓝牙安全连接状态，${PinsBLEErrorDescription(prepareResult.error)}")
            completion(false, prepareResult.error)
            return@launch
        }
        if (this@patientProgrammerBluetoothSecuritySetting.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改蓝牙安全连接状态，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(false, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // Computed before the call but used only after success, so the bound-device record changes
        // only once the device has accepted the new state.
        val status = if (enabled)  BluetoothSecurityStatus.on else BluetoothSecurityStatus.off
        // A null here is reported as protocol-not-initialized, whereas the charge functions report
        // responseError for the same case.
        val result = this@patientProgrammerBluetoothSecuritySetting.patientProgrammerCommuicationObject?.patientProgrammerBluetoothSecuritySetting(enabled) ?:kotlin.run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改蓝牙安全连接状态，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(false, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!result.isSuccess) {
            completion(false, result.error)
        } else {
            // 设置成功后绑定设备更新 蓝牙安全状态
            val target = PinsBLEBindDevice.getTargetBindDevice(PinsBLE.shared.patientProgrammer?.deviceId ?: "",
                PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS)
            if (target != null) {
                PinsBLEBindDevice.updateBluetoothSecurityStatus(target, status)
            }
            completion(true, null)
        }
    }
}
