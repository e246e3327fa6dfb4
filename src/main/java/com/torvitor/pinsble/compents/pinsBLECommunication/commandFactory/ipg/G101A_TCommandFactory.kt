/*
 * Builds the IPG commands for one device model: a patient-info command made fresh on each call,
 * and a fixed handshake reply length.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig

class G101A_TCommandFactory(override var ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory {

    /**
     * Six bytes wide; being a var, the factory interface lets callers replace it.
     */
    override var safeCode: ByteArray = ByteArray(6)

    override fun patientInfoParse(): PinsBLECommand {
        // Tagged with the g101A test config, with a retry count of three and a response length of
        // zero.
        return PinsBLECommand(
            PinsBLECommandType.patientInfoProgram,
            "patientInfoProgram",
            PinsDeviceTestConfig.g101A,
            retryCnt = 3,
            responseLength = 0)
    }

    override fun shakeHandsResponseLength(): Int {
        // Fixed at 21 for this model, whatever ipgInfo holds.
        return 21
    }
}
