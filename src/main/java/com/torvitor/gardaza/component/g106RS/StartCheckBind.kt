/*
 * Runs the bind check for the read-check activity: it finds a bound device, connects the patient
 * programmer, and reports Success or Fail through the activity's view model. A missing or
 * PINS-typed bound device is replaced by one built from the controller's stored MAC address and
 * name, and that pairing is also saved. Every outcome pauses the activity's timer and posts its
 * states from the UI thread.
 */
package com.torvitor.gardaza.component.g106RS

import com.torvitor.brasavel.utils.BluetoothUtils
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.connectPatientProgrammer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.saveBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.gardaza.component.remoteChargeLog.ChargeError
import com.torvitor.gardaza.component.remoteChargeLog.CheckStates

internal suspend fun startCheckBind(activity: MonitorDataReadCheckActivity) {
    var device = PinsBLE.shared.bindDevice
    // A PINS-typed entry is handled like a missing one, so both fall back to the controller's
    // stored MAC address and name.
    if (device == null || device.type == PinsBLEDeviceType.PINS) {
        PinsBLELogUtils.share.PinsBLELogWaring("新版蓝牙组件获取绑定设备信息失败")
        val macAddress = BluetoothUtils.getControllerMac()
        val deviceName = BluetoothUtils.getControllerName()
        val btNewType = PinsBLEDeviceType.fuzzyGetPinsBLEDeviceType(deviceName)
        // When the name maps to no known type, device keeps its earlier value, which may still be
        // null or PINS-typed and then goes on to the connect step.
        if (btNewType != null) {
            device = PinsBLEBindDevice(macAddress, type = btNewType)
            PinsBLE.shared.saveBindDevice(macAddress, btNewType)
        }
    }
    if (device == null) {
        //提醒用户检查体外是否连接上，提示无法获取绑定设备信息
        activity.runOnUiThread {
            // 无法获得正确的绑定结果
            PinsBLELogUtils.share.PinsBLELogWaring("绑定设备信息异常")
            try {
                // Pause failures are swallowed so that the fail states below are still posted.
                activity.mTimer?.pause()
            } catch (e: Exception) {
            }
            activity.mViewModel.tryBindTest.postValue(CheckStates.Fail)
            activity.mViewModel.chargeError.postValue(
                ChargeError(
                    "按照提示信息解决所有问题后\n重新开始检查！",
                    "体外设备未连接",
                    "重新检查",
                )
            )
        }
        return
    }
    // Suspends until the connect call returns its result.
    val result =
        PinsBLE.shared.connectPatientProgrammer(emptySet(), device)
    if (!result.isSuccess) {
        activity.runOnUiThread {
            // 无法获得正确的绑定结果
            PinsBLELogUtils.share.PinsBLELogWaring("绑定设备信息异常")
            try {
                activity.mTimer?.pause()
            } catch (e: Exception) {
            }
            activity.mViewModel.tryBindTest.postValue(CheckStates.Fail)
            activity.mViewModel.chargeError.postValue(
                ChargeError(
                    "按照提示信息解决所有问题后\n重新开始检查！",
                    "体外设备未连接",
                    "重新检查",
                )
            )
        }
    } else {
        activity.runOnUiThread {
            // The result info is cast to a nullable device; a null, or any agreement other than
            // OK300, leaves mOk300 false.
            val bindDevice = result.resultInfo as PinsBLEDevice?
            activity.mOk300 = bindDevice?.deviceAgreement == PinsBLEAgreement.OK300
            activity.mViewModel.tryBindTest.postValue(CheckStates.Success)
            try {
                activity.mTimer?.pause()
            } catch (e: Exception) {
            }
        }
    }
}
