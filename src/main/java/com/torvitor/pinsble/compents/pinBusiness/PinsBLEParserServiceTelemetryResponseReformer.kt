package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinBusiness.G108R.G108RParseInsresultParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.G108R.G108RParseInsresultResponseReformer
import com.torvitor.pinsble.compents.pinBusiness.G136R.G136RParseInsresultParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.G136R.G136RParseInsresultResponseReformer
import com.torvitor.pinsble.compents.pinBusiness.S505.S505ParseInsresultParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.S505.S505ParseInsresultResponseReformer
import com.torvitor.pinsble.compents.pinBusiness.remoteParser.RemoteParseInsresultParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.remoteParser.RemoteParseInsresultResponseReformer
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.I_ParserServerHandle
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

// Sets up the parser reformers for the device and dispatches an incoming request
// to the matching reform routine.
class PinsBLEParserServiceTelemetryResponseReformer(
    type: PinsBLEDeviceType,
    val handle: I_ParserServerHandle?
) : PinsBLEIPGResponseReformer {

    // The setter stores the value, but the getter always reads the current command factory's info.
    var ipgInfo: PinsBLEIpgInfo? = null
        get() {
            // Read on every access through the shared service, so this follows whichever command
            // factory is current and is null while there is none.
            val commandsFactory: PinsBLEIPGCommandFactory? = PinsBLE.shared.ipgCommService.commandsFactory
            return commandsFactory?.ipgInfo
        }

    override var type: PinsBLEDeviceType = type

    var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    /**
     * The reformer pair is fixed once, at construction; a later change of parserHandleType does
     * not affect an existing instance. Any other handle type leaves both reformers null.
     */
    init {
        when (PinsBLE.shared.parserHandleType) {
            ParserHandleType.local -> {
                // G108R is tested before isMetaInfoIpg, so a G108R type always takes this branch
                // even if it is also a meta-info IPG. Reordering the checks would change which
                // pair it gets.
                if (type == PinsBLEDeviceType.G108R) {
                    if (type.isSongjianVersion) {
                        this.insresultParamsReformer = G136RParseInsresultParamsReformer()
                        this.insresultResponseReformer = G136RParseInsresultResponseReformer()
                    } else {
                        this.insresultParamsReformer = G108RParseInsresultParamsReformer()
                        this.insresultResponseReformer = G108RParseInsresultResponseReformer()
                    }
                } else if (type.isMetaInfoIpg) {
                    this.insresultParamsReformer = G108RParseInsresultParamsReformer()
                    this.insresultResponseReformer = G108RParseInsresultResponseReformer()
                } else if (type.updateSessionId()) {
                    this.insresultParamsReformer = G136RParseInsresultParamsReformer()
                    this.insresultResponseReformer = G136RParseInsresultResponseReformer()
                } else {
                    // Fallback for every local type that matched none of the branches above.
                    this.insresultParamsReformer = S505ParseInsresultParamsReformer()
                    this.insresultResponseReformer = S505ParseInsresultResponseReformer()
                }
            }
            // Remote parsing uses the same pair for every device type.
            ParserHandleType.remote -> {
                this.insresultParamsReformer = RemoteParseInsresultParamsReformer()
                this.insresultResponseReformer = RemoteParseInsresultResponseReformer()
            }
            else -> {}
        }
    }

    override suspend fun <T> reform(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<MutableMap<String, Any>, PinsBLEError>? {
        // The whole request is serialized to JSON and logged before dispatch.
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            "reform解析数据入参: ${JsonTools.toString(args)}"
        )
        // Types not listed fall through to reformCommInstructionData, the same routine as
        // STIM_ONOFF, PROM_SCORE, PROM_SCHY and Program_Set.
        val result = when (args.cmdType) {
            PinsBLEIPGInsType.TELEMETRY -> reformData(args)
            PinsBLEIPGInsType.TELEMETRYEXT -> reformTelemetryExtData(args)
            PinsBLEIPGInsType.PATIENT_TELEMETRY -> reformPatientTelemetry(args)
            PinsBLEIPGInsType.IPG_DIAGNOSIS -> reformIpgDiagnosisData(args)
            PinsBLEIPGInsType.PARAM_SAVE -> reformParamSaveAndRecoveryData(args)
            PinsBLEIPGInsType.GET_GROUP -> reformGetGroupData(args)
            PinsBLEIPGInsType.MRI_CTRL -> reformMRICtrlData(args)
            PinsBLEIPGInsType.PATIENT_PROM -> reformPatientProgramData(args)
            PinsBLEIPGInsType.Event_Trigger -> reformEventTriggerData(args)
            PinsBLEIPGInsType.DEVICE_STATUS_INFO -> reformDeviceStatusInfoData(args)
            // CHARGE_POS_EXT and ECHO share one routine.
            PinsBLEIPGInsType.CHARGE_POS_EXT, PinsBLEIPGInsType.ECHO -> reformChargePodsExtData(args)
            PinsBLEIPGInsType.GET_SCHSETTING -> reformAnotherSchthyValue(args)
            PinsBLEIPGInsType.STIM_ONOFF,
            PinsBLEIPGInsType.PROM_SCORE,
            PinsBLEIPGInsType.PROM_SCHY,
            PinsBLEIPGInsType.Program_Set -> reformCommInstructionData(args)
            PinsBLEIPGInsType.OPEN_BLE -> reformOpenBLEData(args)
            PinsBLEIPGInsType.GET_EXCEPTION_LOG -> reformGetExceptionEvent(args)
            PinsBLEIPGInsType.CLEAR_EXCEPTION_LOG -> reformClearExceptionEvent(args)
            PinsBLEIPGInsType.GET_OPERATION_LOG -> reformGetOperationLog(args)
            PinsBLEIPGInsType.POSITION_CHECK -> reformPositionCheckData(args)
            PinsBLEIPGInsType.MONITOR_DATA_READ -> reformMonitorData(args)
            PinsBLEIPGInsType.HANDSHAKE -> reformHandShake(args)
            // 其他命令使用默认处理
            else -> reformCommInstructionData(args)
        }
        // A null from a routine becomes a responseError failure instead of being passed back as
        // null.
        if (result == null) {
            return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        if (result.isSuccess()) {
            result.resultInfo?.isEmpty()
        }
        return result
    }

    companion object {
        /**
         * Held in the companion, so every instance shares this one list.
         */
        var telemetryResult: List<ByteArray> = emptyList()
        private const val MAX_NEXT_STEPS = 16
    }
}
