/*
 * Resolves two blocked waiters when a device's connection attempt fails. The connect waiter is
 * keyed by the device's name and id, and it receives a connection-fail error. The cancel-connect
 * waiter is keyed by a fixed disconnect prefix and the id, and it receives a success holding this
 * device. The timer task for each key is removed around setting that key's result.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBleTimer
import com.torvitor.pinsble.utils.createBlockingIdentifier

internal suspend fun PinsBLEDevice.connectFailure() {
    val keySemaphore =
        createBlockingIdentifier(name, deviceId)
    val result = PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(error = PinsBLEConnectionError.connectionFail)

    // Removes the timer task registered under the connect waiter's key before that waiter's result
    // is set.
    PinsBleTimer.shared.removeTask(keySemaphore)
    // After the connection fails, the pending connect request receives a connection failure
    BLESemaphoreBlockingManager.shared.setResult(result, PinsBLESemaphoreType.connect.description, keySemaphore)

    // After the peripheral connection fails, return the disconnection success to unblock cancelConnect
    val keySemaphoreCancelConnect =
        createBlockingIdentifier("KEY_SEMAPHORE_DISCONNECT", deviceId)
    BLESemaphoreBlockingManager.shared.setResult(
        PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(this),
        PinsBLESemaphoreType.cancelConnect.description,
        keySemaphoreCancelConnect
    )
    // The cancel-connect timer is removed after its result is set, the reverse of the connect
    // order above.
    PinsBleTimer.shared.removeTask(keySemaphoreCancelConnect)
}
