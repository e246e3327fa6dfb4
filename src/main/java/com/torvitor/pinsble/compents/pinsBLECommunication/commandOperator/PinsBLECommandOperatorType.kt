/*
 * Lists the kinds of command operation, each with a string rawValue used for lookup. Each constant
 * also yields per-type settings: a command identifier, whether the reply code is checked, a
 * timeout, and whether it belongs to the charger group.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

enum class PinsBLECommandOperatorType(val rawValue: String) {
    password("password"),
    preHandshake("preHandshake"),
    handshakes("handshakes"),
    getMetaInfo("MetaInfo"),
    openBLEForIPG("openBLEForIPG"),
    closeBLESecurityForIPG("closeBLESecurityForIPG"),
    securityAuthForIPG("securityAuthForIPG"),
    securityAuthForCharger("securityForCharger"),
    localInstructions("localInstructions"),
    openBLEForIPGResponse("openBLEForIPGResponse"),
    pcHandShake("pcHandShake"),
    pcCommand("pcCommand"),
    lfpRead("lfpRead"),
    monitorDataIndex("monitorDataIndex"),
    monitorDataRead("monitorDataRead"),
    monitorDataClear("MonitorDataClear"),
    patientInfoProgram("patientInfoProgram"),
    parserServiceInstructions("parserServiceInstructions"),
    charge("charge"),
    chanrge_notification("charge_notification"),
    recovery("recovery"),
    recoveryIpg("recoveryIpg"),
    startUpdate("startUpdate"),
    telemetry("telemetry"),
    bluetoothSetting("bluetoothSetting");


    /**
     * 得到对应的命令标识
     * @return
     */
    fun commandIdentify(): Int {
        // Only charge, securityAuthForCharger and password return 1. Every other type returns 0.
        when (this) {
            charge -> return 1
            securityAuthForCharger -> return 1
            password -> return 1
            else -> return 0
        }
    }

    /**
     * 判断是否需要校验回复命令码
     * @return
     */
    fun shouldValidAnswerCode(): Boolean {
        // Eight types skip the answer-code check, among them password and all three monitorData
        // types. All other types return true.
        return when (this) {
            password -> false
            chanrge_notification -> false
            lfpRead -> false
            securityAuthForIPG -> false
            monitorDataIndex -> false
            monitorDataClear -> false
            monitorDataRead -> false
            bluetoothSetting -> false
            else -> true
        }
    }

    fun commandTimeout(): Long {
        return when(this) {
            // monitorDataRead gets 0. Every other type gets 20 * 1000 = 20000.
            monitorDataRead -> 0L
            else -> 20 * 1000
        }
    }

    fun isChargerCommand(): Boolean {
        return when (this) {
            // Ten types count as charger commands. securityAuthForIPG, telemetry and the
            // monitorData types are not among them.
            charge, securityAuthForCharger, password, chanrge_notification,
            preHandshake, openBLEForIPG, openBLEForIPGResponse, pcHandShake, recovery, startUpdate -> {
                return true
            }
            else -> {
                return false
            }
        }
    }

    companion object {
        fun getPinsBLECommandOperatorType(value: String): PinsBLECommandOperatorType? {
            // Matches on rawValue, not on the constant name, and the match is case-sensitive. For
            // example, "MetaInfo" gives getMetaInfo and "getMetaInfo" gives null.
            // "monitorDataClear" also gives null, because its rawValue is "MonitorDataClear".
            return PinsBLECommandOperatorType.values().find { it.rawValue == value }
        }
    }
}
