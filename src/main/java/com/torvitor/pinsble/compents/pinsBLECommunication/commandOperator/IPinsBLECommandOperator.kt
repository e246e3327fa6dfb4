/*
 * Defines the contract for an operator that runs a list of BLE commands against a device and
 * returns one aggregated result. An implementation holds the commands, the collected responses, a
 * current index and a stop flag. The suspending fire reports success or an error through
 * PinsBLEResult.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

import com.torvitor.pinsble.compents.pinBusiness.CommunicationPointListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

interface IPinsBLECommandOperator {

    var commandSource: MutableList<PinsBLECommand>
    var response: MutableList<PinsBLEResponseInfo>
    val operatorType: PinsBLECommandOperatorType
    var currentIndex: Int
    var forceStop: Boolean

    /**
     * 尝试运行该命令列表
     * Attempt to run the command
     * @param device
     */
    suspend fun fire(
        device: PinsBLEDevice,
        resultType: PinsBLEResponseType,
        listener: CommunicationPointListener? = null
    ): PinsBLEResult<OperatorResultInfo, PinsBLEError>

    /**
     * 取消命令运行
     * Cancel the command
     */
    fun cancel()
}
