/*
 * Converts device replies and command results into result maps. Every command type runs through
 * the same pipeline: a params reformer builds the service input, the parser service handle
 * processes it, a response reformer shapes the reply, and reformTelemetryData derives a reformed
 * map. That map is stored through updateParserInfo. The reformer pair is chosen once in init from
 * PinsBLE.shared.parserHandleType and the device type, and reform dispatches each request by
 * cmdType. The routes read and write the IPG info reached through
 * PinsBLE.shared.ipgCommService.commandsFactory, and several need tempParserInfo or parserInfo
 * already filled. Every stage that fails returns a failed PinsBLEResult; the IPG diagnosis route
 * can also send follow-up commands that the service asks for.
 */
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
import com.alibaba.fastjson.JSONObject
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.IconEnum
import com.torvitor.pinsble.utils.deepCopy

// Sets up the parser reformers for the device and dispatches an incoming request
// to the matching reform routine.
class PinsBLEParserServiceTelemetryResponseReformer(
    type: PinsBLEDeviceType,
    val handle: I_ParserServerHandle?
) : PinsBLEIPGResponseReformer {

    // The setter stores the value, but the getter always reads the current command factory's info.
    var ipgInfo: PinsBLEIpgInfo? = null
        get() {
            // Each read of ipgInfo does a fresh lookup through PinsBLE.shared.ipgCommService. Two
            // reads in one method may therefore return different objects if the command factory
            // changes between them. A null factory yields null, and every ?. chain on ipgInfo then
            // skips its update without any log.
            val commandsFactory: PinsBLEIPGCommandFactory? = PinsBLE.shared.ipgCommService.commandsFactory
            return commandsFactory?.ipgInfo
        }

    /**
     * Starts as the constructor argument, and the routes read it as a number with rawValue.toInt()
     * or Integer.parseInt; a non-decimal rawValue makes those routes throw NumberFormatException.
     * The reformers are picked in init from the constructor argument, so assigning type later does
     * not swap them.
     */
    override var type: PinsBLEDeviceType = type

    /**
     * Builds the service input map for each command. It is left null when parserHandleType is
     * neither local nor remote, and then every reform route returns responseError at its first
     * reformer call.
     */
    var insresultParamsReformer: I_ParserServiceInsresultParamsReformer? = null
    /**
     * Shapes the parser service reply and also provides reformTelemetryData, which the routes use
     * to build the reformed map stored in ipgInfo. Where a route calls it only for
     * reformTelemetryData, a null value gives an empty reformed map instead of a failure.
     */
    var insresultResponseReformer: I_ParserServiceInsresultResponseReformer? = null

    /**
     * Picks the reformer pair once, from the constructor argument and the global parserHandleType.
     * Example: local handling with type G108R and isSongjianVersion() true gives the G136R pair,
     * while G108R without it gives the G108R pair.
     */
    init {
        when (PinsBLE.shared.parserHandleType) {
            ParserHandleType.local -> {
                // G108R is tested first, so it never reaches the isMetaInfoIpg or updateSessionId
                // checks. For other types the order of the checks decides which pair wins when
                // more than one holds: a type for which both isMetaInfoIpg() and updateSessionId()
                // are true gets the G108R pair.
                if (type == PinsBLEDeviceType.G108R) {
                    if (type.isSongjianVersion()) {
                        this.insresultParamsReformer = G136RParseInsresultParamsReformer()
                        this.insresultResponseReformer = G136RParseInsresultResponseReformer()
                    } else {
                        this.insresultParamsReformer = G108RParseInsresultParamsReformer()
                        this.insresultResponseReformer = G108RParseInsresultResponseReformer()
                    }
                } else if (type.isMetaInfoIpg()) {
                    this.insresultParamsReformer = G108RParseInsresultParamsReformer()
                    this.insresultResponseReformer = G108RParseInsresultResponseReformer()
                } else if (type.updateSessionId()) {
                    this.insresultParamsReformer = G136RParseInsresultParamsReformer()
                    this.insresultResponseReformer = G136RParseInsresultResponseReformer()
                } else {
                    // Any local type that matches none of the checks falls back to the S505 pair.
                    this.insresultParamsReformer = S505ParseInsresultParamsReformer()
                    this.insresultResponseReformer = S505ParseInsresultResponseReformer()
                }
            }
            // Remote handling uses the Remote pair for every device type. Any other handle type
            // leaves both reformers null.
            ParserHandleType.remote -> {
                this.insresultParamsReformer = RemoteParseInsresultParamsReformer()
                this.insresultResponseReformer = RemoteParseInsresultResponseReformer()
            }
            else -> {}
        }
    }

    /**
     * Entry point: logs the incoming arguments, then routes by cmdType to one reform routine and
     * returns that routine's PinsBLEResult as it is, success or failure. Commands not listed fall
     * to reformCommInstructionData, which needs a non-empty tempParserInfo after its service call.
     */
    override suspend fun <T> reform(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // The whole argument model, data included, is serialized with JsonTools for this
        // warning-level log on every call, so large payloads make large log lines.
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            "reform解析数据入参: ${JsonTools.toString(args)}"
        )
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
            // ECHO shares the charge-pos route, so its reply goes through the chargePodsExt
            // reformers.
            PinsBLEIPGInsType.CHARGE_POS_EXT, PinsBLEIPGInsType.ECHO -> reformChargePodsExtData(args)
            PinsBLEIPGInsType.GET_SCHSETTING -> reformAnotherSchthyValue(args)
            // These four commands take the same route as unlisted commands. Each of them depends
            // on the service leaving a non-empty tempParserInfo and returning new_parameters.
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
            // A handshake can end as a customError failure when the service reports a
            // parameter-change message, after parser info has already been updated; see
            // reformHandShake.
            PinsBLEIPGInsType.HANDSHAKE -> reformHandShake(args)
            // 其他命令使用默认处理
            else -> reformCommInstructionData(args)
        }
        // A null routine result is turned into responseError, so reform always hands back a
        // PinsBLEResult.
        if (result == null) {
            return PinsBLEResult<MutableMap<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        if (result.isSuccess) {
            result.resultInfo?.isEmpty()
        }
        return result
    }

    companion object {
        /**
         * Kept in the companion object, so one list is shared by every instance. The patient
         * telemetry, telemetry extension and IPG diagnosis routes read it into their parameter
         * models and do not change it.
         */
        var telemetryResult: List<ByteArray> = emptyList()
        /**
         * Caps the follow-up instructions per reformNextInsresult run. step is incremented before
         * the check, so steps 1 to 16 run and a 17th requested instruction ends the run with
         * responseError.
         */
        private const val MAX_NEXT_STEPS = 16
    }




    /**
     * Builds a model from the handshake result, protocol meta info, device type, args.data and
     * telemetryResult, and runs it through patientTelemetryReformer, the parser service and
     * telemetryResponseReformer. The reply's result_body JSON string is parsed to a map, reformed
     * by reformTelemetryData and stored with updateParserInfo. The value returned is the
     * telemetryResponseReformer result itself, with result_body still a string, not the reformed
     * map.
     */
    private suspend fun <T> reformPatientTelemetry(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        PinsLogger.logDebug("reformPatientTelemetry：1111111")
        // step1> 解析服务 数据解析入参
        val boardStatus = ipgInfo?.handShakeResule
        // A missing meta info becomes an empty array, so the model always carries a byte array
        // here.
        val protocolMetaInfo: ByteArray = ipgInfo?.protocolMetaInfo ?: byteArrayOf()
        // Integer.parseInt throws NumberFormatException for a non-numeric rawValue. Nothing here
        // catches it, so the exception leaves reform.
        val deviceType = Integer.parseInt(type.rawValue) // 数据类型PinsBLEDeviceType中获取
        val realTimeData = args.data
        val otaInfo: ByteArray? = null
        val remainingData: ByteArray? = null
        val retransData: List<Map<String, Any?>>? = null
        val testCommandData: ByteArray? = null

        // The fixed 1 and 0 sit in the same positions that the other positional builders of this
        // model use in this class.
        val telemertyParamsArgs = ParserServicInsresultParamsModel(
            boardStatus,
            protocolMetaInfo,
            1,
            deviceType,
            0,
            data = realTimeData,
            telemetryResult = telemetryResult
        )
        // A null result means init set up no params reformer.
        val paramsResult = insresultParamsReformer?.patientTelemetryReformer(telemertyParamsArgs)
        if (null == paramsResult) {
            /// 日志打印
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultParamsReformer 为 null"
            )
            val _rtError = PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
            return _rtError
        }

        // The reformer ran but gave no map. This counts as a failure, and paramsResult's own error
        // is not looked at.
        val paramsResultInfo = paramsResult.resultInfo
        if (null == paramsResultInfo) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )
            val _rtError = PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
            return _rtError
        }
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "我要打印数据了22222reformPatientTelemetry------------"
        )
        // step2> 解析服务 获取TI入参
        val insresultArgs = ParserServiceParams(args.cmdType, paramsResultInfo)
        // Success needs result_code 200 from the service (see getInsresultParameters). Code 104
        // may first merge changed parameters into parserInfo and then comes back as customError.
        val insresultParamsResult = this.getInsresultParameters(insresultArgs)
        if (!insresultParamsResult.isSuccess) {
            /// 日志打印
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常，${PinsBLEErrorDescription(insresultParamsResult.error)}"
            )
            // Returned as is, so a customError from result_code 104 reaches the caller unchanged.
            return insresultParamsResult
        }
        // step3> 解析服务 获取响应数据
        val insresultParamsResultInfoArgs =
            insresultParamsResult.resultInfo
                ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
        // Only the service map and the command type reach the response reformer; no parser info
        // from ipgInfo is passed in this route.
        val parserServiceResponseArgs = ParserServiceInsresultResponseModel(
            insresultParamsResultInfoArgs, args.cmdType
        )

        val parserServiceResp = insresultResponseReformer?.telemetryResponseReformer(
            parserServiceResponseArgs
        )
        // Null means no response reformer. A failed reformer result keeps its own error, so the
        // caller sees why it failed.
        if (null == parserServiceResp) {
            /// 日志打印
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null",
            )
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        } else if (!parserServiceResp.isSuccess) {
            /// 日志打印
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常"
            )
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = parserServiceResp.error)
        }

        // 获取 resultInfo 并检查是否是一个映射
        val resultInfo = parserServiceResp.resultInfo as? Map<String, Any?>

        // 获取 resultBodyStr
        val resultBodyStr = resultInfo?.get("result_body") as? String ?: ""
        // A missing, non-string or empty result_body all end here, because the as? and ?: above
        // turn each into an empty string.
        if (resultBodyStr.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常, resultBodyStr解析为空"
            )
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = parserServiceResp.error
            )
        }

        // 将 resultBodyStr 解析成 JSONObject
        val resultBodyMap =
            JSONObject.parse(resultBodyStr) as? MutableMap<String, Any?>
        // parse may return a non-map value such as an array, which as? turns into null, and it is
        // rejected here like an empty object; malformed JSON makes parse throw, and that is not
        // caught. Past this check the body is reformed with reformTelemetryData, and an empty map
        // stands in when there is no reformer or no resultInfo. Both maps are then stored with
        // updateParserInfo.
        if (resultBodyMap.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常, resultBodyMap解析为空"
            )
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 使用 insresultResponseReformer 处理后的结果
        val reformedData = insresultResponseReformer?.reformTelemetryData(resultBodyMap)

        // 判断 reformedData 是否为空，如果为空则创建空的 Map
        val parserServiceResult = reformedData?.resultInfo?.toMutableMap()
        // 如果 parserServiceResult 是 null，创建一个新的、空的 Map
            ?: mutableMapOf()

        // 更新 ipgInfo 中的 parserInfo
        ipgInfo?.updateParserInfo(resultBodyMap, parserServiceResult)

        // 返回结果
        return parserServiceResp
    }

    /**
     * Plain telemetry route: only args.data goes into the model. The params reformer result, the
     * service result and the telemetryResponseReformer result are checked in turn. result_body is
     * then parsed, reformed and merged into ipgInfo as in reformPatientTelemetry, and the
     * telemetryResponseReformer result is returned.
     */
    override suspend fun <T> reformData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 第一步 封装解析服务入参
        val insresultParams =
            ParserServicInsresultParamsModel(
                data = args.data)

        // Logs the model as JSON at debug level; the enclosing method's name is taken by
        // reflection from an anonymous object.
        PinsBLELogUtils.share.PinsBLELogDebug(
            object : Any() {}.javaClass.enclosingMethod?.name, "解析数据入参：${JsonTools.toString(insresultParams)}"
        )

        // response is a var because it is reused for the service result below. The run block
        // returns from reformData itself, not just from the lambda, when there is no params
        // reformer.
        var response =
            insresultParamsReformer?.telemetryParamsReformer(insresultParams)
                ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        msg = "调用解析服务解析数据-insresultParamsReformer 为 null"
                    )
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                }

        // (1) reform data
        val reformData = (response.resultInfo as? Map<String, Any>)
        // Null or a non-map resultInfo fails here. An empty map passes, unlike routes that also
        // reject empty input.
        if (reformData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "我要打印数据了22222------------",
        )

        // (1) create params
        val params = ParserServiceParams(cmdType = args.cmdType, args = reformData)
        // Overwrites the params reformer result; from here response holds the parser service
        // result.
        response = getInsresultParameters(params)

        // (3) reform response
        if (!response.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常"
            )
            // The service failure, including a customError from result_code 104, is passed up
            // unchanged.
            return response
        } else {
            // This params shadows the one above; it is the service result map, and null is
            // reported as responseError.
            val params = (response.resultInfo as? Map<String, Any>) ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )

            // (2) 第二步、调用解析服务的遥测响应Reformer
            val insresultResponseModel =
                ParserServiceInsresultResponseModel(params, cmdType = args.cmdType)
            val initialSDKResponseRes = insresultResponseReformer?.telemetryResponseReformer(insresultResponseModel)
                ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
                    )
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                }

            // The reformer's error is wrapped in a new failure result of this route's map type.
            if (!initialSDKResponseRes.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常"
                )
                val errorRes =
                    PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = initialSDKResponseRes.error
                    )
                return errorRes
            }

            val responseJsonDic =
                initialSDKResponseRes.resultInfo as? Map<String, Any>

            //  第三步、将responseData 取出result_body强转String 转json dictary，重组为[String : Any]
            val resultBodyStr = responseJsonDic?.get("result_body") as? String ?: ""

            if (resultBodyStr.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常, resultBodyStr解析为空"
                )
                val errorRes =
                    PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(
                        error = initialSDKResponseRes.error
                    )
                return errorRes
            }
            val resultBodyMap = JSONObject.parse(resultBodyStr) as? Map<String, Any>?
            if (resultBodyMap == null || resultBodyMap.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常, resultBodyMap解析为空"
                )
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }

            // 第四步、更新参数信息
            val handshakeTransferData = resultBodyMap?.let { body ->
                insresultResponseReformer?.reformTelemetryData(data = body)
                    ?.let {
                        // A non-map resultInfo or a null reformer gives null here. The ?: after
                        // the outer let then falls back to an empty mutable map, so the update
                        // below always runs with some reformed map.
                        val map = it.resultInfo as? Map<String, Any>
                        map?.toMutableMap() // 直接转换为 MutableMap
                    }
            } ?:  mutableMapOf()


            // 更新IPG返回数据
            ipgInfo?.updateParserInfo(
                parserData = resultBodyMap,
                reformmedInfo = handshakeTransferData)
            // Callers get the response reformer output with result_body still a JSON string. The
            // parsed and reformed maps only go into ipgInfo.
            return initialSDKResponseRes
        }

    }




    /**
     * Telemetry extension route: args.data is not used. The model carries the handshake result,
     * meta info, device type and the shared telemetryResult. The telemetryPlus reformers are used,
     * and the response reformer's map itself, not a parsed result_body, is merged into ipgInfo.
     */
    override suspend fun <T> reformTelemetryExtData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 1.数据解析入参格式化
        val paramsModel = ParserServicInsresultParamsModel(
            ipgInfo?.getHandShakeResule(),
            ipgInfo?.protocolMetaInfo ?: byteArrayOf(),
            1,
            type.rawValue.toInt(),
            0,
            telemetryResult = telemetryResult
        )
        // 2.格式化失败校验
        val paramsResult = insresultParamsReformer?.telemetryPlusParamsReformer(paramsModel)
        if(paramsResult == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务解析数据-insresultParamsReformer 为 null")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val resultInfo = paramsResult.resultInfo as? MutableMap<String, Any>
        if(resultInfo == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // 3.解析数据
        val reportData = ParserServiceParams(args.cmdType, resultInfo)
        // Success again requires result_code 200 from the service.
        val reportResult = getInsresultParameters(reportData)

        // 4.解析数据结果判断
        if(!reportResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析异常")
            // Service failures are returned unchanged, including customError from result_code 104.
            return reportResult
        }
        val reportResultInfo = reportResult.resultInfo as? MutableMap<String, Any> ?: return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        // 5.数据处理
        val reformModel = ParserServiceInsresultResponseModel(reportResultInfo, args.cmdType)
        // telemetryPlusResponseReformer shapes the service map, and its output is used directly
        // below without any result_body parsing.
        val reformResult = insresultResponseReformer?.telemetryPlusResponseReformer(reformModel)
        if(reformResult == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // 6.解析数据结果判断
        if(!reformResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = reformResult.error)
        }
        val data = reformResult.resultInfo as? MutableMap<String, Any> ?: return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        // Both maps passed to updateParserInfo come from the same response reformer output: the
        // raw one and its reformTelemetryData form, or an empty map if that call gives none.
        val reformData = insresultResponseReformer?.reformTelemetryData(data)?.resultInfo?.toMutableMap() ?: mutableMapOf()
        // 更新IPG解析信息
        this.ipgInfo?.updateParserInfo(data, reformData)
        // Returns the response reformer result, not the reformed map.
        return reformResult
    }

    /**
     * IPG diagnosis route: the model carries the handshake result, device type, args.data,
     * telemetryResult and args.extendData. The service is called through
     * getTeleRepoetInsresultParameters, which does not check result_code. The service map's
     * result_body is cached. When extendData is non-empty and the service names a next
     * instruction, reformNextInsresult sends the follow-up commands before the diagnosis result is
     * returned.
     */
    override suspend fun <T> reformIpgDiagnosisData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 1.数据解析入参格式化
        val paramsModel = ParserServicInsresultParamsModel(
            handshakeResult = ipgInfo?.getHandShakeResule(),
            model = type.rawValue.toInt(),
            data = args.data,
            telemetryResult = telemetryResult
        ).apply {
            // extendData is set after construction with apply. The same args.extendData also
            // decides below whether the follow-up flow may run.
            extendData = args.extendData
        }
        // 2.格式化失败校验
        val paramsResult = insresultParamsReformer?.ipgSelfDiagnosisResponseReformer(paramsModel)
        if(paramsResult == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务解析数据-insresultParamsReformer 为 null")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val resultInfo = paramsResult.resultInfo as? MutableMap<String, Any>
        if(resultInfo == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // 3.解析数据
        val reportData = ParserServiceParams(args.cmdType, resultInfo)
        // Unlike the other routes, success here does not need result_code 200; any successful
        // handle call that gives a map passes.
        val reportResult = getTeleRepoetInsresultParameters(reportData)
        // 4.解析数据结果判断
        if(!reportResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析异常")
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = reportResult.error)
        }
        // reportResult succeeded at this point, and getTeleRepoetInsresultParameters only reports
        // success with a non-null map, so this cast has a map to work on.
        val reportResultInfo = reportResult.resultInfo as MutableMap<String, Any>
        // The report is cached before the follow-up decision, so it is stored even when the
        // follow-up flow fails later.
        cacheParserReport(reportResultInfo)
        
        // 5.解析服务后续流程：响应携带 next 字段时执行后续流程；extendData 为空时直接返回自诊结果
        val extendData = args.extendData
        // Null and empty extendData both end the route here with the diagnosis result.
        if (extendData == null || extendData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-脉冲发生器自诊未携带参数extendData，无需执行后续流程")
            return reportResult
        }
        // A null from parse means the response asked for no further instruction.
        val nextInstruction = ParserNextInstruction.parse(reportResultInfo)
        if (nextInstruction == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-响应未携带 next，按原流程结束")
            return reportResult
        }
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-响应携带 next，开始执行，next参数:${JsonTools.toString(nextInstruction)}")
        val nextResult = reformNextInsresult(nextInstruction)
        if (!nextResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-执行异常 ${nextResult.error}")
            // A follow-up failure replaces the diagnosis result with that failure's error. On
            // success the diagnosis result, not the follow-up's empty map, is returned.
            return PinsBLEResult<MutableMap<String,Any>,PinsBLEError>().failure(error = nextResult.error)
        }
        PinsBLELogUtils.share.PinsBLELog(msg = "解析服务后续流程-执行完成，按原流程返回自诊结果")
        return reportResult
    }


    /**
     * Runs the follow-up instructions requested by the parser service, step by step,
     * until the service no longer asks for another one (at most 16 steps).
     */
    private suspend fun reformNextInsresult(
        firstNext: ParserNextInstruction
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Captured once into a local, so every step uses the same params reformer even if the
        // property changes during the loop.
        val reformer = insresultParamsReformer ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-insresultParamsReformer为空，无法执行")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // Starts as the instruction from the diagnosis response and is replaced after each step by
        // whatever the service asks for next.
        var next: ParserNextInstruction? = firstNext
        var step = 0

        while (next != null) {
            // Counting happens before the limit check. With MAX_NEXT_STEPS at 16, the loop fails
            // when a 17th instruction arrives, after 16 have been sent and checked.
            step++
            if (step > MAX_NEXT_STEPS) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-超过最大步数: 16")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }

            val cmdType = next.cmdType
            val body = next.instructionBody
            // Every instruction, the first included, must carry a non-empty cmdType and a
            // non-empty instruction body.
            if (cmdType.isEmpty() || body.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(function = "解析服务后续流程-第${step}步指令结构异常 CmdType: $cmdType 指令体: $body,")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }

            PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步，next:${JsonTools.toString(next)}")

            // The device is looked up for the parserServiceInstructions operator type on every
            // step. The model also supplies the operatorType, openDataType and resultType used for
            // sending.
            val model = ParserNextInstructionParamsModel(
                instruction = next,
                device = PinsBLE.shared.getCurrentDevice(operatorType = PinsBLECommandOperatorType.parserServiceInstructions)
            )

            // Turns the instruction into command payloads; a failure keeps the reformer's own
            // error.
            val reformResult = reformer.nextInstructionCommandsReformer(model)
            if (!reformResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步指令组装异常 CmdType: $cmdType error: ${reformResult.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = reformResult.error
                )
            }
            val commands = reformResult.resultInfo ?: emptyList()
            // An empty command list is only logged. sendCommands is still called with it, and the
            // reply check below decides the outcome.
            if (commands.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步指令组装结果为空 CmdType: $cmdType")
            }
            // Sends over the current PinsBLE.shared.communicationType; a send failure keeps its
            // own error.
            val sendResult = PinsBLE.shared.sendCommands(
                commands,
                operatorType = model.operatorType,
                openDataType = model.openDataType,
                communicationType = PinsBLE.shared.communicationType,
                resultType = model.resultType,
            )
            if (!sendResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步指令下发异常 CmdType: $cmdType error: ${sendResult.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = sendResult.error)
            }

            val responseList = sendResult.resultInfo?.responseList ?: emptyList()
            // No replies at all ends the run with responseDataEmpty, a different error from the
            // other checks in this loop.
            if (responseList.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步指令下发无应答数据 CmdType: $cmdType")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseDataEmpty
                )
            }

            // All replies are serialized to one JSON string and paired with the instruction and
            // the device type for the result reformer.
            val nextParams = ParserNextResultParamsModel(
                instruction = next,
                resultString = JsonTools.toString(responseList),
                model = type.rawValue.toInt()
            )

            // Its result is passed as the args of an INS_COMM service call, which must return
            // result_code 200. Code 104 can merge changed parameters into parserInfo before that
            // call fails.
            val paramsResult = reformer.nextInstructionResultReformer(nextParams)
            val insParams = ParserServiceParams(
                cmdType = PinsBLEIPGInsType.INS_COMM,
                args = paramsResult
            )
            val nextCheckResult = getInsresultParameters(insParams)
            if (!nextCheckResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步结果回传异常，调用解析服务校验指令执行结果失败 error: ${nextCheckResult.error}")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                    error = nextCheckResult.error
                )
            }

            // The check result's map may name another instruction, which starts the next pass;
            // null ends the loop normally.
            next = ParserNextInstruction.parse(nextCheckResult.resultInfo)
            if (next == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步结果回传完成，服务端未再要求后续指令")
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-第${step}步结果回传完成，服务端要求继续 CmdType: ${next.cmdType}")
            }
        }

        PinsBLELogUtils.share.PinsBLELogWaring(msg = "解析服务后续流程-全部执行完成 共${step}步")
        // The one caller here checks only isSuccess and error, so an empty map is enough.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(emptyMap())
    }

    /**
     * Takes result_body from the service map. A missing or non-string value becomes an empty
     * string, and that empty string is still passed to updateParserReportCache.
     */
    private fun cacheParserReport(resultInfo: Map<String, Any>?) {
        val report = resultInfo?.get(PinsBLEIPGResReformerKey.result_body.rawValue) as? String
            ?: ""
        PinsBLELogUtils.share.PinsBLELogDebug(
            msg = "解析服务报告缓存-" + if (report.isEmpty()) "本次响应无报告，保留上次缓存"
            else "报告长度: ${report.length}"
        )
        ipgInfo?.updateParserReportCache(report)
    }

    /// 握手解析
    ///
    ///
    /// 需要发送ParserInfo（服务获取的用于文件解析的参数）
    override suspend fun <T> reformHandShake(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // 握手结果
        val bs = ipgInfo?.handShakeResule
        // 获取解析器的解析参数
        val parserInfo = ipgInfo?.parserInfo?.deepCopy()
        // 配置解析服务-入参
        val ins = args.cmdType.instructionCmdType()
        // Handshake route: the handshake result and parserInfo after deepCopy go into the model,
        // together with extendData and an instruction cmdType, and pass through
        // commInstructionParamsReformer and the service. The response reformer must return a
        // new_parameters JSON string, which is parsed, reformed and stored. This happens before
        // result_msg_array is checked, so a parameter-change message turns the result into a
        // customError failure after ipgInfo has already been updated.
        val model = ParserServicInsresultParamsModel(
            handshakeResult = bs,
            parserServiceTeleproData = parserInfo
        )
        // The caller's entries go in first and cmdType is written last, so a caller-supplied
        // cmdType key is overwritten by the value from instructionCmdType().
        val extData = mutableMapOf<String, Any>()
        args.extendData?.let {
            extData.putAll(it)
        }
        extData["cmdType"] = ins
        model.extendData = extData

        // This local shadows the property, so the null check and the call below use one value.
        val insresultParamsReformer = insresultParamsReformer
        // This is the same commInstructionParamsReformer the command-instruction route uses, here
        // with handshake result and parser info in the model.
        val args1 = insresultParamsReformer?.commInstructionParamsReformer(model)
        if (args1 == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val data = args1.resultInfo as? Map<String, Any?>
        // Null and empty input maps are both rejected.
        if (data.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val params = ParserServiceParams(cmdType = args.cmdType, data)
        val parameters = getInsresultParameters(params)
        if (!parameters.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return parameters
        }
        val resultData = parameters.resultInfo as? Map<String, Any>
        if (resultData == null) {
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val responseModel = ParserServiceInsresultResponseModel(
            instantiationResult = resultData,
            cmdType = args.cmdType)

        // commInstructionResponseReformer is shared with the command-instruction, MRI and
        // position-check routes.
        val responseArgs = insresultResponseReformer
            ?.commInstructionResponseReformer(responseModel)
        if (responseArgs == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val isSuccess = responseArgs.isSuccess
        if (!isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = responseArgs.error)
        }
        val newYY = responseArgs.resultInfo as? Map<String, Any?>
        if(newYY == null){
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // new_parameters is required here: a missing, non-string or empty value all fail.
        val newParameters = newYY["new_parameters"] as? String ?: ""
        if (newParameters.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // If parseObject's result is not a map, an empty map is used and still stored.
        val oldParameters = JSONObject.parseObject(newParameters) as? MutableMap<String, Any?> ?: mutableMapOf()

        val newTelemetryResult = (insresultResponseReformer?.reformTelemetryData(oldParameters)?.resultInfo as? Map<String, Any?>)?.toMutableMap() ?: mutableMapOf()

        ipgInfo?.updateParserInfo(oldParameters, newTelemetryResult)

        // A missing result_msg_array, or one that is not a list of maps, counts as no messages.
        val arr = newYY["result_msg_array"] as? List<Map<String, Any?>> ?: listOf()
        if (arr.isNotEmpty()) {
            // Example: with two messages where only the second msg_code names an IconEnum whose
            // paramsChangeMsg() is true, the check gives true. The route then returns customError
            // even though newYY was produced and parser info was updated.
            val hasNeedLoadnewinfoview = checkParserForParamsChange(arr)
            if (hasNeedLoadnewinfoview) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析,握手解析返回了弹窗，需要先展示弹窗，刷新UI")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.customError)
            }
        }
        // Success returns the whole response reformer map, with new_parameters still a string.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(resultInfo = newYY)
    }

    /// 检测解析返回的弹窗信息中是否包含参数变更提示
    ///
    /// - Parameter resultInfoList: 解析后的弹窗信息
    /// - Returns: 是否需要弹窗
    fun checkParserForParamsChange(resultInfoList: List<Map<String, Any?>>): Boolean {
        // Scans every message without stopping early; one match is enough for true. A missing or
        // non-string msg_code is looked up as an empty string.
        var result = false
        for (message in resultInfoList) {
            val msg_code = message["msg_code"] as? String ?: ""
            val iconEnum = IconEnum.getIconEnumByName(msg_code)
            if (iconEnum?.paramsChangeMsg() == true) {
                result = true
            }
        }
        return result
    }

    /**
     * Reformats telemetry instruction data: builds the parameter and response models,
     * calls the reformers and merges the resulting parameters into the ipg info.
     */
    override suspend fun <T> reformCommInstructionData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        //设备的Handshake信息
        val handshakeResult = ipgInfo?.handShakeResule

        val parameterMap = if ((ipgInfo?.tempParserInfo?.isNotEmpty() == true)) {
            //IPGInfo的临时信息
            ipgInfo?.tempParserInfo
        } else {
            //IPGInfo的parameter信息
            ipgInfo?.parserInfo
        }

        // The value derived from cmdType goes into extendData under the cmdType key after the
        // caller's entries, so it overrides any caller value.
        val semdType = args.cmdType.instructionCmdType()

        //获取Telemtry的参配参数用
        val paraParams = ParserServicInsresultParamsModel(
            cmdType = args.cmdType).apply {
            // Copies the caller's extendData into a fresh map, so args.extendData itself is not
            // changed by the cmdType entry.
            val mapFlag = mutableMapOf<String, Any>()
            args.extendData?.let {
                mapFlag.putAll(it)
            }
            mapFlag["cmdType"] = semdType
            extendData = mapFlag
        }

        // This let is the scope function on the reformer object; it only serves to log and return
        // from the whole method when there is no params reformer.
        val resultParams = insresultParamsReformer?.commInstructionParamsReformer(paraParams) ?: let {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val resultData = resultParams.resultInfo
        if (resultData.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        //请求发送服务
        val serviceParams = ParserServiceParams(cmdType = args.cmdType, args = resultData)
        // Success needs result_code 200 from the service. A failure, including customError from
        // 104, is returned unchanged in the else branch.
        val bleResponse = getInsresultParameters(serviceParams)
        if (bleResponse.isSuccess) {
            val response = bleResponse.resultInfo
                ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            val paramsMap = ipgInfo?.tempParserInfo
            // tempParserInfo must be non-empty here. It is read after the service call, so it
            // holds whatever is there by then, and null or empty fails even though the service
            // succeeded.
            if (paramsMap?.isEmpty() != false) {
                PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-【new_parameters为空】")
                return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            } else {
                //交给【I_ParserServiceInsresultResponseReformer】做数据处理
                val responseModel = ParserServiceInsresultResponseModel(
                    cmdType = args.cmdType,
                    instantiationResult = response)

                //response处理
                val resultMap = insresultResponseReformer?.commInstructionResponseReformer(responseModel) ?: let {
                    PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务解析数据-insresultResponseReformer 为 null")
                    return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }

                if (resultMap.isSuccess) {
                    val final = resultMap.resultInfo ?: let {
                        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                    }
                    // orEmpty turns a missing or non-string new_parameters into an empty string,
                    // and that fails.
                    val tempResult = (final.get("new_parameters") as? String).orEmpty()
                    if (tempResult.isEmpty()) {
                        PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
                        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                    } else {
                        //更新IPGInfo
                        val mutableParams = (JSONObject.parseObject(tempResult) as? MutableMap<String, Any?>) ?: mutableMapOf()
                        val tempMap = insresultResponseReformer?.reformTelemetryData(data = mutableParams)?.resultInfo?.toMutableMap() ?: mutableMapOf()
                        // The parsed new_parameters and their reformed form are stored, and the
                        // caller then gets the response reformer map unchanged.
                        ipgInfo?.updateParserInfo(parserData = mutableParams, reformmedInfo = tempMap)
                        //1. Telemetry指令 -> 直接返回response
                        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(resultInfo = final)
                    }
                } else {
                    PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析 数据处理 异常")
                    return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = resultMap.error)
                }
            }

        } else {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析异常")
            return bleResponse
        }
    }

    /**
     * Turns an IPG reply into a map in three steps: build the parse parameters, ask the parse service,
     * then convert the result. Any missing piece ends in a failure result rather than an exception.
     */
    // 等级协商的结果信息 以及ipg信息


    override suspend fun <T> reformOpenBLEData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        
        // 第一部 情况解析参数
        val param = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            type.rawValue.toInt(),
            0,
            data = args.data)
        // The model carries the handshake result, no meta info, the device type and args.data, and
        // goes through ipgBlueSwitchReformer.
        val ir =  insresultParamsReformer?.ipgBlueSwitchReformer(param)
        if (ir == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.responseError)
        }

        // 检查返回结果
        val paramsInfo = ir.resultInfo
        // Null and empty input maps both fail before the service is called.
        if (paramsInfo == null || paramsInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 第二步 获取解析服务解析结果
        val parserServerBackInsresultParamsModel =
            ParserServiceParams(args.cmdType, args = paramsInfo)
        val dataResult = getInsresultParameters(parserServerBackInsresultParamsModel)
        if(!dataResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常"
            )
            return dataResult
        }

        val pData = dataResult.resultInfo
        if(pData==null){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }


        // 第三步 转换数据
        val parser =
            if (ipgInfo?.tempParserInfo == null || ipgInfo?.tempParserInfo!!.isEmpty()) {
                ipgInfo?.parserInfo
            } else {
                ipgInfo?.tempParserInfo
            }
        val responseModel = ParserServiceInsresultResponseModel(
            pData, args.cmdType)
        // The response reformer's map is merged into ipgInfo as it is; this route does not parse
        // new_parameters.
        val psrResult = insresultResponseReformer?.ipgBlueSwitchResponseReformer(responseModel)
        if (psrResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.responseError)
        }

        if(!psrResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = psrResult.error)
        }

        val result = psrResult.resultInfo
        if(result==null){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }



        // 处理新协议数据
        val structResult = insresultResponseReformer?.reformTelemetryData(result)
        // The reformed map is both stored and returned. If reformTelemetryData gives no map, an
        // empty map is stored and an empty success is returned.
        val mutableResult = structResult?.resultInfo?.toMutableMap()?:mutableMapOf()

        // 更新新协议数据
        ipgInfo?.updateParserInfo(result,mutableResult)

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(mutableResult)
    }

    /**
     * Exception event read: the same three stages as the open-BLE route, using the
     * getExceptionEvent reformers. When new_parameters is missing or empty, the response map is
     * returned without touching ipgInfo. Otherwise it is parsed, reformed and stored, and the
     * response map is still what is returned.
     */
    override suspend fun <T> reformGetExceptionEvent(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // 第一部 情况解析参数
        val param = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            type.rawValue.toInt(),
            0,
            data = args.data)
        val ir =  insresultParamsReformer?.getExceptionEventParamsReformer(param)
        if (ir == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.responseError)
        }

        // 检查返回结果
        val paramsInfo = ir.resultInfo
        if (paramsInfo == null || paramsInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 第二步 获取解析服务解析结果
        val parserServerBackInsresultParamsModel =
            ParserServiceParams(args.cmdType, args = paramsInfo)
        val dataResult = getInsresultParameters(parserServerBackInsresultParamsModel)
        if(!dataResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常"
            )
            return dataResult
        }

        val pData = dataResult.resultInfo
        if(pData==null){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 第三步 转换数据
        val responseModel = ParserServiceInsresultResponseModel(pData, args.cmdType)
        val lastDic =  insresultResponseReformer?.getExceptionEventResponseReformer(responseModel)
        if (lastDic == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = PinsBLEProgramError.responseError)
        }

        if(!lastDic.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常"
            )
            return PinsBLEResult<Map<String, Any>, PinsBLEError>()
                .failure(error = lastDic.error)
        }

        val result = lastDic.resultInfo
        if(result==null){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // Unlike the instruction routes, an empty new_parameters is a success here, not a failure.
        val newParameters = result["new_parameters"] as? String ?: ""
        if (newParameters.isEmpty()) {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result)
        }
        val newParametersMap =
            JSONObject.parseObject(newParameters) as? MutableMap<String, Any> ?: mutableMapOf()
        val structResult = insresultResponseReformer?.reformTelemetryData(newParametersMap)
        val mutableResult = structResult?.resultInfo?.toMutableMap()?:mutableMapOf()

        // 更新新协议数据
        ipgInfo?.updateParserInfo(newParametersMap,mutableResult)

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(result)
    }


    // 清除异常事件
    override suspend fun <T> reformClearExceptionEvent(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Clear exception event route: no args.data is sent, only the handshake result, device
        // type and the fixed 1 and 0. Its response model also carries parserInfo twice. As with
        // the exception read, an empty new_parameters returns success without updating ipgInfo.
        val paramModel = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            type.rawValue.toInt(),
            0)

        val insresultResult =
            insresultParamsReformer?.clearExceptionEventParamsReformer(paramModel)

        // 检查入参reformer是否成功
        if (insresultResult==null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // Null and empty input maps both fail; the !! below relies on resultInfo still being
        // non-null when it is read again.
        if (insresultResult.resultInfo==null || insresultResult.resultInfo?.isEmpty()==true){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 调用解析服务
        val jsonData = ParserServiceParams(args.cmdType,insresultResult.resultInfo!!)
        val result=this.getInsresultParameters(jsonData)
        if (!result.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return result
        }

        // The elvis inside the argument list returns from the whole method when the service map is
        // null.
        val model = ParserServiceInsresultResponseModel(result.resultInfo?:return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError), args.cmdType, ipgInfo?.parserInfo, ipgInfo?.parserInfo)
        val res = insresultResponseReformer?.clearExceptionEventResponseReformer(model)

        // 检查出参reformer是否成功
        if (res==null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        if (!res.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = res.error)
        }

        val resData = res.resultInfo?:return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        // A missing or non-string new_parameters counts as empty and means nothing to store.
        val newParamsString=resData["new_parameters"]as?String ?:""

        // 检查new_parameters字段
        if (newParamsString.isEmpty()){
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resData)
        }

        val temp = JSONObject.parseObject(newParamsString)
        val telecData = temp as? MutableMap<String,Any> ?: mutableMapOf()

        val data = insresultResponseReformer?.reformTelemetryData(telecData)
        val resInfo = data?.resultInfo?.toMutableMap() ?: mutableMapOf()
        ipgInfo?.updateParserInfo(telecData, resInfo)

        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resData)

    }
    // 读取操作日志
    override suspend fun <T> reformGetOperationLog(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // Operation log route: the same input as the clear-event route. Here the whole response
        // reformer map, not new_parameters, is reformed and stored, and the reformed map is
        // returned.
        val paramModel = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            type.rawValue.toInt(),
            0)

        val insresultResult =
            insresultParamsReformer?.getOperationLogParamsReformer(paramModel)

        // 检查入参reformer是否成功
        if (insresultResult==null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        if (insresultResult.resultInfo==null || insresultResult.resultInfo?.isEmpty()==true){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)}

        // 调用解析服务
        val jsonData = ParserServiceParams(args.cmdType,insresultResult.resultInfo!!)
        val result=this.getInsresultParameters(jsonData)
        if (!result.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return result
        }

        val model = ParserServiceInsresultResponseModel(result.resultInfo?:return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError), args.cmdType, ipgInfo?.parserInfo, ipgInfo?.parserInfo)
        val res = insresultResponseReformer?.getOperationLogResponseReformer(model)

        // 检查出参reformer是否成功
        if (res==null){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        if (!res.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = res.error)
        }

        val temp = res.resultInfo?:return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        val data = insresultResponseReformer?.reformTelemetryData(temp)

        val resInfo = data?.resultInfo?.toMutableMap() ?: mutableMapOf()
        ipgInfo?.updateParserInfo(temp, resInfo)

        // Returns the reformed map, unlike the clear and read event routes, which return the
        // response map.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resInfo)
    }

    // Declared elsewhere in this class:
    //   fun getType(): PinsBLEDeviceType
    //   private suspend fun getInsresultParameters(params: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError>

    override suspend fun <T> reformMRICtrlData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // 解析
        val paramModel = ParserServicInsresultParamsModel()
        // MRI control route: the model is built empty, so no handshake result, device type or data
        // from this route reaches mriCtrlParamsReformer. After the service call tempParserInfo
        // must be non-empty, and new_parameters is required.
        val paramModelStringResult = insresultParamsReformer?.mriCtrlParamsReformer(paramModel)
        if (paramModelStringResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // Null or a non-map resultInfo becomes an empty map and is rejected with the empty input.
        @Suppress("UNCHECKED_CAST")
        val paramModelString = paramModelStringResult.resultInfo as? Map<String, Any> ?: emptyMap()
        if (paramModelString.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return  PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val parnsInsrModel = ParserServiceParams(args.cmdType, paramModelString)
        val parseResult = getInsresultParameters(parnsInsrModel)
        if (!parseResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return parseResult
        }
        @Suppress("UNCHECKED_CAST")
        val parseDict = parseResult.resultInfo as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        // 解析 new_parameters
        val tempParserInfo = ipgInfo?.tempParserInfo
        // Checked after the service call; null or empty gives responseDataEmpty rather than
        // responseError.
        if (tempParserInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【new_parameters解析异常】")
            return  PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        val responseModel = ParserServiceInsresultResponseModel(
            instantiationResult = parseDict,
            cmdType = args.cmdType)
        // The MRI route reuses commInstructionResponseReformer for its reply.
        val responseResult = insresultResponseReformer?.commInstructionResponseReformer(responseModel)
        if (responseResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        if (!responseResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = responseResult.error)
        }

        @Suppress("UNCHECKED_CAST")
        val data = responseResult.resultInfo as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        // 更新 Parser Info
        val newParserString = (data["new_parameters"] as? String).orEmpty()
        if (newParserString.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        @Suppress("UNCHECKED_CAST")
        val temParIns = (JSONObject.parseObject(newParserString) as? MutableMap<String, Any>) ?: mutableMapOf()
        // With no response reformer, or no result from it, an empty map is passed as the reformed
        // part of the update.
        val newsTemParIns = insresultResponseReformer?.reformTelemetryData(temParIns)?.resultInfo?.toMutableMap() ?: mutableMapOf()
        ipgInfo?.updateParserInfo(parserData = temParIns, reformmedInfo = newsTemParIns)
        // Returns the response reformer map, with new_parameters still a string.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(data)
    }

    /**
     * Position check route: the model handed to positionCheckReformer is empty, and after the
     * service call tempParserInfo must be non-empty. new_parameters from
     * commInstructionResponseReformer is parsed, reformed and stored, and the response reformer
     * map is returned.
     */
    override suspend fun <T> reformPositionCheckData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map <String,Any>, PinsBLEError> {
        var handShakeResule: ByteArray? = null
        val ipgInfo1 = ipgInfo
        if (ipgInfo1 != null) {
            handShakeResule = ipgInfo1.handShakeResule
        }

        // Prefer the temporary parser info when present, otherwise the regular parser info
        val tempParserInfo = ipgInfo?.tempParserInfo
        val ipgParserInfo = if (tempParserInfo != null && tempParserInfo.isNotEmpty()) {
            ipgInfo?.tempParserInfo
        } else {
            ipgInfo?.parserInfo
        }

        var new_parameters_str = ParserServicInsresultParamsModel()

        val paserInsresultParamsResult: PinsBLEResult<Map<String, Any?>, PinsBLEError>? =
            this.insresultParamsReformer?.positionCheckReformer(new_parameters_str)
        if (paserInsresultParamsResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        val paserInsresultInfo = paserInsresultParamsResult.resultInfo
        if (paserInsresultInfo == null || paserInsresultInfo.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        val params = ParserServiceParams(
            args.cmdType,
            paserInsresultInfo
        )
        val parserResult = this.getInsresultParameters(params)
        if (!parserResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return parserResult
        }
        val parserInfo = parserResult.resultInfo ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
            error = PinsBLEProgramError.responseError
        )
        // Null or empty tempParserInfo yields responseDataEmpty, the same as in the MRI and
        // monitor routes.
        val new_parameters_str2 = ipgInfo?.tempParserInfo
        if (new_parameters_str2 == null || new_parameters_str2.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【new_parameters解析异常】")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseDataEmpty
            )
        }


        val responseModel = ParserServiceInsresultResponseModel(
            instantiationResult = parserInfo,
            cmdType = args.cmdType)
        // Position check also shares commInstructionResponseReformer.
        val responseReformerResult = this.insresultResponseReformer?.commInstructionResponseReformer(
            responseModel
        )

        if (responseReformerResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        if (!responseReformerResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = responseReformerResult.error
            )
        }

        val resultInfo = responseReformerResult.resultInfo ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
            error = PinsBLEProgramError.responseError
        )
        // 更新数据
        val new_parameters_str3 = resultInfo.get("new_parameters") as? String ?: ""
        if (new_parameters_str3.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        var dictforparserinfo: MutableMap<String, Any> = mutableMapOf()
        val parserInfo2 = JSONObject.parseObject(new_parameters_str3)
        // Only a map result replaces the empty default. Any other parse result leaves an empty
        // map, which is still stored.
        if (parserInfo2 is MutableMap<*, *>) {
            dictforparserinfo = parserInfo2 as MutableMap<String, Any>
        }

        val temp_tele_ctrl_struct: MutableMap<String, Any>
        if (this.insresultResponseReformer == null) {
            temp_tele_ctrl_struct = mutableMapOf()
        } else {
            val reformTelemetryDataResult = this.insresultResponseReformer?.reformTelemetryData(dictforparserinfo)
            if (reformTelemetryDataResult != null) {
                temp_tele_ctrl_struct = reformTelemetryDataResult.resultInfo?.toMutableMap() ?: mutableMapOf()
            } else {
                temp_tele_ctrl_struct = mutableMapOf()
            }
        }
        ipgInfo?.updateParserInfo(dictforparserinfo, temp_tele_ctrl_struct)
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo)
    }

    // This file shows part of the class PinsBLEParserServiceTelemetryResponseReformer.
    // This part holds the suspending reform of parameter save and recovery data.
    // Members used here but declared in other parts:
    //   fun getType(): PinsBLEDeviceType
    //   fun getIpgInfo(): PinsBLEIpgInfo?
    //   private suspend fun getInsresultParameters(params: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError>
    /// 参数保存和恢复
    override suspend fun <T> reformParamSaveAndRecoveryData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // Parameter save and recovery route: sends the handshake result, the group id and the
        // temporary parser info (or parserInfo when that is empty) through
        // programSaveParamsReformer and the service, then programSaveResponseReformer. For IPG
        // types where isMetaInfoIpg() is true, the parsed new_parameters only replace
        // tempParserInfo and the parsed result_body is returned. For other types they are stored
        // with updateParserInfo and the reformed map is returned.
        val handShakeResule = ipgInfo?.handShakeResule
        // 获取groupId
        val groupId = args.extendData?.get("group_id") as? Int ?: -1
        // group_id must be an Int. A missing or non-Int value maps to -1 and fails, and so does an
        // actual -1. Example: {"group_id": 2} proceeds, while {"group_id": "2"} fails because the
        // string does not cast to Int.
        if (groupId == -1) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务解析数据失败-groupId为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        /**
         * 获取临时-parser info
         */
        val hasTempProcessedParams = ipgInfo != null && ipgInfo?.tempParserInfo?.isNullOrEmpty() == false
        // The temporary parser info wins when it is non-empty; null or empty falls back to
        // parserInfo.
        val targetParserInfo = if (hasTempProcessedParams) ipgInfo?.tempParserInfo else ipgInfo?.parserInfo
        // 实现解析服务入参Reformer
        val paramsModel = ParserServicInsresultParamsModel(
            handshakeResult = handShakeResule,
            groupId = groupId,
            parserServiceTeleproData = targetParserInfo
        )
        // A null reformer returns from the whole route through run.
        val paramsReformer =
            insresultParamsReformer?.programSaveParamsReformer(params = paramsModel) ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务解析数据-insresultResponseReformer 为 null")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        // 校验新数据
        // 检查 resultInfo 是否为 Map<String, Any> 类型且不为空
        @Suppress("UNCHECKED_CAST")
        val parametersMap =
            (paramsReformer.resultInfo as? Map<String, Any>)?.takeIf { it.isNotEmpty() } ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务-数据解析入参Reformer异常")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        // 调用解析服务去解析数据
        val model =
            ParserServiceParams(
                cmdType = args.cmdType,
                args = parametersMap
            )
        val result = getInsresultParameters(args = model)
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析异常")
            return result
        }

        val resultInfo =
            result.resultInfo as? Map<String, Any> ?: run {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        // result_body is parsed up front. A non-map parse result becomes an empty map, and that
        // map is what the meta-info branch returns.
        @Suppress("UNCHECKED_CAST")
        val reformData =
            (JSONObject.parseObject(resultInfo["result_body"] as? String ?: "") as? Map<String, Any>)
                ?: mutableMapOf()

        // 获取需要恢复的值
        val recoverParamsData = ipgInfo?.parserInfo?.takeIf { it.isNotEmpty() } ?: run {
            // The route stops here when parserInfo is null or empty.
            PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务-数据解析 数据处理异常,恢复医生设置-原始数据reformData为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 实现解析服务出参Reformer
        val r_model =
            ParserServiceInsresultResponseModel(
                instantiationResult = resultInfo,
                cmdType = args.cmdType)

        // programSaveResponseReformer gets only the service map and the command type, not the
        // parser info chosen above.
        val r_result =
            insresultResponseReformer?.programSaveResponseReformer(params = r_model) ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务解析数据-insresultResponseReformer 为 null")
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        // 校验出参Reformer结果
        if (r_result.isSuccess) {
            val r_resultInfo =
                r_result.resultInfo
                    as? Map<String, Any> ?: run {
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }
            // 恢复数据
            @Suppress("UNCHECKED_CAST")
            val newParametersStr =
                (r_resultInfo["new_parameters"] as? String)?.takeIf { it.isNotEmpty() } ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }

            // A non-map parse result becomes an empty map, which the meta-info branch rejects
            // below.
            var newParameters =
                JSONObject.parseObject(newParametersStr) as? MutableMap<String, Any>
                    ?: mutableMapOf()

            val finalResult =
                insresultResponseReformer?.reformTelemetryData(data = newParameters)

            // 保存到原始数据
            val finalResultInfo =
                (finalResult?.resultInfo as? Map<String, Any>)?.toMutableMap() ?: mutableMapOf()

            // 保存
            if (this.ipgInfo?.ipgType?.isMetaInfoIpg() == true) {
                // Meta-info IPG types keep the parsed parameters only in tempParserInfo, and an
                // empty parse fails. The check reads ipgInfo.ipgType, not this.type.
                if (newParameters.isEmpty()) {
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }
                // Replaces tempParserInfo with the new map. parserInfo and the reformed map
                // computed above are left untouched on this path.
                this.ipgInfo?.tempParserInfo = newParameters
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformData)
            } else {
                // Other types merge the parameters and their reformed form into ipgInfo and return
                // the reformed map.
                this.ipgInfo?.updateParserInfo(parserData = newParameters, reformmedInfo = finalResultInfo)
            }
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(finalResultInfo)
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(msg= "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = r_result.error)
        }
    }

    // IPG 设备信息

    // 设置远端参数 Reformer

    // 返回响应reformer

    // 获取分组设置
    override suspend fun <T> reformGetGroupData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // Group settings read: the group id comes from extendData under GroupID, a different key
        // from the group_id of the save route, and must be an Int other than -1. The model carries
        // the handshake result, device type, group id, args.data and the temporary parser info
        // when non-empty. For meta-info IPG types, new_parameters from the service map is parsed
        // and stored directly. Otherwise result_body must be present and parserInfo non-empty, and
        // getGroupResponseReformer's map is reformed and stored.
        val encryptKey = this.ipgInfo?.handShakeResule
        val extendData = args.extendData
        val groupId = extendData?.get("GroupID") as? Int ?: -1
        if (groupId == -1) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务解析数据失败-groupId为空")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // 转换设备类型字符串为models.type 对应
        val type = this.type.rawValue.toInt()

        // 1.请求服务获取参数
        val insresultParamsModel = ParserServicInsresultParamsModel(
            encryptKey,
            null,
            1,
            type,
            0,
            groupId,
            data = args.data,
            // 处理临时参数
            parserServiceTeleproData = if (this.ipgInfo?.tempParserInfo?.isNotEmpty() == true) this.ipgInfo?.tempParserInfo else this.ipgInfo?.parserInfo
        )

        // getGroupParamsReformer receives the model; a null result means there is no params
        // reformer.
        val paramsResult = this.insresultParamsReformer?.getGroupParamsReformer(insresultParamsModel)
        if (paramsResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val paramsInfo = paramsResult.resultInfo
        if (paramsInfo.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析入参Reformer异常")
            return  PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 2. 请求解析服务解析参数
        val insresultParamsObj = ParserServiceParams(
            cmdType = args.cmdType,
            args = paramsInfo
        )
        val result = this.getInsresultParameters(args = insresultParamsObj)
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析异常")
            return result
        }

        val resumeParams = result.resultInfo ?: return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError);

        // 3. 远端reformat Change
        val ipgInfo = PinsBLE.shared.ipgInfo
        // This local ipgInfo comes from PinsBLE.shared.ipgInfo and shadows the property only for
        // the type check. The updates below go through this.ipgInfo, the command factory's info.
        val ipgType = ipgInfo?.ipgType

        if (ipgType?.isMetaInfoIpg() == true) {
            // new_parameters is read from the service map itself here, not from a response
            // reformer result.
            val newParametersStr = resumeParams["new_parameters"] as? String ?: ""
            if (newParametersStr.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析 数据处理 异常,恢复医生设置返回的new_paremeters为空")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }


            // new_parameters转为map
            val newParameters = JSONObject.parseObject(newParametersStr)


            val responseReformer = this.insresultResponseReformer
            // Without a response reformer the parameters are still stored, paired with an empty
            // reformed map, and an empty success is returned.
            if (responseReformer == null) {
                val parms: MutableMap<String, Any> = mutableMapOf()
                // 更新解析信息
                this.ipgInfo?.updateParserInfo(parserData = newParameters, reformmedInfo = parms)
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(parms)
            }

            // 转换数据
            val responseResult = responseReformer.reformTelemetryData(newParameters)
            val parms: MutableMap<String, Any> = if (responseResult?.resultInfo != null) responseResult?.resultInfo!!.toMutableMap() else mutableMapOf()

            // 更新解析信息
            this.ipgInfo?.updateParserInfo(newParameters, parms)
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(parms)
        } else {
            // Non-meta types need result_body in the service map; a missing or empty value fails.
            val resultBodyStr = resumeParams["result_body"] as? String ?: ""
            if (resultBodyStr.isEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析 数据处理 异常,恢复医生设置返回的result_body为空")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

            val resultBody = JSONObject.parseObject(resultBodyStr)

            // reformData
            val reformData = this.ipgInfo?.parserInfo
            // reformData 为空 需要处理
            if (reformData.isNullOrEmpty()) {
                // Checked before the response reformer runs; an empty parserInfo stops the route.
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析 数据处理异常,恢复医生设置-原始数据reformData为空")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

            // 请求解析服务 处理数据
            val reformModel = ParserServiceInsresultResponseModel(
                instantiationResult = resumeParams,
                cmdType = args.cmdType,
                extendData = args.extendData
            )
            // extendData is passed along with the service map to this response reformer.
            val reformResult: PinsBLEResult<Map<String, Any>, PinsBLEError>? = this.insresultResponseReformer?.getGroupResponseReformer(reformModel)

            if (reformResult == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务解析数据-insresultResponseReformer 为 null")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

            if (!reformResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "调用解析服务-数据解析 数据处理 异常")
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = reformResult.error)
            }

            val responseInfo = reformResult.resultInfo
            if (responseInfo == null) {
                return PinsBLEResult<Map<String,Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }
            // 转换数据
            val resumeResponse = this.insresultResponseReformer?.reformTelemetryData(responseInfo)
            // 生成数据
            val parms: MutableMap<String, Any> = if (resumeResponse?.resultInfo != null) resumeResponse?.resultInfo!!.toMutableMap() else mutableMapOf()

            // 更新解析信息
            this.ipgInfo?.updateParserInfo(responseInfo, parms)
            // The response reformer map is stored as parser data, and its reformed form is
            // returned.
            return PinsBLEResult<Map<String,Any>, PinsBLEError>().success(parms)
        }
    }

    /**
     * Device status info route: the handshake result, device type and the fixed 1 and 0 go through
     * updateDevcieStatusInfoParamsReformer and the service, then
     * updateDevcieStatusInfoResponseReformer. The response map is reformed, both maps are stored
     * with updateParserInfo, and the reformed map is returned.
     */
    override suspend fun <T> reformDeviceStatusInfoData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val model = ParserServicInsresultParamsModel(
            ipgInfo?.handShakeResule,
            null,
            1,
            type.rawValue.toInt(),
            0)
        val paramReformerResult = insresultParamsReformer?.updateDevcieStatusInfoParamsReformer(
            model
        )
        if (paramReformerResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // Null, non-map and empty input maps all fail here.
        val parserResult = paramReformerResult.resultInfo as? Map<String, Any?>
        return if (parserResult == null || parserResult.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        } else {
            val parserResponseResult = getInsresultParameters(
                ParserServiceParams(
                    args.cmdType,
                    parserResult
                )
            )
            if (!parserResponseResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
                return  parserResponseResult
            } else {
                val result = parserResponseResult.resultInfo as? Map<String, Any>
                if (result == null) {
                    PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                } else {
                    val responseReformModel =
                        ParserServiceInsresultResponseModel(instantiationResult = result, cmdType = args.cmdType)
                    val reformResponse = insresultResponseReformer?.updateDevcieStatusInfoResponseReformer(responseReformModel)
                    if (reformResponse == null) {
                        PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
                        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                    } else if (!reformResponse.isSuccess) {
                        PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
                        return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = reformResponse.error)
                    } else {
                        val resultReformModelReponse = reformResponse.resultInfo as Map<String, Any?>?
                        if (resultReformModelReponse == null) {
                            PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                        } else {
                            val dataReformer = insresultResponseReformer?.reformTelemetryData(resultReformModelReponse)
                            val result = dataReformer?.resultInfo?.toMutableMap() ?: mutableMapOf()
                            ipgInfo?.updateParserInfo(resultReformModelReponse, result)
                            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(result)
                        }
                    }
                }
            }
        }
    }

    /**
     * Event trigger route: only the device type and args.data go into
     * eventMonitoringPowerSpectrumSingleTriggerParamsReformer. new_parameters from the response is
     * required; it is parsed, reformed and stored, and the reformed map is returned.
     */
    override suspend fun<T> reformEventTriggerData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val protocol = ipgInfo?.handShakeResule

        /// 拼接入参
        val paramsReformerParams = ParserServicInsresultParamsModel(
            model = this.type.rawValue.toInt(),
            data = args.data)

        /// 调用解析服务 - eventMonitoringPowerSpectrumSingleTriggerParamsReformer
        val eventMonitoringParamsArgs =  this.insresultParamsReformer?.eventMonitoringPowerSpectrumSingleTriggerParamsReformer(paramsReformerParams)
        /// 结果判空
        if (eventMonitoringParamsArgs == null){
            // 打印日志
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        /// 解析成功更新数据
        val paramsResult = eventMonitoringParamsArgs.resultInfo
        // isNullOrEmpty rejects both a missing and an empty input map.
        if (paramsResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            /// 不处理报错直接返回
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        /// 数据转发给解析服务处理
        val result = this.getInsresultParameters(ParserServiceParams(args.cmdType, paramsResult))
        if (result.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return result
        }
        /// 调用解析 - eventMonitoringPowerSpectrumSingleTriggerResponseReformer
        val params = result.resultInfo
        if (params == null) {
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        val responseParams = ParserServiceInsresultResponseModel(
            instantiationResult = params,
            cmdType = args.cmdType)
        val responseResult = this.insresultResponseReformer?.eventMonitoringPowerSpectrumSingleTriggerResponseReformer(responseParams)
        if (responseResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        if (responseResult.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = responseResult.error)
        }
        /// 更新设备信息中的eventList
        val resultInfo = responseResult.resultInfo ?: return  PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
            error = PinsBLEProgramError.responseError
        )
        // new_parameters is required; a missing or empty value fails even after the response
        // reformer succeeded.
        val parametersText = resultInfo["new_parameters"] as? String ?: ""
        if (parametersText.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 将 JSON 字符串转换为 Map
        val responseMap = JSONObject.parseObject(parametersText) as? MutableMap<String, Any?> ?: mutableMapOf()
        // 处理遥测特殊逻辑调用遥测数据
        val reformTelemetryResult = this.insresultResponseReformer?.reformTelemetryData(responseMap)

        // The reformed map keeps nullable values, matching this route's Map<String, Any?> result.
        val reformResult = reformTelemetryResult?.resultInfo?.toMutableMap() ?: mutableMapOf<String, Any?>()

        this.ipgInfo?.updateParserInfo(responseMap,reformResult)
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(
            resultInfo = reformResult
        )
    }

    /**
     * Patient program route: the model carries the handshake result, device type, and group_id and
     * prom_id from extendData (each 0 when missing or not an Int). It also carries
     * args.operationType, args.data and the temporary parser info when present. After the service
     * call tempParserInfo must be non-empty, and new_parameters must parse to a non-empty map.
     * That map is stored with its reformed form, and the response map is returned.
     */
    override suspend fun <T> reformPatientProgramData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // 创建Insresult解析数组

        val hand_shake = this.ipgInfo?.getHandShakeResule()
        // The temporary parser info is used only when ipgInfo, tempParserInfo and its content are
        // all present; otherwise parserInfo is used, which may be null.
        val parserAry = if (this.ipgInfo != null && this.ipgInfo?.tempParserInfo != null && this.ipgInfo
                ?.tempParserInfo?.isNotEmpty() == true
        ) {
            this.ipgInfo?.tempParserInfo
        } else {
            this.ipgInfo?.parserInfo
        }

        // 实例化参数小甲乙同步in模型，准备进行In同步解析方法调用
        val paramModel = ParserServicInsresultParamsModel(
            handshakeResult = hand_shake,
            protocolType = 1,
            model = this.type.rawValue.toInt(),
            sn = 0,
            groupId = args.extendData?.get("group_id") as? Int ?: 0,//group_id 换成sub_type
            programId = args.extendData?.get("prom_id") as? Int ?: 0,
            operatorType = args.operationType,
            data = args.data,
            parserServiceTeleproData = parserAry
        )

        // 通过参数重整对象生成小甲乙同步in解析参数
        val paramsRes =
            this.insresultParamsReformer?.programPatientBasicParamsReformer(paramModel);

        if (paramsRes == null) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val paramsBlock: Map<String, Any?>? = paramsRes.resultInfo

        if (paramsBlock == null || paramsBlock.isEmpty()) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析入参Reformer异常"
            )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        // 创建服务参数对象
        val parserParamsModel = ParserServiceParams(
            args.cmdType,
            paramsBlock
        )

        val apiResult = this.getInsresultParameters(parserParamsModel)


        if (!apiResult.isSuccess) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析异常"
            )

            return apiResult
        }

        val data = apiResult.resultInfo

        if (data == null) {// 错误检查

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val tempParserInfo = this.ipgInfo?.tempParserInfo

        // Null or empty tempParserInfo gives responseDataEmpty.
        if (tempParserInfo.isNullOrEmpty()) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "【new_parameters解析异常】"
            )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        // The response model carries the service map, the command type, parserInfo, the checked
        // tempParserInfo and extendData.
        val responseModel = ParserServiceInsresultResponseModel(
            data,
            args.cmdType,
            this.ipgInfo?.parserInfo,
            tempParserInfo,
            args.extendData
        )


        // 处理同步公参更新数据
        val res = this.insresultResponseReformer?.programPatientBasicResponseReformer(responseModel)

        if (res == null) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务解析数据-insresultResponseReformer 为 null"
            )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        if (!res!!.isSuccess) {// 错误检查
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "调用解析服务-数据解析 数据处理 异常"
            )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = res.error)
        }

        val block = res.resultInfo

        if (block == null) {// 错误检查
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        val new_parameters_str = block["new_parameters"] as? String ?: ""

        if (new_parameters_str.isEmpty()) {// 错误检查
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空"
                )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        var new_parameters: MutableMap<String, Any?> =
            JSONObject.parseObject(new_parameters_str) as? MutableMap<String, Any?> ?: mutableMapOf()

        // Unlike most routes, an empty parsed map is a failure here too, not only an empty string.
        if (new_parameters.isEmpty()) {// 错误检查
            PinsBLELogUtils.share
                .PinsBLELogWaring(
                    msg = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters为空"
                )

            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        val telemetryTempData = this.insresultResponseReformer?.reformTelemetryData(new_parameters);

        // 完成temp解析
        this.ipgInfo?.updateParserInfo(
            new_parameters,
            telemetryTempData?.resultInfo?.toMutableMap() ?: mutableMapOf()
        );

        // 正常调用
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(block)
    }

    // Builds the parser parameters for charge-pod extension data, runs the params and response
    // reformers, stores the reformed telemetry in the IPG parser info and returns the response map.
    override suspend fun <T> reformChargePodsExtData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val handShakeResult = ipgInfo?.handShakeResule
        // Integer.parseInt throws NumberFormatException for a non-numeric rawValue, which ends the
        // route before any reformer runs.
        val deviceRawVal = Integer.parseInt(type.rawValue)
        // No handshake result, device type or args.data is put into this model.
        val paramsModel = ParserServicInsresultParamsModel()

        val paramsRes = insresultParamsReformer?.chargePodsExtParamsReformer(paramsModel)
        if (paramsRes == null) {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        val resParamsInsresult = paramsRes.resultInfo as? Map<String, Any>
        // A null, non-map or empty input map fails before the service is called.
        if (resParamsInsresult.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        } else {
            val reFormParamsRes = getInsresultParameters(ParserServiceParams(
                args = resParamsInsresult,
                cmdType = args.cmdType
            ))
            if (reFormParamsRes.isSuccess) {
                val paramsInfo = reFormParamsRes.resultInfo
                if (paramsInfo != null) {
                    val response = ParserServiceInsresultResponseModel(
                        instantiationResult = paramsInfo,
                        cmdType = args.cmdType)
                    val res = insresultResponseReformer?.chargePodsExtResponseReformer(response)
                    if (res == null) {
                        PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务解析数据-insresultResponseReformer 为 null")
                        return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                    } else {
                        if (res.isSuccess) {
                            val resInfo = res.resultInfo as? Map<String, Any>
                            if (resInfo == null) {
                                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                            } else {
                                val telemetryRes = insresultResponseReformer?.reformTelemetryData(resInfo)
                                val telemetryMap = telemetryRes?.resultInfo?.toMutableMap() ?: mutableMapOf<String, Any?>()
                                // resInfo is stored as parser data and also returned; the reformed
                                // map is only stored.
                                ipgInfo?.updateParserInfo(resInfo as MutableMap<String, Any>, telemetryMap)
                                return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resInfo)
                            }
                        } else {
                            PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析 数据处理 异常")
                            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = res.error)
                        }
                    }
                } else {
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring("调用解析服务-数据解析异常")
                return reFormParamsRes
            }

        }
    }

    // Telemetry response reformer. The monitor-data step reads the device parameters, parses the
    // response and merges the new parameters into the parser information.
    override suspend fun <T> reformMonitorData(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        // 入参转化
        // Temporary parser info takes precedence over the regular one when it is not empty
        val isTempParams = ipgInfo?.tempParserInfo?.isNotEmpty() == true
        // Only the handshake result and args.data go to monitorDataReadParamsReformer.
        var reformParams = ParserServicInsresultParamsModel(
            handshakeResult = ipgInfo?.handShakeResule,
            data = args.data)

        val inputReformResult =
            insresultParamsReformer?.monitorDataReadParamsReformer(reformParams)
                ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                }


        val serviceInputParams = inputReformResult.resultInfo
        if (serviceInputParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        // 调用解析服务
        val parserServiceParams = ParserServiceParams(
            cmdType = args.cmdType,
            args = serviceInputParams
        )

        val insresultResult = getInsresultParameters(args = parserServiceParams)
        if (!insresultResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return insresultResult
        }

        val insresultData = insresultResult.resultInfo ?: run {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        // 解析服务参数校验

        val new_parameters = ipgInfo?.tempParserInfo
        // Read after the service call; null or empty ends with responseDataEmpty.
        if (new_parameters.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【new_parameters解析异常】")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseDataEmpty
            )
        }

        // 数据解析
        val responseParams = ParserServiceInsresultResponseModel(
            instantiationResult = insresultData,
            cmdType = args.cmdType)
        val responseReformResult =
            insresultResponseReformer?.monitorDataReadResponseReformer(params = responseParams)
                ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
                    return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                }
        if (!responseReformResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = responseReformResult.error
            )
        }

        val successResult = responseReformResult.resultInfo ?: run {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }

        val new_parameters_str = successResult["new_parameters"] as? String ?: ""
        if (new_parameters_str.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常,更新数据使用的new_parameters_str为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(
                error = PinsBLEProgramError.responseError
            )
        }
        val update_parameters =
            (JSONObject.parseObject(new_parameters_str) as? MutableMap<String, Any>) ?: mutableMapOf()
        val all_parameters =
            insresultResponseReformer?.reformTelemetryData(update_parameters)?.resultInfo?.toMutableMap()
                ?: mutableMapOf()
        ipgInfo?.updateParserInfo(
            parserData = update_parameters,
            reformmedInfo = all_parameters
        )
        // Returns the response reformer map, with new_parameters still a string.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo = successResult)

    }

    // - telemetry 数据遥测解析响应数据重构
    constructor(ipgInfo: PinsBLEIpgInfo) : this(ipgInfo.ipgType, null) {
        // The primary constructor runs first, with ipgInfo.ipgType and a null handle. The
        // reformers therefore follow that type, and with no handle every parser service call in
        // this instance fails with responseError.
        this.ipgInfo = ipgInfo
    }

    /**
     * Uses PINS as the type and no handle. init still picks reformers for PINS, but every call
     * that reaches the parser service returns responseError.
     */
    constructor() : this(PinsBLEDeviceType.PINS, null)   // 构造函数




    /**
     * GET_SCHSETTING route: sends the handshake result, device type, 0 in the position where
     * reformGetGroupData passes its group id, args.data, parserInfo (never the temporary one) and
     * extendData through anotherSchthyValue and the service. parserInfo must be non-empty
     * afterwards. The reformAnotherSchthyValue response map is reformed, both maps are stored, and
     * the reformed map is returned.
     */
    override suspend fun <T> reformAnotherSchthyValue(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        val randomNumber = this.ipgInfo?.handShakeResule
        val deviceType = this.type.rawValue.toInt()

        val model1 = ParserServicInsresultParamsModel(
            randomNumber,
            null,
            1,
            deviceType,
            0,
            0,
            data = args.data,
            parserServiceTeleproData = this.ipgInfo?.parserInfo

        )
        model1.extendData = args.extendData
        // let on a nullable receiver runs even when the reformer is null; the it?. call then
        // yields null, and the run block returns responseError.
        val insresultParamsReformerM = this.insresultParamsReformer.let {
            it?.anotherSchthyValue(model1)
        } ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        var resultInfo1 = insresultParamsReformerM.resultInfo as? Map<String, Any>
        if(resultInfo1 == null || resultInfo1.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析入参Reformer异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        val parameters: ParserServiceParams =
            ParserServiceParams(args.cmdType, resultInfo1)

        // 这里解析服务同步方法
        val inspRes = getInsresultParameters(parameters)

        if(!inspRes.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析异常")
            return inspRes
        }

        val resultInfo = inspRes.resultInfo as? Map<String, Any>
            ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        val reformData = this.ipgInfo?.parserInfo
        // The route stops when parserInfo is null or empty, before the response reformer is
        // called.
        if(reformData == null || reformData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理异常,另一组定时刺激详情-原始数据reformData为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }


        val model2 = ParserServiceInsresultResponseModel(
            instantiationResult = resultInfo,
            cmdType = args.cmdType,
            extendData = args.extendData
        )

        // Same let and run pattern as above: a null response reformer ends the route with
        // responseError.
        val data = this.insresultResponseReformer.let {
            it?.reformAnotherSchthyValue(model2)
        } ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务解析数据-insresultResponseReformer 为 null")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        if (!data.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务-数据解析 数据处理 异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = data.error)
        }

        val resultInfo2 = data.resultInfo as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

        var reformData3 = this.insresultResponseReformer.let {
            it?.reformTelemetryData(resultInfo2)
        }?.resultInfo as? Map<String, Any>

        val reformData4 = reformData3?.toMutableMap() ?: mutableMapOf()

        // The response reformer map is stored as parser data, and its reformed form is both stored
        // and returned.
        this.ipgInfo?.updateParserInfo(resultInfo2, reformData4)
        // 数据处理 更新 属性 parserInfo
        return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo = reformData4)
    }


    /**
     * Calls the parser service handle and applies the result_code rule that every route except IPG
     * diagnosis relies on. 200 is the only success. 104 first lets checkinstructionResult merge
     * changed parameters into parserInfo and then fails with customError. Any other code, a
     * missing code, a null handle or a failed handle call gives responseError.
     */
    private suspend fun getInsresultParameters(args: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // With no handle, it?. yields null, and run then logs and returns responseError.
        val aaa = this.handle.let {
            it?.callParserInsresulit(args)
        } ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务校验指令执行结果异常-本地解析服务获取指令和解析数据的handle为null}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        if (aaa.isSuccess) {

            // A successful call whose resultInfo is not a map is treated as responseError.
            var bbb = aaa.resultInfo as? Map<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)

            // A missing result_code reads as 0 and falls through to responseError. The as Int?
            // cast throws ClassCastException when the value is present but not an Int. Example:
            // {"result_code": 104, "result_msg_array": [...]} runs checkinstructionResult and then
            // returns customError.
            val resultcode = bbb.get("result_code") as Int? ?: 0
            PinsBLELogUtils.share.PinsBLELogWaring(message = "我要打印数据了11111------------result_code: ${resultcode}")

            // 200 成功获取到解析的结果 执行下面
            if (resultcode == 200) {

                return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(resultInfo = bbb)

            }
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取指令异常 编码：result_code:${resultcode}")
            // 104 is the only non-200 code that runs checkinstructionResult.
            if (resultcode == 104) {
                // 本地解析服务 校验指令执行结果
                checkinstructionResult(instructionResultObject = bbb)
                // The service map is passed into the failure together with customError.
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(bbb, PinsBLEProgramError.customError)
            }else {
                return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }

        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

    }

     /**
      * Looks through result_msg_array for the first message whose msg_code maps to an IconEnum
      * with paramsChangeMsg() true, and passes that response's new_parameters to updateParserData.
      * Later messages are not examined. With no such message, or a missing array, nothing is
      * updated.
      */
     suspend fun checkinstructionResult(instructionResultObject: Map<String, Any>) {
        // 获取到的数据  是否需要更新参数
        val resultInfo =instructionResultObject["result_msg_array"] as? List<Map<String, Any>> ?: listOf()
        PinsBLELogUtils.share.PinsBLELogWaring(message = "我要打印数据了111111------------resultInfo: ${resultInfo}")
        resultInfo.forEach { it ->
            val code = it["msg_code"] as? String ?: ""
            val iconEnum: IconEnum? = IconEnum.getIconEnumByName(code)
            if (iconEnum?.paramsChangeMsg() == true) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "result_code 104,当前有参数发送改变，需要更新数据")
                var newParameters = instructionResultObject["new_parameters"] as? String ?: ""
                // A missing or non-string new_parameters becomes an empty string, which
                // updateParserData skips.
                updateParserData(newParameters)
                // forEach is inline, so this return leaves checkinstructionResult, not just the
                // lambda.
                return // 一次就够了，有这个msg就行
            }

        }


    }



    // Copies the stimulator switch and program group state from the instantiation result into the parser info.
    private suspend fun updateParserData(instantiationResult: String) {
        // Only stim_onoff and group_act are copied, each only when both the stored parserInfo and
        // the new JSON hold a map under that key. Example: stored {stim_onoff: A, group_act: B}
        // and new {stim_onoff: C} give {stim_onoff: C, group_act: B}.
        if (instantiationResult.isNotEmpty()) {
            // A non-map parse result becomes an empty map, so neither key is replaced, yet the
            // reform and update below still run.
            val fastJsonObj = JSONObject.parse(instantiationResult) as? MutableMap<String, Any?> ?: mutableMapOf()
            // Needs ipgInfo set with a map as parserInfo; otherwise nothing is updated.
            var parserData = ipgInfo?.parserInfo as? MutableMap<String, Any> ?: return
            val parserInfo = parserData["stim_onoff"] as? Map<String, Any>
            val fastParserInfo = parserData["group_act"] as? Map<String, Any>
            val parserAct = fastJsonObj["stim_onoff"] as? Map<String, Any>
            val fastParserAct = fastJsonObj["group_act"] as? Map<String, Any>
            if (parserInfo != null && parserAct != null) {
                // Writes go into the map read from ipgInfo.parserInfo, and that map is then passed
                // as parserData to updateParserInfo.
                parserData["stim_onoff"] = parserAct
                PinsBLELogUtils.share.PinsBLELogWaring(message = "更新刺激器开关：$parserAct")
            }
            if (fastParserInfo != null && fastParserAct != null) {
                parserData["group_act"] = fastParserAct
                PinsBLELogUtils.share.PinsBLELogWaring(message = "更新程序组：$fastParserAct")
            }
            // The whole merged parserInfo is reformed and stored, not just the replaced keys.
            var responseObject = insresultResponseReformer?.reformTelemetryData(parserData)
            val resultInfo = responseObject?.resultInfo?.toMutableMap() ?: mutableMapOf()
            ipgInfo?.updateParserInfo(parserData, resultInfo)
        }
    }

    /**
     * Diagnosis-only service call: a successful handle call with a non-null map is a success
     * whatever result_code says. Code 104 handling and parameter merging therefore do not happen
     * on this path.
     */
    private suspend fun getTeleRepoetInsresultParameters(params: ParserServiceParams): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        val h = handle
        if (h == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "调用解析服务校验指令执行结果异常-本地解析服务获取指令和解析数据的handle为null}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // Any failure of the handle call is reported as responseError; the handle's own error is
        // not kept.
        var responseResult = h.callParserInsresulit(params)
        if (responseResult.isSuccess == true) {
            var response = responseResult.resultInfo ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(response)
        } else {
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
    }
}
