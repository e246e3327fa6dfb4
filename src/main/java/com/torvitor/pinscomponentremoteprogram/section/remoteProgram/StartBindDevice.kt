/*
 * Extension on the waiting-room activity that binds a programmer device with the security bind
 * option, suspending until patientProgrammerBind returns. On success the device goes to
 * saveBindeDevice; on failure the error is shown on the failure card.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerBind

internal suspend fun RemoteModuleWaitingRoomNewActivity.bindDevice(device: PinsBLEDevice) {
    val pinsBLEConnectOptions =
        setOf(PinsBLEConnectOption.BIND_DEVICE_SECURITY)
    val bindResult =
        PinsBLE.shared.patientProgrammerBind(pinsBLEConnectOptions, device, 10000L)
    if (bindResult.isSuccess) {
        saveBindeDevice(device)
    } else {
        // The error is stored on the activity before showView, so it stays available after the
        // card is shown.
        pinsBLEError = bindResult.error
        showView(R.id.mFailCard, pinsBLEError)
    }
}
