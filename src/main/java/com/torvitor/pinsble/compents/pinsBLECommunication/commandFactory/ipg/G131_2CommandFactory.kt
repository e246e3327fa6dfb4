package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest.PinsDeviceTestConfig

class G131_2CommandFactory(
    override var ipgInfo: PinsBLEIpgInfo
) : PinsBLEIPGCommandFactory {
    override var safeCode: ByteArray = byteArrayOf(0, 0, 0, 0, 0, 0)

    override fun shakeHandsResponseLength() = 22

    override fun patientInfoParse(): PinsBLECommand {
        // Sends the g132 request with timeout 0x0FA0 (4000 ms) and reads one 3-byte response.
        // retryCount 0 and delayTime 0 mean a failed read is not repeated and no wait is added.
        return PinsBLECommand(
            type = PinsBLECommandType.patientInfoProgram,
            label = "patientInfoProgram",
            value = PinsDeviceTestConfig.g132,
            timeout = 4000,
            responseLength = 3,
            retryCnt = 0,
            sleepBeforeSend = 0)
    }
}
