/*
 * Implements the command operator for a collection of commands, but fire sends nothing and only
 * reports failure. It stores the list, the type, the index and the stop flag.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

import com.torvitor.pinsble.compents.pinBusiness.CommunicationPointListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLECollectionCommandOperator(
    commandSource: List<PinsBLECommand>,
    operatorType: PinsBLECommandOperatorType
) : IPinsBLECommandOperator {

    /**
     * Only raises forceStop. It does not interrupt anything by itself.
     */
    override fun cancel() {
        forceStop = true
    }

    override var currentIndex: Int = 0
    override var forceStop: Boolean = false

    override lateinit var operatorType: PinsBLECommandOperatorType

    override var commandSource: MutableList<PinsBLECommand> = ArrayList()
    override var response: MutableList<PinsBLEResponseInfo> = ArrayList()

    /**
     * This block runs after the property initializers above, so the passed list replaces the empty
     * ArrayList. If the block were moved above them, those initializers would overwrite it.
     */
    init {
        this.commandSource = commandSource as MutableList<PinsBLECommand>
        this.operatorType = operatorType
    }

    override suspend fun fire(
        device: PinsBLEDevice,
        resultType: PinsBLEResponseType,
        listener: CommunicationPointListener?
    ): PinsBLEResult<OperatorResultInfo, PinsBLEError> {
        // Returns a failure with no value and the notSupportStimulator error, whatever device,
        // result type or listener is passed.
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.notSupportStimulator)
    }
}
