/*
 * Declares the suspend operations that callers use for device settings and queries. Each one
 * resolves to a PinsBLEResult that holds either a success value or a PinsBLEError. Most succeed
 * with a nullable map from PinsBLEPatientProgrammarResReformerKey to ParserInfo, so a success can
 * still carry no map and callers must check for null.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.BluetoothSecurityStatus
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Every member is a suspend function, so it must be called from a coroutine or from another
 * suspend function.
 */
interface I_PatientProgrammerCommunication {

    /**
     * Unlike most members, this one succeeds with a PinsBLEResponseResult rather than the
     * key-to-ParserInfo map.
     */
    suspend fun GetDeviceInfo(): PinsBLEResult<PinsBLEResponseResult, PinsBLEError>

    suspend fun patientProgrammerCommunicationModeSetting(mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
    suspend fun setKeyFunction(onOff: Int, mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
    suspend fun setPPMFrequencyMode(mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
    /**
     * serial has a default, so callers may pass only operatorType, status and mac. Neither
     * string's format is checked by this signature.
     */
    suspend fun setIPGMac(operatorType: Int, status: Int, mac: String, serial: String = ""): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    /**
     * This member succeeds with a BluetoothSecurityStatus instead of the map, so its result is
     * handled differently from the neighbouring setters.
     */
    suspend fun patientProgrammerBluetoothSecuritySetting(enabled: Boolean): PinsBLEResult<BluetoothSecurityStatus, PinsBLEError>

    /**
     * date is a plain Long, and its unit is set by the implementation, not by this signature.
     */
    suspend fun patientProgrammerClockCalibration(date: Long): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun patientProgrammerSnSetting(sn: String): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun patientProgrammerVolumeSetting(volume: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun patientProgrammerErrorLog(logType: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun patientProgrammerChargingMethodSetting(type: Int, mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun patientProgrammerPromptToneTypeSetting(toneType: Int, tonyTipStatus: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun patientProgrammerRecoverySettings(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun patientProgrammerColiSelect(coliType: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun patientProgrammerParams(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun obtainChargerChargingStatus(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun obtainChargerBasicInfo(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun coilCalibration(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun setRemoteMode(mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    /**
     * This member and the next take a Boolean flag, where the other setters take Int modes.
     */
    suspend fun obtainChargerCharingTestData(on: Boolean): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    suspend fun setChargerSafeAuthSwitch(on: Boolean): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>

    /**
     * The payload comes in as a list of byte arrays, and success yields a PinsBLEResponseResult.
     * proportionListener defaults to null, so callers need not supply progress reporting.
     */
    suspend fun GetChargingLog(data: List<ByteArray>, proportionListener: IProportionListener? = null): PinsBLEResult<PinsBLEResponseResult, PinsBLEError>
}
