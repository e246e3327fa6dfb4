/*
 * Mutable parser-service result; every field has a default, so it can be filled in after
 * construction.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

data class ParserServiceOutputData(
    var cmdType: String = "",

    var operationType: Int = 0,

    /**
     * instruction的参数返回
     */
    var instructionResult: Map<String, Any>? = null
)
