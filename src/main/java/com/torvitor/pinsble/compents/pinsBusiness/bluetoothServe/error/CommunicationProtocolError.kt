/*
 * Single error for an uninitialised IPG communication protocol. errorCode gives a Pair of the code
 * string and the message text.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

import com.torvitor.pinsble.utils.PinsBLEError

enum class CommunicationProtocolError: PinsBLEError{

    IPGCommunicationProtocolNotInit; // IPG通信协议未初始化

    /**
     * 错误码实现接口
     * @return
     */
    override val errorCode: Pair<String, String> get() = when (this) {
        IPGCommunicationProtocolNotInit -> Pair("01170002","IPG通信协议未初始化")
    }
}
