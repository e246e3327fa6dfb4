/*
 * Runs coil calibration through the activity's pinsBLE; CoilCalibrationCallback only logs the
 * response.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.St506CoilCalibration

/**
 * St506 线圈校准
 */
suspend fun coilCalibration(activity: R803TestActivity) {
    activity.pinsBLE.St506CoilCalibration(CoilCalibrationCallback)
}
