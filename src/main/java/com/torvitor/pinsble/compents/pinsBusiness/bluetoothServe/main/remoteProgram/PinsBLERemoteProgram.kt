/*
 * Carries out one remote-programming request given as JSON, and keeps a history of remote command
 * exchanges. A request whose Commandtype is "HandShake" connects the bound device, picks the
 * programmer communication type from Model, and returns either cached handshake and meta bytes or
 * the result of a full handshake. Any other request must come after that handshake: it reuses or
 * reconnects the cached device, checks Model against the cached pre-handshake result, builds
 * commands from Parameter, sends them and checks the answers. The handshake branch sets the shared
 * communicationType that the later branch reads. The singleton history list is shared across
 * threads through a synchronized list.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.remoteProgram

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.connectBlueToothIPG
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.sendFullHandShake
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.commandsForParseParameter
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * @Description: 远程程控功能
 */
internal suspend fun PinsBLE.sendRemoteParam(param: String, pinsBLECommandType: PinsBLECommandType? = null): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    /**
     * 打标签是当前远程程控
     */
    this.pinsBLECommandType = pinsBLECommandType
    val jsonObject = JSONObject.parseObject(param)
    /**
     * 根据字段切割字符串
     */
    val commandType = jsonObject.get("Commandtype") as? String ?: ""
    // A missing or non-string Commandtype becomes "", so such a request takes the non-handshake
    // branch below.
    val commonParam = jsonObject.get("Parameter") as? String ?: ""
    // A missing or non-integer Model becomes 0, which picks PPMBLE on handshake and fails the
    // model check later unless the cached value is also 0.
    val model = jsonObject.get("Model") as? Int ?: 0

    if (!commandType.equals("HandShake")) {
        if (commonParam.isEmpty()) {
            // This fails before any connection is attempted, so a request without Parameter never
            // touches the device.
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.remoteCommandParserError)
        }
        // A null here means no device is cached for pcCommand, so the request is rejected instead
        // of trying to connect.
        val handCacheDevice = this.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.pcCommand)
        if (handCacheDevice == null) {
            PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "非首次遥测目标设备为空，直接报错")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.notCacheIPGInfo)
        }
        // A BLE-capable device with an empty id cannot be reconnected, so it is treated like a
        // missing cache.
        if (handCacheDevice.deviceType.supportedBLE() && handCacheDevice.deviceId.isEmpty()) {
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.notCacheIPGInfo)
        }
        if (!handCacheDevice.hasBeenConnected) {
            val connectDevice = this.bindDevice ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.notBindDevice)
            // Reconnects with no options, unlike the handshake branch, which passes
            // FIRST_TELEMETRY. It uses the same 20000L limit.
            val connectResult = this.ipgCommService.connectBlueToothIPG(emptySet(), connectDevice, PinsBLECommandOperatorType.pcCommand, 20000L)
            if (!connectResult.isSuccess) return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, connectResult.error)
        }
        // Without a cached pre-handshake result, the call fails as not connected.
        return this.ipgCommService.preHandshakeResult?.let {
            // Model must equal the second element of the cached pre-handshake result. For example,
            // a cached value of 1 with Model 2 gives parserError.
            if (model != it[1].toInt()) PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.parserError)
            else {
                // This uses the communicationType the handshake branch set, so a request sent
                // without a prior handshake may resolve a different device or none.
                val currentDevice = PinsBLE.shared.getCurrentDevice(communicationType, PinsBLECommandOperatorType.pcCommand)
                if (currentDevice == null) {
                    PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "非首次遥测当前设备为空")
                    PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
                } else {
                    // The operator type chosen here drives command building, sending and the
                    // answer-code check below. Only these two command names use bluetoothSetting.
                    val operatorType = when (commandType) {
                        "GetBluetoothConnectionSettings",
                        "SetBluetoothConnectionSettings" -> PinsBLECommandOperatorType.bluetoothSetting
                        else -> PinsBLECommandOperatorType.pcCommand
                    }
                    val commandResult = commandsForParseParameter(commonParam, model, operationType = operatorType)
                    if (!commandResult.isSuccess) {
                        PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, commandResult.error)
                    } else {
                        commandResult.resultInfo?.let { requestCommand ->
                            val sendResult = PinsBLE.shared.sendCommands(
                                commands = requestCommand,
                                operatorType = operatorType,
                                communicationType = communicationType,
                                resultType = PinsBLECommandOpenType.openCommand
                            )
                            // A null resultInfo fails with the send error, or responseError when
                            // that error is null.
                            if (sendResult.resultInfo != null) {
                                val responseInfo = sendResult.resultInfo?.responseData
                                responseInfo?.let {
                                    // An empty response list is a failure even if the send
                                    // reported success.
                                    if (it.isEmpty()) {
                                        PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(sendResult.resultInfo, sendResult.error ?: PinsBLEProgramError.responseError)
                                    } else {
                                        val commandResult = it.map { it.responseData }
                                        val commandResponse = if (sendResult.isSuccess) {
                                            // For bluetooth settings, every response must start
                                            // with 0x00, 0x00. A one-byte response fails because
                                            // getOrNull(1) is null. This return leaves the whole
                                            // function, not just the lambda.
                                            if (operatorType == PinsBLECommandOperatorType.bluetoothSetting && !it.all { it.responseData.getOrNull(0) == 0x00.toByte() && it.responseData.getOrNull(1) == 0x00.toByte() }) {
                                                PinsBLELogUtils.share.PinsBLELogWaring(null, "蓝牙连接参数指令执行失败，返回数据前两位：${it.map { it.responseData.take(2).joinToString() }}")
                                                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(PinsBLEOperatorResult(byteArrayOf(), it), PinsBLECommandError.answerBackCodeError)
                                            }
                                            // The responses are always opened as pcCommand, even
                                            // when they were sent as bluetoothSetting.
                                            PinsBLEOperatorResult(
                                                PinsBLECommandResponseOpener.openBLEResponse(PinsBLECommandOperatorType.pcCommand, commandResult).response ?: byteArrayOf(),
                                                it
                                            )
                                        } else {
                                            // A failed send that still returned responses keeps
                                            // both the opened response and the raw list in the
                                            // failure.
                                            val response = sendResult.resultInfo?.response
                                            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(PinsBLEOperatorResult(response, it), sendResult.error)
                                        }
                                        // The interval is read after the command has run, so the
                                        // decision below reflects the current connection.
                                        val oldInterval = currentDevice.connectInternal
                                        if (commandType == "Telemetry") {
                                            // Only Telemetry with an interval above 25 triggers a
                                            // change. For example, 30 changes, while 25 or 0 only
                                            // log.
                                            if (oldInterval > 25) {
                                                PinsBLELogUtils.share.PinsBLELogWaring(null, "当前连接间隔${oldInterval}ms,遥测完成时修改一次")
                                                val repeatResult = currentDevice.changeConnectionInterval()
                                                if (!repeatResult.isSuccess) {
                                                    PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "远程程控修改连接间隔失败,${PinsBLEErrorDescription(repeatResult.error)}", linkedMapOf("result" to repeatResult.isSuccess, "error" to PinsBLEErrorDescription(repeatResult.error)))
                                                    // A failed interval change fails the whole call with
                                                    // a null result, so the successful command response
                                                    // is discarded.
                                                    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                                                        null,
                                                        repeatResult.error
                                                    )
                                                }
                                            } else {
                                                if (oldInterval == 0) {
                                                    PinsBLELogUtils.share.PinsBLELogWaring(null, "当前不是磁吸蓝牙无需修改连接间隔")
                                                } else {
                                                    PinsBLELogUtils.share.PinsBLELogWaring(null, "当前连接间隔${oldInterval}ms,遥测完成时无需修改")
                                                }
                                            }
                                        }
                                        // Non-Telemetry commands and Telemetry with an unchanged
                                        // or successfully changed interval reach this success.
                                        PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(commandResponse)
                                    }
                                } ?: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, sendResult.error ?: PinsBLEProgramError.responseError)
                            } else {
                                PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, sendResult.error ?: PinsBLEProgramError.responseError)
                            }
                        } ?: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.parserError)
                    }
                }
            }
        } ?: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)

    } else {
        /** 遥测首条指令，需要进行PC设备的连接 **/
        val bluetoothDevice = this.bindDevice ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
        // Model 1 selects PPM, and every other value, including the default 0, selects PPMBLE.
        // This must be set before connecting, because the connect and getCurrentDevice calls below
        // depend on it.
        PinsBLE.shared.communicationType = if (model == 1) PatientProgrammerCommuType.PPM else PatientProgrammerCommuType.PPMBLE
        PinsBLELogUtils.share.PinsBLELogWaring(null, "握手下发的model:$model,通信方式:${if (model == 1) PatientProgrammerCommuType.PPM else PatientProgrammerCommuType.PPMBLE}")
        //调用底层连接 让底层分发连接不同设备
        val connectResult = this.ipgCommService.connectBlueToothIPG(setOf(PinsBLEConnectOption.FIRST_TELEMETRY), bluetoothDevice, PinsBLECommandOperatorType.pcCommand, 20000L)
        // A failed connect returns its own error unchanged.
        if (!connectResult.isSuccess) return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, connectResult.error)
        //判断是否连接成功
        val connectedDevice = getCurrentDevice(PinsBLE.shared.communicationType, PinsBLECommandOperatorType.pcCommand) ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
        // 如果不支持远程程控，直接返回失败
        val ipgType = PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
        // Support is checked on the cached ipgType, which falls back to PINS when ipgInfo is null.
        // The log line, however, names the connected device's type.
        if (!ipgType.supportRemoteProgram()) {
            PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "远程程控失败,不支持型号：${connectedDevice.deviceType.name}")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.notSupportStimulator)
        }

        // 判断 ipgType 是否需要返回元数据，如果是，则使用缓存的数据进行处理
        if (ipgType.isMetaInfoIpg()) {
            // Meta-info devices are answered from cache, and no handshake command is sent.
            PinsBLELogUtils.share.PinsBLELogWaring(null, "当前是支持cr模式的刺激器，需要返回给pc端元数据")
            // 直接构造 ByteArray 并调用方法
             val ipgInfo = PinsBLE.shared.ipgInfo
            // 检查必要的 ipgInfo 是否为空
            if (ipgInfo == null) {
               PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "首次遥测缓存的ipgInfo为空，直接报错")
               // This fails with notCacheIPGInfo even though the connection above succeeded.
               return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.notCacheIPGInfo)
            }
            // The handshake bytes come first, followed by the protocol meta bytes. For example, 10
            // and 20 bytes give a 30-byte result.
            val combinedByteArray  =
                byteArrayOf()
                    .plus(ipgInfo.handShakeResule)
                    .plus(ipgInfo.protocolMetaInfo)
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(
                PinsBLEOperatorResult(combinedByteArray, null, null)
            )
        } else {
            // The full handshake result is returned as is, with its own success or failure.
            return this.ipgCommService.sendFullHandShake(device = connectedDevice)
        }
    }
}

