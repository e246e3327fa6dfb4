/*
 * Delivers a negotiated MTU to the waiter blocked on the change-MTU semaphore. It builds a key
 * from a fixed MTU prefix and the device id. It then removes that key's timer task and sets a
 * success result holding the mtu value.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBleTimer
import com.torvitor.pinsble.utils.createBlockingIdentifier

internal suspend fun PinsBLEDevice.mtuChangedResult(mtu: Int) {
    val keySemaphore = createBlockingIdentifier("KRY_KEY_SEMAPHORE_MTU", deviceId)
    val result = PinsBLEResult<Int, PinsBLEError>().success(mtu)

    PinsBleTimer.shared.removeTask(keySemaphore)
    BLESemaphoreBlockingManager.shared.setResult(result, PinsBLESemaphoreType.changeMTU.description, keySemaphore)
}
