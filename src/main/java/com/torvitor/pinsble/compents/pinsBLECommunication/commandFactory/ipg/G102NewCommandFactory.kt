/*
 * Supplies the IPG command factory settings for a G102 device: the constructor's device info, a
 * six-byte safe code buffer, a patient-info command and the handshake response length. Callers
 * read these through the PinsBLEIPGCommandFactory interface and need no call order.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig

class G102NewCommandFactory(_ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory{


    /**
     * Starts as the constructor argument but is a var, so callers can swap it later.
     */
    override var ipgInfo: PinsBLEIpgInfo = _ipgInfo

    /**
     * Sized at six bytes and filled with zeros until a caller assigns a new array.
     */
    override var safeCode: ByteArray = ByteArray(6)


    override fun patientInfoParse(): PinsBLECommand {
        // Builds a new patientInfoProgram command on each call, targeting
        // PinsDeviceTestConfig.g134R with 4000 and 3 passed positionally and an empty list; the
        // meaning of each argument is set by PinsBLECommand's parameter order.
        return PinsBLECommand(
            PinsBLECommandType.patientInfoProgram,
            "patientInfoProgram",
            PinsDeviceTestConfig.g134R,
            0,
            4000,
            0,
            3,
            1,
            0,
            arrayListOf(),
            0,
            0,
            0,
            0,
            0,
            false,
            true
        )
    }

    // Fixed length of the handshake response: 6 + 4 + 16 bytes
    override fun shakeHandsResponseLength(): Int {
        return  6 +4 + 16
    }

}
