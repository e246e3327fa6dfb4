/*
 * Translates an internal Bluetooth error from the PinsBLE layer into the error code used by the
 * remote-programming side. The single companion method first reads three values from the
 * PinsBLE.shared singleton: the bound device, the cached IPG info and the IPG communication
 * setting. It then matches the error against fixed groups of cases. Only connection failures
 * consult that state, so the same connection error can yield different codes depending on what has
 * been bound and connected. Every other listed error maps to one fixed code, and unmatched or null
 * errors fall back to unKnownError.
 */
package com.torvitor.pinscomponentremoteprogram.utils

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEParserErrorBefore
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLESemaphoreError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEStateError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsRemoteBLEErrorCode
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError

class PinsRemoteErrorUtils {

    companion object {
        /**
         * Callers pass the error as received, including null. The when compares by equality, so a
         * null or any error value not listed here reaches the else branch and returns unKnownError
         * instead of throwing.
         */
        fun getRemoteErrorCode(error: PinsBLEError?): PinsRemoteBLEErrorCode {
            // Both types default to PINS when nothing is bound or no IPG info is cached, so the
            // isIpg and supportedBLE checks below then behave as they would for PINS.
            val bindDeviceType = PinsBLE.shared.bindDevice?.type ?: PinsBLEDeviceType.PINS
            val bindIPGType = PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
            // These three values are read on every call, although only the connection-failure
            // branch uses them.
            val commSettingType = PinsBLE.shared.ipgCommService.checkIpgSettingType
            when(error) {
                PinsBLEConnectionError.scanTimeout,
                PinsBLEConnectionError.connectionFail,
                PinsBLEConnectionError.discoverServiceFail,
                PinsBLEConnectionError.discoverCharacteristicFail,
                PinsBLEConnectionError.characteristicNotInit,
                PinsBLEConnectionError.changeMTUFail,
                PinsBLEConnectionError.serviceNotInit,
                PinsBLEConnectionError.changeBLEConnectionIntervalFail,
                PinsBLEConnectionError.notifyCharacteristicFail -> {
                    // A connection failure goes down the patient-controller path only when three
                    // things hold. The patient programmer has not connected before, and a null
                    // programmer counts as not connected. The bound device is not an IPG. No
                    // direct Bluetooth IPG is held. Any other combination returns
                    // stimulatorOpenBLEError.
                    if (PinsBLE.shared.patientProgrammer?.hasBeenConnected != true &&
                        !bindDeviceType.isIpg() &&
                        PinsBLE.shared.bluetoothIpg == null) {
                        // On that path, cannotConnectPatientController is returned if the IPG type
                        // lacks BLE support, or if either the live communication type or the
                        // stored setting is PPM. For example, a bound non-IPG device with a
                        // BLE-capable IPG type and no PPM anywhere gives stimulatorOpenBLEError
                        // instead.
                        if (!bindIPGType.supportedBLE() ||
                            PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM ||
                            commSettingType == CommunnicationSettingType.PPM) {
                            return PinsRemoteBLEErrorCode.cannotConnectPatientController
                        } else {
                            return PinsRemoteBLEErrorCode.stimulatorOpenBLEError
                        }
                    } else {
                        return PinsRemoteBLEErrorCode.stimulatorOpenBLEError
                    }
                }
                PinsBLECommandError.passwordError ->
                    return PinsRemoteBLEErrorCode.refusedConnecting
                PinsBLEProgramError.notSupportStimulator ->
                    return PinsRemoteBLEErrorCode.simulatorNotSupport
                // Every sign that the answering device or session differs from the expected one is
                // reported as a stimulator change.
                PinsBLECommandError.otherCheckingFailed,
                PinsBLECommandError.answerBackCodeErrorDeviceChange,
                PinsBLEProgramError.otherDeviceConnected,
                PinsBLEParserErrorBefore.sessionIdChange ->
                    return PinsRemoteBLEErrorCode.simulatorChanged
                PinsBLEProgramError.remoteCommandParserError ->
                    return PinsRemoteBLEErrorCode.appError
                PinsBLEProgramError.isCommunicating ->
                    return PinsRemoteBLEErrorCode.error_remotectrl_109
                PinsBLEProgramError.factoryNotInit, PinsBLEProgramError.notCacheIPGInfo ->
                    return PinsRemoteBLEErrorCode.error_noStimulatorCache
                PinsBLEProgramError.notBindDevice, PinsBLEConnectionError.connectParamsError ->
                    return PinsRemoteBLEErrorCode.error_notBindingDevice
                PinsBLEStateError.bleUnsupported,
                PinsBLEStateError.bleNotInit,
                PinsBLEStateError.blePoweredOff,
                PinsBLEStateError.bleUnauthorized,
                PinsBLEStateError.noScanPermission,
                PinsBLEStateError.noConnectPermission,
                PinsBLEStateError.noCoarseLocationPermission,
                PinsBLEStateError.noFineLocationPermission,
                PinsBLEStateError.bleReseting ->
                    return PinsRemoteBLEErrorCode.error_powerNotOn
                PinsBLECommandError.answerBackCodeError,
                PinsBLECommandError.answerBackCodeErrorCrc,
                PinsBLECommandError.answerBackCodeErrorIPGTimeOut,
                PinsBLECommandError.answerBackCodeUnknown,
                PinsBLECommandError.answerBackCode0x89,
                PinsBLECommandError.answerBackCode0x8A,
                PinsBLECommandError.answerBackCode0x8B,
                PinsBLECommandError.answerBackCode0x8D ->
                    return PinsRemoteBLEErrorCode.error_unexpectedData
                // A missing connection and a lost controller or IPG link are all reported as a
                // connection lost during communication.
                PinsBLEConnectionError.deviceNotConnect,
                PinsBLEProgramError.controllerDisConnnect,
                PinsBLEProgramError.ipgDisConnect ->
                    return PinsRemoteBLEErrorCode.error_lostConnectionDuringCommunication
                PinsBLECommandError.crcCheckingFailed ->
                    return PinsRemoteBLEErrorCode.error_crcCheckFailed
                // notExternalCoil is reported as a command timeout, together with response errors
                // and retry timeouts.
                PinsBLEProgramError.responseError,
                PinsBLECommandOperatorError.retryTimeout,
                PinsBLEProgramError.notExternalCoil ->
                    return PinsRemoteBLEErrorCode.error_commandTimeout
                PinsBLEConnectionError.disconnectionFail,
                PinsBLEConnectionError.serviceOrCharacteristicNotFind,
                PinsBLEProgramError.openIpgCommandError,
                PinsBLEProgramError.shakeHandResponseError,
                PinsBLEProgramError.ipgBleAddressError,
                PinsBLESemaphoreError.returnError,
                PinsBLESemaphoreError.emptyResult,
                CommunicationProtocolError.IPGCommunicationProtocolNotInit,
                PinsBLEProgramError.paramCommandError,
                PinsBLEProgramError.openIpgCommandError ->
                    return PinsRemoteBLEErrorCode.unKnownError
                PinsBLEProgramError.errorSecurityAuth,
                PinsBLEProgramError.pairingFail,
                PinsBLEConnectionError.peerRemovedPairingInformation ->
                    return PinsRemoteBLEErrorCode.error_securityAuth
                // This answer-back code maps to session_id_changed, unlike the sessionIdChange
                // parser error above, which maps to simulatorChanged.
                PinsBLECommandError.answerBackCode0x8C ->
                    return PinsRemoteBLEErrorCode.session_id_changed
                // Server exceptions, empty responses and network errors all share the netWorkError
                // code.
                PinsBLEProgramError.serverException,
                PinsBLEProgramError.responseDataEmpty,
                PinsBLEProgramError.netWorkError -> {
                    return PinsRemoteBLEErrorCode.netWorkError
                }
                else ->
                    return PinsRemoteBLEErrorCode.unKnownError
            }
        }
    }
}
