/*
 * Runs the store test through pinsBLE; StoreTestCallback logs the response.
 */
package com.torvitor.compontent.demo

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.St506StoreTest

/**
 * 进出仓测试
 */
suspend fun storeTest(activity: R803TestActivity) {
    activity.pinsBLE.St506StoreTest(StoreTestCallback)
}
