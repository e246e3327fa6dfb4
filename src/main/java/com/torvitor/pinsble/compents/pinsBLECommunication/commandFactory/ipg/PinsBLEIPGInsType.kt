/*
 * Maps each instruction kind to two command-type strings: one used when the instruction is sent,
 * and one used when its result is matched. A kind can also be resolved back from its exact
 * constant name. The two mappings agree for most kinds and differ for a few, so callers must use
 * the method that fits the direction of the message. Because both mappings use exhaustive when
 * blocks, every new constant needs a branch in each method.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType

/**
 * IPG instruction types and the command type names used for their instructions and results.
 */
enum class PinsBLEIPGInsType {
    HANDSHAKE,
    HAND_SHAKE_108,
    TELEMETRY,
    TELEMETRYEXT,
    STIM_ONOFF,
    PROM_FUNC,
    PROM_SCHY,
    GET_SCHSETTING,
    PROM_CLOCK,
    INS_COMM,
    CHARGE_POS,
    MRI_CTRL,
    PARAM_SAVE,
    PATIENT_PROM,
    POSITION_CHECK,
    POSITION_ADAPT,
    WAVEFORM_ONOFF,
    PROM_GROUP,
    PROM_SCORE,
    Event_Trigger,
    DEVICE_STATUS_INFO,
    IPG_DIAGNOSIS,
    Program_Set,
    GetExceptionLog,
    ClearExceptionLog,
    GET_DEVICE_INFO,
    CHARGE_LOG,
    GET_WORD_RECORD,
    PATIENT_SET,
    CHARGE_POS_EXT,
    PATIENT_TELEMETRY,
    GET_PROGRAMS,
    MONITOR_INDEX_READ,
    MONITOR_DATA_READ,
    MONITOR_DATA_CLEAR,
    TELE_PEROID_CTRL,
    GET_GROUP,
    OPEN_BLE,
    CLEAR_EXCEPTION_LOG,
    GET_EXCEPTION_LOG,
    GET_OPERATION_LOG,
    ECHO;

    /**
     * Returns the send-side name for this instruction. The when has no else branch, so adding a
     * constant without a branch here stops the build.
     */
    fun instructionCmdType(deviceType: PinsBLEDeviceType = PinsBLEDeviceType.PINS): String {
        return when (this) {
            HANDSHAKE -> "HandShake"
            HAND_SHAKE_108 -> "HandShake108"
            IPG_DIAGNOSIS -> "Diagnosis"
            TELEMETRY -> "Telemetry"
            TELEMETRYEXT -> "TelemetryExt"
            STIM_ONOFF -> "OnOffSti"
            PROM_FUNC -> "SpecProgram"
            PROM_SCHY -> "ClockStim"
            GET_SCHSETTING -> "GetSchSetting"
            PROM_CLOCK -> "ClockAline"
            INS_COMM -> "CommInstruction"
            CHARGE_POS -> "ChargePos"
            MRI_CTRL -> "MRICtrl"
            PARAM_SAVE -> "ParamSaveAndRecovery"
            PATIENT_PROM -> "PatientProgram"
            POSITION_CHECK -> "PositionCheck"
            POSITION_ADAPT -> "AdaptiveStimulus"
            WAVEFORM_ONOFF -> "SetHNSSleepRespireParam"
            PROM_GROUP -> "GroupProgram"
            // Gives the same send name as PROM_GROUP, so the string alone cannot tell the two
            // apart; only the result name differs.
            PROM_SCORE -> "GroupProgram"
            Event_Trigger -> "EventMonitoringPowerSpectrumSingleTrigger"
            DEVICE_STATUS_INFO -> "DeviceStatusInfo"
            Program_Set -> "ProgramSet"
            // Gives the same string as GET_EXCEPTION_LOG below; two constants produce one send
            // name, and ClearExceptionLog and CLEAR_EXCEPTION_LOG share one too.
            GetExceptionLog -> "GetExceptionLog"
            ClearExceptionLog -> "ClearExceptionLog"
            CHARGE_LOG -> "ChargeLog"
            GET_WORD_RECORD -> "GetWordRecord"
            GET_DEVICE_INFO -> "GetDeviceInfo"
            PATIENT_SET -> "PatientInfoPro"
            CHARGE_POS_EXT -> "ChargePosExt"
            ECHO -> "Echo"
            PATIENT_TELEMETRY -> "PatientTelemetry"
            GET_PROGRAMS -> "GetPrograms"
            MONITOR_INDEX_READ -> "MonitorIndexRead"
            MONITOR_DATA_READ -> "MonitorDataRead"
            MONITOR_DATA_CLEAR -> "MonitorDataClear"
            GET_GROUP -> "GetGroup"
            TELE_PEROID_CTRL -> "TelePeroidCtrl"
            OPEN_BLE -> "OpenBLE"
            CLEAR_EXCEPTION_LOG -> "ClearExceptionLog"
            GET_EXCEPTION_LOG -> "GetExceptionLog"
            GET_OPERATION_LOG -> "GetOperationLog"
        }
    }

