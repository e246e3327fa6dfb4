/*
 * Binds a scanned device for the failure screen using the security bind option. On success the
 * device is saved as the bound one. On failure the error is stored on the activity, a
 * charge-failure message is shown and loading is hidden, while the success path does not hide
 * loading here.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerBind

internal suspend fun RemoteDetectionFailNewActivity.bindDevice(device: PinsBLEDevice) {
    // This suspends until the bind returns; 10000 is the third argument passed to
    // patientProgrammerBind.
    val result = PinsBLE.shared.patientProgrammerBind(setOf(PinsBLEConnectOption.BIND_DEVICE_SECURITY), device, 10000)
    if(result.isSuccess){
        saveBindeDevice(device)
    }else{
        pinsBLEError = result.error
        pinsBLEError?.let {
            showChargeFail(it)
        }
        hideLoadingView()
    }
}
