/*
 * Registers a listener on shared PinsBLE that logs each charge value change's command code and
 * JSON value. It then sends the current time as a clock setting and logs the reply map and error.
 */
package com.torvitor.compontent.demo

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.onObserveChargeValueChange
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.testclockSetting
import java.util.Date

class ObserveChargeJob(val activity: R803TestActivity) {
    suspend fun run() {
        PinsBLE.shared.onObserveChargeValueChange { commandCode, value ->
            PinsLogger.logInfo("commandCode：$commandCode")   // 记录 commandCode 到工具类
            PinsLogger.logInfo("value:${JsonTools.toString(value)}")    // 转换 value 为字符串并记录
        }

        // Goes through the activity's pinsBLE, not PinsBLE.shared as the listener does.
        activity.pinsBLE.testclockSetting(
            Date(System.currentTimeMillis())
        ) { map, pinsBLEError ->
            PinsLogger.logInfo("时钟${JsonTools.toString(map)}, error:$pinsBLEError")

        }
    }
}
