package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * On timeout, delivers a notifyCharacteristic failure for operationIdentifier under the
 * notifyCharacteristic key.
 */
internal fun setCharacteristicNotificationTimeoutTask(operationIdentifier: String): () -> Unit = {
    val error = PinsBLEConnectionError.notifyCharacteristicFail
    val result = PinsBLEResult<Any, PinsBLEError>().failure(null, error)
    BLESemaphoreBlockingManager.shared.setResult(
        result = result,
        semphoreType = PinsBLESemaphoreType.notifyCharacteristic.description,
        operationIdentifier = operationIdentifier
    )
}
