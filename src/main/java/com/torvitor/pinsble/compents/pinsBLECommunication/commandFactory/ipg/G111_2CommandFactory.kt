/*
 * Implements the IPG command factory with fixed values: a patient-info command whose payload comes
 * from the shared device-test configuration, and a constant result for shakeHandsResponseLength.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandTag
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig

/**
 * The ipgInfo passed in can be replaced through the interface, but neither method in this class
 * reads it.
 */
class G111_2CommandFactory(override var ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory {

    /**
     * A six-byte value that callers can read and reassign through the interface; nothing in this
     * class uses it.
     */
    override var safeCode: ByteArray = byteArrayOf(0x0, 0x0, 0x0, 0x0, 0x0, 0x0)

    // Patient info command built from the G112 device test payload
    override fun patientInfoParse(): PinsBLECommand {
        // Every call builds a new command from PinsDeviceTestConfig.g112, so the result does not
        // depend on ipgInfo or safeCode.
        val g112 = PinsDeviceTestConfig.g112
        // Apart from the type, name string and payload, every positional argument is a fixed
        // literal, and the tag wraps an empty map.
        return PinsBLECommand(
            PinsBLECommandType.patientInfoProgram,
            "patientInfoProgram",
            g112,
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
            true,
            0,
            PinsBLECommandTag(mapOf())
        )
    }

    /**
     * Returns 22 every time, whatever the ipgInfo.
     */
    override fun shakeHandsResponseLength(): Int {
        return 22
    }
}