    /**
     * Returns the result-side name. It matches instructionCmdType except for PROM_SCORE,
     * GET_PROGRAMS, OPEN_BLE, CLEAR_EXCEPTION_LOG and GET_OPERATION_LOG. For example, OPEN_BLE is
     * sent as "OpenBLE" but its result is matched as "CommInstruction".
     */
    fun insresultCmdType(operationType: Int = -1, deviceType: PinsBLEDeviceType = PinsBLEDeviceType.PINS): String {
        return when (this) {
            HANDSHAKE -> "HandShake"
            HAND_SHAKE_108 -> "HandShake108"
            IPG_DIAGNOSIS -> "Diagnosis"
            TELEMETRY -> "Telemetry"
            TELEMETRYEXT -> "TelemetryExt"
            STIM_ONOFF -> "OnOffSti"
            PROM_FUNC -> "SpecProgram"
            PROM_SCHY -> "ClockStim"
            GET_SCHSETTING -> "GetSchSetting"
            PROM_CLOCK -> "ClockAline"
            INS_COMM -> "CommInstruction"
            CHARGE_POS -> "ChargePos"
            MRI_CTRL -> "MRICtrl"
            PARAM_SAVE -> "ParamSaveAndRecovery"
            PATIENT_PROM -> "PatientProgram"
            POSITION_CHECK -> "PositionCheck"
            POSITION_ADAPT -> "AdaptiveStimulus"
            WAVEFORM_ONOFF -> "SetHNSSleepRespireParam"
            PROM_GROUP -> "GroupProgram"
            // The result is matched under the generic CommInstruction name, the same name used by
            // INS_COMM, OPEN_BLE, CLEAR_EXCEPTION_LOG and GET_OPERATION_LOG, so these kinds are
            // not distinguishable by result name.
            PROM_SCORE -> "CommInstruction"
            Event_Trigger -> "EventMonitoringPowerSpectrumSingleTrigger"
            DEVICE_STATUS_INFO -> "DeviceStatusInfo"
            Program_Set -> "ProgramSet"
            GetExceptionLog -> "GetExceptionLog"
            ClearExceptionLog -> "ClearExceptionLog"
            CHARGE_LOG -> "ChargeLog"
            GET_WORD_RECORD -> "GetWordRecord"
            GET_DEVICE_INFO -> "GetDeviceInfo"
            PATIENT_SET -> "PatientInfoPro"
            CHARGE_POS_EXT -> "ChargePosExt"
            ECHO -> "Echo"
            PATIENT_TELEMETRY -> "PatientTelemetry"
            GET_PROGRAMS -> ""
            MONITOR_INDEX_READ -> "MonitorIndexRead"
            MONITOR_DATA_READ -> "MonitorDataRead"
            MONITOR_DATA_CLEAR -> "MonitorDataClear"
            GET_GROUP -> "GetGroup"
            TELE_PEROID_CTRL -> "TelePeroidCtrl"
            OPEN_BLE -> "CommInstruction"
            CLEAR_EXCEPTION_LOG -> "CommInstruction"
            GET_EXCEPTION_LOG -> "GetExceptionLog"
            GET_OPERATION_LOG -> "CommInstruction"
        }
    }

    companion object {
        /**
         * Resolves a kind by its Kotlin constant name, not by a command-type string. "HANDSHAKE"
         * returns HANDSHAKE, but "HandShake" returns null.
         */
        fun getPinsBLEIPGInsType(insType: String): PinsBLEIPGInsType? {
            val values: Array<PinsBLEIPGInsType> =
                entries.toTypedArray()
            for (type in values) {
                // The comparison is exact and case-sensitive, so mixed-case constants such as
                // Event_Trigger or Program_Set must be passed exactly as written.
                if (type.name == insType) {
                    return type
                }
            }
            // A name with no match yields null instead of throwing, unlike valueOf, so callers
            // must handle the null.
            return null
        }
    }
}
