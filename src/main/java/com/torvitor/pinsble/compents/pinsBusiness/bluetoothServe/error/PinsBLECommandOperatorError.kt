/*
 * Errors from running a command operator: missing or short data after retries, a cancelled write,
 * or an operation timeout. Each is mapped by errorCode to a code string and message text.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

import com.torvitor.pinsble.utils.PinsBLEError

internal enum class PinsBLECommandOperatorError : PinsBLEError {

    retryTimeout, // 没有收到数据或者收到的数据长度不够
    commandCancel, // 取消指令写入
    operationTimeout; // 操作超时


    /**
     * 错误码实现接口
     * @return
     */
    override val errorCode: Pair<String, String> get() = when (this) {

        retryTimeout -> Pair("01160001", "没有收到数据或者收到的数据长度不够")
        commandCancel -> Pair("01070002", "取消指令写入")
        operationTimeout -> Pair("01160002", "操作超时")
    }
}
