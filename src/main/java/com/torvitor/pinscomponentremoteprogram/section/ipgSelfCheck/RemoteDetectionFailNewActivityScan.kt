/*
 * Handles each scan update on the failure screen by matching scanned devices against the saved
 * bound device's id. The first match is kept and binding starts. If scanning stops with no match,
 * a scan-timeout error is stored and shown and loading is hidden.
 */
package com.torvitor.pinscomponentremoteprogram.section.ipgSelfCheck

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice

internal fun RemoteDetectionFailNewActivity.onScanResult(
    bindDevice: PinsBLEBindDevice?,
    dataList: List<PinsBLEDevice>,
    scanning: Boolean
) {

    dataList.forEach { device ->
        if(device.deviceId == bindDevice?.deviceId && selectBindingDevide ==null){
            selectBindingDevide = device
            startBindDevice(device)
        }
    }
    isScanning = scanning
    // A match found earlier suppresses the timeout error even after scanning ends.
    if(!scanning && selectBindingDevide == null){
        pinsBLEError = PinsBLEConnectionError.scanTimeout
        showChargeFail(pinsBLEError!!)
        hideLoadingView()
    }
}
