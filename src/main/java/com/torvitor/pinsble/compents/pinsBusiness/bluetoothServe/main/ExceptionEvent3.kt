/*
 * Reports through the optional completion callback that the IPG communication protocol is not
 * initialized, passing no device info and no data.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.utils.PinsBLEError

/**
 * 描述：异常事件3
 */
suspend fun exceptionEvent3(completion: ((PinsBLEIpgInfo?, Map<String, Any?>?, PinsBLEError?) -> Unit)?) {
    completion?.invoke(null, null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
}
