/*
 * Defines the two blocking-wait failures and maps each to a code and a Chinese description, using
 * the 0000 prefix instead of the codes that the same-named PinsBLEProgramError entries use.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

import com.torvitor.pinsble.utils.PinsBLEError

enum class PinsBLESemaphoreError: PinsBLEError {

    returnError,
    emptyResult;
    override fun equals(error: PinsBLEError):Boolean {
        return super<PinsBLEError>.equals(error)
    }

    override val errorCode: Pair<String, String>
        get() = when(this){
            returnError -> "00000001" to "创建阻塞失败，返回null"
            emptyResult -> "00000002" to "取消所有阻塞，返回空结果emptyResult"
        }
}