/**
 * The history of a remote programming session: every command sent to the device with its answer,
 * for the session report.
 */
class PinsBLERemoteProgram private constructor() {

    /**
     * Holds the one shared instance.
     */
    companion object {
        /**
         * Created on first access, under a lock so that concurrent first calls still get a single
         * instance.
         */
        val share: PinsBLERemoteProgram by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PinsBLERemoteProgram() }
    }

    /**
     * Single adds are synchronized by the wrapper, but iteration must hold the list's lock, as the
     * getter below does.
     */
    val commandLogs: MutableList<CommandLog> = Collections.synchronizedList(mutableListOf())

    /** A copy of the history as it stands. */
    val commandListLogs: List<CommandLog>
        get() = synchronized(commandLogs) { commandLogs.toList() }

    /**
     * Records one exchange; empty commands or answers are not recorded. The answer code is the
     * answer's first byte.
     */
    fun addRemoteHistory(startTime: Long, command: ByteArray, response: ByteArray, agreement: PinsBLEAgreement) {
        if (command.isEmpty() || response.isEmpty()) return
        // A new formatter per call avoids sharing a SimpleDateFormat between threads. The format
        // uses the device's default time zone.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        commandLogs.add(CommandLog().apply {
            comm_cmddata = JsonTools.toJson(command)
            comm_answerdata = JsonTools.toJson(response)
            // A command needs more than one byte for its first byte to be used. For example, [5]
            // gives 0 and [5, 1] gives 5. Bytes are signed, so 0x85 gives -123.
            comm_type = if (command.size > 1) command[0].toInt() else 0
            // The earlier empty check means the first response byte is always used here. It is
            // also signed, so 0xFF gives -1.
            comm_errcode = if (response.isNotEmpty()) response[0].toInt() else 0
            // The start time comes from the caller's epoch milliseconds, while the stop time is
            // the moment of recording.
            comm_starttime = format.format(Date(startTime))
            comm_stoptime = format.format(Date())
            // The note combines a fixed prefix with the agreement's raw value.
            comm_note = "Remotectrl_Android_${agreement.rawValue}"
        })
    }
}

/** One command of a remote session and the device's answer. */
class CommandLog {
    /**
     * Defaults to 3, and addRemoteHistory never changes it.
     */
    var comm_source: Int = 3
    var comm_type: Int = 0
    var comm_starttime: String = ""
    var comm_stoptime: String = ""
    /**
     * Holds the command bytes serialized by JsonTools, not a hex string.
     */
    var comm_cmddata: String = ""
    var comm_answerdata: String = ""
    var comm_note: String = ""
    var comm_errcode: Int = 0
}
