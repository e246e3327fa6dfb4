/*
 * Fails service discovery on timeout. When invoked, it builds a discoverServiceFail failure and
 * logs the device ID. It then passes the result to the semaphore manager under the discoverService
 * key, using the device ID as the identifier, so a caller waiting on discovery is released.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 发现服务超时：以失败结果释放信号
 * */
internal class DiscoverServiceTimeoutTask(private val device: PinsBLEDevice) : () -> Unit {
    override fun invoke() {
        // Only the error is set and no data is attached.
        val result =
            PinsBLEResult<Any, PinsBLEError>().failure(error = PinsBLEConnectionError.discoverServiceFail)
        PinsBLELogUtils.share.PinsBLELogWaring(msg = object {}.javaClass.enclosingMethod?.name, message = "发现服务超时,deviceId:${device.deviceId}")
        // 设置蓝牙回调信号
        BLESemaphoreBlockingManager.shared.setResult(result, PinsBLESemaphoreType.discoverService.description, device.deviceId)
    }
}
