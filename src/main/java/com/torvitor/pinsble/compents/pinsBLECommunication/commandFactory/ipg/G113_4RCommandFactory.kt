/*
 * Builds the BLE command objects this IPG model needs and reads the device MAC out of its open
 * reply. Each builder method returns a PinsBLECommand that pairs a command type with a fixed
 * payload constant, a timeout in milliseconds, an expected reply length and a retry count. The
 * 67-byte reply length set for the open command is the same minimum that getIPGMac checks before
 * reading the MAC.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig
import java.nio.charset.Charset

class G113_4RCommandFactory(override var ipgInfo: PinsBLEIpgInfo) : PinsBLEIPGCommandFactory {
    override var safeCode: ByteArray = byteArrayOf(0x00, 0x00, 0x00, 0x00, 0x00, 0x00)

    /**
     * Sends the open payload with a 20 s timeout and one retry, and expects a 67-byte reply.
     */
    override fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand {
        return PinsBLECommand(
            type = PinsBLECommandType.openBLEForSimulator,
            value = PinsBLECommandCodes.kopenBLEForIPGData_for113r,
            timeout = 20000,
            responseLength = 67,
            retryCnt = 0x01)
    }
    /**
     * 0x21 is 33 bytes, the reply length used by shakeHandsForOpenStimulatorBLE.
     */
    override fun shakeHandsResponseLength(): Int {
        return 0x21
    }

    override fun openBLEIPGResponse(): PinsBLECommand {
        return PinsBLECommand(
            type = PinsBLECommandType.openBLEForIPGResponse,
            value = PinsBLECommandCodes.kOpenBLEIPGResponse
        )
    }

    fun shakeHandsForOpenStimulatorBLE(): PinsBLECommand {
        return PinsBLECommand(
            type = PinsBLECommandType.shakehands,
            value = PinsBLECommandCodes.kShakeHandsData,
            timeout = 5000,
            responseLength = shakeHandsResponseLength(),
            retryCnt = 0x00)
    }

    override fun getIPGMac(result: ByteArray, needSecurity: Boolean): String {
        // Any reply shorter than 67 bytes yields an empty string instead of reading out of range.
        if (result.size < 67) return ""
        // The MAC is sent as 12 characters at bytes 48..59; separators go after every two characters
        val macBytes = ByteArray(12)
        for (i in 0 until 12) {
            macBytes[i] = result[i + 48]
        }
        val mac = StringBuilder(String(macBytes, Charset.forName("GBK")))
        // Inserting from the right (10, 8, 6, 4, 2) keeps earlier positions from shifting, so
        // "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF".
        for (i in 10 downTo 2 step 2) {
            mac.insert(i, ':')
        }

        return mac.toString()
    }


    /**
     * The payload comes from the device test config, and the reply is expected to be 3 bytes
     * within 4 s, with no retry.
     */
    override fun patientInfoParse(): PinsBLECommand {
        return PinsBLECommand(
            type = PinsBLECommandType.patientInfoProgram,
            value = PinsDeviceTestConfig.g113R,
            timeout = 4000,
            responseLength = 0x03,
            retryCnt = 0x00)
    }

}
