@file:JvmName("PinsBLEErrorKt")

package com.torvitor.pinsble.utils

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError

fun PinsBLEErrorDescription(error: PinsBLEError?): String {
    if (error != null) {
        return "errorCode:${error.errorCode.first}, errorMessage:${error.errorCode.second}"
    } else {
        return "error为null"
    }
}

/** The same description, asked of the error itself. */
@JvmName("errorDescription")
fun PinsBLEError?.PinsBLEErrorDescription(): String = PinsBLEErrorDescription(this)

/**
 * charger错误码断开连接
 * @param error
 * @return
 */
fun chargerConnectShouldStopError(error: PinsBLEError): Boolean {
    return when (error) {
        PinsBLECommandError.answerBackCode0x8B -> {
            true
        }
        PinsBLECommandError.answerBackCode0x8A -> {
            true
        }
        PinsBLECommandError.answerBackCode0x89 -> {
            true
        }
        else -> {
            false
        }
    }
}
