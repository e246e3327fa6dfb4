package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Called when the connection times out.
 */
internal fun startConnectTimeoutTask(operationIdentifier: String): () -> Unit = {
    val error = PinsBLEConnectionError.connectionFail
    val result = PinsBLEResult<Any, PinsBLEError>().failure(null, error)
    // The anonymous object's enclosing method names the logging call site
    PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, message = "连接超时,operationIdentifier:" + operationIdentifier)
    BLESemaphoreBlockingManager.shared.setResult(
        result = result,
        semphoreType = PinsBLESemaphoreType.connect.description,
        operationIdentifier = operationIdentifier
    )
}
