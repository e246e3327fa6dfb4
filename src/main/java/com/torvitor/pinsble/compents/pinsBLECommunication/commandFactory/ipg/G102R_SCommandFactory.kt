/*
 * Builds the PinsBLECommand objects for one device model: a handshake that uses the shared
 * PinsBLECommandCodes shake-hands bytes with a timeout of 5000 and up to 10 retries, and a
 * patient-info command. shakeHands gets its expected reply length from shakeHandsResponseLength,
 * so changing that value changes what the handshake waits for.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig

/// 102R-S 通信command 生产工厂
class G102R_SCommandFactory(override var ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory {

    override var safeCode: ByteArray = byteArrayOf(0, 0, 0, 0, 0, 0)

    override fun shakeHands(): PinsBLECommand {
        val command: ByteArray = PinsBLECommandCodes.kShakeHandsData
        return PinsBLECommand(
            PinsBLECommandType.shakehands,
            "shakeHand",
            command,
            15,
            timeout = 5000,
            responseLength = shakeHandsResponseLength(),
            retryCnt = 10)
    }

    /**
     * Gives the handshake's expected reply length of 22, which shakeHands passes as
     * responseLength.
     */
    override fun shakeHandsResponseLength(): Int {
        return 22;
    }

    override fun patientInfoParse(): PinsBLECommand {
        // The payload comes from PinsDeviceTestConfig.g102R, not from ipgInfo. It uses a timeout
        // of 4000 and a reply length of 3, and sets no retryCnt, so the PinsBLECommand default
        // applies.
        return PinsBLECommand(
            PinsBLECommandType.patientInfoProgram,
            "patientInfoProgram",
            PinsDeviceTestConfig.g102R,
            timeout = 4000,
            responseLength = 3)
    }
}
