package com.torvitor.pinscomponentremoteprogram.section.remoteProgram

import android.os.SystemClock

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE

// Keeps cancelling pending BLE tasks for two seconds, then disconnects.
internal fun cancelAllTaskWork() {
    val endTime = System.currentTimeMillis() + 2000
    while (System.currentTimeMillis() < endTime) {
        PinsBLE.shared.cancelAllTask()
        // Polling every 100 ms gives about twenty cancel calls before the disconnect.
        SystemClock.sleep(100)
    }
    PinsBLE.shared.disConnect(true)
}
