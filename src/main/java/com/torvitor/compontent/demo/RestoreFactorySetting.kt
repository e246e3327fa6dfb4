/*
 * Requests a factory reset through the activity's pinsBLE; RestoreFactorySettingCallback only logs
 * the outcome.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.St506RestoreFactorySetting

/**
 * St506 恢复出厂设置
 */
suspend fun restoreFactorySetting(activity: R803TestActivity) {
    activity.pinsBLE.St506RestoreFactorySetting(RestoreFactorySettingCallback)
}
