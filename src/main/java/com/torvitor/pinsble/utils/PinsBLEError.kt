package com.torvitor.pinsble.utils

import java.io.Serializable

interface PinsBLEError : Serializable {
    val errorCode: Pair<String, String>
    /**
     * errorCode是否相同
     * @param error
     * @return
     */
    fun equals(error: PinsBLEError): Boolean {
        return this.errorCode.first == error.errorCode.first
    }
}
