/*
 * Defines the kinds of BLE command the connection layer sends and picks a response checker for
 * each one. Callers pass the protocol agreement into getResponseCheck and get back a new checker,
 * which judges the bytes that come back for that command. Several command types share one checker
 * class, so the groups in the when block decide how each type's reply is parsed.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.writeRead

import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAnswerBackResponseChecker
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLECollectionResponseChecker
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEMonitorDataReadAnswerBackResponseChecker
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLENothingResponseChecker
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEPasswordResponseChecker
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEUnknownLengthResponseChecker

/**
 * 每次命令的类型
 */
enum class PinsBLECommandType {
    password,
    shakehands,
    preHandShake,
    confirmShakeHands,
    getProtocalMetaInfo,
    openBLEForSimulator,
    openBLEForIPGResponse,
    telemetry,
    ecgCollection,
    eegCollection,
    ipgUpdate,
    startUpdate,
    patientInfoProgram,
    paserSevice,
    monitorDataRead,
    patientProgrammer,
    chargeLogCollection,
    securityAuthForCharger,
    securityAuth,
    s50xRemote,;

    /**
     * The when has no else branch and covers every constant, so a new constant will not compile
     * until it has a branch. A new checker is made on each call. Only the answer-back,
     * unknown-length and monitor-data-read checkers take the agreement, and the other branches
     * ignore it.
     */
    fun getResponseCheck(pinsBLEAgreement: PinsBLEAgreement): PinsBLEResponseCheckProtocol {

        return when (this) {
            shakehands,
            preHandShake,
            confirmShakeHands,
            openBLEForSimulator,
            getProtocalMetaInfo,
            telemetry,
            ipgUpdate,
            paserSevice,
            patientInfoProgram,
            patientProgrammer,
            securityAuth,
            securityAuthForCharger,
            -> {
                // These twelve types are handshake, setup, telemetry and programming commands, and
                // they all use the answer-back checker built from the given agreement.
                PinsBLEAnswerBackResponseChecker(
                    pinsBLEAgreement = pinsBLEAgreement,
                )
            }
            ecgCollection,
            eegCollection,
            chargeLogCollection,
            -> {
                // The ECG, EEG and charge-log collection types share a collection checker that
                // takes no agreement.
                PinsBLECollectionResponseChecker()
            }
            openBLEForIPGResponse,
            startUpdate,
            -> {
                // openBLEForIPGResponse and startUpdate get this checker, which is built without
                // any argument.
                PinsBLENothingResponseChecker()
            }
            password -> {
                PinsBLEPasswordResponseChecker()
            }
            s50xRemote -> {
                // s50xRemote is the only type that uses the unknown-length checker.
                PinsBLEUnknownLengthResponseChecker(
                    pinsBLEAgreement
                )
            }
            monitorDataRead -> {
                // monitorDataRead has its own answer-back checker class, separate from the shared
                // one above.
                PinsBLEMonitorDataReadAnswerBackResponseChecker(
                    pinsBLEAgreement
                )
            }
        }
    }
}
