/*
 * Runs the R803 basic-info test on the shared PinsBLE instance and logs its result through a new
 * BasicInfoLogger.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.testR803BasicInfo

suspend fun basicInfoSequence() {
    PinsBLE.shared.testR803BasicInfo(BasicInfoLogger())
}
