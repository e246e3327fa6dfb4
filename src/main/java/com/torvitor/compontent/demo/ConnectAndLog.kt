/*
 * Selects the s505 app type, connects through the activity's pinsBLE with a telemetry setup, and
 * logs whether the connection succeeded.
 */
package com.torvitor.compontent.demo

import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.connect

suspend fun connectAndLog(activity: R803TestActivity) {
    // Written on PinsBLE.shared before the connect call, so the app type is already set when
    // connecting starts.
    PinsBLE.shared.appType = PinsBLEAppType.s505
    // Asks for FIRST_TELEMETRY on connect and uses the telemetry command operator over PPMBLE,
    // with 40000 as the final argument.
    val connectResult = activity.pinsBLE.connect(
        setOf(PinsBLEConnectOption.FIRST_TELEMETRY),
        PinsBLECommandOperatorType.telemetry,
        PatientProgrammerCommuType.PPMBLE,
        40000
    )
    // Only isSuccess is read, and the log says either connected successfully or connection failed,
    // with no failure detail.
    if (connectResult.isSuccess) {
        PinsLogger.logInfo("连接成功:")
    } else {
        PinsLogger.logInfo("连接失败")
    }
}
