/*
 * Turns already-parsed reply data from a stimulator device into the string map that the shared
 * `reformTelectrlInsresultMap` helper builds, with one override of
 * `I_ParserServiceInsresultParamsReformer` per instruction type. Most overrides follow the same
 * path. They first validate the `ParserServicInsresultParamsModel` fields they need, returning a
 * `paramCommandError` failure at the first missing one. They then serialize the raw data, the
 * handshake (sometimes with extra keys) and the telemetry parameters to JSON with `JsonTools`, and
 * pass them with a fixed instruction type. The class holds no state, so each call stands alone and
 * calls may come in any order.
 */
package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinBusiness.I_ParserServiceInsresultParamsReformer
import com.torvitor.pinsble.compents.pinBusiness.ParserNextInstructionParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserNextResultParamsModel
import com.torvitor.pinsble.compents.pinBusiness.ParserServicInsresultParamsModel
import com.torvitor.pinsble.compents.pinBusiness.reformTelectrlInsresultMap
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 *
 * description:  G108R指令类型回执数据数据处理
 *
 */
class G108RParseInsresultParamsReformer : I_ParserServiceInsresultParamsReformer {
    /**
     * Builds the patient telemetry result. The checks run in order: model, raw data, handshake,
     * then telemetry result. Only the first failing check is logged, and every failure returns
     * `paramCommandError`. Unlike the other handlers, the parameter JSON here is not
     * `parserServiceTeleproData`. It is a list that starts with the protocol meta info and is
     * followed by the telemetry result items.
     */
    override suspend fun telemetryPlusParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {

        // 检查设备类型
        val modelInt = params.model
        if (modelInt == null) {
            LogUtils.log("遥测数据解析异常-设备类型为空")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // 检查原始数据
        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            PinsLogger.logDebug("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // 检查握手包
        val handshakeResult = params.handshakeResult ?: run {
            PinsLogger.logDebug("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsLogger.logDebug("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // 检查遥测数据
        val plusData = params.telemetryResult as? List<*> ?: run {
            PinsLogger.logDebug("遥测数据解析-设备型号: ${params.model} 遥测数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (plusData.isEmpty()) {
            PinsLogger.logDebug("遥测数据解析-设备型号: ${params.model} 遥测数据异常 $plusData")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // The order matters because the meta info must come first. For example, meta info M and
        // telemetry `[a, b]` give `[M, a, b]`, which is then serialized as one JSON array.
        val protocolList = mutableListOf<Any?>();
        // 协议元信息放在首位
        protocolList.add(params.protocolMetaInfo)

        protocolList.addAll(plusData)


        // The handshake is wrapped under a `"Handshake"` key rather than serialized bare. If
        // `JsonTools` returns null, an empty string is passed on instead.
        val handshakeResultStr = JsonTools.toString(
            mapOf(
                "Handshake" to handshakeResult
            )
        ) ?: ""
        val protocolMetaInfoList: String = JsonTools.toString(protocolList) ?: ""
        val data_format = JsonTools.toString(data) ?: ""
        // The instruction type is fixed to `PATIENT_TELEMETRY`. The last argument is the constant
        // 1, whereas the charge and position handlers pass the caller's `protocolType` in that
        // slot.
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.PATIENT_TELEMETRY.insresultCmdType(),
            data_format,
            modelInt,
            protocolMetaInfoList,
            handshakeResultStr,
            1
        )
        return PinsBLEResult.init().success(dict)
    }

    /**
     * Handles event-triggered instructions. This handler does not use a fixed type: the
     * instruction type comes from `params.cmdType`, so the same code serves whichever command the
     * caller tags. The telemetry parameters are not checked and may be null or empty. Only the raw
     * data, the model and the handshake are required.
     */
    override suspend fun commInstructionParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            PinsLogger.logDebug("事件触发数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        val model = params.model
        if (model == null) {
            PinsLogger.logDebug("事件触发数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        val handshakeResult = params.handshakeResult ?: run {
            PinsLogger.logDebug("事件触发数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsLogger.logDebug("事件触发数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        // The map is mutable so that `OperatorType` can be added after construction.
        val mutableHandshakeResult = mutableMapOf<String, Any?>(
            "Handshake" to handshakeResult
        )

        // `OperatorType` is added only when it is present and not negative. For example, -1 or
        // null gives `{"Handshake": ...}` alone, while 2 gives `{"Handshake": ..., "OperatorType":
        // 2}`.
        val operatorType = params.operatorType
        if (operatorType != null && operatorType >= 0) {
            mutableHandshakeResult["OperatorType"] = operatorType
        }

        val handshakeResultStr = JsonTools.toString(mutableHandshakeResult) ?: ""
        val data_format = JsonTools.toString(data) ?: ""

        // Whatever `JsonTools` returns for this field, including for null, is used. Only a null
        // result from `JsonTools` is replaced with an empty string.
        val telemtry = params?.parserServiceTeleproData
        val paramJson = JsonTools.toString(telemtry) ?: ""


        // The same six-argument shape as the other handlers: instruction type, raw data JSON,
        // model, parameter JSON, handshake JSON and the constant 1.
        val dict = reformTelectrlInsresultMap(
            params.cmdType.insresultCmdType(),
            data_format,
            model,
            paramJson ?: "",
            handshakeResultStr,
            1
        )
        return PinsBLEResult.init().success(dict)
    }

    /**
     * Handles a single trigger of event-monitoring power spectrum data, with the same checks as
     * `commInstructionParamsReformer`. The output differs in two ways: the instruction type is
     * fixed to `Event_Trigger`, and the handshake never carries `OperatorType`.
     */
    override suspend fun eventMonitoringPowerSpectrumSingleTriggerParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            PinsLogger.logDebug("事件触发数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        val model = params.model
        if (model == null) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        val handshakeResult = params.handshakeResult ?: run {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            LogUtils.log("事件触发数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResultStr = JsonTools.toString<Map<String, Any?>>(
            mapOf(
                "Handshake" to handshakeResult
            )
        ) ?: ""

        val data_format = JsonTools.toString(data) ?: ""
        // Here the parameters go through `JsonTools.toJson` rather than `toString`, and a null
        // result becomes `"[]"` instead of the empty string used elsewhere.
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.Event_Trigger.insresultCmdType(), data_format, model,
            JsonTools.toJson<Any?>(params.parserServiceTeleproData) ?: "[]",
            handshakeResultStr,
            1
        )
        return PinsBLEResult.init().success(dict)
    }

    /**
     * Handles MRI mode control replies. It requires the raw data, the model and a non-empty
     * handshake. It does not check the telemetry parameters, and it passes the fixed `MRI_CTRL`
     * type.
     */
    override suspend fun mriCtrlParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            LogUtils.log("MRI模式数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val model = params.model
        if (model == null) {
            LogUtils.log("MRI模式数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        val handshakeResult = params.handshakeResult ?: run {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            LogUtils.log("MRI模式数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResultStr = JsonTools.toString<Map<String, Any?>>(
            mapOf(
                "Handshake" to handshakeResult
            )
        ) ?: ""
        val data_format = JsonTools.toString(data) ?: ""
        // `parserServiceTeleproData` may be null here, and a null serialization result becomes an
        // empty string.
        val paramJson = JsonTools.toString(params.parserServiceTeleproData) ?: ""
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.MRI_CTRL.insresultCmdType(),
            data_format,
            model,
            paramJson,
            handshakeResultStr,
            1
        )
        return PinsBLEResult.init().success(dict)
    }

    /**
     * Handles basic patient parameter programming. After the usual three checks, the handshake
     * JSON also carries the operator type, group ID and program ID, none of which is validated, so
     * each may be null in the map.
     */
    override suspend fun programPatientBasicParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            LogUtils.log("基本参数编程数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val model = params.model
        if (model == null) {
            LogUtils.log("基本参数编程数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        val handshakeResult = params.handshakeResult ?: run {
            LogUtils.log("基本参数编程数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            LogUtils.log("基本参数编程数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        // `params.handshakeResult` is the same object already checked into `handshakeResult`. The
        // three extra values are taken straight from `params`, and a null value still produces an
        // entry in the map. Whether that entry is written to JSON depends on `JsonTools`.
        val handshakeResultStr = JsonTools.toString(
            mapOf(
                "Handshake" to params.handshakeResult,
                "OperatorType" to params.operatorType,
                "GroupID" to params.groupId,
                "UseProgram" to params.programId
            )
        )

        // In this handler, missing data and parameter JSON fall back to `"[]"`, and the handshake
        // falls back to an empty string at the call below.
        val data_format = JsonTools.toString(data) ?: "[]"
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.PATIENT_PROM.insresultCmdType(),
            data_format,
            model,
            JsonTools.toString(params.parserServiceTeleproData) ?: "[]",
            handshakeResultStr ?: "",
            1
        )
        return PinsBLEResult.init().success(dict)
    }
    /**
     * Keeps the interface's own implementation for patient telemetry.
     */
    override suspend fun patientTelemetryReformer(model: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return super.patientTelemetryReformer(model)
    }

    /**
     * Keeps the interface's own implementation for this operation.
     */
    override suspend fun anotherSchthyValue(model: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return super.anotherSchthyValue(model)
    }

    /**
     * Handles parameter-save replies. This handler is stricter than the telemetry handlers.
     * Besides the raw data, model and handshake, it requires `parserServiceTeleproData` to be
     * present and non-empty. It also adds the group ID to the handshake without checking it.
     */
    override suspend fun programSaveParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {

        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val model = params.model
        if (model == null) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        val handshakeResult = params.handshakeResult ?: run {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        // A missing or empty parameter set is rejected here. It would be the parameter JSON passed
        // to `reformTelectrlInsresultMap`.
        val telemtry = params.parserServiceTeleproData ?: run {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 遥测数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (telemtry.isEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 遥测数据异常 $telemtry")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        // `GroupID` is put in the map even when `groupId` is null.
        val handshakeResultStr = JsonTools.toString<Map<String, Any?>>(
            mapOf(
                "Handshake" to handshakeResult,
                "GroupID" to params.groupId,

                )
        ) ?: ""
        val paramJson = JsonTools.toString(telemtry) ?: ""
        val data_format = JsonTools.toString(data) ?: "[]"
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.PARAM_SAVE.insresultCmdType(),
            data_format,
            model,
            paramJson,
            handshakeResultStr,
            1
        )

        return PinsBLEResult.init().success(dict)
    }

    /**
     * Handles the extended charge-position instruction. It needs a `protocolType` on top of the
     * usual checks, and it sends a fixed `"[]"` as the parameter JSON whatever
     * `parserServiceTeleproData` holds.
     */
    override suspend fun chargePodsExtParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "ChargePodsExt数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "ChargePodsExt数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val handshakeResult = params.handshakeResult ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "ChargePodsExt数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "ChargePodsExt数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        // `protocolType` is checked after the handshake, so a reply that lacks both is logged and
        // failed as a handshake error.
        val protocolType = params.protocolType ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "ChargePodsExt数据解析-设备型号: ${params.model} ,protocolType:为null")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val handshakeResultStr = JsonTools.toString<Map<String, Any?>>(
            mapOf(
                "Handshake" to handshakeResult
            )
        ) ?: ""

        val data_format = JsonTools.toString(data) ?: ""
        // Unlike most handlers, this one passes the caller's `protocolType` as the last argument
        // instead of the constant 1.
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.CHARGE_POS_EXT.insresultCmdType(),
            data_format,
            model,
            "[]",
            handshakeResultStr,
            protocolType
        )
        return PinsBLEResult.init().success(dict)
    }


    /**
     * The Bluetooth switch, exception event read and clear, and operation log instructions all
     * keep the interface's own implementations.
     */
    override suspend fun ipgBlueSwitchReformer(model: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return super.ipgBlueSwitchReformer(model)
    }

    override suspend fun getExceptionEventParamsReformer(model: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return super.getExceptionEventParamsReformer(model)
    }

    override suspend fun clearExceptionEventParamsReformer(model: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return super.clearExceptionEventParamsReformer(model)
    }

    override suspend fun getOperationLogParamsReformer(model: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return super.getOperationLogParamsReformer(model)
    }

    /**
     * Handles a program group read. The group ID is required here, not just passed through. The
     * checks run in order: raw data, model, handshake, a non-empty `parserServiceTeleproData`,
     * then the group ID. The first one that fails decides the log message.
     */
    override suspend fun getGroupParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            LogUtils.log("数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val model = params.model
        if (model == null) {
            LogUtils.log("数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        val handshakeResult = params.handshakeResult ?: run {
            LogUtils.log("数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            LogUtils.log("数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        val telemtry = params.parserServiceTeleproData ?: run {
            LogUtils.log("数据解析-设备型号: ${params.model} 遥测数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (telemtry.isEmpty()) {
            LogUtils.log("数据解析-设备型号: ${params.model} 遥测数据异常 $telemtry")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        // Once checked, `group` goes into the handshake JSON next to the handshake itself as
        // `GroupID`.
        val group = params.groupId ?: run {
            LogUtils.log("数据解析-设备型号: ${params.model} 程序组数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // The result stays nullable here, and the null fallback is applied at the call site as an
        // empty string.
        val handshakeResultStr = JsonTools.toString<Map<String, Any?>>(
            mapOf(
                "Handshake" to handshakeResult,
                "GroupID" to group
            )
        )

        val paramJson = JsonTools.toString(telemtry)
        val data_format = JsonTools.toString(data) ?: "[]"
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.GET_GROUP.insresultCmdType(),
            data_format,
            model,
            paramJson ?: "",
            handshakeResultStr ?: "",
            1
        )
        return PinsBLEResult.init().success(dict)
    }

    /**
     * Handles device status updates. The required fields are the same as for a parameter save (raw
     * data, model, non-empty handshake, non-empty `parserServiceTeleproData`), but the handshake
     * JSON carries no extra keys.
     */
    override suspend fun updateDevcieStatusInfoParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val model = params.model
        if (model == null) {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        val handshakeResult = params.handshakeResult ?: run {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        // The non-null, non-empty parameter set is required because it becomes the parameter JSON
        // for `DEVICE_STATUS_INFO`.
        val telemtry = params.parserServiceTeleproData ?: run {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 遥测数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (telemtry.isEmpty()) {
            LogUtils.log("更新设备信息数据解析-设备型号: ${params.model} 遥测数据异常 $telemtry")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }


        val handshakeResultStr = JsonTools.toString<Map<String, Any?>>(
            mapOf(
                "Handshake" to handshakeResult
            )

        )
        val paramJson = JsonTools.toString(telemtry);
        val data_format = JsonTools.toString(data) ?: "[]"
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.DEVICE_STATUS_INFO.insresultCmdType(),
            data_format,
            model,
            paramJson ?: "",
            handshakeResultStr ?: "",
            1
        )

        return PinsBLEResult.init().success(dict)
    }

    /**
     * Keeps the interface's own implementation for changing a program's status.
     */
    override suspend fun modifyProgramStatus(model: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        return super.modifyProgramStatus(model)
    }

    /**
     * Always returns a `notSupportStimulator` failure without reading `params`. Callers of this
     * handler never get a success.
     */
    override suspend fun telemetryParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // 暂不支持
        return PinsBLEResult.init().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * Handles monitoring record reads. The required fields and the output shape are the same as in
     * `updateDevcieStatusInfoParamsReformer`, and only the instruction type differs:
     * `MONITOR_DATA_READ`.
     */
    override suspend fun monitorDataReadParamsReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            LogUtils.log("监测记录读取数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val model = params.model
        if (model == null) {
            LogUtils.log("监测记录读取数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        val handshakeResult = params.handshakeResult ?: run {
            LogUtils.log("监测记录读取数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            LogUtils.log("监测记录读取数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        val telemtry = params.parserServiceTeleproData ?: run {
            LogUtils.log("监测记录读取数据解析-设备型号: ${params.model} 遥测数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (telemtry.isEmpty()) {
            LogUtils.log("监测记录读取数据解析-设备型号: ${params.model} 遥测数据异常 $telemtry")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        val handshakeResultStr = JsonTools.toString<Map<String, Any?>>(
            mapOf(
                "Handshake" to handshakeResult
            )

        )
        val paramJson = JsonTools.toString(telemtry);
        val data_format = JsonTools.toString(data) ?: "[]"
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.MONITOR_DATA_READ.insresultCmdType(),
            data_format,
            model,
            paramJson ?: "",
            handshakeResultStr ?: "",
            1
        )
        return PinsBLEResult.init().success(dict)
    }

    /**
     * Handles posture check replies. It requires a `protocolType` and passes it as the last
     * argument, as the charge-position handler does. Unlike that handler, it forwards the real
     * `parserServiceTeleproData`, and it does not require it.
     */
    override suspend fun positionCheckReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {

        val data = params.data as? List<*>
        if (data.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        val model = params.model
        if (model == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }



        val handshakeResult = params.handshakeResult ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }

        if (handshakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        // `protocolType` is the final check, so by this point the raw data, model and handshake
        // have all passed.
        val protocolType = params.protocolType ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "姿态检测数据解析-设备型号: ${params.model} ,protocolType:为null")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.paramCommandError)
        }
        val handshakeResultStr =
            JsonTools.toString<Map<String, Any?>>(mapOf("Handshake" to handshakeResult))
        val data_format = JsonTools.toString(data) ?: ""
        // A null parameter set is allowed here, and a null serialization result becomes an empty
        // string.
        val paramJson = JsonTools.toString(params.parserServiceTeleproData) ?: ""
        val dict = reformTelectrlInsresultMap(
            PinsBLEIPGInsType.POSITION_CHECK.insresultCmdType(),
            data_format,
            model,
            paramJson,
            handshakeResultStr ?: "",
            protocolType
        )

        return PinsBLEResult.init().success(dict)

    }

    /**
     * Handles self-diagnosis responses, which differ from every other handler in this class. The
     * raw data must be a non-empty `ByteArray`, and every failure returns `parserError` rather
     * than `paramCommandError`. The result is built without `reformTelectrlInsresultMap`.
     */
    override suspend fun ipgSelfDiagnosisResponseReformer(params: ParserServicInsresultParamsModel): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Any value that is not a `ByteArray`, including null, becomes an empty array. It then
        // fails the check below, so a wrong type and an empty payload are treated alike.
        val data = params.data as? ByteArray ?: ByteArray(0)
        if(data.isEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.parserError)
        }

        // The model is checked, but only as a precondition: it does not appear in the returned
        // map. The same holds for the handshake below.
        if (params.model == null) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 返回数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.parserError)
        }



        val handshakeResult = params.handshakeResult ?: run {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.parserError)
        }

        if (handshakeResult.isEmpty()) {
            LogUtils.log("遥测数据解析-设备型号: ${params.model} 握手数据异常")
            return PinsBLEResult.init().failure(error = PinsBLEProgramError.parserError)
        }

        // The result has just two keys. `"rawdata"` is the JSON of a one-element list that wraps
        // the byte array, and `"lang"` is the language currently set on `PinsBLE.shared`. The
        // instruction type, model and handshake are not included.
        val dict = mapOf(
            "rawdata" to JsonTools.toString(listOf(params.data)),
            "lang" to PinsBLE.shared.language
        )

        return PinsBLEResult.init().success(dict)

    }



    /**
     * Keeps the interface's own implementations for building the follow-up result map and the
     * follow-up command list.
     */
    override suspend fun nextInstructionResultReformer(params: ParserNextResultParamsModel): Map<String, Any> {
        return super.nextInstructionResultReformer(params)
    }

    override suspend fun nextInstructionCommandsReformer(params: ParserNextInstructionParamsModel): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        return super.nextInstructionCommandsReformer(params)
    }
}
