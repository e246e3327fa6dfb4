package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinBusiness.G108R.G108RParserInstructionParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.G136R.G136RParserInstructionParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.S505.S505ParserInstructionParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.remoteParser.RemoteParserInstructionParamsReformer
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.I_ParserServerHandle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat

// Picks the command parameter reformer and response reformer for the device, and forwards
// IPG command requests to the device's own command factory.
class PinsBLEParserServiceCommandFactory(ipgInfo: PinsBLEIpgInfo, val handle: I_ParserServerHandle?):
    PinsBLEIPGCommandFactory {
    override var ipgInfo: PinsBLEIpgInfo
    /**
     * Read from ipgInfo on every access, so it follows any later reassignment of ipgInfo.
     */
    private val snInt: Int?
        get() = ipgInfo.snInt

    var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null
    var responseReformer: PinsBLEIPGResponseReformer? = null

    /**
     * Holds its initial 6-byte buffer until openBLEForIpg runs with security on and returns a
     * command.
     */
    override var safeCode: ByteArray = ByteArray(6)

    init {
        this.ipgInfo = ipgInfo
        // With any handler type other than local or remote, both reformers stay null.
        when(PinsBLE.shared.parserHandleType) {
            ParserHandleType.local -> {
                // G108R is tested before the meta-info and session-id checks, so a G108R always
                // gets one of the two G108R-branch reformers, even if it would also match a later
                // check.
                if (ipgInfo.ipgType == PinsBLEDeviceType.G108R) {
                    // A G108R whose type reports isSongjianVersion gets the G136R reformer, not
                    // the G108R one.
                    if (ipgInfo.ipgType.isSongjianVersion()) {
                        commandsParamsReformer = G136RParserInstructionParamsReformer()
                    } else {
                        commandsParamsReformer = G108RParserInstructionParamsReformer()
                    }
                } else if (ipgInfo.ipgType.isMetaInfoIpg()) {
                    commandsParamsReformer = G108RParserInstructionParamsReformer()
                } else if (ipgInfo.ipgType.updateSessionId()) {
                    commandsParamsReformer = G136RParserInstructionParamsReformer()
                } else {
                    commandsParamsReformer = S505ParserInstructionParamsReformer()
                }
                // The response reformer is the same for local and remote; only the parameter
                // reformer depends on the device type.
                responseReformer = PinsBLEParserServiceTelemetryResponseReformer(ipgInfo.ipgType, handle)
            }
            ParserHandleType.remote -> {
                commandsParamsReformer = RemoteParserInstructionParamsReformer()
                responseReformer = PinsBLEParserServiceTelemetryResponseReformer(ipgInfo.ipgType, handle)
            }
            else -> Unit
        }
    }

    override fun shakeHandsResponseLength(): Int {
        // Each call builds a fresh factory from the current ipgInfo. Nothing it holds survives the
        // call, so anything needed later must be copied out, as openBLEForIpg does with safeCode.
        // Without a factory, this returns 0.
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.shakeHandsResponseLength() ?: 0
    }

    override suspend fun getProtocalMetaInfo(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.getProtocalMetaInfo()
    }

    override suspend fun getProtocalMetaInfoForDoctor(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.getProtocalMetaInfoForDoctor()
    }

    override suspend fun recoveryFactorySetting(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.recoveryFactorySetting()
    }

    override fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand? {
        // Without a factory, this returns null and logs nothing.
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo) ?: return null
        val command = ipgCommandFactory.openBLEForIpg(needSecurity)
        return command?.also {
            // The safe code is copied only after the command is built, because building the
            // command is what fills it on that factory instance.
            if (needSecurity) {
                safeCode = ipgCommandFactory.safeCode
            }
            PinsBLELogUtils.share.PinsBLELogDebug(message = "激活蓝牙指令: ${it.value?.toHexStringWithFormat()},当前设备:deviceType:${ipgInfo.ipgType.name}")
        }
    }

    override fun patientInfoParse(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.patientInfoParse()
    }

    override fun openBLEIPGResponse(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.openBLEIPGResponse()
    }

    override fun getIPGMac(result: ByteArray, needSecurity: Boolean): String? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.getIPGMac(result, needSecurity)
    }

    override fun securityDelayTime(): Int {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        // Without a factory, the delay is 0.
        return ipgCommandFactory?.securityDelayTime() ?: 0
    }

    override fun securityCheck(result: ByteArray): PinsBLEError? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.securityCheck(result)
    }

    override fun securityAuthForIPG(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.securityAuthForIPG()
    }

    override fun securityRandomCheck(safeCodes: ByteArray): Pair<PinsBLEError, ByteArray>? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.securityRandomCheck(safeCodes)
    }

    override fun securityAuthForIPGRandom(
        ipgRandom: ByteArray,
        isBleSecurity:Boolean
    ): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.securityAuthForIPGRandom(ipgRandom,isBleSecurity)
    }
}
