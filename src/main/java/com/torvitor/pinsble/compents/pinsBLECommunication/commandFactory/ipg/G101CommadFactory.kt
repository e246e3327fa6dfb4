/*
 * Answers the IPG command factory interface for one device type with a fixed patient-info command
 * and a fixed handshake response length.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig

public class G101CommadFactory(override var ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory {
    /**
     * Starts as six bytes and is declared var, so it can be replaced.
     */
    override var safeCode: ByteArray = ByteArray(6)

    override fun patientInfoParse(): PinsBLECommand {

        // Built anew on each call, with three retries and no pause before sending.
        return PinsBLECommand(
                    type = PinsBLECommandType.patientInfoProgram, label = "patientInfoProgram",
                    retryCnt = 3,
                    sleepBeforeSend = 0)
    }

    override fun shakeHandsResponseLength(): Int {
        // Returns the same value whatever ipgInfo holds.
        return 21
    }
}
