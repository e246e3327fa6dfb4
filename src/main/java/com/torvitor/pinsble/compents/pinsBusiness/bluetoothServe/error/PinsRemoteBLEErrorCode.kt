/*
 * Lists numeric error codes for the remote control link and finds a constant by its number; a
 * helper marks which codes count as connection failures.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error

enum class PinsRemoteBLEErrorCode(val code:Int) {
    cannotConnectPatientController(100),
    refusedConnecting(101),
    simulatorNotSupport(102),
    maybeOutOfFocus(103),
    maybeElectromagneticInterference(104),
    maybeIncompatible(105),
    simulatorChanged(106),
    appError(107),
    stimulatorOpenBLEError(108),
    error_remotectrl_109(109),
    error_noStimulatorCache(110),
    error_notBindingDevice(111),
    error_powerNotOn(112),
    error_unexpectedData(113),
    error_lostConnectionDuringCommunication(114),
    error_crcCheckFailed(115),
    error_commandTimeout(116),
    unKnownError(117),
    error_securityAuth(118),
    session_id_changed(119),

    limitError(200),
    netWorkError(201),
    ;

    companion object{
        /**
         * Scans values() in declaration order and returns null for a number with no constant, such
         * as 199 or 202.
         */
        fun getPinsRemoteBLEErrorCode(code:Int): PinsRemoteBLEErrorCode?{
            return PinsRemoteBLEErrorCode.values().firstOrNull{
               it.code == code
            }
        }

        /**
         * Returns true only for codes 100, 101, 108 and 118, and builds a new list on every call.
         */
        fun errorIsConnectFail(errorCode:PinsRemoteBLEErrorCode): Boolean{
            return listOf(
                cannotConnectPatientController,
                refusedConnecting,
                stimulatorOpenBLEError,
                error_securityAuth
            ).contains(errorCode)
        }

    }
}
