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
        // Reads at address offset 0x0FA0 (4000) with readCount 3 and one expected response.
        // retryCount 0 and delayTime 0 mean a failed read is not repeated and no wait is added.
        return PinsBLECommand(
            type = PinsBLECommandType.patientInfoProgram,
            label = "patientInfoProgram",
            retryCnt = 0,
            sleepBeforeSend = 0)
    }
}
