/*
 * Holds the string keys that name each IPG instruction type, grouped by area such as monitoring,
 * group programs, base programs, logs, Bluetooth settings and DBS programs, plus top-level arrays
 * of frequency and pulse labels. The keys are plain compile-time string constants reached through
 * the companion object, so callers can compare or pass them without an instance.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg

/**
 * The class has no state or methods of its own, and every key lives in its companion object as a
 * const val.
 */
class IPGTeleInsType {
    companion object {
        const val HANDSHAKE = "HandShake"
        const val HAND_SHAKE_108 = "HandShake108"
        const val RESET_SETTING = "ResetSetting"
        const val FACTORY_RESET_PRO = "FactoryResetPro"
        const val INS_COMM = "CommInstruction"
        const val IPG_DIAGNOSIS = "Diagnosis"
        const val MRI_CTRL = "MRICtrl"
        const val OPEN_BLE = "OpenBLE"
        const val TELE_PEROID_CTRL = "TelePeroidCtrl"

        const val POSITION_CHECK = "PositionCheck"
        const val POSITION_ADAPT = "AdaptiveStimulus"
        const val PARAM_SAVE = "ParamSaveAndRecovery"
        const val CHARGE_POS = "ChargePos"
        const val CHARGE_POS_EXT = "ChargePosExt"
        const val ECHO = "Echo"
        const val Event_Trigger = "EventMonitoringPowerSpectrumSingleTrigger"
        // -----------------Monitoring-------------------

        const val ClearExceptionLog = "ClearExceptionLog"
        /**
         * Carries the same string as ClearExceptionLog above, so either name yields an identical
         * key and matches the same instruction.
         */
        const val CLEAR_EXCEPTION_LOG = "ClearExceptionLog"
        const val GetExceptionLog = "GetExceptionLog"
        /**
         * Carries the same string as GetExceptionLog above, so the two names cannot be told apart
         * at runtime.
         */
        const val GET_EXCEPTION_LOG = "GetExceptionLog"
        const val DEVICE_STATUS_INFO = "DeviceStatusInfo"
        /**
         * The key text is SetHNSSleepRespireParam even though the constant is named
         * WAVEFORM_ONOFF, so match on the value and not the name.
         */
        const val WAVEFORM_ONOFF = "SetHNSSleepRespireParam"
        const val STIM_ONOFF = "OnOffSti"
        const val MONITOR_INDEX_READ = "MonitorIndexRead"
        const val MONITOR_DATA_READ = "MonitorDataRead"
        const val MONITOR_DATA_CLEAR = "MonitorDataClear"
        // -----------------Monitoring-------------------


        // -----------------Group Program-------------------
        const val PROM_GROUP = "GroupProgram"
        /// 获取当前工作组
        const val GET_GROUP = "GetGroup"
        // -----------------Group Program-------------------


        // -----------------BasePROM-------------------
        const val PROM_BASIC = "BaseProgram"
        const val PROM_CLOCK = "ClockAline"
        const val PROM_FUNC = "SpecProgram"
        const val PROM_SCHY = "ClockStim"
        const val Program_Set = "ProgramSet"
        const val GET_PROGRAMS = "GetPrograms"
        /// 设备遥测数据
        const val TELEMETRY = "Telemetry"
        const val TELEMETRYEXT = "TelemetryExt"
        const val PATIENT_TELEMETRY = "PatientTelemetry"
        // -----------------BasePROM-------------------

        // -----------------CHARGE LOG-------------------
        const val CHARGE_LOG = "ChargeLog"
        // -----------------CHARGE LOG-------------------

        // -----------------Operating Log-------------------
        /// 获取操作日志总数
        const val GET_OPERATION_LOG = "GetOperationLog"
        // -----------------Operating Log-------------------

        // -----------------Word Record-------------------
        /// 获取手术记录数目
        const val GET_WORD_RECORD = "GetWordRecord"
        // -----------------Word Record-------------------

        // -----------------BluetoothConnect Setting-------------------
        /// 获取蓝牙连接设置
        const val GET_BLUETOOTH_CONNECTION_SETTINGS = "GetBluetoothConnectionSettings"
        const val SET_BLUETOOTH_CONNECTION_SETTINGS = "SetBluetoothConnectionSettings"
        // -----------------BluetoothConnect Setting-------------------




        // -----------------DBS Program-------------------
        const val PATIENT_SET = "PatientInfoPro"
        const val PATIENT_PROM = "PatientProgram"
        /// 获取工作参数
        const val GET_SCHSETTING = "GetSchSetting"
        /// 设备基础信息
        const val GET_DEVICE_INFO = "GetDeviceInfo"
        // -----------------DBS Program-------------------
    }
}

/**
 * Holds 62 labels in rising order: 2Hz first, then 5Hz steps up to 130Hz, then alternating 2 and 3
 * Hz steps up to 185Hz, then 5Hz steps up to 250Hz. For example, position 26 gives 130Hz and
 * position 27 gives 132Hz.
 */
val DBS_FREQUENCY = arrayOf(
    "2Hz", "5Hz", "10Hz", "15Hz", "20Hz", "25Hz", "30Hz", "35Hz", "40Hz",
    "45Hz", "50Hz", "55Hz", "60Hz", "65Hz", "70Hz", "75Hz", "80Hz", "85Hz", "90Hz", "95Hz", "100Hz", "105Hz",
    "110Hz", "115Hz", "120Hz", "125Hz", "130Hz", "132Hz", "135Hz", "137Hz", "140Hz", "142Hz", "145Hz", "147Hz",
    "150Hz", "152Hz", "155Hz", "157Hz", "160Hz", "162Hz", "165Hz", "167Hz", "170Hz", "172Hz", "175Hz", "177Hz",
    "180Hz", "182Hz", "185Hz", "190Hz", "195Hz", "200Hz", "205Hz", "210Hz", "215Hz", "220Hz", "225Hz", "230Hz",
    "235Hz", "240Hz", "245Hz", "250Hz"
)

/**
 * Holds six labels, three for L1 followed by three for L2, so positions 0 to 2 belong to L1 and
 * positions 3 to 5 belong to L2.
 */
val DBS_PULSE_NAME = arrayOf("L1-P1", "L1-P2", "L1-P3", "L2-P1", "L2-P2", "L2-P3")

/**
 * Holds four labels, two for L1 followed by two for L2, so position 2 is L2-P1 here but L1-P3 in
 * DBS_PULSE_NAME.
 */
val G106RS_PULSE_NAME = arrayOf("L1-P1", "L1-P2", "L2-P1", "L2-P2")
