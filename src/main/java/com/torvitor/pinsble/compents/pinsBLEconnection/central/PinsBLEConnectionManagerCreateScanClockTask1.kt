/*
 * Handles a scan timeout as a callable object. It drops the match timer task and stops discovery
 * if it is still running. It then hands the pooled devices that pass the manager's match test to
 * the scan-result listener with false, and posts a scanTimeout failure under the start-scan type
 * for the operation identifier.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBleTimer

// 扫描超时：停止扫描，回调已匹配的设备，并返回扫描超时结果
class PinsBLEConnectionManagerCreateScanClockTask1 internal constructor(
    private val matchClockLabel: String,
    private val manager: PinsBLEConnectionManager,
    private val operationIdentifier: String,
) : () -> Unit {

    override fun invoke() {

        // The matching timer task is removed first, so it stops running once the timeout has been
        // handled.
        PinsBleTimer.shared.removeTask(matchClockLabel)
        if (manager.isScanning) {
            manager.stopBluetoothDevicesDiscovery()
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "停止扫描3，扫描超时停止"
            )
        }
        // The filter runs fresh on each call, so an empty pool reaches the listener as an empty
        // list.
        val matchDevices = manager.peripheralsPool.filter {
            manager.matchingDevice(it)
        }

        // When no listener is set, the safe call skips it, but the failure below is still posted.
        manager.scanResultListener?.invoke(
            matchDevices.toMutableList(),
            false
        )
        val result = PinsBLEResult<Any, PinsBLEError>()
            .failure(
                error = PinsBLEConnectionError.scanTimeout
            )
        BLESemaphoreBlockingManager.shared.setResult(
            result = result,
            semphoreType = PinsBLESemaphoreType.startScan.description,
            operationIdentifier = operationIdentifier
        )
    }

}
