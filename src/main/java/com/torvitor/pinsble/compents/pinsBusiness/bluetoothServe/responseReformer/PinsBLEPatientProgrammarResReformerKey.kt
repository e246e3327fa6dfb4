/*
 * Defines a fixed catalogue of string keys, each a shared instance of this class that wraps one
 * raw text in `rawValue`. All the predefined keys live in the companion object and are created
 * together the first time any of them is accessed. Callers read a key's text through `rawValue`.
 * The class does not override `equals` or `hashCode`, so two key objects match only if they are
 * the same instance. Matching by text therefore means comparing `rawValue` strings, and those
 * comparisons are case-sensitive.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

/**
 * The class is `open`, so it can be subclassed, and it is not a data class. Equality and hashing
 * come from `Any` and are by reference, so `PinsBLEPatientProgrammarResReformerKey("battery")` is
 * not equal to `battery` even though both hold the same text.
 */
open class PinsBLEPatientProgrammarResReformerKey {
    /**
     * Reading this before it is assigned throws `UninitializedPropertyAccessException`. It is a
     * `var` on instances that the companion shares, so assigning it on one of those keys changes
     * the text seen by every holder of that key.
     */
    lateinit var rawValue: String

    /**
     * Leaves `rawValue` unset. An instance built this way must be given a value before anything
     * reads it.
     */
    constructor()
    /**
     * Delegates to the empty constructor first and then stores the text. This is the only
     * constructor that guarantees `rawValue` is readable.
     */
    constructor(rawValue: String) : this() {this.rawValue = rawValue}
    /**
     * Every entry below is built once, when the companion is initialised, and is a single shared
     * instance after that. Some property names differ from their stored text, so search by the
     * string when tracing a key.
     */
    companion object {
        /**
         * The stored text has a leading `k` ("kSoftVersion") that the property name lacks.
         */
        val softVersion             : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "kSoftVersion")
        /**
         * The property name says `softVersionCode` but the text is "ksoftServiceCode", with a
         * lowercase `s` and the word `Service`.
         */
        val softVersionCode         : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ksoftServiceCode")
        /**
         * "coilCarbaInfo" and "coilCalibrationInformation" (defined below) are separate texts, so
         * one key does not match the other.
         */
        val coilCarbaInfo           : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "coilCarbaInfo")
        /**
         * "battery" and "batteryStatus" are distinct keys, and "ipgBattery" is a third.
         */
        val battery                 : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "battery")
        /**
         * Differs from `lowBatteryStatus` further down only by the case of `b`. Because string
         * comparison is case-sensitive, "lowbatteryStatus" and "lowBatteryStatus" are two
         * different keys.
         */
        val lowbatteryStatus        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "lowbatteryStatus")
        val compilationDate         : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "compilationDate")
        val coilCalibrationInformation: PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "coilCalibrationInformation")
        val coilIndex               : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "coilIndex")
        val volume                  : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "volume")
        val sound                   : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "sound")
        val communication           : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "communication")
        /**
         * "date" is independent of "compilationDate", "lastStopTime" and "lastPowerOffTime"; none
         * of them shares text with another.
         */
        val date                     : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "date")
        val batteryStatus            : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "batteryStatus")
        val serias                  : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "serias")
        val ipgMode                 : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgMode")
        val ipgBattery              : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgBattery")
        val ipgStimulusSwitch       : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgStimulusSwitch")
        val mriScan                 : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "mriScan")
        /**
         * The text matches the property name exactly, as it does for most entries from here to
         * `chargeEfficiency`.
         */
        val chargeDataUpdateStatusIndication : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeDataUpdateStatusIndication")
        val ipgChargeStatus         : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgChargeStatus")
        val ipgChargeEfficiency     : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgChargeEfficiency")
        /**
         * The two `Grad` keys differ only in their trailing digit, and each is distinct from
         * "ipgChargeEfficiency".
         */
        val ipgChargeEfficiencyGrad1     : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgChargeEfficiencyGrad1")
        val ipgChargeEfficiencyGrad2     : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgChargeEfficiencyGrad2")
        val ipgChargeErrorCode      : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgChargeErrorCode")
        val machineMode             : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "machineMode")
        val pcbaVersion             : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "pcbaVersion")
        val pcbaNo                  : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "pcbaNo")
        val machineSn               : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "machineSn")
        val chargeType              : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeType")
        val emergencyChargePos      : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "emergencyChargePos")
        /**
         * The `IPG`-prefixed entries store uppercase-led text, while the `ipg` entries above store
         * lowercase-led text. For example, "IPGVoltage" and "ipgBattery" keep exactly the case of
         * their property names.
         */
        val IPGVoltage              : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "IPGVoltage")
        val IPGStaticVoltage        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "IPGStaticVoltage")
        val IPGChargeVoltage        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "IPGChargeVoltage")
        val IPGCurrent              : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "IPGCurrent")
        /**
         * The text is "IPGCurrentcharge" with a lowercase `c` in `charge`, as the name shows.
         */
        val IPGCurrentcharge        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "IPGCurrentcharge")
        val chipStatus              : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chipStatus")
        val nvlValue                : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "nvlValue")
        val TiShellTemp             : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "TiShellTemp")
        val CEM43                   : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "CEM43")
        val referenceTemp           : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "referenceTemp")
        val machineVoltage          : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "machineVoltage")
        val chargeTime              : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeTime")
        val emissionVoltage         : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "emissionVoltage")
        val halfBridgeEnergy        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "halfBridgeEnergy")
        /**
         * "chargeEfficiency" is distinct from "ipgChargeEfficiency" and from "chargEfficiencyCal"
         * further down.
         */
        val chargeEfficiency        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeEfficiency")
        /**
         * From here, several property names end in `Key`, but the stored text drops that suffix.
         * For example, `overPowderKey` stores "overPowder".
         */
        val overPowderKey           : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "overPowder")
        val lastEmissionCurrentKey  : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "lastEmissionCurrent")
        val emissionCurrentDACKey   : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "emissionCurrentDAC")
        val emissionCurrentCoilKey  : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "emissionCurrentCoil")
        val coilCurrentADCKey       : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "coilCurrentADC")
        val coilCurrentKey          : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "coilCurrent")
        /**
         * The text "phaseAngle5Lpha" contains a `5` that the property name `phaseAngleLphaKey`
         * does not.
         */
        val phaseAngleLphaKey       : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "phaseAngle5Lpha")
        val phaseAngleAdcKey        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "phaseAngleAdc")
        /**
         * `workCurrent` has no `Key` suffix while its two siblings do. All three texts begin
         * "workCurrent" but differ after that, so each is a separate key.
         */
        val workCurrent             : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "workCurrent")
        val workCurrentADCKey       : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "workCurrentADC")
        val workCurrentAisenseKey   : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "workCurrentAisense")
        /**
         * The same pattern applies here: `coilTemp` stores "coilTemp", while `coilTempADCKey`
         * stores "coilTempADC" without the suffix.
         */
        val coilTemp                : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "coilTemp")
        val coilTempADCKey          : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "coilTempADC")
        val lastStopTime            : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "lastStopTime")
        val lastPowerOffTime        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "lastPowerOffTime")
        val chargeStatus            : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeStatus")
        /**
         * This entry is a `var`, as are the entries up to `coilStatus`, so the companion reference
         * can be replaced at runtime. Code that kept the earlier instance still holds it, and
         * because equality is by reference, that instance would no longer equal the new value of
         * `errorType`.
         */
        var errorType               : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "errorType")
        /**
         * Its text is "lowBatteryStatus" with an uppercase `B`, which is distinct from the earlier
         * "lowbatteryStatus".
         */
        val lowBatteryStatus        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "lowBatteryStatus")
        val nonBatteryStatus          : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "nonBatteryStatus")
        /**
         * The name and the text are both spelled "chargEfficiencyCal", without the `e` after
         * `charg`. A lookup built from "chargeEfficiencyCal" would not match it.
         */
        var chargEfficiencyCal      : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargEfficiencyCal")
        /**
         * "chargeLogError" is separate from the four "chargeErrorLog…" keys near the end, whose
         * words come in the other order.
         */
        var chargeLogError          : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeLogError")
        var chargeEffectValue          : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeEffectValue")
        var storageTest             : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "storageTest")
        /**
         * Like the other `var` entries, this reference can be reassigned. Its `rawValue` can also
         * be changed in place, since that field is mutable on every instance.
         */
        var restoreFactorySetting   : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "restoreFactorySetting")
        var coilSelect              : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "coilSelect")
        var coilStatus              : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "coilStatus")
        /**
         * From here to the end the entries are `val` again, so the companion reference is fixed,
         * although each instance's `rawValue` is still a `var`.
         */
        val protocolVersion         : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "protocolVersion")
        /**
         * The four `…SafeSwitch` keys ("chargerSafeSwitch", "ipgSafeSwitch",
         * "chargeDefaultSafeSwitch") and "strokeFunctionSwitch" each store text identical to their
         * names.
         */
        val chargerSafeSwitch       : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargerSafeSwitch")
        val ipgSafeSwitch           : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgSafeSwitch")
        val chargeDefaultSafeSwitch : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeDefaultSafeSwitch")
        val strokeFunctionSwitch    : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "strokeFunctionSwitch")
        val strokeFunctionMode      : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "strokeFunctionMode")
        val ppmFrequencyMode        : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ppmFrequencyMode")
        val remoteMode              : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "remoteMode")
        /**
         * The four `chargeErrorLog` keys share a prefix and differ only in their last word
         * (`Time`, `Line`, `Code`, `File`).
         */
        val chargeErrorLogTime      : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeErrorLogTime")
        val chargeErrorLogLine      : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeErrorLogLine")
        val chargeErrorLogCode      : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeErrorLogCode")
        val chargeErrorLogFile      : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "chargeErrorLogFile")
        /**
         * The three `ipgBLE` keys use the uppercase `BLE` in both name and text, for example
         * "ipgBLEMac".
         */
        val ipgBLEStatus            : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgBLEStatus")
        val ipgBLEMac               : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgBLEMac")
        val ipgBLESerial            : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "ipgBLESerial")
        val hardwareVersion         : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "hardwareVersion")
        val tonyTipStatus           : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "tonyTipStatus")
        /**
         * A new key follows the same pattern as this one: a companion property built with the
         * two-argument path through the second constructor, holding text that no other entry
         * already uses, with case counting as a difference.
         */
        val hardSoftMain            : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "hardSoftMain")
        val hardSoftSec             : PinsBLEPatientProgrammarResReformerKey = PinsBLEPatientProgrammarResReformerKey(rawValue = "hardSoftSec")
    }
}
