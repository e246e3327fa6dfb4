/*
 * Singleton callable that takes a Long time; its body does nothing.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

internal object PinsBLEConnectionManagerStartScanResult1Task1 : (Long) -> Unit {
    override fun invoke(time: Long) {
        // 监听Timer的时间变化

    }
}
