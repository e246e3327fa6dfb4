/*
 * Disconnects the device, then queues a timer task whose completion reports the device as a
 * success to the semaphore manager. The result is stored under the cancel-connect type and the
 * operation identifier.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLETimerTask
import com.torvitor.pinsble.utils.PinsBleTimer

internal fun closeBLEConnectionResult(device: PinsBLEDevice, operationIdentifier: String) {
    device.disconnect()
    // The task is labelled with the operation identifier, with a timeout of 5 * 1000 = 5000 and a
    // repeating value of 200. The per-tick handler is empty, so only the completion acts.
    val timeTask = PinsBLETimerTask(
        label = operationIdentifier,
        timeout = 5 * 1000L,
        repeating = 200,
        timerHandler = {

        },
        completion ={
            val result = PinsBLEResult<PinsBLEDevice, PinsBLEError>()
                .success(device)
            BLESemaphoreBlockingManager.shared.setResult(
                result = result,
                semphoreType = PinsBLESemaphoreType.cancelConnect.description,
                operationIdentifier = operationIdentifier
            )
        }
    )
    // Success is built unconditionally inside the completion, so waiters receive the device
    // whether or not disconnect took effect.
    PinsBleTimer.shared.appendTask(timeTask)
}
