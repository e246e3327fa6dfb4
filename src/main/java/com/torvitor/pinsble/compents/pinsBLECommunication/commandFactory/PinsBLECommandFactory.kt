package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.patientProgrammer.R803CommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperator
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.confirmHandshake
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.preHandshake
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError

/**
 * What every command factory, for a stimulator or for a controller, offers: the handshake, the
 * open-Bluetooth request and the security steps. The defaults are the plain forms; a factory for
 * a model overrides what its model does differently.
 */
interface PinsBLECommandFactory {

    companion object {
        /** The password exchange with a controller, answered by OK, OK200, OK300 or OKBOOT. */
        fun reformPasswordOperator(): PinsBLECommandOperator {
            val password = R803CommandFactory().password()
            return PinsBLECommandOperator(listOf(password), PinsBLECommandOperatorType.password)
        }

        /** The pre-handshake sent through [device] in its agreement's form; the stimulator's model is not known before it. */
        fun reformPreHandshakeOperator(device: PinsBLEDevice): List<PinsBLECommand> =
            device.deviceAgreement.createCommandBaler().reform(listOf(listOf(preHandshake())))

        /** The confirm handshake through [device]. */
        fun reformConfirmShakehandsOperator(device: PinsBLEDevice): List<PinsBLECommand> =
            listOf(confirmHandshake())
    }

    var ipgInfo: PinsBLEIpgInfo
        get() = PinsBLEIpgInfo()
        set(value) {}

    fun shakeHands(): PinsBLECommand = preHandshake()

    fun shakeHandsResponseLength(): Int = 20

    fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand? =
        PinsBLECommand(type = PinsBLECommandType.openBLEForSimulator, label = "openBleForStimulator",
            value = PinsBLECommandCodes.kOpenBLEForIpgData.copyOf(), timeout = 5000, responseLength = 67,
            crcValidateType = 1, appendCRCType = 1)

    fun securityOpenBLEForIpg(): PinsBLECommand? = openBLEForIpg(true)

    fun openBLEIPGResponse(): PinsBLECommand? =
        PinsBLECommand(type = PinsBLECommandType.openBLEForIPGResponse, label = "openBLEForIPGResponse",
            value = PinsBLECommandCodes.kOpenBLEIPGResponse)

    fun patientInfoParse(): PinsBLECommand? =
        PinsBLECommand(type = PinsBLECommandType.patientInfoProgram, label = "patientInfoProgram")

    /** The stimulator's Bluetooth address in an open-Bluetooth answer; empty when it holds none. */
    fun getIPGMac(result: ByteArray, needSecurity: Boolean = false): String? = ""

    fun securityAuthForIPG(): PinsBLECommand? =
        PinsBLECommand(type = PinsBLECommandType.securityAuth, label = "securityAuth",
            value = PinsBLECommandCodes.kSecurityAuthRandomData_forg106rs, timeout = 2000, responseLength = 8)

    fun securityAuthForIPGRandom(ipgRandom: ByteArray, isBleSecurity: Boolean): PinsBLECommand? =
        PinsBLECommand(type = PinsBLECommandType.securityAuth, label = "securityAuthRandom",
            value = ipgRandom.copyOf(), timeout = 2000, responseLength = 8, appendCRCType = 1)

    /** Null when the answer shows the security step passed. */
    fun securityCheck(result: ByteArray): PinsBLEError? = PinsBLEProgramError.errorSecurityAuth

    fun securityRandomCheck(safeCodes: ByteArray): Pair<PinsBLEError?, ByteArray>? =
        Pair(PinsBLEProgramError.errorSecurityAuth, ByteArray(0))

    /** Milliseconds to wait between the security steps. */
    fun securityDelayTime(): Int = 0
}
