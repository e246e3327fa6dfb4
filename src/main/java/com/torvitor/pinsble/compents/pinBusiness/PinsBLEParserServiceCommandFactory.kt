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
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.JSONArray
import com.torvitor.pinsble.utils.deepCopy
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import java.util.Date
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.MsgCode
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEParserError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEMonitorDataType
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.PinsBLEParserPackagingInstructionsUnit

// Picks the command parameter reformer and response reformer for the device, and forwards
// IPG command requests to the device's own command factory.
class PinsBLEParserServiceCommandFactory(ipgInfo: PinsBLEIpgInfo, val handle: I_ParserServerHandle?):
    PinsBLEIPGCommandFactory {
    /**
     * Takes the constructor argument in init; every builder reads handshake data, IPG type, serial
     * number and parser info from whatever object this holds at call time, and reformCommandBaler
     * writes tempParserInfo back into it.
     */
    override var ipgInfo: PinsBLEIpgInfo
    /**
     * Recomputed on every read from ipgInfo.getSnInt(), so it follows a replaced ipgInfo; the
     * builders send 0 whenever it yields null.
     */
    private val snInt: Int?
        get() = ipgInfo.getSnInt()

    /**
     * Chosen once in init and not reassigned in this class; it stays null when parserHandleType is
     * neither local nor remote, and then every builder that calls it stops at the parameter-reform
     * step with a logged warning.
     */
    var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null
    /**
     * Read only by reformResponse; when it is null that method answers with
     * PinsBLEProgramError.responseError.
     */
    var responseReformer: PinsBLEIPGResponseReformer? = null

    /**
     * Six zero bytes until openBLEForIpg runs with needSecurity true and copies the per-type
     * factory's safeCode into it.
     */
    override var safeCode: ByteArray = ByteArray(6)

    /**
     * Two inputs decide the reformer pair: the global parserHandleType chooses local versus
     * remote, and in local mode only the IPG type picks one of three parameter reformers.
     */
    init {
        this.ipgInfo = ipgInfo
        when(PinsBLE.shared.parserHandleType) {
            ParserHandleType.local -> {
                // The G108R test comes first, so a G108R that would also pass isMetaInfoIpg or
                // updateSessionId never reaches those branches; inside it, isSongjianVersion
                // switches it to the G136R reformer.
                if (ipgInfo.ipgType == PinsBLEDeviceType.G108R) {
                    if (ipgInfo.ipgType.isSongjianVersion()) {
                        commandsParamsReformer = G136RParserInstructionParamsReformer()
                    } else {
                        commandsParamsReformer = G108RParserInstructionParamsReformer()
                    }
                } else if (ipgInfo.ipgType.isMetaInfoIpg()) {
                    // Other meta-info types share the G108R reformer.
                    commandsParamsReformer = G108RParserInstructionParamsReformer()
                } else if (ipgInfo.ipgType.updateSessionId()) {
                    // Types that pass updateSessionId and none of the earlier tests get the G136R
                    // reformer.
                    commandsParamsReformer = G136RParserInstructionParamsReformer()
                } else {
                    // Everything left falls here, for example a type that fails the G108R,
                    // meta-info and session-id tests alike.
                    commandsParamsReformer = S505ParserInstructionParamsReformer()
                }
                // Both handle modes use the same telemetry response reformer, built with the IPG
                // type and the parser handle that getLocalInstructionParameters also uses.
                responseReformer = PinsBLEParserServiceTelemetryResponseReformer(ipgInfo.ipgType, handle)
            }
            ParserHandleType.remote -> {
                // Remote mode uses a single parameter reformer whatever the IPG type.
                commandsParamsReformer = RemoteParserInstructionParamsReformer()
                responseReformer = PinsBLEParserServiceTelemetryResponseReformer(ipgInfo.ipgType, handle)
            }
            else -> Unit
        }
    }

    /**
     * Forwarded to a freshly created per-type factory; answers 0 when createIPGCommandFactory
     * gives null for this ipgInfo.
     */
    override fun shakeHandsResponseLength(): Int {
        // A new factory is built on every forwarded call, so nothing it holds survives between
        // calls unless copied out, as openBLEForIpg does with safeCode.
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.shakeHandsResponseLength() ?: 0
    }

    /**
     * Returns null both when no factory exists for the type and when the factory itself returns
     * null; the caller cannot tell these apart.
     */
    override suspend fun getProtocalMetaInfo(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.getProtocalMetaInfo()
    }

    /**
     * Forwarded like getProtocalMetaInfo; null when no factory exists.
     */
    override suspend fun getProtocalMetaInfoForDoctor(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.getProtocalMetaInfoForDoctor()
    }

    /**
     * Forwarded; null when no factory exists for the type.
     */
    override suspend fun recoveryFactorySetting(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.recoveryFactorySetting()
    }

    /**
     * Unlike the other forwarders this one also copies state back from the per-type factory: its
     * security code.
     */
    override fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand? {
        // No factory means no command and no change to safeCode.
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo) ?: return null
        val command = ipgCommandFactory.openBLEForIpg(needSecurity)
        return command?.also {
            // safeCode is copied only when a command was built and only on the security path; a
            // null command or needSecurity false leaves the previous value. It is read after
            // openBLEForIpg, so it reflects the state that call left in the factory.
            if (needSecurity) {
                safeCode = ipgCommandFactory.safeCode
            }
            // Logs the command bytes as formatted hex together with the device type name.
            PinsBLELogUtils.share.PinsBLELogDebug(message = "激活蓝牙指令: ${it.value?.toHexStringWithFormat()},当前设备:deviceType:${ipgInfo.ipgType.name}")
        }
    }

    /**
     * Forwarded; null when no factory exists.
     */
    override fun patientInfoParse(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.patientInfoParse()
    }

    /**
     * Forwarded; null when no factory exists.
     */
    override fun openBLEIPGResponse(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.openBLEIPGResponse()
    }

    /**
     * Forwarded with the raw result bytes and the security flag unchanged; null when no factory
     * exists or the factory returns null.
     */
    override fun getIPGMac(result: ByteArray, needSecurity: Boolean): String? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.getIPGMac(result, needSecurity)
    }

    /**
     * 0 when no factory exists for the type.
     */
    override fun securityDelayTime(): Int {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.securityDelayTime() ?: 0
    }

    /**
     * A null return means either no factory or no error reported by the factory; both look the
     * same to the caller.
     */
    override fun securityCheck(result: ByteArray): PinsBLEError? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.securityCheck(result)
    }

    /**
     * Forwarded; null when no factory exists.
     */
    override fun securityAuthForIPG(): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.securityAuthForIPG()
    }

    /**
     * Passes the caller's safeCodes, not this class's safeCode field, to the per-type factory;
     * null when no factory exists.
     */
    override fun securityRandomCheck(safeCodes: ByteArray): Pair<PinsBLEError?, ByteArray>? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        return ipgCommandFactory?.securityRandomCheck(safeCodes)
    }

    override fun securityAuthForIPGRandom(
        ipgRandom: ByteArray,
        isBleSecurity:Boolean
    ): PinsBLECommand? {
        val ipgCommandFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
        // Both arguments are forwarded unchanged.
        return ipgCommandFactory?.securityAuthForIPGRandom(ipgRandom,isBleSecurity)
    }

    // Self-diagnosis and self-telemetry command lookups: each one finds the connected device,
    // builds the instruction parameters, and reforms them into commands.
    /// 组装指令参数

    @Suppress("UNCHECKED_CAST")
    override suspend fun ipgSelfDiagnosis(): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // The device is looked up under the telemetry operator type; the command builders further
        // down use parserServiceInstructions instead.
        val currentConnectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry)
        // Failure results still carry an empty list beside the error, so callers always receive a
        // non-null list.
        if (currentConnectedDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-当前设备未连接")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEConnectionError.deviceNotConnect)
        }
        // Read through getHandShakeResule(); most builders below read the handShakeResule property
        // instead.
        val handShakeResule = ipgInfo.getHandShakeResule()
        // An empty handshake stops the chain before any reformer runs and is reported as
        // shakeHandResponseError.
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-设备型号: ${currentConnectedDevice.deviceType} 握手数据为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.shakeHandResponseError)
        }
        // protocolType comes from the connected device's agreement here, whereas most builders
        // below derive 1 or 2 from whether PinsBLE.shared.bluetoothIpg is set.
        val protocolType = currentConnectedDevice.deviceAgreement.protocolType
        // rawValue is parsed with toInt, which throws NumberFormatException for a non-numeric
        // value.
        val modelType = ipgInfo.ipgType.rawValue.toInt()

        val params = ParserServiceInstructionParamsBaseModel().apply {
            this.model = modelType
            this.handshakeResult = handShakeResule
            this.protocolType = protocolType
            // Diagnosis sends sn 0 and leaves metaData unset.
            this.sn = 0
        }
        // A null reformer yields null here, which the check below turns into commandSourceEmpty.
        val paramsResult = commandsParamsReformer?.ipgSelfDiagnosisParamsReformer(params)
        // When the reformer failed, its own error is kept; commandSourceEmpty is used only when it
        // gave none.
        if (paramsResult == null || !paramsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-error ${paramsResult?.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), paramsResult?.error ?: PinsBLEProgramError.commandSourceEmpty)
        }
        // A null map is replaced by an empty one so a single emptiness check covers both cases.
        val resultInfo = paramsResult.resultInfo ?: mapOf<String, Any>()
        if (resultInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.commandSourceEmpty)
        }
        // The reformed map is tagged IPG_DIAGNOSIS for the parser handle.
        val mariontParamsProxy = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.IPG_DIAGNOSIS,
            args = resultInfo
        )
        // Fails for a missing handle, a failed handle call, or a non-200 result_code that
        // checkMsgType rejects.
        val parserResult =  getLocalInstructionParameters(mariontParamsProxy)
        if(!parserResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), parserResult.error)
        }
        // Unchecked cast of the parser map; the elvis before it means an empty map, never null,
        // reaches the check.
        val nativeParps = (parserResult.resultInfo ?: mapOf<String, Any>()) as Map<String, Any>?
        if((nativeParps?.isEmpty() ?: true)) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), parserResult.error)
        }
        // Uses the default pcCommand operator type, so the commands are built as
        // PinsBLECommandType.paserSevice.
        val reformParps = reformCommandBaler(modelType,currentConnectedDevice,nativeParps ?: mapOf())
        if(!reformParps.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析指令异常-error ${reformParps.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), reformParps.error)
        }
        // A successful but empty conversion is still reported as a failure, with
        // commandSourceEmpty.
        val finialCommands = reformParps.resultInfo ?: listOf<PinsBLECommand>()
        if(finialCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析指令为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.commandSourceEmpty)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .success(finialCommands)
    }

    /**
     * Follows the same chain as ipgSelfDiagnosis with its own reformer entry point, sn 1 and the
     * protocol meta info added to the parameters.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun ipgSelfTelemetry(): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        val currentConnectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry)
        if (currentConnectedDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-当前设备未连接")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEConnectionError.deviceNotConnect)
        }
        val handShakeResule = ipgInfo.getHandShakeResule()
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-设备型号: ${currentConnectedDevice.deviceType} 握手数据为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.shakeHandResponseError)
        }
        val protocolType = currentConnectedDevice.deviceAgreement.protocolType
        val modelType = ipgInfo.ipgType.rawValue.toInt()

        val params = ParserServiceInstructionParamsBaseModel().apply {
            this.handshakeResult = handShakeResule
            this.model = modelType
            this.protocolType = protocolType
            // Meta info is sent for every IPG type here; the monitor builders add it only for
            // isMetaInfoIpg types.
            this.metaData = ipgInfo.protocolMetaInfo
            // sn is fixed at 1 rather than taken from snInt.
            this.sn = 1
        }
        // The telemetry-specific reformer entry point; a null or failed result stops here.
        val paramsResult = commandsParamsReformer?.ipgSelfTelemetryParamsReformer(params)
        if (paramsResult == null || !paramsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-error ${paramsResult?.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), paramsResult?.error ?: PinsBLEProgramError.commandSourceEmpty)
        }
        val resultInfo = paramsResult.resultInfo ?: mapOf<String, Any>()
        if (resultInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.commandSourceEmpty)
        }
        // The request is tagged IPG_DIAGNOSIS, the same type ipgSelfDiagnosis sends.
        val mariontParamsProxy = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.IPG_DIAGNOSIS,
            args = resultInfo
        )
        // Same handle call and checks as in ipgSelfDiagnosis.
        val parserResult =  getLocalInstructionParameters(mariontParamsProxy)
        if(!parserResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), parserResult.error)
        }
        val nativeParps = (parserResult.resultInfo ?: mapOf<String, Any>()) as Map<String, Any>?
        if((nativeParps?.isEmpty() ?: true)) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), parserResult.error)
        }
        val reformParps = reformCommandBaler(modelType,currentConnectedDevice,nativeParps ?: mapOf())
        if(!reformParps.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析指令异常-error ${reformParps.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), reformParps.error)
        }
        val finialCommands = reformParps.resultInfo ?: listOf<PinsBLECommand>()
        if(finialCommands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${currentConnectedDevice.deviceType}-解析指令为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(listOf(), PinsBLEProgramError.commandSourceEmpty)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .success(finialCommands)
    }

/**
     * 获取遥测补充指令
     * 根据遥测返回数据经解析服务生成补充指令
     * @return: 补充指令列表
     */
    override suspend fun <T : Any?> ipgSelfTelemetryExt(groupIndexArray: T
    ): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // T is unconstrained, so the payload's shape is only known at the when below; the device
        // is again looked up under the telemetry operator type.
        val targetDevice =
            PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry)
        if (targetDevice == null) {
            LogUtils.log("获取遥测补充指令-当前设备未连接")
            // Built through PinsBLEResult.init() with explicit type arguments; the failure still
            // carries an empty list.
            return PinsBLEResult.init().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = PinsBLEConnectionError.deviceNotConnect
            )
        }
        val handShakeResult =
            ipgInfo.handShakeResule
        if (handShakeResult.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return PinsBLEResult.init().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = PinsBLEProgramError.shakeHandResponseError
            )
        }

        // Protocol type from whether a Bluetooth IPG object is set, not from the device agreement:
        // non-null gives 1, null gives 2.
        val type = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceModel = ipgInfo.ipgType.rawValue.toInt()

        var telemetryRes = ""

        // Only two payload shapes produce a string: a single ByteArray, or an Iterable from which
        // the ByteArray elements are kept. For example a list of two ByteArrays and a String keeps
        // the two arrays; any other type, or an Iterable without ByteArrays, leaves the string
        // empty and ends in commandSourceEmpty.
        when (groupIndexArray) {
            is ByteArray -> {
                telemetryRes =
                    JsonTools.toString(groupIndexArray) ?: ""
            }
            is Iterable<*> -> {
                val eventDatas = groupIndexArray.filterIsInstance<ByteArray>()
                if (eventDatas.isNotEmpty()) {
                    // Filters the same Iterable a second time; the list equals eventDatas.
                    val byteArrays = groupIndexArray.filterIsInstance<ByteArray>()
                    // Only the Iterable path stores the arrays in the shared
                    // PinsBLEParserServiceTelemetryResponseReformer.telemetryResult, replacing
                    // what an earlier call stored; a single ByteArray leaves it untouched.
                    PinsBLEParserServiceTelemetryResponseReformer.telemetryResult = byteArrays
                    // A null from JsonTools.toString becomes an empty string, which the next check
                    // treats as a conversion failure.
                    telemetryRes =
                        JsonTools.toString(eventDatas) ?: ""
                }
            }
            else -> {

            }
        }

        if (telemetryRes.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetDevice.deviceType} 遥测返回数据转换异常")
            return PinsBLEResult.init().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }

        // Telemetry-extension parameters carry the telemetry JSON beside handshake, meta info,
        // model, protocol type and a fixed sn of 1.
        val params = ParserServiceInstructionTeleExtParamsModel().apply {
            this.handshakeResult = handShakeResult
            this.metaData = ipgInfo.protocolMetaInfo
            this.model = deviceModel
            this.protocolType = type
            this.sn = 1
            this.telemetryResult = telemetryRes
        }

        // The isSuccess != true test below treats both a null reformer and a failed result as
        // failure.
        val commands = commandsParamsReformer?.ipgSelfTelemetryExtParamsReformer(params)
        if (commands?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELog(null, "获取遥测补充指令-设备型号: ${targetDevice.deviceType}" +
                    "-error ${commands?.error}")
            return PinsBLEResult.init().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = commands?.error ?: PinsBLEProgramError.commandSourceEmpty
            )
        }
        // Unchecked cast of the reformer map; isNullOrEmpty then rejects null and empty maps
        // alike.
        val result = commands.resultInfo as Map<String, Any?>?
        if (result.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELog(null, "获取遥测补充指令" +
                    "-设备型号: ${targetDevice.deviceType}-入参为空")
            return PinsBLEResult.init().failure<List<PinsBLECommand>, PinsBLEError>(
                resultInfo = listOf<PinsBLECommand>(),
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }
        // Sent to the parser as TELEMETRYEXT.
        val insParams =
            ParserServiceParams(PinsBLEIPGInsType.TELEMETRYEXT, result)
        // A failed call and an empty successful map both skip the conversion and end at the shared
        // failure log at the bottom.
        val `cmd` = getLocalInstructionParameters(insParams)
        if (`cmd`.isSuccess) {
            val resParams = `cmd`.resultInfo
            // 解析服务返回为空时按返回数据异常处理
            if (resParams?.isNotEmpty() == true) {
                // Unchecked cast from the parser's map to the nullable-value map that
                // reformCommandBaler takes.
                val cm = reformCommandBaler(deviceModel, targetDevice, resParams as Map<String, Any?>)
                if (!cm.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELog(null, "获取遥测补充指令" +
                            "-设备型号: ${targetDevice.deviceType}-解析指令异常" +
                            "-error ${cm.error}")
                    return PinsBLEResult.init().failure<List<PinsBLECommand>, PinsBLEError>(
                        resultInfo = listOf<PinsBLECommand>(),
                        error = cm.error
                    )
                }
                // Null or empty commands become commandSourceEmpty even though the conversion
                // reported success.
                if (cm.resultInfo.isNullOrEmpty() == true) {
                    PinsBLELogUtils.share.PinsBLELog(
                        null,
                        "获取遥测补充指令" +
                                "-设备型号: ${targetDevice.deviceType}-解析指令为空"
                    )
                    return PinsBLEResult.init().failure<List<PinsBLECommand>, PinsBLEError>(
                        resultInfo = listOf<PinsBLECommand>(),
                        error = PinsBLEProgramError.commandSourceEmpty
                    )
                }
                // The cast matches reformCommandBaler's declared List<PinsBLECommand> result.
                return PinsBLEResult.init().success<List<PinsBLECommand>, PinsBLEError>(cm.resultInfo as List<PinsBLECommand>)
            }
        }
        // Reached when the parser call failed or returned an empty map; both cases fail with the
        // parser result's error.
        PinsBLELogUtils.share.PinsBLELog(null, "获取遥测补充指令" +
                "-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常" +
                "-error ${`cmd`.error}")
        return PinsBLEResult.init().failure<List<PinsBLECommand>, PinsBLEError>(
            resultInfo = listOf<PinsBLECommand>(),
            error = `cmd`.error
        )
    }

    // Builds the telemetry supplementary commands for the connected device through the parser service
    override suspend fun <T> ipgSelfGetPrograms(groupIndexArray: T): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // Same device, handshake and payload handling as ipgSelfTelemetryExt; the reformer entry
        // point is ipgSelfGetProgramsParamsReformer, while the parser request keeps the
        // TELEMETRYEXT type.
        val tempBLEDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry)
        if (tempBLEDevice == null) {
            LogUtils.log("获取遥测补充指令-当前设备未连接")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEConnectionError.deviceNotConnect)
        }

        val bHandShakeResult = ipgInfo.handShakeResule
        if (bHandShakeResult.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType} 握手数据为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.shakeHandResponseError)
        }

        // 1 when PinsBLE.shared.bluetoothIpg is set, otherwise 2, independent of the device
        // agreement.
        val bProtocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val bInstructionType = ipgInfo.ipgType.rawValue.toInt()
        var telemetryResult = ""
        // A ByteArray payload is serialized directly and does not update the shared
        // telemetryResult.
        if (groupIndexArray is ByteArray) {
            telemetryResult = JsonTools.toString(groupIndexArray) ?: ""
        } else if (groupIndexArray is Iterable<*>) {
            val resultList = groupIndexArray.filterIsInstance<ByteArray>()
            if (resultList.isNotEmpty()) {
                // Overwrites the shared telemetry byte arrays with this call's payload.
                PinsBLEParserServiceTelemetryResponseReformer.telemetryResult = resultList
                telemetryResult = JsonTools.toString(resultList) ?: ""
            }
        }

        // Also covers payloads of any other type, which leave the string empty.
        if (telemetryResult.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType} 遥测返回数据转换异常")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
        }

        //获取构造指令的参数描述model
        val parserServiceParamsModel = ParserServiceInstructionTeleExtParamsModel()
        // run makes the model the receiver, so the plain names below set its properties.
        parserServiceParamsModel.run {
            handshakeResult = bHandShakeResult
            metaData = ipgInfo.protocolMetaInfo
            model = bInstructionType
            protocolType = bProtocolType
            sn = 1
            // The receiver must be written out because the local telemetryResult shadows the
            // model's property inside run; without it the line would assign the local to itself
            // and leave the model's field unset.
            this.telemetryResult = telemetryResult
        }

        val reformCommandParamsResult = commandsParamsReformer?.ipgSelfGetProgramsParamsReformer(parserServiceParamsModel)

        // A null reformer and a failed reform are both caught by the != true test.
        if (reformCommandParamsResult?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELog(msg = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-error ${reformCommandParamsResult?.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
                .failure(emptyList(), reformCommandParamsResult?.error ?: PinsBLEProgramError.commandSourceEmpty)
        }
        val reformCommandParams = reformCommandParamsResult.resultInfo
        if (reformCommandParams == null || reformCommandParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELog(msg = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
        }
        val parserServiceParams = ParserServiceParams(cmdType = PinsBLEIPGInsType.TELEMETRYEXT, args = reformCommandParams)

        val serverResult = getLocalInstructionParameters(params = parserServiceParams)
        // A failed call and an empty map both skip the conversion and end at the failure log
        // below.
        if (serverResult.isSuccess) {
            val localInstructionParams = serverResult.resultInfo
            if (localInstructionParams != null && localInstructionParams.isNotEmpty()) {
                // Default operator type, so the commands come out as paserSevice commands.
                val commandResult = reformCommandBaler(bInstructionType, tempBLEDevice, localInstructionParams)

                if (commandResult.isSuccess) {
                    val commandList = commandResult.resultInfo
                    if (commandList.isNullOrEmpty()) {
                        PinsBLELogUtils.share.PinsBLELog(msg = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-解析指令为空")
                        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
                    }
                    return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(commandList)
                } else {
                    PinsBLELogUtils.share.PinsBLELog(msg = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-解析指令异常-error ${commandResult.error}")
                    return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), commandResult.error)
                }
            }
        }
        // Fallthrough for a failed parser call or an empty parser map.
        PinsBLELogUtils.share.PinsBLELog(msg = "获取遥测补充指令-设备型号: ${tempBLEDevice.deviceType}-解析服务返回数据异常-error ${serverResult.error}")
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), serverResult.error)
    }

    /**
     * Builds IPG command lists through the parser service. Every step that fails logs a warning and
     * returns an empty list, so callers test for emptiness instead of catching errors.
     */
    /// 指令参数重组器，为空时不生成指令

   override suspend fun ipgFunctionSelfDiagnosis(): List<PinsBLECommand> {
       // 获取当前设备信息
       val targetDevice: PinsBLEDevice? = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry)
       // Unlike ipgSelfDiagnosis this variant reports every failure only through the log and an
       // empty list.
       if (targetDevice == null) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令-当前设备未连接")
           return listOf<PinsBLECommand>()
       }

       // 获取设备握手数据
       val ipgInfo = ipgInfo
       // The local ipgInfo declared just above holds the property's current object, so this method
       // keeps working on one instance even if the property is replaced while it suspends.
       val handShakeResule = ipgInfo.handShakeResule
       if (handShakeResule.isEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
           return listOf<PinsBLECommand>()
       }

       // 获取IPG 通信协议
       val ipgPermissionData = targetDevice.deviceAgreement
       // Protocol type taken from the device agreement, as in ipgSelfDiagnosis.
       val ipgProtocolType = ipgPermissionData.protocolType

       // 获取IPG类型
       val targetModelType = ipgInfo.ipgType.rawValue.toInt()

       // 组装生成指令参数
       val params = ParserServiceInstructionParamsBaseModel().apply {
           this.model = targetModelType
           this.handshakeResult = handShakeResule
           this.protocolType = ipgProtocolType
           // sn 0, matching the other diagnosis builder.
           this.sn = 0
       }

       // 获取完整入参数据
       val formerResult = this.commandsParamsReformer?.ipgSelfDiagnosisParamsReformer(params)
       // A null reformer or a failed reform ends the call with an empty list.
       if (formerResult == null || formerResult?.isSuccess == false) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-error ${formerResult?.error}")
           return listOf<PinsBLECommand>()
       }
       // as? turns any non-map result into null, which the next check treats like an empty map.
       val instructionParams = formerResult?.resultInfo as? Map<String, Any?>
       if (instructionParams == null || instructionParams.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
           return listOf<PinsBLECommand>()
       }

       // 获取本地解析指令
       val result = getLocalInstructionParameters(ParserServiceParams(PinsBLEIPGInsType.TELEMETRY, instructionParams))
       // The request type is TELEMETRY, not IPG_DIAGNOSIS; a failed call and an empty map are
       // handled by the same branch.
       if (!result.isSuccess || result.resultInfo.isNullOrEmpty()){
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${result.error}");
           return listOf<PinsBLECommand>()
       }
       // A mutable copy lets instruction_body be replaced without writing into the map the parser
       // handle returned.
       val instructionResult = result.resultInfo?.toMutableMap()
       if (instructionResult.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${result.error}");
           return listOf<PinsBLECommand>()
       }
       // 解析接口返回的指令，只保留第一条
       val bodyString = instructionResult["instruction_body"] as? String
       // Only the first element is kept. For example a body of three instruction objects becomes a
       // one-element array holding the first; when no first element is found the original body
       // stays as it is.
       val bodyCommand = JSONObject.parseArray(bodyString ?: "")?.firstOrNull()
       // 替换原指令
       if (bodyCommand != null) {
           val commandBaler = JSONObject.toJSONString(listOf(bodyCommand))
           // The one-element array is serialized back into the copy before conversion.
           instructionResult["instruction_body"] = commandBaler
       }
        // Logs the whole edited map at warning level before it is converted.
        PinsBLELogUtils.share.PinsBLELogWaring(message = "${targetDevice.deviceType} 设备处理后遥测数据${instructionResult}")

        // 解析成指令平
       val commandBalerResult = reformCommandBaler(targetModelType, targetDevice, instructionResult);
       if (!commandBalerResult.isSuccess){
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${commandBalerResult.error}");
           return listOf<PinsBLECommand>()
       }
       val _commands = commandBalerResult.resultInfo
       if (_commands.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空");
           return listOf<PinsBLECommand>()
       }
       PinsBLELogUtils.share.PinsBLELogWaring(message = "${targetDevice.deviceType} 遥测指令 ${commandBalerResult.resultInfo}")
       return _commands
   }

   /// 调用监测Result指令
   ///
   /// - Parameters:
   ///  - telemetryResult: 监测Result数据
   override suspend fun monitorDataIndexRead(telemetryResult: ByteArray): List<PinsBLECommand> {
       // Used only to label log lines.
       var insName = "闭环监测记录索引读取"
       // 获取当前设备信息
       val targetDevice: PinsBLEDevice? = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry)
       if (targetDevice == null) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取${"【$insName】指令-当前设备未连接"}");
           return listOf<PinsBLECommand>()
       }

       // 获取设备握手数据
       val ipgInfo = ipgInfo
       val handShakeResule = ipgInfo.handShakeResule
       if (handShakeResule.isEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
           return listOf<PinsBLECommand>()
       }
       // 获取IPG 通信协议
       val ipgPermissionData = targetDevice.deviceAgreement
       val ipgProtocolType = ipgPermissionData.protocolType;
       // 获取IPG类型
       val targetModelType = ipgInfo.ipgType.rawValue.toInt();
       // 组装生成指令参数
       val params = ParserServiceInstructionTeleExtParamsModel().apply {
           this.model = targetModelType
           this.handshakeResult = handShakeResule
           this.protocolType = ipgProtocolType
           // sn 0 rather than snInt.
           this.sn = 0;
       }
       // The raw telemetry bytes are serialized with JsonTools.toString and sent as the
       // telemetryResult field.
       params.telemetryResult =  JsonTools.toString(telemetryResult)
       // Meta info is added only for IPG types that pass isMetaInfoIpg.
       if (ipgInfo.ipgType.isMetaInfoIpg()) {
           params.metaData =  ipgInfo.protocolMetaInfo
       }
       // 获取完整入参数据
       val formertResult = commandsParamsReformer?.monitorDataIndexReadParamsReformer(params)
       // A null reformer or a failed reform ends the call with an empty list.
       if (formertResult == null||formertResult?.isSuccess == false) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-error ${formertResult?.error}");
           return listOf<PinsBLECommand>()
       }
       // as? makes a non-map result count as empty.
       val instructionParams = formertResult?.resultInfo as? Map<String, Any?>
       if (instructionParams == null || instructionParams.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-入参为空");
           return listOf<PinsBLECommand>()
       }
       // 获取本地解析指令
       val result = getLocalInstructionParameters(ParserServiceParams(PinsBLEIPGInsType.MONITOR_INDEX_READ,instructionParams))
       // A failed call and an empty parser map share one exit.
       if (!result.isSuccess || result.resultInfo.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${result.error}")
           return listOf<PinsBLECommand>()
       }
       // The non-null assertion cannot throw: the check above already returned on a null or empty
       // map.
       val instructionResult = result.resultInfo!!
       // 解析成指令平
       val commandBalerResult = reformCommandBaler(targetModelType, targetDevice, instructionResult, PinsBLECommandOperatorType.monitorDataIndex);
       // The call above passes monitorDataIndex, which commandInfoForParserServeReforming
       // receives; the commands are still paserSevice commands, since only monitorDataRead changes
       // the command type.
       if (!commandBalerResult.isSuccess) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${commandBalerResult.error}");
           return listOf<PinsBLECommand>()
       }

       val _commands = commandBalerResult.resultInfo;
       if (_commands.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空");
           return listOf<PinsBLECommand>()
       }
       PinsBLELogUtils.share.PinsBLELogWaring(message = "${targetDevice.deviceType} ${insName}指令 ${commandBalerResult.resultInfo}");
       return _commands
   }

    


    /**
     * 处理闭环监测数据
     *
     * @return List<Pair<Int, List<PinsBLECommand>>>
     */
    override suspend fun monitorDataRead(
        telemetryResult: ByteArray,
        indexResult: List<ByteArray>
    ): List<Pair<Int, List<PinsBLECommand>>> {
        // Returns a list of (data_type, commands) pairs, one per data_type group found in the
        // parser's instruction body; empty on any failure.
        val warningDes = "闭环监测记录读取"
        // The elvis-run block logs and returns from the whole function when no device is
        // connected.
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令-当前设备未连接")
            return mutableListOf()
        }
        val handShakeResult = ipgInfo.handShakeResule
        if (handShakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令-设备型号: ${device.deviceType} 握手数据为空")
            return mutableListOf()
        }
        val defaultProtocolType = device.deviceAgreement.protocolType
        val model = ipgInfo.ipgType.rawValue.toInt()
        // Besides the shared fields the model carries the telemetry bytes as JSON and the caller's
        // indexResult list unchanged.
        val params = ParserServiceInstructionMonitorDataReadParamsModel().apply {
            this.model = model
            this.handshakeResult = handShakeResult
            this.protocolType = defaultProtocolType
            this.sn = 0
            this.telemetryResult = JsonTools.toString(telemetryResult)
            this.indexReadResult = indexResult
        }
        // Meta info only for isMetaInfoIpg types, as in monitorDataIndexRead.
        if (ipgInfo.ipgType.isMetaInfoIpg()) {
            params.metaData = ipgInfo.protocolMetaInfo
        }
        val parassResult = commandsParamsReformer?.monitorDataReadParamsReformer(params)
        // A null reformer or a false isSuccess ends the call.
        if (parassResult == null || parassResult.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-设备型号: ${device.deviceType}-error ${parassResult?.error}")
            return mutableListOf()
        }
        val paramsDic = parassResult.resultInfo
        if (paramsDic.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-设备型号: ${device.deviceType}-入参为空")
            return mutableListOf()
        }
        val serviceParams = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.MONITOR_DATA_READ,
            args = paramsDic
        )

        // Request type MONITOR_DATA_READ.
        val instructionResult = getLocalInstructionParameters(serviceParams)
        if (instructionResult.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${instructionResult.error}")
            return mutableListOf()
        }
        // Mutable copy of the parser map; below it is read for its instruction_body and is the
        // source each group's map is derived from.
        val result = instructionResult.resultInfo?.toMutableMap()
        if (result.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${instructionResult.error}")
            return mutableListOf()
        }
        // Group the instruction items by the data_type of their first ins_body entry
        val uniformResult = mutableMapOf<String, MutableList<Any>>()
        // Groups instruction items by tag.data_type of the first entry in each item's ins_body. An
        // item is dropped without a log when it is not a map, its ins_body is not a JSONArray, the
        // first entry or its tag is not a map, or data_type is not an Int. For example items A and
        // C with data_type 1 and B with 2 give {1: [A, C], 2: [B]}.
        result?.get("instruction_body")?.let { instructionBody ->
            (JSONObject.parseArray(instructionBody as? String) as? MutableList<Any>)?.forEach { item ->
                (item as? Map<String,Any>)?.let {
                    it["ins_body"].let { insBody ->
                        (insBody as? JSONArray)?.let {
                            (it.firstOrNull() as? Map<*, *>)?.let {
                                (it["tag"] as? Map<*, *>)?.let {
                                    (it["data_type"] as? Int)?.let { dataType ->
                                        uniformResult.getOrPut(dataType.toString()) { mutableListOf() }.add(item)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // No item had a readable data_type, so nothing can be built; the parser's full result is
        // logged.
        if (uniformResult.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令数据处理异常-设备型号: ${device.deviceType} info: ${instructionResult.resultInfo}")
            return mutableListOf()
        }

        val resultCommands = mutableListOf<Pair<Int, List<PinsBLECommand>>>()
        // mutableMapOf keeps insertion order, so the pairs come out in the order each data_type
        // first appeared in the body.
        uniformResult.forEach { (key, value) ->
            val dataType = key.toInt()
            if (value.isNullOrEmpty()) return@forEach
            // Each group starts from result.deepCopy() and replaces instruction_body with only
            // that group's items, serialized back to a JSON array string.
            val resultInfo = result.deepCopy()
            resultInfo["instruction_body"] = JSONObject.toJSONString(value)
            // Logs the per-group map at warning level before conversion.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "TEST DATA: $resultInfo")
            // monitorDataRead makes reformCommandBaler build PinsBLECommandType.monitorDataRead
            // commands.
            val res = reformCommandBaler(model, device, resultInfo, PinsBLECommandOperatorType.monitorDataRead)
            // A group that fails conversion is logged and skipped while the remaining groups are
            // still converted, so the result can be partial.
            if (res.isSuccess == false) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "重组【$warningDes】指令异常-设备型号: ${device.deviceType}-dataType: ${dataType} resultInfo: $resultInfo")
                return@forEach
            }
            val commandList = res.resultInfo
            if (commandList.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "重组【$warningDes】指令异常-解析指令为空-设备型号: ${device.deviceType}-dataType: ${dataType} resultInfo: $resultInfo")
                return@forEach
            }
            // The pair keeps the data_type as the Int parsed back from the string key.
            resultCommands.add(Pair(dataType, commandList))
        }

        return if (resultCommands.isEmpty()) mutableListOf() else resultCommands
    }

    /**
     * Returns silently, without a log, when no device is connected.
     */
    override suspend fun getWordRecord(): List<PinsBLECommand> {
        val warningDes = "刺激器充电日志读取"
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry) ?: return emptyList()
        // Only non-IPG types go on: isIpg() types return an empty list, as do devices whose
        // preHandshakeResult is empty. The check reads preHandshakeResult, while the model below
        // takes handShakeResule.
        if (ipgInfo.ipgType.isIpg() || ipgInfo.preHandshakeResult.isEmpty()) return emptyList()

        val params = ParserServiceInstructionParamsBaseModel()
        params.model = ipgInfo.ipgType.rawValue.toInt()
        params.handshakeResult = ipgInfo.handShakeResule
        params.metaData = ipgInfo.protocolMetaInfo
        params.protocolType = device.deviceAgreement.protocolType
        params.sn = 0
        val paramsResult = commandsParamsReformer?.getWordRecordParamsReformer(params)
        // Only a null resultInfo stops here; the reformer's isSuccess flag is not read, and an
        // empty map goes on to the parser.
        val paramsDic = paramsResult?.resultInfo ?: return emptyList()
        val serviceParams = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.GET_WORD_RECORD,
            args = paramsDic
        )

        // Request type GET_WORD_RECORD.
        val instructionResult = getLocalInstructionParameters(serviceParams)
        if (instructionResult.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-error ${instructionResult.error}")
            return emptyList()
        }
        val result = instructionResult.resultInfo
        if (result.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-error ${instructionResult.error}")
            return emptyList()
        }

        val model = ipgInfo.ipgType.rawValue.toInt()
        // The conversion's success is not checked or logged; its resultInfo is returned, or an
        // empty list when that is null.
        return reformCommandBaler(model, device, result).resultInfo ?: emptyList()
    }

    /**
     * Logs are tagged SummaryState.USE_SUMMARY at the start and on most failures.
     */
    override suspend fun telemetry(): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-指令工厂组装指令", summaryState = SummaryState.USE_SUMMARY)
        val targetConnectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry)
        if (targetConnectedDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令失败-当前设备未连接", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEConnectionError.deviceNotConnect)
        }
         val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令失败-设备型号: ${targetConnectedDevice.deviceType} 握手数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.shakeHandResponseError)
        }
         // Protocol type follows PinsBLE.shared.bluetoothIpg rather than the device agreement that
         // the log line below prints.
         val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
         val model = ipgInfo.ipgType.rawValue.toInt()
        // sn is fixed at 1 and meta info is always included.
        val baseParams = ParserServiceInstructionParamsBaseModel().apply {
             this.handshakeResult = handShakeResule
             this.model = model
             this.protocolType = protocolType
             this.metaData = ipgInfo.protocolMetaInfo // 需要获取当前设备的协议元信息
             this.sn = 1
        }
        // Prints the agreement's protocolType, which can differ from the protocolType actually
        // sent.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "开始获取遥测指令-设备型号: ${targetConnectedDevice.deviceType},通信协议类型ProtocolType：${targetConnectedDevice.deviceAgreement.protocolType}，握手数据:${handShakeResule.toHexStringWithFormat()}", summaryState = SummaryState.USE_SUMMARY)
         val telemetryParamsResult = commandsParamsReformer?.telemetryParamsReformer(baseParams)

          // A null reformer and a failed reform share one branch; the reformer's error is kept
          // when present, otherwise commandSourceEmpty.
          if (telemetryParamsResult == null || !telemetryParamsResult.isSuccess) {
              PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析服务入参拼接失败，error ${telemetryParamsResult?.error}")
             return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(),telemetryParamsResult?.error ?: PinsBLEProgramError.commandSourceEmpty)
          }

        val telemetryParams = telemetryParamsResult.resultInfo
        if (telemetryParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析服务入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
        }
         // Reads the commands factory held by the global communication service, which need not be
         // this instance; a null factory or IPG type counts as unsupported.
         val processorFactory = PinsBLE.shared.ipgCommService.commandsFactory
         val supportPatientTelemetry = processorFactory?.ipgInfo?.ipgType?.supportPatientTelemetry() ?: false
         // Patient telemetry only when both the app and the connected IPG support it
         val insType = if (PinsBLE.shared.appType.supportPatientTelemetry() && supportPatientTelemetry) PinsBLEIPGInsType.PATIENT_TELEMETRY else PinsBLEIPGInsType.TELEMETRY
         // The chosen type goes to the parser with the reformed map; for example an app that
         // supports patient telemetry paired with an IPG that does not still sends TELEMETRY.
         val serviceParams = ParserServiceParams(insType,telemetryParams)

         val serviceParamResult = getLocalInstructionParameters(serviceParams)
          val serviceParamsData = serviceParamResult.resultInfo

         // A failed call and an empty map both return the parser result's error.
         if (!serviceParamResult.isSuccess || serviceParamsData.isNullOrEmpty()) {
             PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析服务返回数据异常-error ${serviceParamResult.error}", summaryState = SummaryState.USE_SUMMARY)
              return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), serviceParamResult.error)
         }

          val result = reformCommandBaler(
             model,
             targetConnectedDevice,
             serviceParamsData
          )
          // Conversion errors are passed through unchanged.
          if (!result.isSuccess) {
              PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析指令异常-error ${result.error}", summaryState = SummaryState.USE_SUMMARY)
              return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), result.error)
          }

        val commands = result.resultInfo

        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析指令为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
        }
          return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(commands)
    }

    /**
     * Returns at most one command list, wrapped in an outer list; every failure gives an empty
     * outer list and is logged only through LogUtils.log.
     */
    override suspend fun <T> telemetryPlus(groupIndexArray: T): List<List<PinsBLECommand>> {
         val targetConnectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry)

        if (targetConnectedDevice == null) {
            LogUtils.log("获取遥测补充指令-当前设备未连接")
            return emptyList()
        }
         val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType} 握手数据为空")
            return emptyList()
        }
         val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
         val model = ipgInfo.ipgType.rawValue.toInt()
        // when is used as an expression, so each branch yields the string directly; any other
        // payload type gives an empty string.
        val telemetryResult = when (groupIndexArray) {
            is ByteArray -> JsonTools.toString(groupIndexArray) ?: ""
            is Iterable<*> -> {
                 val byteArrayCollection = groupIndexArray.filterIsInstance<ByteArray>() // 使用filterIsInstance提取ByteArray集合，自动过滤其他类型
                if (byteArrayCollection.isNotEmpty()) {
                     // As in ipgSelfTelemetryExt, only Iterable input updates the shared telemetry
                     // byte arrays.
                     PinsBLEParserServiceTelemetryResponseReformer.telemetryResult = byteArrayCollection
                    // 直接转换为JSON字符串
                    JsonTools.toString(byteArrayCollection) ?: ""
                } else {
                    ""
                }
            }
            else -> ""
        }
        if (telemetryResult.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType} 遥测返回数据转换异常")
            return emptyList()
        }
        val baseParams = ParserServiceInstructionTeleExtParamsModel().apply {
             this.handshakeResult = handShakeResule
             this.model = model
             this.protocolType = protocolType
             this.metaData = ipgInfo.protocolMetaInfo // 需要获取当前设备的协议元信息
             this.sn = 1
             this.telemetryResult = telemetryResult
        }
         // telemetryPlusParamsReformer shapes the extension parameters; its map is sent as
         // TELEMETRYEXT.
         val telemetryPlusResult = commandsParamsReformer?.telemetryPlusParamsReformer(baseParams)
         if (telemetryPlusResult == null || !telemetryPlusResult.isSuccess) {
             LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-error ${telemetryPlusResult?.error}")
             return emptyList()
         }

         val serviceParams = telemetryPlusResult.resultInfo
        if (serviceParams.isNullOrEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-入参为空")
            return emptyList()
        }
        val serviceParamsBase = ParserServiceParams(PinsBLEIPGInsType.TELEMETRYEXT,serviceParams)

         val serviceResult = getLocalInstructionParameters(serviceParamsBase)
         val serviceParamsData = serviceResult.resultInfo
         // A failed call and an empty map share one exit.
         if (!serviceResult.isSuccess || serviceParamsData.isNullOrEmpty()) {
             LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-解析服务返回数据异常-error ${serviceResult.error}")
             return emptyList()
         }
          val result = reformCommandBaler(
             model,
             targetConnectedDevice,
             serviceParamsData
          )
          if (!result.isSuccess) {
              LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-解析指令异常-error ${result.error}")
              return emptyList()
          }

        val commands = result.resultInfo
        if (commands.isNullOrEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-解析指令为空")
            return emptyList()
        }
          // Wraps the single list, so the outer list's size is always 0 or 1.
          return listOf(commands)
    }

    // Builds IPG stimulation and loop on/off command lists: the parameters are passed
    // through the reformer, packed locally and turned into the resulting commands.
    override suspend fun stimulationOnoff(on: Int): List<PinsBLECommand> {

        // Command builders look the device up under parserServiceInstructions, not the telemetry
        // type the readers use.
        val currentDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(operatorType = PinsBLECommandOperatorType.parserServiceInstructions)
        if (currentDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关启停指令-当前设备未连接")
            return listOf()
        }
        val handshakeResult = ipgInfo.handShakeResule
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关启停指令-设备型号: ${currentDevice.deviceType} 握手数据为空")
            return listOf()
        }
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()
        val model = ParserServiceInstructionSingleProgramParamsModel()
        model.handshakeResult = handshakeResult
        model.model = ipgModel
        // 1 when a Bluetooth IPG object is set, otherwise 2.
        model.protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        // snInt falls back to 0 when ipgInfo yields no serial number as an Int.
        model.sn = snInt ?: 0
        // The Int is passed through as given; the Boolean overload maps true and false to 1 and 0.
        model.data = on
        // The model receives the result of ipgInfo.parserInfo.deepCopy() rather than the
        // parserInfo object itself.
        model.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()

        val result = commandsParamsReformer?.stimulationOnoffParamsReformer(params = model)
        // The != true test covers both a null reformer and a failed reform.
        if (result?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}" + "-error ${result?.error}")
            return listOf()
        }

        val info = result.resultInfo
        if (info.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}" + "-入参为空")
            return listOf()
        }

        // 本地组包
        val localCommandResult: PinsBLEResult<Map<String, Any>, PinsBLEError>
        // STIM_ONOFF is the parser request type.
        val insType = PinsBLEIPGInsType.STIM_ONOFF
        val parserServiceRequestData = ParserServiceParams(insType, info)
        localCommandResult = getLocalInstructionParameters(parserServiceRequestData)
        // A failed call and an empty map share one exit.
        if (!localCommandResult.isSuccess || localCommandResult.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}-解析服务返回数据异常-error ${localCommandResult.error}")
            return listOf()
        }

        // 适配指令层指令处理
        val cmdResult = reformCommandBaler(ipgModel, currentDevice, localCommandResult.resultInfo!!)
        // The conversion's error is logged; the caller only sees an empty list.
        if (!cmdResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}-解析指令异常-error ${cmdResult.error}")
            return listOf()
        }

        // The as? cast together with isNullOrEmpty rejects a missing, non-list or empty result.
        val commands = cmdResult.resultInfo as? List<PinsBLECommand>
        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取刺激开关启停指令异常-设备型号: ${currentDevice.deviceType}-解析指令为空")
            return listOf()
        }

        return cmdResult.resultInfo as List<PinsBLECommand>

    }

    /**
     * Builds loop on/off commands with the same chain as stimulationOnoff, adding an operation
     * type from the IPG type.
     */
    override suspend fun loopOnoff(on: Int): List<PinsBLECommand> {

        val currentDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(operatorType = PinsBLECommandOperatorType.parserServiceInstructions)
        if (currentDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取闭环开关指令-当前设备未连接")
            return listOf()
        }
        val handshakeResult = ipgInfo.handShakeResule
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取闭环开关指令-设备型号: ${currentDevice.deviceType} 握手数据为空")
            return listOf()
        }
        // A second lookup through getCurrentDevice decides the protocol type.
        val currentConnectDevice = PinsBLE.shared.getCurrentDevice(operatorType = PinsBLECommandOperatorType.parserServiceInstructions)
        // Protocol type here depends on the agreement, not on bluetoothIpg: OK300 gives 2, any
        // other agreement or no device gives 1.
        val protocolType = if (currentConnectDevice?.deviceAgreement == PinsBLEAgreement.OK300) 2 else 1
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()
        // operationTypeForLoopSwitch supplies the operator type for this IPG type.
        val operateType = ipgInfo.ipgType.operationTypeForLoopSwitch()
        val model = ParserServiceInstructionSingleProgramParamsModel()
        model.handshakeResult = handshakeResult
        model.model = ipgModel
        model.protocolType = protocolType
        model.operatorType = operateType
        model.sn = snInt ?: 0
        model.data = on
        model.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()

        val result = commandsParamsReformer?.loopOnoffParamsReformer(params = model)
        if (result?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}" + "-error ${result?.error}")
            return listOf()
        }

        val info = result.resultInfo
        if (info.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}" + "-入参为空")
            return listOf()
        }

        // 本地组包
        val localCommandResult: PinsBLEResult<Map<String, Any>, PinsBLEError>
        // The parser request type is STIM_ONOFF, the same one stimulationOnoff sends; the operator
        // type set above is the field this request adds.
        val insType = PinsBLEIPGInsType.STIM_ONOFF
        val parserServiceRequestData = ParserServiceParams(insType, info)
        localCommandResult = getLocalInstructionParameters(parserServiceRequestData)
        // A failed call and an empty map share one exit.
        if (!localCommandResult.isSuccess || localCommandResult.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}-解析服务返回数据异常-error ${localCommandResult.error}")
            return listOf()
        }

        // 适配指令层指令处理
        val cmdResult = reformCommandBaler(ipgModel, currentDevice, localCommandResult.resultInfo!!)
        if (!cmdResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}-解析指令异常-error ${cmdResult.error}")
            return listOf()
        }

        // The as? cast plus isNullOrEmpty rejects a missing or empty list before the cast on
        // return.
        val commands = cmdResult.resultInfo as? List<PinsBLECommand>
        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取闭环开关指令异常-设备型号: ${currentDevice.deviceType}-解析指令为空")
            return listOf()
        }

        return cmdResult.resultInfo as List<PinsBLECommand>

    }

    /**
     * Builds IPG instruction lists: parameters are reshaped by the parser service reformer,
     * completed locally and then parsed into commands for the connected device.
     */
    //获取刺激开关启停指令
    override suspend fun stimulationOnoff(on:Boolean): List<PinsBLECommand> {
        //获取当前连接的设备
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions
        )
        // No device under parserServiceInstructions ends the call with an empty list.
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取刺激开关启停指令-当前设备未连接")
            return emptyList<PinsBLECommand>()
        }

        //准备当前参数
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取刺激开关启停指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList<PinsBLECommand>()
        }
        //当前蓝牙类型
        val protocolType =
            if (PinsBLE.shared.bluetoothIpg != null) {
                1
            } else {
                2
            }
        //iPG 类型
        val ipgTypeRawvalue = ipgInfo.ipgType.rawValue.toInt()

        //准备指令参数
        val params: ParserServiceInstructionSingleProgramParamsModel =
            ParserServiceInstructionSingleProgramParamsModel()

        params.handshakeResult = handShakeResule
        params.model = ipgTypeRawvalue
        params.protocolType = protocolType
        params.sn = snInt ?: 0
        // true is sent as 1 and false as 0.
        params.data = if (on) 1 else 0
        params.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()

        //调用服务重整参数
        val commandParamsResule = commandsParamsReformer?.stimulationOnoffParamsReformer(params)
        // A null reformer or a failed reform ends here, logging the reformer's error when there is
        // one.
        if (commandParamsResule == null || (!commandParamsResule.isSuccess)) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-error ${commandParamsResule?.error}"
            )
            return emptyList<PinsBLECommand>()
        }
        //获取服务重整后的参数信息
        val commandParams =
            commandParamsResule.resultInfo ?: mutableMapOf<String, Any>()
        // The elvis above turns a null map into an empty one, so this single test covers both.
        if (commandParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList<PinsBLECommand>()
        }
        // Same STIM_ONOFF request type as the Int overload.
        val requestCommandsParams =
            ParserServiceParams(
                PinsBLEIPGInsType.STIM_ONOFF,
                commandParams
            )

        //获取命令完整解析参数
        val loseParamsReslt: PinsBLEResult<Map<String, Any>, PinsBLEError> =
            getLocalInstructionParameters(requestCommandsParams)
        // Nested success branch; a failed parser call is handled in the else at the bottom.
        if (loseParamsReslt.isSuccess) {
            val loseParams = loseParamsReslt.resultInfo
            if (loseParams == null || loseParams.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${loseParamsReslt.error}"
                )
                return emptyList<PinsBLECommand>()
            }
            //解析命令参数
            val commandResule: PinsBLEResult<Any, PinsBLEError> =
                reformCommandBaler(
                    ipgTypeRawvalue,
                    device,
                    loseParams
                )
            if (commandResule.isSuccess) {
                //返回最终指令
                val commands = commandResule.resultInfo ?: mutableListOf<PinsBLECommand>()
                // The cast to Collection lets the emptiness test run on the untyped conversion
                // result.
                if ((commands as Collection<*>).isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-解析指令为空"
                    )
                    return emptyList<PinsBLECommand>()
                }
                return commands as List<PinsBLECommand>
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${commandResule.error}"
                )
                return emptyList<PinsBLECommand>()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取刺激开关启停指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${loseParamsReslt.error}"
            )
            return emptyList<PinsBLECommand>()
        }
    }

    //获取切换家庭模块指令
    override suspend fun switchFamilyModule(params: PLSprogramOnOffModel): List<PinsBLECommand> {
        //获取当前连接的设备
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions
        )
        // Label used in every log line of this builder.
        val methodType = "基本参数编程"
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取${methodType}指令-当前设备未连接")
            return emptyList<PinsBLECommand>()
        }

        //准备公共参数
        val handshakeResult = ipgInfo.handShakeResule
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取${methodType}指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList<PinsBLECommand>()
        }
        //当前蓝牙类型
        val protocolType =
            if (PinsBLE.shared.bluetoothIpg != null) {
                1
            } else {
                2
            }
        //iPG 类型
        val ipgTypeRawvalue = ipgInfo.ipgType.rawValue.toInt()
        // Null data becomes 0 in the model below.
        val s_data = params.data
        //准备指令参数
        val s_params: ParserServiceInstructionProgramPatientParamsModel =
            ParserServiceInstructionProgramPatientParamsModel()
        s_params.model = ipgTypeRawvalue
        s_params.handshakeResult = handshakeResult
        s_params.protocolType = protocolType
        s_params.sn = snInt ?: 0
        // A null groupId is sent as 0.
        s_params.groupId = Integer.valueOf(params.groupId ?: 0)
        s_params.data = s_data ?: 0
        s_params.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()

        // Uses the patient program parameter model and switchFamilyModuleParamsReformer.
        val commandParamsReslt =
            commandsParamsReformer?.switchFamilyModuleParamsReformer(s_params)

        if (commandParamsReslt == null || !commandParamsReslt.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-error ${commandParamsReslt?.error}"
            )
            return emptyList<PinsBLECommand>()
        }
        val commandParams =
            commandParamsReslt.resultInfo ?: mutableMapOf<String, Any>()
        if (commandParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList<PinsBLECommand>()
        }

        // The parser request type is PATIENT_PROM, the same one programPatientBasic sends.
        val requestCommandsParams =
            ParserServiceParams(
                PinsBLEIPGInsType.PATIENT_PROM,
                commandParams
            )

        //获取命令完整解析参数
        val loseParamsReslt: PinsBLEResult<Map<String, Any>, PinsBLEError> =
            getLocalInstructionParameters(requestCommandsParams)
        // Parser failure is handled by the else at the bottom; an empty map is handled just below.
        if (loseParamsReslt.isSuccess) {
            val loseParams = loseParamsReslt.resultInfo
            if (loseParams == null || loseParams.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${loseParamsReslt.error}"
                )
                return emptyList<PinsBLECommand>()
            }
            //解析命令参数
            val commandResule: PinsBLEResult<Any, PinsBLEError> =
                reformCommandBaler(
                    ipgTypeRawvalue,
                    device,
                    loseParams
                )
            if (commandResule.isSuccess) {
                //返回最终指令
                val commands = commandResule.resultInfo ?: mutableListOf<PinsBLECommand>()
                if ((commands as Collection<*>).isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-解析指令为空"
                    )
                    return emptyList<PinsBLECommand>()
                }
                return commands as List<PinsBLECommand>
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${commandResule.error}"
                )
                return emptyList<PinsBLECommand>()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取${methodType}指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${loseParamsReslt.error}"
            )
            return emptyList<PinsBLECommand>()
        }

    }

    /**
     * The on flag sets both the operator type and the data value of the request.
     */
    override suspend fun positionCheckCommands(on: Boolean): List<PinsBLECommand> {
        val targetConnectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions
        )
        if (targetConnectedDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取姿态检测指令-当前设备未连接")
            return emptyList()
        }
        val handshakeResult = ipgInfo.handShakeResule

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态检测指令-设备型号: ${targetConnectedDevice.deviceType} 握手数据为空"
            )
            return emptyList()
        }

        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }
        val modelId = ipgInfo.ipgType.rawValue.toInt()
        // operationTypeForPositionCheck(on) gives the operator type for this IPG type and state.
        val operatorType = ipgInfo.ipgType.operationTypeForPositionCheck(on)

        val bodyParams = ParserServiceInstructionSingleProgramParamsModel().apply {
            this.handshakeResult = handshakeResult
            this.model = modelId
            this.protocolType = protocolType
            this.sn = snInt ?: 0
            this.operatorType = operatorType
            // data mirrors the flag as 1 or 0.
            this.data = if (on) 1 else 0
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        val next = this.commandsParamsReformer
            ?.positionCheckReformer(bodyParams)

        // A null reformer or failed reform ends with an empty list.
        if (next == null || !next.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-error ${
                    next?.error
                }"
            )
            return emptyList()
        }

        val resultInfo = next.resultInfo
        if (resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-入参为空"
            )
            return emptyList()
        }

        // Request type POSITION_CHECK.
        val localInstructionParams = getLocalInstructionParameters(
            ParserServiceParams(PinsBLEIPGInsType.POSITION_CHECK, resultInfo)
        )

        // Only a successful, non-empty parser map is converted; anything else falls to the final
        // log.
        if (localInstructionParams.isSuccess && !localInstructionParams.resultInfo.isNullOrEmpty()) {
            val commandReformer = reformCommandBaler(
                modelId,
                targetConnectedDevice,
                localInstructionParams.resultInfo!!
            )
            if (!commandReformer.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-" +
                            "解析指令异常-error ${commandReformer.error}"
                )
                return emptyList()
            }
            val reformerModels = commandReformer.resultInfo
            if (reformerModels.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-" +
                            "解析指令为空"
                )
                return emptyList()
            }
            return reformerModels
        }

        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "获取姿态检测指令异常-设备型号: ${targetConnectedDevice.deviceType}-" +
                    "解析服务返回数据异常-error ${localInstructionParams.error}"
        )
        return emptyList()
    }

    /**
     * Same chain as positionCheckCommands, using operationTypeForPositionAdapt,
     * positionAdaptReformer and the POSITION_ADAPT request type.
     */
    override suspend fun positionAdaptCommands(on: Boolean): List<PinsBLECommand> {
        val peripheral = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions
        )

        if (peripheral == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态自适应指令-当前设备未连接"
            )
            return emptyList()
        }

        val handshakeResult = ipgInfo.handShakeResule

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态自适应指令-设备型号: ${peripheral.deviceType} 握手数据为空"
            )
            return emptyList()
        }

        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        val modelId = ipgInfo.ipgType.rawValue.toInt()

        val operator = ipgInfo.ipgType.operationTypeForPositionAdapt(on)

        val handshakeParams = ParserServiceInstructionSingleProgramParamsModel().apply {
            this.handshakeResult = handshakeResult
            this.model = modelId
            this.protocolType = protocolType
            this.sn = snInt ?: 0
            this.operatorType = operator
            // data mirrors the flag as 1 or 0.
            this.data = if (on) 1 else 0
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }

        val next = this.commandsParamsReformer
            ?.positionAdaptReformer(handshakeParams)

        if (next == null || !next.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-error ${next?.error}"
            )
            return emptyList()
        }

        val resultInfo = next.resultInfo
        if (resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-入参为空"
            )
            return emptyList()
        }

        // 解析服务 formData
        val formData = getLocalInstructionParameters(
            ParserServiceParams(PinsBLEIPGInsType.POSITION_ADAPT, resultInfo)
        )

        // A failed call or an empty map falls through to the warning at the end.
        if (formData.isSuccess && !formData.resultInfo.isNullOrEmpty()) {
            //  解析指令
            val commandReformer = reformCommandBaler(
                modelId,
                peripheral,
                formData.resultInfo!!
            )
            if (!commandReformer.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-" +
                            "解析指令异常-error ${commandReformer.error}"
                )
                return emptyList()
            }
            val commands = commandReformer.resultInfo
            if (commands.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-" +
                            "解析指令为空"
                )
                return emptyList()
            }
            return commands
        }

        // 解析异常
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "获取姿态自适应指令异常-设备型号: ${peripheral.deviceType}-" +
                    "解析服务返回数据异常-error ${formData.error}"
        )
        return emptyList()
    }


    /**
     * Waveform recording on or off for one program group; groupId and bType are passed into the
     * group parameter model.
     */
    override suspend fun waveformRecordCommands(groupId: Int, on: Boolean, bType: String): List<PinsBLECommand> {
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令-当前设备未连接")
            return emptyList()
        }
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        val connectType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        var ipgType = ipgInfo.ipgType.rawValue.toInt()

        val paramsModel = ParserServiceInstructionGroupProgramParamsModel().apply {
            this.handshakeResult = handShakeResule
            this.model = ipgType
            this.protocolType = connectType
            this.sn = snInt ?: 0
            this.groupId = groupId
            // true is sent as 1 and false as 0.
            this.data = if (on) { 1 } else  0
            // bType is passed through as given.
            this.bType = bType
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }

        val firstReformResult = commandsParamsReformer?.waveformRecordReformer(paramsModel)
        if (firstReformResult == null || !firstReformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-error ${firstReformResult?.error}")
            return emptyList()
        }
        val modifyList = firstReformResult.resultInfo
        if (modifyList.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        // Request type WAVEFORM_ONOFF.
        val params = ParserServiceParams(PinsBLEIPGInsType.WAVEFORM_ONOFF, modifyList)
        val secondReformResult = getLocalInstructionParameters(params)

        // The success and non-empty tests are nested; both failure cases fall out to the final
        // log.
        if (secondReformResult.isSuccess) {
            val resultInfo = secondReformResult.resultInfo
            if (!resultInfo.isNullOrEmpty()) {
                val commandBalerResult = reformCommandBaler(ipgType, device, secondReformResult.resultInfo!!)
                if (!commandBalerResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${commandBalerResult.error}")
                    return emptyList()
                } else {
                    // Cast to a nullable Collection so isNullOrEmpty can test the conversion
                    // result.
                    if ((commandBalerResult.resultInfo as Collection<*>?).isNullOrEmpty()) {
                        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-解析指令为空")
                        return emptyList()
                    } else {
                        return commandBalerResult.resultInfo as List<PinsBLECommand>
                    }
                }
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取睡眠波形录制指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${secondReformResult.error}")
        return emptyList()
    }


    /**
     * Clock-calibration builder with a fixed operator type of 0.
     */
    override suspend fun programClock(date: Date): List<PinsBLECommand> {
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令-当前设备未连接")
            return emptyList()
        }
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        val connectType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        var ipgType = ipgInfo.ipgType.rawValue.toInt()

        val paramsModel = ParserServiceInstructionSingleProgramParamsModel().apply {
            this.handshakeResult = handShakeResule
            this.model = ipgType
            this.protocolType = connectType
            this.sn = snInt ?: 0
            this.operatorType = 0
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        val reformResult = commandsParamsReformer?.programClockParamsReformer(paramsModel)
        // A null reformer or failed reform ends with an empty list.
        if (reformResult == null || !reformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-error ${reformResult?.error}")
            return emptyList()
        }

        val firstResultInfo = reformResult.resultInfo
        if (firstResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }

        // resultInfo cannot be null here because the check above returned on null or empty;
        // request type PROM_CLOCK.
        val params = ParserServiceParams(PinsBLEIPGInsType.PROM_CLOCK, reformResult.resultInfo!!)
        val secondReformResult = getLocalInstructionParameters(params)

        // Success and a non-empty map are both needed; either failing reaches the final log.
        if (secondReformResult.isSuccess) {
            val reformList = secondReformResult.resultInfo
            if (!reformList.isNullOrEmpty()) {
                val commandBalerResult = reformCommandBaler(ipgType, device, secondReformResult.resultInfo!!)
                if (!commandBalerResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${commandBalerResult.error}")
                    return emptyList()
                } else {
                    if ((commandBalerResult.resultInfo as Collection<*>?).isNullOrEmpty()) {
                        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-解析指令为空")
                        return emptyList()
                    } else {
                        return commandBalerResult.resultInfo as List<PinsBLECommand>
                    }
                }
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取时钟校准指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${secondReformResult.error}")
        return emptyList()
    }


    /**
     * Builds the commands that switch MRI mode on or off for the connected device.
     */
    override suspend fun mriCtrl(on: Boolean): List<PinsBLECommand> {
        // The elvis-run block logs and returns from mriCtrl when no device is found.
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions

        ) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令-当前设备未连接"
            )
            return emptyList()
        }

        val handshakeData = ipgInfo.getHandShakeResule()

        if (handshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令-设备型号: ${device.deviceType} 握手数据为空"
            )
            return emptyList()
        }

        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }
        val model = ipgInfo.ipgType.rawValue.toInt()
        // The flag is converted to 1 or 0 before operationTypeForMriMode picks the operator type.
        val operatiobType = ipgInfo.ipgType.operationTypeForMriMode(if (on) 1 else 0)
        val params = ParserServiceInstructionSingleProgramParamsModel().apply {
            handshakeResult = handshakeData
            this.model = model
            this.protocolType = protocolType
            sn = snInt?:0
            this.operatorType = operatiobType
            data = if (on) 1 else 0
            parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }

        val commandParams = commandsParamsReformer?.mriCtrlParamsReformer(params)

        if (commandParams == null || !commandParams.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.deviceType}-error ${commandParams?.error}"
            )
            return emptyList()
        }

        // Unchecked cast of the reformer map.
        val commandParamsInfo = commandParams.resultInfo as Map<String, Any>?

        if (commandParamsInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关异常-设备型号: ${device.deviceType}-入参为空"
            )
            return emptyList()
        }
        // Request type MRI_CTRL.
        val instructionParams =  ParserServiceParams(
            PinsBLEIPGInsType.MRI_CTRL,
            commandParamsInfo
        )

        val instructionParamsResult = getLocalInstructionParameters(instructionParams)
        // A failed call is logged with its error; an empty map is logged just below.
        if (!instructionParamsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${instructionParamsResult.error}"
            )
            return emptyList()
        }
        val instructionParamsResultInfo = instructionParamsResult.resultInfo

        if (instructionParamsResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${instructionParamsResult.error}"
            )
            return emptyList()
        }
        val result = reformCommandBaler(
            model,
            device,
            instructionParamsResultInfo
        )

        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${result.error}"
            )
            return emptyList()
        }

        val commands = result.resultInfo

        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取mri模式开关指令异常-设备型号: ${device.deviceType}-解析指令为空"
            )
            return emptyList()
        }

        // Non-null here, since the check above returned on null or empty.
        return result.resultInfo!!
    }

    /**
     * Builds the commands that switch scheduled stimulation on or off for the connected device.
     */
    override suspend fun programSchthy(
        on: Boolean,
        telemetryPlusInfo: Map<PinsBLEIPGResReformerKey, ParserInfo>
    ): List<PinsBLECommand> {
        // The elvis-run block logs and returns from programSchthy when no device is found.
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            PinsBLECommandOperatorType.parserServiceInstructions

        ) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令-当前设备未连接"
            )
            return emptyList()
        }

        val handshakeData = ipgInfo.getHandShakeResule()

        if (handshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令-设备型号: ${device.deviceType} 握手数据为空"
            )
            return emptyList()
        }

        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }
        val model = ipgInfo.ipgType.rawValue.toInt()
        // operationTypeForSchthy takes the flag as 1 or 0.
        val operatiobType = ipgInfo.ipgType.operationTypeForSchthy(if (on) 1 else 0)
        val params = ParserServiceInstructionSingleProgramParamsModel().apply {
            handshakeResult = handshakeData
            this.model = model
            this.protocolType = protocolType
            sn = snInt?:0
            this.operatorType = operatiobType
            data = if (on) 1 else 0
            parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }

        val commandParams = commandsParamsReformer?.programSchthyParamsReformer(params)

        if (commandParams == null || !commandParams.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.deviceType}-error ${commandParams?.error}"
            )
            return emptyList()
        }

        val commandParamsInfo = commandParams.resultInfo

        if (commandParamsInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关异常-设备型号: ${device.deviceType}-入参为空"
            )
            return emptyList()
        }
        // Request type PROM_SCHY, also used by programSchthyType.
        val instructionParams =  ParserServiceParams(
            PinsBLEIPGInsType.PROM_SCHY,
            commandParamsInfo
        )

        val instructionParamsResult = getLocalInstructionParameters(instructionParams)
        if (!instructionParamsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${instructionParamsResult.error}"
            )
            return emptyList()
        }
        val instructionParamsResultInfo = instructionParamsResult.resultInfo

        if (instructionParamsResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${instructionParamsResult.error}"
            )
            return emptyList()
        }
        val result = reformCommandBaler(
            model,
            device,
            instructionParamsResultInfo
        )

        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${result.error}"
            )
            return emptyList()
        }

        val commands = result.resultInfo

        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取定时刺激开关指令异常-设备型号: ${device.deviceType}-解析指令为空"
            )
            return emptyList()
        }

        // Non-null here, since the check above returned on null or empty.
        return result.resultInfo!!
    }

    /**
     * The caller's schLogType is sent as the data value, and the request type is GET_SCHSETTING.
     */
    override suspend fun anotherSchthyValue(schLogType: Int): List<PinsBLECommand> {
        val targetDevice =  PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (targetDevice == null) {
            // This builder logs with a null first argument and a positional message.
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-当前设备未连接")
            return listOf()
        }
        val shankData = ipgInfo.handShakeResule
        if(shankData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return listOf()
        }
        val bluetoothProtocol = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceType = ipgInfo.ipgType.rawValue.toInt()
        // Operator type from operationTypeForAnotherSchthyValue for this IPG type.
        val operatorType = ipgInfo.ipgType.operationTypeForAnotherSchthyValue()
        val inputModel = ParserServiceInstructionSingleProgramParamsModel()
        inputModel.apply {
            handshakeResult = shankData
            model = deviceType
            protocolType = bluetoothProtocol
            sn = snInt ?: 0
            this.operatorType = operatorType
            data = schLogType
            parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        val reformerResult = commandsParamsReformer?.anotherSchthyValueParamsReformer(inputModel)
        if (reformerResult == null || !reformerResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-error ${reformerResult?.error}")
            return listOf()
        }
        val reformerResultInfo = reformerResult.resultInfo
        if (reformerResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.GET_SCHSETTING, reformerResultInfo)
        val parserServiceResult = getLocalInstructionParameters(params)
        // A failed call and an empty map share one exit.
        if (!parserServiceResult.isSuccess || parserServiceResult.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${parserServiceResult.error}")
            return listOf()
        }
        val result = reformCommandBaler(deviceType, targetDevice, parserServiceResult.resultInfo!!)
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${result.error}")
            return listOf()
        }
        if (result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取另一组定时刺激详情指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
            return listOf()
        }
        return (result.resultInfo as List<PinsBLECommand>)
    }

    /**
     * Sends schthy_type as the data value with operationTypeForSchthyType; the request type is
     * PROM_SCHY, as in programSchthy.
     */
    override suspend fun programSchthyType(schthy_type: Int): List<PinsBLECommand> {
        val targetDevice =  PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (targetDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-当前设备未连接")
            return listOf()
        }
        val shankData = ipgInfo.handShakeResule
        if(shankData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return listOf()
        }
        val bluetoothProtocol = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceType = ipgInfo.ipgType.rawValue.toInt()
        val operatorType = ipgInfo.ipgType.operationTypeForSchthyType()
        val inputModel = ParserServiceInstructionSingleProgramParamsModel()
        inputModel.apply {
            handshakeResult = shankData
            model = deviceType
            protocolType = bluetoothProtocol
            sn = snInt ?: 0
            this.operatorType = operatorType
            data = schthy_type
            parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        val reformerResult = commandsParamsReformer?.programSchthyTypeParamsReformer(inputModel)
        if (reformerResult == null || !reformerResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-error ${reformerResult?.error}")
            return listOf()
        }
        val reformerResultInfo = reformerResult.resultInfo
        if (reformerResultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.PROM_SCHY, reformerResultInfo)
        val parserServiceResult = getLocalInstructionParameters(params)
        // A failed call and an empty map share one exit.
        if (!parserServiceResult.isSuccess || parserServiceResult.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${parserServiceResult.error}")
            return listOf()
        }
        val result = reformCommandBaler(deviceType, targetDevice, parserServiceResult.resultInfo!!)
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${result.error}")
            return listOf()
        }
        if (result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "设置定时刺激类型指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
            return listOf()
        }
        return result.resultInfo as List<PinsBLECommand>
    }


    /**
     * Day-cycle switch: operator type 0, the flag as 1 or 0, and request type PROM_FUNC, which
     * specialFunction also sends.
     */
    override suspend fun programDayCycle(on: Boolean): List<PinsBLECommand> {
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取天循环开关指令-当前设备未连接")
            return emptyList()
        }
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取天循环开关指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceType = ipgInfo.ipgType.rawValue.toInt()
        val shakeResult = handShakeResule
        val effectiveTherapy = ParserServiceInstructionSingleProgramParamsModel().apply{
            this.handshakeResult = shakeResult
            this.model = deviceType
            this.protocolType = protocolType
            this.sn = snInt ?: 0
            this.operatorType = 0
            this.data = if (on) 1 else 0
            // Unchecked cast of the copied parser info to Map<String, Any>.
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy() as Map<String, Any>
        }
        val result = commandsParamsReformer?.programDayCycleParamsReformer(effectiveTherapy)
        if (result == null || !result.isSuccess) {
            val error = result?.error
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取天循环开关指令异常-设备型号: ${device.deviceType}-error ${error}")
            return emptyList()
        }
        val agreementParservice = result.resultInfo
        if (agreementParservice == null || agreementParservice.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取天循环开关异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        val contextParams = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.PROM_FUNC,
            args = agreementParservice
        )
        val parserResult = getLocalInstructionParameters(contextParams)
        // Success and a non-empty map are both needed; either failing reaches the final log.
        if (parserResult.isSuccess) {
            val commandDic = parserResult.resultInfo
            if (commandDic != null && commandDic.isNotEmpty()) {
                val cmdResult = reformCommandBaler(deviceType, device, commandDic)
                if (cmdResult.isSuccess) {
                    val onlyPackMsgArry = cmdResult.resultInfo
                    if (onlyPackMsgArry != null && onlyPackMsgArry.isNotEmpty()) {
                        return onlyPackMsgArry
                    } else {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取天循环开关指令异常-设备型号: ${device.deviceType}-解析指令为空")
                        return emptyList()
                    }
                } else {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取天循环开关指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${cmdResult.error}")
                    return emptyList()
                }
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取天循环开关指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
        return emptyList()
    }

    /**
     * The caller's position is sent as data with operationTypeForChargePos, under request type
     * CHARGE_POS.
     */
    override suspend fun chargePos(position: Int): List<PinsBLECommand> {
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位开关指令-当前设备未连接")
            return emptyList()
        }
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位开关指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val deviceType = ipgInfo.ipgType.rawValue.toInt()
        val operatorType = ipgInfo.ipgType.operationTypeForChargePos()
        val shakeResult = handShakeResule
        val effectiveTherapy = ParserServiceInstructionSingleProgramParamsModel().apply{
            this.model = deviceType
            this.handshakeResult = shakeResult
            this.protocolType = protocolType
            this.operatorType = operatorType
            this.sn = snInt ?: 0
            this.data = position
            // Unchecked cast of the copied parser info to Map<String, Any>.
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy() as Map<String, Any>
        }
        val result = commandsParamsReformer?.chargePosParamsReformer(effectiveTherapy)
        if (result == null || !result.isSuccess) {
            val error = result?.error
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位开关指令异常-设备型号: ${device.deviceType}-error ${error}")
            return emptyList()
        }
        val agreementParservice = result.resultInfo
        if (agreementParservice == null || agreementParservice.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位开关异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        val contextParams = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.CHARGE_POS,
            args = agreementParservice
        )
        val parserResult = getLocalInstructionParameters(contextParams)
        // Success and a non-empty map are both needed; either failing reaches the final log.
        if (parserResult.isSuccess) {
            val commandDic = parserResult.resultInfo
            if (commandDic != null && commandDic.isNotEmpty()) {
                val cmdResult = reformCommandBaler(deviceType, device, commandDic)
                if (cmdResult.isSuccess) {
                    val onlyPackMsgArry = cmdResult.resultInfo
                    if (onlyPackMsgArry != null && onlyPackMsgArry.isNotEmpty()) {
                        return onlyPackMsgArry
                    } else {
                        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位开关指令异常-设备型号: ${device.deviceType}-解析指令为空")
                        return emptyList()
                    }
                } else {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位开关指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${cmdResult.error}")
                    return emptyList()
                }
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电档位开关指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
        return emptyList()
    }

    /**
     * Serial number for the parser request. When getSnInt() yields null, 0 is sent instead.
     */
    /// 命令集参数配方

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MARK: getExceptionEvent 获取异常事件日志
    override suspend fun getExceptionEvent(): List<PinsBLECommand> {
        // Exception-log read with operator type 0 and data 0; the elvis-run block returns when no
        // device is connected.
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令-当前设备未连接")
            return emptyList()
        }

        // 接口校验 读取反映数据
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
         // 装配入参
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2 //已连接蓝牙IPG时为1，否则为2
        val IPGModel = ipgInfo.ipgType.rawValue.toInt()  //ipg的分类
        val instructionParams = ParserServiceInstructionSingleProgramParamsModel().apply {
                model = IPGModel
                handshakeResult = handShakeResule
                this.protocolType = protocolType
                operatorType = 0
                sn = snInt ?: 0  // 流水号
                data = 0
                parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        // 解析服务入参处理成指令入参数据 通过代理设计模式的具体执行类
        val localInsParams = commandsParamsReformer?.getExceptionEventParamsReformer(instructionParams)
        // 判断 指令入参数据
        if (localInsParams?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-error ${localInsParams?.error}")
            return emptyList()
        }
        // Only reached with a successful reform, so localInsParams is non-null here.
        if (localInsParams.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        /////////////////////////////////////////
        // 获取本地指令参数
        /////////////////////////////////////////
        val exeInstructionParams = ParserServiceParams(cmdType = PinsBLEIPGInsType.GET_EXCEPTION_LOG, args = localInsParams.resultInfo!!)
        // Request type GET_EXCEPTION_LOG; a failed call and an empty map share one exit.
        val executeResponse = getLocalInstructionParameters(exeInstructionParams)
        if (!executeResponse.isSuccess ||  executeResponse.resultInfo.isNullOrEmpty() ) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${executeResponse.error}")
            return emptyList()
        }


        // 解析蓝牙指令集数据 并返回
        val commandsData = reformCommandBaler(IPGModel, device, executeResponse.resultInfo!!)
        if (!commandsData.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${executeResponse.error}")
            return emptyList()
        }

        // A successful but empty conversion still yields an empty list.
        if (commandsData.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取异常事件指令异常-设备型号: ${device.deviceType}-解析指令为空")
            return emptyList()
        }

        return  commandsData.resultInfo as List<PinsBLECommand>
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MARK: clearExceptionEvent 获取清除异常事件指令
    override suspend fun clearExceptionEvent(): List<PinsBLECommand> {
        // Same parameters as getExceptionEvent, reformed by clearExceptionEventParamsReformer and
        // sent as CLEAR_EXCEPTION_LOG.
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令-当前设备未连接")
            return emptyList()
        }

        // 接口校验 读取反映数据
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        // 装配入参
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2 //已连接蓝牙IPG时为1，否则为2
        val IPGModel = ipgInfo.ipgType.rawValue.toInt()  //ipg的分类
        val instructionParams = ParserServiceInstructionSingleProgramParamsModel().apply {
            model = IPGModel
            handshakeResult = handShakeResule
            this.protocolType = protocolType
            operatorType = 0
            sn = snInt ?: 0  // 流水号
            data = 0
            parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        // 解析服务入参处理成指令入参数据 通过代理设计模式的具体执行类
        val localInsParams = commandsParamsReformer?.clearExceptionEventParamsReformer(instructionParams)
        // 判断 指令入参数据
        if (localInsParams?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-error ${localInsParams?.error}")
            return emptyList()
        }
        // Only reached with a successful reform, so localInsParams is non-null here.
        if (localInsParams.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }
        /////////////////////////////////////////
        // 获取本地指令参数
        /////////////////////////////////////////
        val exeInstructionParams = ParserServiceParams(cmdType = PinsBLEIPGInsType.CLEAR_EXCEPTION_LOG, args = localInsParams.resultInfo!!)
        // A failed call and an empty map share one exit.
        val executeResponse = getLocalInstructionParameters(exeInstructionParams)
        if (!executeResponse.isSuccess || executeResponse.resultInfo.isNullOrEmpty() ) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${executeResponse.error}")
            return emptyList()
        }


        // 解析蓝牙指令集数据 并返回
        val commandsData = reformCommandBaler(IPGModel, device, executeResponse.resultInfo!!)
        if (!commandsData.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${executeResponse.error}")
            return emptyList()
        }

        if (commandsData.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取清除异常事件指令异常-设备型号: ${device.deviceType}-解析指令为空")
            return emptyList()
        }

        return  commandsData.resultInfo as List<PinsBLECommand>
    }

    /**
     * Builds BLE commands through a chain of steps. Any failed step logs a warning and returns an
     * empty list, so an empty result means failure and only the log says why.
     */
    /// 命令入参处理器

    override suspend fun getOperationLog(): List<PinsBLECommand> {
        // Operation-log read with operator type 0 and data 0, sent as GET_OPERATION_LOG.
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取操作日志指令失败-当前设备未连接")
            return listOf()
        }

        val handShakeResule: ByteArray =
            ipgInfo.getHandShakeResule()
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取操作日志指令失败-设备型号: ${device.deviceType} 握手数据为空")
            return listOf()
        }
        // 蓝牙连接方式
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val ipgType = ipgInfo.ipgType.rawValue.toInt()
        val commandParamsReformer = ParserServiceInstructionSingleProgramParamsModel().apply {
            this.model = ipgType
            this.handshakeResult = handShakeResule
            this.protocolType = protocolType
            this.operatorType = 0
            // The qualified this reads the factory's snInt from inside the model's apply block.
            this.sn = this@PinsBLEParserServiceCommandFactory.snInt ?: 0
            this.data = 0
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }

        val reformedParamsResult = commandsParamsReformer?.getOperationLogParamsReformer(commandParamsReformer)
        // A null reformer and a failed reform are both caught by the != true test.
        if (reformedParamsResult?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取操作日志指令失败-设备型号: ${device.deviceType}-error ${reformedParamsResult?.error}"
            )
            return listOf()
        }
        // as? makes a non-map result count as empty.
        val reformedParams = reformedParamsResult.resultInfo as? Map<String, Any?>
        if (reformedParams == null || reformedParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取操作日志指令失败-设备型号: ${device.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.GET_OPERATION_LOG, reformedParams)
        val localInstructionParametersResult = getLocalInstructionParameters(params)
        val localInstructionParameters = localInstructionParametersResult.resultInfo
        // One exit for a failed call, a null map and an empty map.
        if (localInstructionParametersResult.isSuccess != true || localInstructionParameters == null || localInstructionParameters.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取操作日志指令失败-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${localInstructionParametersResult.error}")
            return listOf()
        }
        val bleCommandResult = reformCommandBaler(ipgType, device, localInstructionParameters)
        if (bleCommandResult.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取操作日志指令失败-设备型号: ${device.deviceType}-解析指令异常-error ${bleCommandResult.error}")
            return listOf()
        }
        // Cast to Collection so the emptiness test works on the untyped result, then cast to the
        // list type on return.
        val bleCommand = bleCommandResult.resultInfo as? Collection<*>
        if (bleCommand == null || bleCommand.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取操作日志指令失败-设备型号: ${device.deviceType}-解析指令为空")
            return listOf()
        }
        return bleCommand as List<PinsBLECommand>
    }

    /**
     * Selects a program group: operationTypeForSelectGroup, the caller's groupId and data 0,
     * reformed by groupProgramParamsReformer and sent as PROM_GROUP.
     */
    override suspend fun programGroup(groupId: Int): List<PinsBLECommand> {
        val description = "切换程序组"
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${description}指令-当前设备未连接")
            return listOf()
        }
        val handShakeResule: ByteArray =
            ipgInfo.getHandShakeResule()
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取切换程序组指令-设备型号: ${device.deviceType} 握手数据为空")
            return listOf()
        }
        // 蓝牙连接方式
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val ipgType = ipgInfo.ipgType.rawValue.toInt()
        val operationTypeForSelectGroup = ipgInfo.ipgType.operationTypeForSelectGroup()
        val commandParamsReformer = ParserServiceInstructionGroupProgramParamsModel().apply {
            this.model = ipgType
            this.handshakeResult = handShakeResule
            this.protocolType = protocolType
            this.operatorType = operationTypeForSelectGroup
            this.sn = this@PinsBLEParserServiceCommandFactory.snInt ?: 0
            this.groupId = groupId
            this.data = 0
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }

        val reformedParamsResult = commandsParamsReformer?.groupProgramParamsReformer(commandParamsReformer)
        if (reformedParamsResult?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "获取${description}指令-设备型号: ${device.deviceType}-error ${reformedParamsResult?.error}"
            )
            return listOf()
        }
        // as? makes a non-map result count as empty.
        val reformedParams = reformedParamsResult.resultInfo as? Map<String, Any?>
        if (reformedParams == null || reformedParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${description}指令-设备型号: ${device.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.PROM_GROUP, reformedParams)
        val localInstructionParametersResult = getLocalInstructionParameters(params)
        val localInstructionParameters = localInstructionParametersResult.resultInfo
        // One exit for a failed call, a null map and an empty map.
        if (localInstructionParametersResult.isSuccess != true || localInstructionParameters == null || localInstructionParameters.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${description}指令-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${localInstructionParametersResult.error}")
            return listOf()
        }
        val bleCommandResult = reformCommandBaler(ipgType, device, localInstructionParameters)
        if (bleCommandResult.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${description}指令-设备型号: ${device.deviceType}-解析指令异常-error ${bleCommandResult.error}")
            return listOf()
        }
        val bleCommand = bleCommandResult.resultInfo as? Collection<*>
        if (bleCommand == null || bleCommand.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${description}指令-设备型号: ${device.deviceType}-解析指令为空")
            return listOf()
        }
        return bleCommand as List<PinsBLECommand>
    }


    /**
     * 获取程控保存指令
     */
    override suspend fun programSave(groupId: Int): List<PinsBLECommand> {
        // Label for this builder's log lines.
        val LOG_HEAD = "恢复参数"
        // 设备连接状态确认
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            operatorType = PinsBLECommandOperatorType.parserServiceInstructions
        ).let {
            // Inside let, a null device logs through also and then returns an empty list from
            // programSave itself.
            it ?: return emptyList<PinsBLECommand>().also {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令-当前设备未连接")
            }
        }
        // 确认握手数据
        val hanShake = ipgInfo.handShakeResule.let {
            // The let block either returns from programSave on empty data or yields the array.
            if (it.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令-设备型号: ${device.deviceType} 握手数据为空")
                return emptyList()
            }
            it
        }

        // 获取解析服务参数器
        val reformer: I_ParserServiceInstructionParamsReformer? = commandsParamsReformer

        // 生成中间数据载体
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()
        // Holds the protocol type value, 1 when bluetoothIpg is set and otherwise 2, and is
        // assigned to protocolType below.
        val deviceModel = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }
        // operationTypeForProgramSave supplies the operator type.
        val operatorType = ipgInfo.ipgType.operationTypeForProgramSave()

        var paramModel_programSave = ParserServiceInstructionProgramSaveParamsModel()
        paramModel_programSave.model = ipgModel
        paramModel_programSave.handshakeResult = hanShake
        paramModel_programSave.protocolType = deviceModel
        paramModel_programSave.operatorType = operatorType
        paramModel_programSave.sn = snInt ?: 0
        paramModel_programSave.groupId = groupId
        // promsType is fixed at 3 for this request.
        paramModel_programSave.promsType = 3
        paramModel_programSave.parserServiceTeleproData = (
            ipgInfo.parserInfo.deepCopy()
        )


        // The let returns from programSave when the reform is missing or failed; otherwise it
        // yields the reformer's map, which may still be null or empty.
        val paramDatas =
            reformer?.programSaveParamsReformer(paramModel_programSave).let {
                if (it?.isSuccess != true) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-error ${it?.error}")
                    return emptyList()
                }
                it.resultInfo
            }
        // 指令数据数据有效性判断
        if (paramDatas.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }

        // 获取请求指令
        val paramsProgramSave = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.PARAM_SAVE,
            args = paramDatas)

        // The let returns early on a failed or empty parser result; past it resultInfo is
        // non-null, so the trailing assertion cannot throw.
        val requestData = (getLocalInstructionParameters(paramsProgramSave)).let {
            if (!it.isSuccess || it.resultInfo.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${it.error}")
                return emptyList()
            }
            it
        }.resultInfo!!

        val result =
            reformCommandBaler(ipgModel, device, requestData)

        // 指令解析异常状态判断
        if (!result.isSuccess) {
            // Conversion errors are logged; the caller sees an empty list.
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${result.error}")
            return emptyList()
        }
        // 返回指令集合判断
        if (result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析指令为空")
            return emptyList()
        }
        // 返回指令
        return result.resultInfo!!
    }

    /**
     * 获取查询程序组信息指令
     */
    override suspend fun getGroup(groupId: Int, responseLength: Int): List<PinsBLECommand> {
        // Reads one program group's information; the caller's responseLength is sent as the data
        // value.
        val LOG_HEAD = "查询程序组信息"

        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            operatorType = PinsBLECommandOperatorType.parserServiceInstructions).let {
            // A null device logs through also and returns an empty list from getGroup.
            it ?: return emptyList<PinsBLECommand>().also {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令-当前设备未连接")
            }
        }

        val hanShake = ipgInfo.handShakeResule.let {
            if (it.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令-设备型号: ${device.deviceType} 握手数据为空")
                return emptyList()
            }
            it
        }

        // 获取解析服务参数器
        val reformer: I_ParserServiceInstructionParamsReformer? = commandsParamsReformer

        // 生成中间数据载体
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()
        // Holds the protocol type value, 1 when bluetoothIpg is set, otherwise 2.
        val deviceModel = if (PinsBLE.shared.bluetoothIpg != null) {
            1
        } else {
            2
        }

        var paramModel_programDown = ParserServiceInstructionGroupProgramParamsModel()
        paramModel_programDown.model = ipgModel
        paramModel_programDown.handshakeResult = hanShake
        paramModel_programDown.protocolType = deviceModel
        paramModel_programDown.operatorType = 0
        paramModel_programDown.sn = snInt ?: 0
        paramModel_programDown.groupId = groupId
        // The caller's responseLength travels in the data field.
        paramModel_programDown.data = responseLength
        // 临时解析数据不为空时优先使用
        val tempParserInfo = ipgInfo.tempParserInfo
        // tempParserInfo wins when non-empty. reformCommandBaler sets it from a parser result's
        // new_parameters, so after any earlier call whose result carried new_parameters this
        // request uses those values; otherwise parserInfo is used.
        paramModel_programDown.parserServiceTeleproData = (
            (if (!tempParserInfo.isNullOrEmpty()) ipgInfo.tempParserInfo else ipgInfo.parserInfo).deepCopy()
        )

        // 解析入参存储
        val paramDatas =
            reformer?.getGroupParamsReformer(paramModel_programDown).let {
                // Ends getGroup on a missing or failed reform; otherwise the map is passed on.
                if (it?.isSuccess != true) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-error ${it?.error}")
                    return emptyList()
                }
                it.resultInfo
            }

        if (paramDatas.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-入参为空")
            return emptyList()
        }

        // 获取请求指令
        val paramsProgramSave = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.GET_GROUP,
            args = paramDatas)

        // Request type GET_GROUP; the let returns early on a failed call or an empty map.
        val requestData =
            getLocalInstructionParameters(paramsProgramSave).let {
                if (!it.isSuccess || it.resultInfo.isNullOrEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${it.error}")
                    return emptyList()
                }
                it
            }.resultInfo!!

        val result =
            reformCommandBaler(ipgModel, device, requestData)

        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析指令异常-error ${result.error}")
            return emptyList()
        }
        if (result.resultInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取${LOG_HEAD}指令异常-设备型号: ${device.deviceType}-解析指令为空")
            return emptyList()
        }
        return result.resultInfo!!
    }

    // The program group evaluation and patient basic programming commands read the connected
    // device's IPG data, build a parameter model, run it through the reformer and turn the result
    // into a command list.
    /**
     * 生成程序组评价指令序列
     */
    override suspend fun programGroupEvaluation(groupId: Int, value: Int): List<PinsBLECommand> {
        // Group evaluation: operationTypeForGroupEvaluation, the caller's groupId, and value as
        // data, sent as PROM_GROUP like programGroup.
        val commandTitle = "程序组评价"
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            operatorType = PinsBLECommandOperatorType.parserServiceInstructions
        )
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令-当前设备未连接")
            return emptyList()
        }
        val handshakeResult = ipgInfo.handShakeResule
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取$commandTitle" + "指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        // 1 when a Bluetooth IPG is present, otherwise 2
        val protocolType =
            if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        val modelInt = ipgInfo.ipgType.rawValue.toInt()
        val operatorType = ipgInfo.ipgType.operationTypeForGroupEvaluation()
        val params = ParserServiceInstructionGroupProgramParamsModel().apply {
            this.model = modelInt
            this.handshakeResult = handshakeResult
            this.protocolType = protocolType
            this.sn = snInt ?: 0
            this.groupId = groupId
            this.operatorType = operatorType
            this.data = value
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        val paramsReformerResult =
            commandsParamsReformer?.programGroupEvaluationParamsReformer(params)
        // A null reformer and a failed reform are both caught by the != true test.
        if (paramsReformerResult?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-error " + paramsReformerResult?.error)
            return emptyList()
        }
        val inParamsModel =
            paramsReformerResult.resultInfo as? Map<String, Any?> //封装后的入参字典
        // The as? above makes a non-map result count as empty.
        if (inParamsModel.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-入参为空")

            return emptyList()
        }
        val instructionResultParams = getLocalInstructionParameters(
            ParserServiceParams(
                PinsBLEIPGInsType.PROM_GROUP,
                inParamsModel
            )
        )
        // On parser failure the else at the bottom logs and returns.
        if (instructionResultParams.isSuccess) {
            val localResult = instructionResultParams.resultInfo as? Map<String, Any?>

            if (localResult.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-" +
                            "解析服务返回数据异常-" +
                            "error ${instructionResultParams.error}"
                )
                return emptyList()
            }

            val commands = reformCommandBaler(
                modelInt,
                device,
                localResult
            )
            if (commands.isSuccess == true) {
                // Cast to Collection so the emptiness test runs on the untyped conversion result.
                val commandsFromSuccess = commands.resultInfo as? Collection<*>
                if (commandsFromSuccess.isNullOrEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message =
                            "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-解析指令为空"
                    )
                    return emptyList()
                }
                return commands.resultInfo as List<PinsBLECommand>
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message =
                        "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-解析指令异常-" +
                                "error ${commands.error}"
                )
                return emptyList()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-" +
                        "解析服务返回数据异常-" +
                        "error ${instructionResultParams.error}"
            )
            return emptyList()
        }
    }

    /**
     * Builds one basic-parameter programming request from the caller's model, choosing the data
     * value from promsType.
     */
    override suspend fun programPatientBasic(params: PLSBasicParameterModel): List<PinsBLECommand> {
        val commandTitle = "基本参数编程"
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(
            operatorType = PinsBLECommandOperatorType.parserServiceInstructions
        )
        if (device == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令-当前设备未连接")
            return emptyList()
        }
        val handshakeResult = ipgInfo.handShakeResule
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取$commandTitle" + "指令-设备型号: ${device.deviceType} 握手数据为空")
            return emptyList()
        }
        // 1 when a Bluetooth IPG is present, otherwise 2
        val protocolType =
            if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        val modelInt = ipgInfo.ipgType.rawValue.toInt()
        // The IPG type is rebuilt from the model number string so it can be compared with G126R
        // and G128R.
        val ipgType = PinsBLEDeviceType.getPinsBLEDeviceType(modelInt.toString())
        // data depends on promsType: 1 sends amp, 2 freq, 3 pw; 4 and 5 send amp on G126R or G128R
        // and therapyParam on other types; any other value, including null, sends therapyParam.
        // For example promsType 5 on a G128R sends amp, while promsType 5 on any other type sends
        // therapyParam.
        val data = when (params.promsType) {
            4, 5 -> {
                if (ipgType == PinsBLEDeviceType.G126R || ipgType == PinsBLEDeviceType.G128R) {
                    params.amp
                } else {
                    params.therapyParam
                }
            }

            1 -> {
                params.amp
            }

            2 -> {
                params.freq
            }

            3 -> {
                params.pw
            }

            else -> {
                params.therapyParam
            }
        }
        val model = ParserServiceInstructionProgramPatientParamsModel().apply {
            this.model = modelInt
            this.handshakeResult = handshakeResult
            this.protocolType = protocolType
            this.sn = snInt ?: 0
            // Null groupId, programId and promsType become 0; programIdx, pCtrlOpCode,
            // autoStimCtrl and programName are passed as given.
            this.groupId = params.groupId ?: 0
            this.programId = params.programId ?: 0
            this.programIdx = params.programIdx
            this.promsType = params.promsType ?: 0
            // A null chosen value is sent as 0.
            this.data = data ?: 0
            this.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
            this.pCtrlOpCode = params.pCtrlOpCode
            this.autoStimCtrl = params.autoStimCtrl
            this.programName = params.programName
        }
        val paramsReformerResult =
            commandsParamsReformer?.programPatientBasicParamsReformer(model)
        if (paramsReformerResult?.isSuccess != true) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-error " + paramsReformerResult?.error)
            return emptyList()
        }
        val inParamsModel =
            paramsReformerResult.resultInfo as? Map<String, Any?> //封装后的入参字典
        if (inParamsModel.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-入参为空")

            return emptyList()
        }
        // Request type PATIENT_PROM, also sent by switchFamilyModule.
        val instructionResultParams = getLocalInstructionParameters(
            ParserServiceParams(
                PinsBLEIPGInsType.PATIENT_PROM,
                inParamsModel
            )
        )
        // On parser failure the else at the bottom logs and returns.
        if (instructionResultParams.isSuccess) {
            val localResult = instructionResultParams.resultInfo as? Map<String, Any?>

            if (localResult.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-" +
                            "解析服务返回数据异常-" +
                            "error ${instructionResultParams.error}"
                )
                return emptyList()
            }

            val commands = reformCommandBaler(
                modelInt,
                device,
                localResult
            )
            if (commands.isSuccess == true) {
                val commandsFromSuccess = commands.resultInfo as? Collection<*>
                if (commandsFromSuccess.isNullOrEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message =
                            "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-解析指令为空"
                    )
                    return emptyList()
                }
                return commands.resultInfo as List<PinsBLECommand>
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message =
                        "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-解析指令异常-" +
                                "error ${commands.error}"
                )
                return emptyList()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取" + "$commandTitle" + "指令异常-设备型号: ${device.deviceType}-" +
                        "解析服务返回数据异常-" +
                        "error ${instructionResultParams.error}"
            )
            return emptyList()
        }
    }


    /// 指令参数转换器

    /**修改program状态  */
    override suspend fun modifyProgramStatus(params: PLSprogramOnOffModel): List<PinsBLECommand> {
        // Turns one program on or off; the caller's data value, 0 when null, also picks the
        // operator type.
        val pinsBLEIPGCommandName = "program启停"
        val connectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (connectedDevice == null) {
            val text = "获取" + pinsBLEIPGCommandName + "指令" + "-当前设备未连接"
            PinsBLELogUtils.share.PinsBLELogWaring(message = text)
            return emptyList()
        }
        val hand_shake_resule = ipgInfo.getHandShakeResule()
        if (hand_shake_resule.isEmpty()) {
            val text = "获取" + pinsBLEIPGCommandName + "指令-设备型号: " + connectedDevice.deviceType + " 握手数据为空"
            PinsBLELogUtils.share.PinsBLELogWaring(message = text)
            return emptyList()
        }
        // 1: 蓝牙IPG, 2: 其他
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        // Integer.parseInt throws NumberFormatException for a non-numeric rawValue.
        val model = Integer.parseInt(ipgInfo.ipgType.rawValue)
        val data = params.data ?: 0
        // operationTypeForProgram takes the data value, so the operator type follows the requested
        // state.
        val operationType = ipgInfo.ipgType.operationTypeForProgram(data)
        val initialData = ParserServiceInstructionProgramOnOffParamsModel().also {
            it.model = model
            it.handshakeResult = hand_shake_resule
            it.protocolType = protocolType
            it.sn = snInt ?: 0
            it.groupId = params.groupId ?: 0
            it.programId = params.programId ?: 0
            it.data = data
            it.operatorType = operationType
            it.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        val modifyProgramStatusResult = commandsParamsReformer?.modifyProgramStatus(initialData)
        val modifyProgramStatusResultIsSuccess = modifyProgramStatusResult?.isSuccess
        // A null reformer or a false isSuccess both end here.
        if (modifyProgramStatusResultIsSuccess == false || modifyProgramStatusResult == null) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-error " + modifyProgramStatusResult?.error
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        // Unchecked cast of the reformed map.
        val modifyProgramStatusData = modifyProgramStatusResult.resultInfo as Map<String, Any>?
        if (modifyProgramStatusData.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-入参为空"
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        // Request type Program_Set.
        val params = ParserServiceParams(PinsBLEIPGInsType.Program_Set, modifyProgramStatusData)
        val modifyProgramStatusLocalParameters = getLocalInstructionParameters(params)
        if (!modifyProgramStatusLocalParameters.isSuccess || modifyProgramStatusLocalParameters.resultInfo.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-解析服务返回数据异常-error " + modifyProgramStatusLocalParameters.error
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        // Non-null after the check above.
        val modifyProgramStatusLocalParametersData = modifyProgramStatusLocalParameters.resultInfo!!
        val modifyProgramStatusLocalParametersResult = reformCommandBaler(model, connectedDevice, modifyProgramStatusLocalParametersData)
        if (!modifyProgramStatusLocalParametersResult.isSuccess) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-解析指令异常-error " + modifyProgramStatusLocalParametersResult.error
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        val commands = modifyProgramStatusLocalParametersResult.resultInfo
        if (commands.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-解析指令为空"
            PinsBLELogUtils.share.PinsBLELogWaring(message = errmsg)
            return emptyList()
        }
        return modifyProgramStatusLocalParametersResult.resultInfo as List<PinsBLECommand>
    }
    /**事件触发单次功率谱监测  */
    override suspend fun eventMonitoringPowerSpectrumSingleTrigger(eventId: Int): List<PinsBLECommand> {
        // Logs through LogUtils.log rather than PinsBLELogUtils.
        val pinsBLEIPGCommandName = "事件触发"
        val connectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (connectedDevice == null) {
            val text = "获取" + pinsBLEIPGCommandName + "指令" + "-当前设备未连接"
            LogUtils.log(text)
            return emptyList()
        }
        val hand_shake_resule = ipgInfo.getHandShakeResule()
        if (hand_shake_resule.isEmpty()) {
            val text = "获取" + pinsBLEIPGCommandName + "指令-设备型号: " + connectedDevice.deviceType + " 握手数据为空"
            LogUtils.log(text)
            return emptyList()
        }
        // 1: 蓝牙IPG, 2: 其他
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val model = Integer.parseInt(ipgInfo.ipgType.rawValue)
        // The event id is sent as the data value; no operator type is set on the model.
        val data = eventId
        val initialData = ParserServiceInstructionSingleProgramParamsModel().also {
            it.model = model
            it.handshakeResult = hand_shake_resule
            it.protocolType = protocolType
            it.sn = snInt ?: 0
            it.data = data
            it.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        }
        val eventTriggerResult = commandsParamsReformer?.eventMonitoringPowerSpectrumSingleTriggerParamsReformer(initialData)
        val eventTriggerResultIsSuccess = eventTriggerResult?.isSuccess
        // A null reformer or a false isSuccess both end here.
        if (eventTriggerResultIsSuccess == false || eventTriggerResult == null) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-error " + eventTriggerResult?.error
            LogUtils.log(errmsg)
            return emptyList()
        }
        val eventTriggerResultData = eventTriggerResult.resultInfo
        if (eventTriggerResultData.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-入参为空"
            LogUtils.log(errmsg)
            return emptyList()
        }
        // Request type Event_Trigger.
        val params = ParserServiceParams(PinsBLEIPGInsType.Event_Trigger, eventTriggerResultData)
        val eventTriggerLocalParameters = getLocalInstructionParameters(params)
        if (!eventTriggerLocalParameters.isSuccess || eventTriggerLocalParameters.resultInfo.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-解析服务返回数据异常-error " + eventTriggerLocalParameters.error
            LogUtils.log(errmsg)
            return emptyList()
        }
        val eventTriggerLocalParametersData = eventTriggerLocalParameters.resultInfo!!
        val eventTriggerLocalParametersResult = reformCommandBaler(model, connectedDevice, eventTriggerLocalParametersData)
        if (!eventTriggerLocalParametersResult.isSuccess) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-解析指令异常-error " + eventTriggerLocalParametersResult.error
            LogUtils.log(errmsg)
            return emptyList()
        }
        val commands = eventTriggerLocalParametersResult.resultInfo
        if (commands.isNullOrEmpty()) {
            val errmsg = "获取" + pinsBLEIPGCommandName + "指令异常-设备型号: " + connectedDevice.deviceType + "-解析指令为空"
            LogUtils.log(errmsg)
            return emptyList()
        }
        return eventTriggerLocalParametersResult.resultInfo as List<PinsBLECommand>
    }

    /**
     * 本地转换工具
     */

    /**
     * 更新设备状态信息
     */
    override suspend fun deviceStatusInfoUpdate(): List<PinsBLECommand> {
        // Device status refresh; the model carries only model, handshake, protocol type and sn,
        // without parser info.
        val nameTarget = "更新设备状态"
        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (targetDevice == null) {
            LogUtils.log("获取${nameTarget}指令-当前设备未连接")
            return listOf()
        }
        val handshakeData = ipgInfo.handShakeResule
        if (handshakeData.isEmpty()) {
            LogUtils.log("获取更新设备状态指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return listOf()
        }
        // 1 when a Bluetooth IPG is present, otherwise 2
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val modelTarget = ipgInfo.ipgType.rawValue.toInt()
        val tempParams = ParserServiceInstructionParamsBaseModel()
        tempParams.model = modelTarget
        tempParams.handshakeResult = handshakeData
        tempParams.protocolType = protocolType
        tempParams.sn = this.snInt ?: 0
        val result = this.commandsParamsReformer?.updateDeviceStatusInfoParamsReformer(tempParams)
        if (result == null || !result.isSuccess) {
            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-error ${result?.error}")
            return listOf()
        }
        // as? makes a non-map result count as empty.
        val paramsObtained = result.resultInfo as? Map<String, Any?>
        if (paramsObtained.isNullOrEmpty()) {
            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return listOf()
        }
        // Request type DEVICE_STATUS_INFO.
        val params = ParserServiceParams(PinsBLEIPGInsType.DEVICE_STATUS_INFO, paramsObtained)
        val resultLocal = this.getLocalInstructionParameters(params)
        if (resultLocal.isSuccess) {
            val targetParams = resultLocal.resultInfo as? Map<String, Any?>
            if (!targetParams.isNullOrEmpty()) {
                // 组装指令
                val result3 = this.reformCommandBaler(modelTarget, targetDevice, targetParams)
                if (result3.isSuccess) {
                    // The type check guards the cast; a successful conversion that is null or not
                    // a List is logged as empty.
                    if (result3.resultInfo != null && result3.resultInfo is List<*>) {
                        val commands = result3.resultInfo as List<PinsBLECommand>
                        if (commands.isEmpty()) {
                            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
                            return listOf()
                        } else {
                            return commands
                        }
                    } else {
                        LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
                    }
                    // Reached only after the not-a-list log; the list branches return earlier.
                    return listOf()
                } else {
                    LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${result3.error}")
                    return listOf()
                }
            }
        }
        LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${resultLocal.error}")
        return listOf()
    }

    /**
     * 患者信息设置指令
     * @param params 参数
     */
    override suspend fun patientInfoSet(params: PLSPatientInfoModel): List<PinsBLECommand> {
        // The caller's PLSPatientInfoModel goes in the data field, and the request type is
        // PATIENT_SET.
        val nameTarget = "患者信息设置"
        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (targetDevice == null) {
            LogUtils.log("获取${nameTarget}指令-当前设备未连接")
            return listOf()
        }
        val handshakeData = ipgInfo.handShakeResule
        if (handshakeData.isEmpty()) {
            LogUtils.log("获取患者信息设置指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return listOf()
        }
        // 1 when a Bluetooth IPG is present, otherwise 2
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val modelTarget = ipgInfo.ipgType.rawValue.toInt()
        val tempParams = ParserServiceInstructionPatientInfoSetParamsModel()
        tempParams.model = modelTarget
        tempParams.handshakeResult = handshakeData
        tempParams.protocolType = protocolType
        tempParams.sn = this.snInt ?: 0
        tempParams.data = params
        // deep copy
        val teleproData = ipgInfo.parserInfo.deepCopy() as Map<String, Any>
        tempParams.parserServiceTeleproData = teleproData
        val result = this.commandsParamsReformer?.patientInfoSetParamsReformer(tempParams)
        if (result == null || !result.isSuccess) {
            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-error ${result?.error}")
            return listOf()
        }
        // as? makes a non-map result count as empty.
        val paramsObtained = result.resultInfo as? Map<String, Any?>
        if (paramsObtained.isNullOrEmpty()) {
            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return listOf()
        }
        val params = ParserServiceParams(PinsBLEIPGInsType.PATIENT_SET, paramsObtained)
        val resultLocal = this.getLocalInstructionParameters(params)
        if (resultLocal.isSuccess) {
            val targetParams = resultLocal.resultInfo as? Map<String, Any?>
            if (!targetParams.isNullOrEmpty()) {
                // 组装指令
                val result3 = this.reformCommandBaler(modelTarget, targetDevice, targetParams)
                if (result3.isSuccess) {
                    // The type check guards the cast; a null or non-list result is logged as
                    // empty.
                    if (result3.resultInfo != null && result3.resultInfo is List<*>) {
                        val commands = result3.resultInfo as List<PinsBLECommand>
                        if (commands.isEmpty()) {
                            LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
                            return listOf()
                        } else {
                            return commands
                        }
                    } else {
                        LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空")
                    }
                    return listOf()
                } else {
                    LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${result3.error}")
                    return listOf()
                }
            }
        }
        LogUtils.log("获取${nameTarget}指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${resultLocal.error}")
        return listOf()
    }

    /**
     * Builds IPG instruction lists through the parser service; each command logs
     * and returns an empty list when a step fails.
     */

    /**
     * 特殊功能
     */
    override suspend fun specialFunction(): List<PinsBLECommand> {
        // Label for log lines.
        val insType = "特殊功能编程"

        // let on the factory itself runs the block only when the lookup is null; the block logs
        // and returns from specialFunction.
        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: let {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + insType + "指令-当前设备未连接")
            return emptyList()
        }

        // 握手数据
        val handshakeReulst = ipgInfo.handShakeResule

        if (handshakeReulst.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + "特殊功能编程指令异常-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return emptyList()
        }

        // 1: 蓝牙IPG已连接 ; 2: 未连接蓝牙IPG ;
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        // IPG型号
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()

        val commandParams = ParserServiceInstructionParamsBaseModel()
        commandParams.model = ipgModel
        commandParams.handshakeResult = handshakeReulst
        commandParams.protocolType = protocolType
        commandParams.sn = snInt ?: 0
        // Unlike echo and deviceStatusInfoUpdate, this base model also carries parser info.
        commandParams.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()


        val rest = commandsParamsReformer?.specialFunctionParamsReformer(commandParams)
        if (rest == null || !rest.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "error ${rest?.error}")
            return emptyList()
        }
        val params = rest.resultInfo


        if (params == null || params.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return emptyList()
        }

        // Request type PROM_FUNC.
        val teleproParamsModel = ParserServiceParams(PinsBLEIPGInsType.PROM_FUNC,params)
        val resultObj = getLocalInstructionParameters(teleproParamsModel)
        if (resultObj.isSuccess) {
            // takeIf passes only a non-empty map into the block; a null or empty map skips it and
            // reaches the final log.
            resultObj.resultInfo?.takeIf { it.isNotEmpty() }?.let {

                // 通过协议解析发包格式
                val _result = this.reformCommandBaler(ipgModel, targetDevice, resultObj.resultInfo!!)
                if (!_result.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-" + "error ${resultObj.error}")
                    return emptyList()
                }

                val resultArray = _result.resultInfo
                // A successful but empty conversion still yields an empty list.
                if (resultArray == null || resultArray.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg =  "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "解析指令为空")
                    return emptyList()
                }

                return _result.resultInfo!! as List<PinsBLECommand>
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(msg =  "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "解析服务返回数据异常-" + "error ${resultObj.error}")
        return emptyList()
    }

    /**
     * 充电档位开关
     *
     * @param params 操作类型、开关数据与充电档位，为空时均取1
     */
    override suspend fun chargePosExt(params: PLSChargePodsExtModel): List<PinsBLECommand> {
        // Extended charge-position switch built from the caller's model.
        val insType = "充电档位开关"
        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions) ?: let {
            PinsBLELogUtils.share.PinsBLELogWaring(msg =  "获取" + insType + "指令-当前设备未连接")
            return emptyList()
        }

        val handshakeReulst = ipgInfo.handShakeResule

        if (handshakeReulst.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + insType + "指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
            return emptyList()
        }

        // 1: 蓝牙IPG已连接 ; 2: 未连接蓝牙IPG ;
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2

        // IPG型号
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()

        val commandParams = ParserServiceInstructionChargePodsExtParamsModel()
        commandParams.model = ipgModel
        commandParams.handshakeResult = handshakeReulst
        commandParams.protocolType = protocolType;
        // sn is fixed at 0 here, not taken from snInt.
        commandParams.sn = 0;
        commandParams.operatorType = (params.operationType ?: 1)
        commandParams.data = (params.data ?: 1)
        commandParams.chargePods = params.chargePods ?: 1

        val rest = commandsParamsReformer?.chargePosExtParamsReformer(commandParams)
        if (rest == null || !rest.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg =  "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-error ${rest?.error}")
            return emptyList()
        };

        // Unchecked cast of the reformed map.
        val cParams : Map<String, Any>?  = rest.resultInfo as Map<String, Any>?
        if (cParams == null || cParams.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + insType + "异常-设备型号: ${targetDevice.deviceType}-入参为空")
            return emptyList()
        }

        // Request type CHARGE_POS_EXT.
        val teleproParamsModel = ParserServiceParams(PinsBLEIPGInsType.CHARGE_POS_EXT, cParams)
        val resultObj = getLocalInstructionParameters(teleproParamsModel);
        if (resultObj.isSuccess) {

            // Only a non-empty parser map enters the block; otherwise the final log runs.
            resultObj.resultInfo?.takeIf { it.isNotEmpty() }?.let {

                // 通过协议解析发包格式
                val _result = this.reformCommandBaler(ipgModel, targetDevice, resultObj.resultInfo!!)
                if (!_result.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-" + "error ${resultObj.error}")
                    return emptyList()
                }

                val resultArray = _result.resultInfo
                if (resultArray == null || resultArray.isEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "解析指令为空")
                    return emptyList()
                }

                return _result.resultInfo!! as List<PinsBLECommand>

            }
        }

        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取" + insType + "指令异常-设备型号: ${targetDevice.deviceType}-" + "解析服务返回数据异常-" + "error ${resultObj.error}")
        return emptyList()
    }

    /**
     * Builds the echo request with a base model: sn 0 and neither meta info nor parser info.
     */
    override suspend fun echo(): List<PinsBLECommand> {

        val levelName = "控制器数据转发"

        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
            ?: run {

                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "获取【"+ levelName + "】指令" + "-当前设备未连接"
                )

                return listOf()
            }

        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                msg = "获取【"+ levelName + "】指令-设备型号: " + targetDevice.deviceType + " 握手数据为空",
            )

            return listOf()
        }

        // 通信协议
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        // 目标设备ipg型号
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()

        val sParamsBaseModel = ParserServiceInstructionParamsBaseModel()
        sParamsBaseModel.model = ipgModel
        sParamsBaseModel.handshakeResult = handShakeResule
        sParamsBaseModel.protocolType = protocolType
        sParamsBaseModel.sn = 0

        val parameterResult = commandsParamsReformer?.echoParamsReformer(sParamsBaseModel)
        // A null reformer and a failed reform are both caught by the != true test.
        if (parameterResult?.isSuccess != true) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-error " + parameterResult?.error,
            )
            return listOf()
        }

        val parameterInfo = parameterResult.resultInfo
        if (parameterInfo.isNullOrEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-入参为空",
            )
            return listOf()
        }


        // Request type ECHO.
        val commandParams = ParserServiceParams(PinsBLEIPGInsType.ECHO, parameterInfo)

        val instructionParameterResult = getLocalInstructionParameters(commandParams)

        // A failed call and an empty map both end at the final log.
        if (instructionParameterResult.isSuccess) {

            val instructionParameterInfo = instructionParameterResult.resultInfo

            if (!instructionParameterInfo.isNullOrEmpty()) {
                val commandBaler = reformCommandBaler(ipgModel, targetDevice, instructionParameterInfo)
                if (!commandBaler.isSuccess) {

                    PinsBLELogUtils.share.PinsBLELogWaring(

                        msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析指令异常-error " + commandBaler.error,
                    )

                    return listOf()
                }

                val instructionArray = commandBaler.resultInfo
                if (instructionArray.isNullOrEmpty()) {

                    PinsBLELogUtils.share.PinsBLELogWaring(

                        msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析指令为空",
                    )

                    return listOf()
                }
                return instructionArray
            }
        }

        PinsBLELogUtils.share.PinsBLELogWaring(

            msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析服务返回数据异常-error " + instructionParameterResult.error,
        )
        return listOf()
    }

    override suspend fun monitorDataClear(telemetryResult: ByteArray): List<PinsBLECommand> { //清除日志

        // Label for log lines.
        val levelName = "清空监测日志"
        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
            ?: run {

                PinsBLELogUtils.share.PinsBLELogWaring(

                    msg = "获取【"+ levelName + "】指令" + "-当前设备未连接",
                )

                return listOf()
            }

        val handShakeResule = ipgInfo.handShakeResule

        if (handShakeResule.isEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                msg = "获取【"+ levelName + "】指令-设备型号: " + targetDevice.deviceType + " 握手数据为空",
            )

            return listOf()
        }

        // 通信协议
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        // 目标设备ipg型号
        val ipgModel = ipgInfo.ipgType.rawValue.toInt()

        val sParamsBaseModel = ParserServiceInstructionTeleExtParamsModel()
        sParamsBaseModel.model = ipgModel
        sParamsBaseModel.handshakeResult = handShakeResule
        sParamsBaseModel.protocolType = protocolType
        // sn comes from ipgInfo.getSnInt() directly, with 0 as fallback.
        sParamsBaseModel.sn = ipgInfo.getSnInt() ?: 0
        // The telemetry bytes are serialized with JsonTools.toJson here, where the other monitor
        // builders use JsonTools.toString.
        sParamsBaseModel.telemetryResult = JsonTools.toJson(telemetryResult)

        // Meta info only for isMetaInfoIpg types.
        if (ipgInfo.ipgType.isMetaInfoIpg()){
            sParamsBaseModel.metaData = ipgInfo.protocolMetaInfo
        }

        val parameterResult = commandsParamsReformer?.monitorDataClearParamsReformer(sParamsBaseModel)
        if (parameterResult?.isSuccess != true) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-error " + parameterResult?.error,
            )
            return listOf()
        }

        val parameterInfo = parameterResult.resultInfo
        if (parameterInfo.isNullOrEmpty()) {

            PinsBLELogUtils.share.PinsBLELogWaring(

                msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-入参为空",
            )
            return listOf()
        }

        // Request type MONITOR_DATA_CLEAR.
        val commandParams = ParserServiceParams(PinsBLEIPGInsType.MONITOR_DATA_CLEAR, parameterInfo)

        val instructionParameterResult = getLocalInstructionParameters(commandParams)

        if (instructionParameterResult.isSuccess) {

            val instructionParameterInfo = instructionParameterResult.resultInfo
            if (!instructionParameterInfo.isNullOrEmpty()) {
                // monitorDataClear reaches commandInfoForParserServeReforming, but the command
                // type stays paserSevice because only monitorDataRead changes it.
                val commandBaler = reformCommandBaler(
                    ipgModel,
                    targetDevice,
                    instructionParameterInfo,
                    PinsBLECommandOperatorType.monitorDataClear
                )
                if (!commandBaler.isSuccess) {

                    PinsBLELogUtils.share.PinsBLELogWaring(

                        msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析指令异常-error " + commandBaler.error,
                    )
                    return listOf()
                }
                val instructionArray = commandBaler.resultInfo
                if (instructionArray.isNullOrEmpty()) {

                    PinsBLELogUtils.share.PinsBLELogWaring(

                        msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析指令为空",
                    )

                    return listOf()
                }
                return instructionArray
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(

            msg = "获取【"+ levelName + "】指令异常-设备型号: " + targetDevice.deviceType + "-解析服务返回数据异常-error " + instructionParameterResult.error,
        )
        return listOf()
    }

    /**
     * ipg通用(传奇)方法工厂
     */
    /**
     * 获取【结束程控】指令信息
     */
    override suspend fun  telePeroidCtrl(): List<PinsBLECommand> {
        // Builds the TELE_PEROID_CTRL request; the model gets parser info and, for isMetaInfoIpg
        // types, meta info.
        val instructionTitle = "结束程控"
        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        // The elvis-run block returns from the function when no device is connected.
        val currentDeviceInfo = targetDevice ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令-当前设备未连接")
            return emptyList()
        }
        val handshakeData = ipgInfo.handShakeResule
        if (handshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令-设备型号: ${currentDeviceInfo.deviceType} 握手数据为空")
            return emptyList()
        }
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else  2 // 通信协议
        val ipgType = ipgInfo.ipgType.rawValue.toInt()
        // 接口入参预处理
        val parserServiceInstructionParamsBaleModel = ParserServiceInstructionParamsBaseModel()
        parserServiceInstructionParamsBaleModel.model = ipgType
        parserServiceInstructionParamsBaleModel.handshakeResult = handshakeData
        parserServiceInstructionParamsBaleModel.protocolType = protocolType

        // This local snInt shadows the class property and is read from ipgInfo.getSnInt()
        // directly, with 0 as fallback.
        val snInt = ipgInfo.getSnInt() ?: 0
        parserServiceInstructionParamsBaleModel.sn = snInt
        parserServiceInstructionParamsBaleModel.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()

        if (ipgInfo.ipgType.isMetaInfoIpg()) {
            parserServiceInstructionParamsBaleModel.metaData = ipgInfo.protocolMetaInfo
        }
        // result is a var that is reused for the parser result below.
        var result = commandsParamsReformer?.telePeroidCtrlParamsReformer(parserServiceInstructionParamsBaleModel)
        if (result == null || !result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}" + "-error " + result?.error)
            return emptyList()
        }

        val commandParams = result.resultInfo
        if (commandParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}" + "-入参为空")
            return emptyList()
        }

        val parserServiceParams = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.TELE_PEROID_CTRL,
            args = commandParams
        )
        // Reassigned with the parser result; from here result holds the parser map.
        result = getLocalInstructionParameters(parserServiceParams)
        if (result.isSuccess) {
            // Each let block always returns, so the elvis-run after it runs only when resultInfo
            // is null or empty.
            result.resultInfo?.takeIf { it.isNotEmpty() }?.let { original ->
                val commandResult =
                    reformCommandBaler(model = ipgType, device = currentDeviceInfo, instructionResult = original)
                if (!commandResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}-解析指令异常-error ${result.error}"
                    )
                    return emptyList()
                }
                // Same shape: the let returns a non-empty list, and the run handles null or empty.
                commandResult.resultInfo?.takeIf { it.isNotEmpty() }?.let {
                    return it
                } ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}-解析指令为空"
                    )
                    return emptyList()
                }
            } ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}-解析服务返回数据异常-error ${result.error}"
                )
                return emptyList()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}-解析服务返回数据异常-error ${result.error}"
            )
            return emptyList()
        }
    }

    /**
     * 获取【刺激器蓝牙开关与使能】指令信息
     */
    override suspend fun  ipgBlueSwitch(): List<PinsBLECommand> {
        // Builds the request sent as OPEN_BLE, with a single-program model carrying handshake,
        // protocol type, sn and parser info.
        val instructionTitle = "刺激器蓝牙开关与使能"
        val targetDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        val currentDeviceInfo = targetDevice ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令-当前设备未连接")
            return emptyList()
        }
        val handshakeData = ipgInfo.handShakeResule
        if (handshakeData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令-设备型号: ${currentDeviceInfo.deviceType} 握手数据为空")
            return emptyList()
        }
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else  2 // 通信协议
        val ipg_type = ipgInfo.ipgType.rawValue.toInt()
        // 接口入参预处理
        val parserServiceInstructionParamsBaleModel = ParserServiceInstructionSingleProgramParamsModel()
        parserServiceInstructionParamsBaleModel.model = ipg_type
        parserServiceInstructionParamsBaleModel.handshakeResult = handshakeData
        parserServiceInstructionParamsBaleModel.protocolType = protocolType

        // On the right side snInt still means the class property, because the local is not in
        // scope inside its own initializer.
        val snInt = snInt ?: 0
        parserServiceInstructionParamsBaleModel.sn = snInt
        parserServiceInstructionParamsBaleModel.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()

        var result = commandsParamsReformer?.ipgBlueSwitchParamsReformer(parserServiceInstructionParamsBaleModel)
        if (result == null || !result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}" + "-error " + result?.error)
            return emptyList()
        }

        val commandParams = result.resultInfo
        if (commandParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}" + "-入参为空")
            return emptyList()
        }

        val parserServiceParams = ParserServiceParams(
            cmdType = PinsBLEIPGInsType.OPEN_BLE,
            args = commandParams
        )

        // Reassigned from the reform result to the parser result.
        result = getLocalInstructionParameters(parserServiceParams)
        if (result.isSuccess) {
            // The let block always returns, so the elvis-run after it handles only a null or empty
            // map.
            result.resultInfo?.takeIf { it.isNotEmpty() }?.let { original ->
                val commandResult = reformCommandBaler(model = ipg_type, device = currentDeviceInfo, instructionResult = original)
                if (!commandResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}-解析指令异常-error ${result.error}"
                    )
                    return emptyList()
                }
                commandResult.resultInfo?.takeIf { it.isNotEmpty() }?.let {
                    return it
                } ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}-解析指令为空"
                    )
                    return emptyList()
                }
            } ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}-解析服务返回数据异常-error ${result.error}"
                )
                return emptyList()
            }
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "获取【${instructionTitle}】指令异常-设备型号: ${currentDeviceInfo.deviceType}-解析服务返回数据异常-error ${result.error}"
            )
            return emptyList()
        }
    }

    /**
     * 对设备返回数据的重组
     */
    override suspend fun  <T> reformResponse(data: TelectrlInsresultParamsModel<T>?): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Without a response reformer there is nothing to reform, so responseError is returned.
        val pinsBLEIPGResponseReformer = responseReformer
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        // A null data argument also gives responseError; otherwise the reformer's result is cast
        // to the map result type, and a null from the cast falls back to responseError too.
        return (data?.let { pinsBLEIPGResponseReformer.reform(it) } as PinsBLEResult<Map<String, Any>, PinsBLEError>?) ?: PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
    }

    // Builds IPG commands through the local parser service: fetches instruction
    // parameters, checks the message type of a returned result, and builds
    // monitor index read commands.


    private suspend fun getLocalInstructionParameters(params: ParserServiceParams): PinsBLEResult<Map<String,Any>, PinsBLEError> {
        // 获取解析服务handle
        val handle = this.handle
        // Every builder reaches the parser through this handle; without it the call fails with
        // IPGCommunicationProtocolNotInit.
        if (handle == null) {
            var tempLog = "获取指令异常-设备型号: ${ipgInfo.ipgType}-本地解析服务获取指令和解析数据的handle为null}"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.IPGCommunicationProtocolNotInit)
        }
        // 获取并校验指令
        val instructionsResult = handle.callParserInstruction(params)
        if (!instructionsResult.isSuccess){
            var tempLog = "获取指令异常-设备型号: ${ipgInfo.ipgType}-解析服务返回数据异常-error ${instructionsResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
           return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = instructionsResult.error)
        }
        val instructionResult = instructionsResult.resultInfo
        // A successful call without a map is reported as responseError.
        if (instructionResult == null) {
            var tempLog = "获取指令异常-设备型号: ${ipgInfo.ipgType}-解析服务返回数据异常-error ${instructionsResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // A missing result_code counts as 0, which is not 200, so the map goes through
        // checkMsgType; a present value that is not an Int makes the cast throw
        // ClassCastException, which is not caught here. For example result_code 200 returns the
        // map at once, while 500 or no code hands it to checkMsgType.
        val reulstCode = if (instructionResult.get("result_code") != null) instructionResult.get("result_code") as Int else 0
        if (reulstCode != 200) {
            // checkMsgType can still return success with the same map when no message in
            // result_msg decides otherwise.
            return checkMsgType(instructionResultObject = instructionResult)
        }
        return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(resultInfo = instructionResult)
    }
     /**
      * Decides the outcome of a non-200 parser result from its result_msg, expected as a JSON list
      * of message maps.
      */
     fun checkMsgType(instructionResultObject: Map<String, Any>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
         try {
             // A missing or non-string result_msg becomes an empty string, which skips the loop
             // and returns success with the original map.
             val result_msg = instructionResultObject.get("result_msg") as? String ?:""
             if (result_msg != "") {
                 // A result_msg that parses to something other than a list, such as a single
                 // object, yields an empty list and therefore success.
                 val msgList = JSONObject.parse(result_msg) as? List<Any> ?: listOf()
                 // Entries are read in order, and the first map entry that is not skipped decides
                 // the whole result.
                 for (msg in msgList) {
                     // Non-map entries are passed over.
                     if (msg is Map<*, *>) {
                         val msgMap = msg as? Map<String,Any> ?: mapOf()
                         val msgType = msgMap.get("msg_type") as? Int ?:0
                         val msgContent = msgMap.get("msg_content") as? String ?:""
                         val msgCode = msgMap.get("msg_code") as? String ?:""
                         // msg_type 101 and 102 are skipped before the code is looked at, so such
                         // an entry never fails the request even when its msg_code matches one
                         // below. For example, with a 101 entry followed by a low-battery entry,
                         // the second entry decides.
                         if (msgType == 101 || msgType == 102) {
                             continue
                         } else if (msgCode == MsgCode.eos_Low_battery.value) {
                             // A msg_code equal to MsgCode.eos_Low_battery's value fails with
                             // eosLowBatter and returns the message map as resultInfo.
                             var tempLog = "获取指令异常-设备型号: ${
                                 ipgInfo.ipgType
                             }-解析服务返回数据异常-${PinsBLEParserError.eosLowBatter.PinsBLEErrorDescription()},msge_type: ${msgType},msg_code: ${msgCode},msge_content: ${msgContent}"
                             PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
                             return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                                 error = PinsBLEParserError.eosLowBatter,
                                 resultInfo = msgMap
                             )
                         } else if (msgCode == MsgCode.parameter_exceeds_limit.value) {
                             // A parameter_exceeds_limit code maps to paramterterExceedsLimit,
                             // again with the message map attached.
                             var tempLog = "获取指令异常-设备型号: ${
                                 ipgInfo.ipgType
                             }-解析服务返回数据异常-${PinsBLEParserError.paramterterExceedsLimit.PinsBLEErrorDescription()},msge_type: ${msgType},msg_code: ${msgCode},msge_content: ${msgContent} "
                             PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
                             return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                                 error = PinsBLEParserError.paramterterExceedsLimit,
                                 resultInfo = msgMap
                             )
                         } else {
                             // Any other non-skipped map fails with responseError and carries that
                             // map.
                             var tempLog = "获取指令异常-设备型号: ${
                                 ipgInfo.ipgType
                             }-解析服务返回数据异常msg_tpe: ${msgType},msg_code: ${msgCode},msge_content: ${msgContent} }"
                             PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
                             return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                                 error = PinsBLEProgramError.responseError,
                                 resultInfo = msgMap
                             )
                         }
                     }
                 }
             }
             // Reached when result_msg is empty or every map entry was skipped: the original map
             // is returned as success.
             return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(resultInfo = instructionResultObject)
         } catch (e:Exception) {
             // Any exception, for example malformed JSON in result_msg, becomes parserError and
             // drops the map.
             return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
         }
    }

    /**
     * Every failure, including no connected device, is reported as commandSourceEmpty; the
     * specific cause appears only in the log.
     */
    override suspend fun getMonitorDataIndexReadCommands(monitorDataType: List<PinsBLEMonitorDataType>): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        val cmdName = "获取监测日志索引"
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
        if (device == null){
            var tempLog = "获取【${cmdName}】指令-当前设备未连接"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // The local ipgInfo holds the property's current object for the rest of the method.
        val ipgInfo = ipgInfo
        val handShakeDatas = ipgInfo.handShakeResule
        if (handShakeDatas.isEmpty()) {
            var tempLog = "获取【${cmdName}】指令-设备型号: ${device?.deviceType} 握手数据为空"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val model = ipgInfo.ipgType.rawValue.toInt()
        val teleproGetParams = ParserServiceInstructionMonitorIndexParamsModel()
        teleproGetParams.model = model
        teleproGetParams.handshakeResult = handShakeDatas
        teleproGetParams.protocolType = protocolType
        teleproGetParams.sn = ipgInfo.getSnInt() ?: 0
        teleproGetParams.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        // The caller's monitor data types go into the index model.
        teleproGetParams.dataType = monitorDataType
        val commandsParamsReformerResult = commandsParamsReformer?.monitorIndexReadCommandsParamsReformer(params = teleproGetParams)
        if (commandsParamsReformerResult == null || !commandsParamsReformerResult.isSuccess) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-error ${commandsParamsReformerResult?.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Unchecked cast of the reformer result to a mutable map.
        val instructionParams = commandsParamsReformerResult.resultInfo as MutableMap<String,Any>?
        if (instructionParams == null || instructionParams.isEmpty()) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-入参为空"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // Request type MONITOR_INDEX_READ, the same one monitorDataIndexRead sends.
        val parserParams = ParserServiceParams(cmdType = PinsBLEIPGInsType.MONITOR_INDEX_READ, args = instructionParams)
        val localInstructionParametersResult = getLocalInstructionParameters(params = parserParams)
        if (!localInstructionParametersResult.isSuccess) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-解析服务返回数据异常-error ${localInstructionParametersResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val localInstructionParameters = localInstructionParametersResult.resultInfo
        if (localInstructionParameters == null || localInstructionParameters.isEmpty()) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-解析服务返回数据异常-error ${localInstructionParametersResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // monitorDataIndex operator type; the commands are still built as paserSevice commands.
        val reformCommandBalerResult: PinsBLEResult<List<PinsBLECommand>, PinsBLEError> = reformCommandBaler(
            model = model,
            device = device,
            instructionResult = localInstructionParameters,
            type = PinsBLECommandOperatorType.monitorDataIndex
        )
        if (!reformCommandBalerResult.isSuccess) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-解析指令异常-error ${reformCommandBalerResult.error}"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val commandList = reformCommandBalerResult.resultInfo
        if (commandList == null || commandList.isEmpty()) {
            var tempLog = "获取【${cmdName}】指令异常-设备型号: ${device?.deviceType}-解析指令为空"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = tempLog)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(resultInfo = commandList)
    }

    /**
     * Builds monitor record reads from the caller's index-read results; every failure becomes
     * commandSourceEmpty.
     */
    override suspend fun getMonitorDataReadCommands(indexReadResult: List<ByteArray>): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        val logTitle = "获取监测日志读取"
        val connectedDevice = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.parserServiceInstructions)
            ?: run {
                // PinsBLELogWaring is called here positionally with only the message.
                PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令-当前设备未连接")
                return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
            }
        val handShakeResule = ipgInfo.handShakeResule
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令-设备型号: ${connectedDevice.deviceType} 握手数据为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }
        //连接协议方式
        val connectedType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val ipgtype = ipgInfo.ipgType.rawValue.toInt()
        val ftp = ParserServiceInstructionMonitorDataParamsModel()
        ftp.model = ipgtype
        ftp.handshakeResult = handShakeResule
        ftp.protocolType = connectedType
        ftp.sn = ipgInfo.getSnInt() ?: 0
        ftp.parserServiceTeleproData = ipgInfo.parserInfo.deepCopy()
        // The index-read results go into the model unchanged.
        ftp.indexReadResult = indexReadResult
        //本地重组指令-
        val localResult = commandsParamsReformer?.monitorDataReadCommandsParamsReformer(ftp)
        if (localResult == null || !localResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-error ${localResult?.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }
        @Suppress("UNCHECKED_CAST")
        val infos = localResult.resultInfo as? Map<String, Any>
        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }

        // Request type MONITOR_DATA_READ.
        val localModels = ParserServiceParams(PinsBLEIPGInsType.MONITOR_DATA_READ,infos)
        //获取入参
        val parserResult = getLocalInstructionParameters(localModels)
        if (!parserResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }

        @Suppress("UNCHECKED_CAST")
        val commandsParams = parserResult.resultInfo as? Map<String, Any>
        if (commandsParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }

        //服务返回数据重组
        val reformBalerResult = reformCommandBaler(ipgtype,connectedDevice,commandsParams, PinsBLECommandOperatorType.monitorDataRead)
        // The monitorDataRead operator type passed above makes reformCommandBaler build
        // monitorDataRead commands, not paserSevice ones.
        if (!reformBalerResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-解析指令异常-error ${reformBalerResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }

        val balerCommands = reformBalerResult.resultInfo
        if (balerCommands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-解析指令为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(balerCommands)
    }

    /**
     * 重组解析服务返回的数据为标准的call写入指令
     */
    fun reformCommandBaler(
        model:Int,
        device: PinsBLEDevice,
        instructionResult:Map<String, Any?>,
        type: PinsBLECommandOperatorType  = PinsBLECommandOperatorType.pcCommand
    ): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        //根据不同的指令，分别做组装
        val commandList = instructionResult["instruction_body"] as? String
        // instruction_body must be a non-empty string; a missing key, a non-string value or an
        // empty string all fail with responseDataEmpty before any side effect.
        if (commandList.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取指令异常-设备型号:${device.deviceType},解析服务回指令序列为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.responseDataEmpty)
        }

        //参数是否需要更改
        val parasString = instructionResult["new_parameters"] as? String ?: ""
        // When new_parameters is present and parses to a JSON object, it replaces
        // ipgInfo.tempParserInfo before conversion, so the update stays even if the steps below
        // fail; getGroup later prefers tempParserInfo over parserInfo. A value that parses to
        // something other than a map is ignored, and a fastjson parse exception is not caught
        // here.
        if (parasString.isNotEmpty()) {
            // 解析 JSON 为 Map
            val json = JSONObject.parse(parasString)
            if (json is Map<*, *>) {
                // 更新本地参数
                ipgInfo.tempParserInfo = json as Map<String, Any>
            }
        }

        //解析服务返回数据转指令
        val commandInfo = PinsBLEParserPackagingInstructionsUnit.commandInfoForParserServeReforming(commandList,model,type)
        // commandInfoForParserServeReforming receives the body string, model and operator type; a
        // null answer is reported as parserError.
        if (commandInfo == null) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取指令异常-设备型号:${device.deviceType}，数组重组失败")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.parserError)
        }

        // Only monitorDataRead changes the command type; monitorDataIndex, monitorDataClear and
        // the default pcCommand all build paserSevice commands.
        var commandType = PinsBLECommandType.paserSevice
        if (type == PinsBLECommandOperatorType.monitorDataRead) {
            commandType = PinsBLECommandType.monitorDataRead
        }
        // reformCommandsForParserServer builds the final commands for the device; an empty list
        // fails with responseError.
        val commands =PinsBLECommandReformer.reformCommandsForParserServer(commandInfo, device,commandType)
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取指令异常-设备型号:${device.deviceType}，解析指令commands为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.responseError)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(commands)
    }
    // 通用参数
}
