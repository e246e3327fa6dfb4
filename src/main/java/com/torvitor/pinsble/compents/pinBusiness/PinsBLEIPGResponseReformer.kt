/*
 * Declares a response-reforming interface whose suspend methods each turn a
 * TelectrlInsresultParamsModel into a result that holds either a map or a PinsBLEError. Every
 * method has a default body that ignores its argument and returns a failure carrying
 * PinsBLEProgramError.notSupportStimulator. An implementer therefore overrides only the response
 * kinds its device handles, and every other call reports the stimulator as not supported. The
 * methods share no state and need no call order. The type parameter T only shapes the argument's
 * type.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformer
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 关于ipg数据的接口构成
 */
interface PinsBLEIPGResponseReformer: PinsBLEIPGResReformer {
    /**
     * 程控指令策略
     */
    suspend fun <T> reform(args: TelectrlInsresultParamsModel<T>): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Default for control-instruction results: args is never read, so any input, including an
        // empty payload, yields the not-supported failure.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 上报数据格式化成model
     */
    suspend fun <T> reformData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Reported data is parsed only by an overriding implementation; this default fails the
        // same way for any args.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 上报遥测扩展数据格式化成model
     */
    suspend fun <T> reformTelemetryExtData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Telemetry extension data falls back to the not-supported failure unless an implementer
        // supplies its own parsing.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * IPG诊断数据
     */
    suspend fun <T> reformIpgDiagnosisData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Without an override, diagnosis data requests never reach a parser and return this
        // failure at once, calling no other suspend function.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 通用指令-系统操作返回
     */
    suspend fun <T> reformCommInstructionData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // General system-operation replies report the stimulator as unsupported unless this method
        // is overridden.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * MRI控制数据信息返回
     */
    suspend fun <T> reformMRICtrlData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // MRI control responses: the default gives callers an error to branch on rather than a
        // map.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 刺激定位测试相关信息返回
     */
    suspend fun <T> reformPositionCheckData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Positioning-test responses share the same fallback, so the error alone does not tell
        // callers which method was hit.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 参数保存与恢复
     */
    suspend fun <T> reformParamSaveAndRecoveryData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Parameter save and restore replies fall back to the same not-supported error as every
        // other default here.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 可编程计划数据
     */
    suspend fun <T> reformGetGroupData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Group data default: args, including its generic payload of type T, is ignored.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 患者程序数据
     */
    suspend fun <T> reformPatientProgramData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Patient program data is decoded only by overriding this; the default result is always
        // the failure.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 获取exception Event
     */
    suspend fun <T> reformGetExceptionEvent(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Reading exception events defaults to failure, so an implementer must override it to
        // return any event map.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 清除exception Event
     */
    suspend fun <T> reformClearExceptionEvent(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Clearing exception events has its own method; overriding the get variant alone leaves
        // this one failing.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 获取日志
     */
    suspend fun <T> reformGetOperationLog(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Operation log replies default to the not-supported failure until an implementer
        // overrides this method.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 握手
     */
    suspend fun <T> reformHandShake(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Handshake also fails by default, so an implementer that skips it reports every handshake
        // reply as unsupported.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 事件触发数据
     */
    suspend fun <T> reformEventTriggerData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Event trigger data follows the same fallback; nothing is thrown, and the error travels
        // in the returned result.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 设备状态信息返回
     */
    suspend fun <T> reformDeviceStatusInfoData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Device status replies default to failure; overriding this method is the only way to
        // yield a status map.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * ChargePods拓展信息返回
     */
    suspend fun <T> reformChargePodsExtData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // ChargePods extension replies return the shared not-supported error unless an
        // implementation handles them.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 另一组schthy值
     */
    suspend fun <T> reformAnotherSchthyValue(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // The other schthy value set also defaults to the not-supported failure for any input.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 开放BLE数据
     */
    suspend fun <T> reformOpenBLEData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Open BLE data defaults to failure; an implementer that supports it replaces this body.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /**
     * 监测数据
     */
    suspend fun <T> reformMonitorData(
        args: TelectrlInsresultParamsModel<T>
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // Monitor data, the last response kind here, falls back to the same failure when not
        // overridden.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
}
