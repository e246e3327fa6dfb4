package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * On timeout, delivers a changeMTU failure under the changeMTU key for this operationIdentifier.
 */
internal fun setBLEMTUTimeoutTask(operationIdentifier: String): () -> Unit = {
    val error = PinsBLEConnectionError.changeMTUFail
    val result = PinsBLEResult<Any, PinsBLEError>().failure(null, error)
    // The anonymous object's enclosing method names the logging call site
    PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, message = "修改MTU超时,operationIdentifier:" + operationIdentifier)
    BLESemaphoreBlockingManager.shared.setResult(
        result = result,
        semphoreType = PinsBLESemaphoreType.changeMTU.description,
        operationIdentifier = operationIdentifier
    )
}
