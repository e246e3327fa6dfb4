/*
 * Ends a scan as a no-argument callable: it stops discovery if a scan is running, passes the
 * pooled peripherals that `matchingDevice` accepts to the scan listener with `false`, then posts a
 * success result under the start-scan semaphore key for this operation.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import kotlin.jvm.functions.Function0

/**
 * 停止扫描任务：停止扫描，回传匹配的设备列表，并释放扫描信号量
 */
internal class ScanStopTask(
    private val manager: PinsBLEConnectionManager,
    private val operationIdentifier: String
) : Function0<Unit> {

    override operator fun invoke() {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "停止扫描2")
        // Only the stop call is guarded; the device list is still reported when no scan is
        // running.
        if (manager.isScanning) {
            manager.stopBluetoothDevicesDiscovery()
        }
        val list = manager.peripheralsPool.filter {
            return@filter manager.matchingDevice(it)
        }.toMutableList()
        manager.scanResultListener?.invoke(list, false)
        val result = PinsBLEResult<Any?, PinsBLEError>().success(null)
        // This is posted after the listener call, so the device list is delivered before the
        // start-scan waiter is released.
        BLESemaphoreBlockingManager.shared.setResult(
            result,
            PinsBLESemaphoreType.startScan.description,
            operationIdentifier
        )
    }

}
