/*
 * Default parser-service calls: each returns a failure result with
 * PinsBLEProgramError.notSupportStimulator, so implementers override only the calls their device
 * supports.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

interface I_ParserServerHandle {
    suspend fun callParserInstruction(args: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
            error = PinsBLEProgramError.notSupportStimulator
        )
    }

    /**
     * Builds the same default failure as callParserInstruction, so this call still fails unless it
     * is overridden separately.
     */
    suspend fun callParserInsresulit(args: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
            error = PinsBLEProgramError.notSupportStimulator
        )
    }
}
