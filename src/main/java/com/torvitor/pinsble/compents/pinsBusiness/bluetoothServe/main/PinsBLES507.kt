/*
 * Connects to the device for the s507 flow and packages what later program steps need.
 * s507_connectT902 builds the connect options and calls connect with the parser-service operator
 * type and a timeout of 20000. It then checks, in order, that the connection succeeded, that
 * ipgCommService has a commandsFactory and that the result carries a bluetoothIpg. The first
 * failed check returns a failure result. Otherwise the IPG, patientProgrammer and factory are
 * wrapped in an S505ProgramPrepareValue.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * s507连接探针的扩展
 */

// MARK: - connect and prepare bluetooth suspend
suspend fun PinsBLE.s507_connectT902(isFirstTelemetry: Boolean = false,
                              communicationType: PatientProgrammerCommuType = PatientProgrammerCommuType.BLE,
                              shouldOpenIPGBluetooth: Boolean = false): PinsBLEResult<S505ProgramPrepareValue?, PinsBLEError> {
    // FIRST_TELEMETRY is the only option ever set, and only when isFirstTelemetry is true;
    // otherwise an empty set is passed.
    val options = if (isFirstTelemetry) {
        setOf(PinsBLEConnectOption.FIRST_TELEMETRY)
    } else {
        setOf()
    }
    // 连接探针
    val connectResult = this.connect(options,
        operatorType = PinsBLECommandOperatorType.parserServiceInstructions, communicationType = communicationType,
        timeout = 20000L
    )

    // 1. 连接失败处理
    if (connectResult.isSuccess == false) {
        // connectionFail is used when connect reports failure without an error, so the returned
        // failure always carries one.
        return  PinsBLEResult<S505ProgramPrepareValue?, PinsBLEError>().failure(error = connectResult.error ?: PinsBLEConnectionError.connectionFail)
    }

    // 3. 校验 commandsFactory
    val commandsFactory =  ipgCommService.commandsFactory
        ?: return PinsBLEResult<S505ProgramPrepareValue?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

    // 4. 校验 ipg
    val ipg = connectResult.resultInfo?.bluetoothIpg
        ?: return PinsBLEResult<S505ProgramPrepareValue?, PinsBLEError>().failure(error =PinsBLEProgramError.deviceNotConnect)

    // 5. 组装返回值
    val prepareValue = S505ProgramPrepareValue(
        currentDevice = ipg,
        patientParammer = patientProgrammer,
        factory = commandsFactory
    )

    // Reached only after the connect, factory and IPG checks all pass; the result type allows a
    // null value, but this path always supplies one.
    return  PinsBLEResult<S505ProgramPrepareValue?, PinsBLEError>().success(resultInfo = prepareValue)
}
