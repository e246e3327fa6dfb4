/*
 * Defines a serializable error type whose errorCode pair holds a code first and a message second.
 * Helpers format an error as text and test whether it is one of three answer-back codes that stop
 * a charger connection.
 */
package com.torvitor.pinsble.utils

import java.io.Serializable
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError

interface PinsBLEError : Serializable {
    val errorCode: Pair<String, String>
    /**
     * errorCode是否相同
     * @param error
     * @return
     */
    fun equals(error: PinsBLEError): Boolean {
        // Only the first element is compared, so errors with the same code and different messages
        // count as equal; this overload leaves Any.equals and == unchanged.
        return this.errorCode.first == error.errorCode.first
    }
}

/**
 * Prints first as errorCode and second as errorMessage; a null error gives a fixed placeholder
 * string.
 */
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
    // These branches match through ==, which calls Any.equals, not the code-only overload above.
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
