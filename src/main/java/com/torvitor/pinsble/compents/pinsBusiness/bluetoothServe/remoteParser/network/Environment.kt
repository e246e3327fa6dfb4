/*
 * Two predicates that compare the shared setting's environment against production and against
 * test. A setting that matches neither makes both return false.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network

import com.torvitor.base_common.base.Environment

fun isProductionEnvironment(): Boolean {
    return PinsBleSettingUtils.share.environment == Environment.ProductionEnvironment
}

fun isTestEnvironment(): Boolean {
    return PinsBleSettingUtils.share.environment == Environment.TestEnvironment
}
