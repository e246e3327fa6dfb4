/*
 * Scan callback that looks for the stored bind device by deviceId and starts binding the first
 * match. The activity's selectBindingDevide works as a guard: once set, duplicate entries and
 * later scan batches start no further bind. When the scan reports it has stopped with nothing
 * selected, a scan-timeout error goes to the failure card.
 */
package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import com.torvitor.PinsComponentRemoteProgram.R
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice

internal class StartBindScanListener(
    private val activity: RemoteModuleWaitingRoomNewActivity,
    private val bindDevice: PinsBLEBindDevice?,
) : (List<PinsBLEDevice>, Boolean) -> Unit {

    override fun invoke(dataList: List<PinsBLEDevice>, scanning: Boolean) {
        for (deviceInfo in dataList) {
            //找到绑定的设备
            if (deviceInfo.deviceId == bindDevice?.deviceId &&
                activity.selectBindingDevide == null
            ) {
                // Set before startBindDevice, so a repeat of the same id in this or a later batch
                // fails the null check.
                activity.selectBindingDevide = deviceInfo
                activity.startBindDevice(deviceInfo)
            }
        }
        // Scanning state is recorded on every batch, whether or not a match was found.
        activity.isScanning = scanning

        //遍历绑定后仍没有找到编程器
        if (!scanning && activity.selectBindingDevide == null) {
            activity.pinsBLEError = PinsBLEConnectionError.scanTimeout
            activity.showView(R.id.mFailCard, activity.pinsBLEError)
        }
    }
}
