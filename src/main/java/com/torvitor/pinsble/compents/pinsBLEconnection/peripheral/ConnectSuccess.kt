/*
 * Completes a pending connect with a success holding this device. It removes the timer task under
 * the name-and-id key and then sets the result under the connect semaphore type.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBleTimer
import com.torvitor.pinsble.utils.createBlockingIdentifier

internal suspend fun PinsBLEDevice.connectSuccess() {
    val keySemaphore =
        createBlockingIdentifier(name, deviceId)
    val result = PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(this)

    // This key matches the one connectFailure builds, so either function resolves the same pending
    // connect.
    PinsBleTimer.shared.removeTask(keySemaphore)
    BLESemaphoreBlockingManager.shared.setResult(result, PinsBLESemaphoreType.connect.description, keySemaphore)
}
