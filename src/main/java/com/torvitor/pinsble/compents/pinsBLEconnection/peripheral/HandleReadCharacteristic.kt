/*
 * Handles the reply from reading the connection interval. It decodes the reply bytes into the
 * device's connectInternal and sleepTime. It cancels the timer task appended by
 * changeConnectionIntervalCharacteristicResult and releases the waiter with a success result that
 * carries the device. Success is posted even when the value is null, and the device fields are
 * then left unchanged.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import android.bluetooth.BluetoothGattCharacteristic
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.PinsBleTimer
import com.torvitor.pinsble.utils.createBlockingIdentifier

internal fun handleReadCharacteristic(characteristic: BluetoothGattCharacteristic, device: PinsBLEDevice) {
    val responseData = characteristic.value
    if (responseData != null) {
        // Bytes 0–1 form the raw interval, which is multiplied by 1.25 and truncated: a raw 24
        // gives 30.
        device.connectInternal = (PinsBLEUtils.intFrom(responseData[0], responseData[1]) * 1.25).toInt()
        // The raw interval × 1.25 × 2 is multiplied by (bytes 4–5 + 1), truncated, and 5 is added.
        // Raw 24 with a 0 gives 60 + 5 = 65. The value needs at least six bytes.
        device.sleepTime = ((PinsBLEUtils.intFrom(responseData[0], responseData[1])*1.25*2) * (PinsBLEUtils.intFrom(responseData[4], responseData[5]) + 1)).toInt() + 5
        PinsBLELogUtils.share.PinsBLELogWaring(msg = object {}.javaClass.enclosingMethod?.name, message = "读取蓝牙连接间隔时间：" + device.connectInternal + ",计算拆包延时" + device.sleepTime + "，修改间隔返回数据:${JsonTools.toString(responseData)}",
            logInfo = linkedMapOf("name" to device.name, "mac" to device.deviceId))
    }
    val operationIdentifier = createBlockingIdentifier("KEY_CHANGE_CONNECT_TIME", device.deviceId)
    val taskID = PinsBLESemaphoreType.changeConnectionInterval.description + device.deviceId
    // Removing the task first stops its failure callback from firing after this success.
    PinsBleTimer.shared.removeTask(taskID)
    val result =
        PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(device)
    BLESemaphoreBlockingManager.shared.setResult(result,
        PinsBLESemaphoreType.changeConnectionInterval.description, operationIdentifier)
}
