package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.testchargeControl
import kotlin.jvm.internal.Ref

/**
 * R803 测试 充电控制 测试
 * 每次回调后 charPOS 在 0..4 之间循环
 * */
suspend fun chargeControlTest(activity: R803TestActivity, charPOS: Ref.IntRef) {
    // Sends the current position; the callback's increment affects only the next call.
    activity.pinsBLE.testchargeControl(5, charPOS.element, ChargeControlCallback(charPOS))
}
