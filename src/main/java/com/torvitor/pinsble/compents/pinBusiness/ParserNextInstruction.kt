/*
 * Turns the nested entry of a parsed result map into a data class whose fields have defaults, so a
 * partly filled entry still produces an instance.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey

data class ParserNextInstruction(
    val cmdType: String = "",
    val extendArgs: String? = null,
    val instructionBody: String = ""
) {

    companion object {

        /**
         * Returns null when resultInfo is null, or when its next entry is missing or is not a Map.
         * Otherwise, a missing or non-String cmdType or instructionBody becomes an empty string,
         * while extendArgs stays null. For example, a next map whose cmdType entry is an Int gives
         * cmdType as an empty string.
         */
        fun parse(resultInfo: Map<String, Any>?): ParserNextInstruction? {
            val nextMap =
                resultInfo?.get(PinsBLEIPGResReformerKey.next.rawValue) as? Map<*, *>
            return nextMap?.run {
                ParserNextInstruction(
                    cmdType = this[PinsBLEIPGResReformerKey.cmdType.rawValue] as? String ?: "",
                    extendArgs = this[PinsBLEIPGResReformerKey.extendArgs.rawValue] as? String,
                    instructionBody = this[PinsBLEIPGResReformerKey.instruction_body.rawValue] as? String
                        ?: ""
                )
            }
        }
    }
}
