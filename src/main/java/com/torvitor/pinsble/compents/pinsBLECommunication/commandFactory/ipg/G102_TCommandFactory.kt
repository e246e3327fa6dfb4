/*
 * Supplies this IPG model's command settings: the expected handshake response length and a
 * patient-info command whose payload comes from the shared test configuration.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig

/**
 * Both ipgInfo and safeCode are overridden as mutable properties, so callers can replace them
 * after construction.
 */
class G102_TCommandFactory(override var ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory {
    override var safeCode: ByteArray = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00)
    override fun shakeHandsResponseLength(): Int = 22

    override fun patientInfoParse(): PinsBLECommand {
        // Each call builds a fresh command, so callers never share one instance.
        val command = PinsBLECommand(
            PinsBLECommandType.patientInfoProgram,
            "patientInfoProgram",
            PinsDeviceTestConfig.g102R,
            timeout = 4000,
            retryCnt = 1)
        return command
    }
}
