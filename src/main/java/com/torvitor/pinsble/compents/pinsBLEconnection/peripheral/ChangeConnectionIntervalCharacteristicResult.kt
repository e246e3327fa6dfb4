/*
 * Runs the connection-interval change sequence for a device over an open GATT link. It waits one
 * second and writes the command bytes from PinsBLECommandCodes.connectIntervalData to the write
 * characteristic. It waits one more second and, if the service has the read characteristic, starts
 * a read of it. It then appends a timer task whose ID is the changeConnectionInterval description
 * plus the device ID. handleReadCharacteristic removes that same ID when the read answers.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.SystemClock
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEReadWriteConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLETimerTask
import com.torvitor.pinsble.utils.PinsBleTimer
import java.util.UUID

internal fun changeConnectionIntervalCharacteristicResult(writeIntervalCharacteristic: BluetoothGattCharacteristic, device: PinsBLEDevice, connectionIntervalService: BluetoothGattService, readCharacteristicUUid: UUID, operationIdentifier: String) {
    val connectIntervalData = PinsBLECommandCodes.connectIntervalData
    // SystemClock.sleep blocks the calling thread, so each pause holds up whoever called this for
    // a full second.
    SystemClock.sleep(1000)
    writeIntervalCharacteristic.value = connectIntervalData
    PinsBLELogUtils.share.PinsBLELogWaring(message = "修改碧德蓝牙连接间隔，发送指令:" + JsonTools.toString(connectIntervalData))
    // With no bluetoothGatt the write and the read are both skipped, but the timer task below is
    // still appended.
    device.bluetoothGatt?.writeCharacteristic(writeIntervalCharacteristic)
    PinsBLELogUtils.share.PinsBLELogWaring(msg = object {}.javaClass.enclosingMethod?.name, message = "配置蓝牙间隔【碧德（定制）,deviceName:${device.name}】", logInfo = linkedMapOf("commandValue" to connectIntervalData.contentToString()))
    SystemClock.sleep(1000)
    connectionIntervalService.getCharacteristic(readCharacteristicUUid)?.let {
        device.bluetoothGatt?.readCharacteristic(it)
    }
    // 设置任务（改变连接间隔/读取间隔）
    val taskID = PinsBLESemaphoreType.changeConnectionInterval.description + device.deviceId
    // The task runs every 2000 ms for PinsBLEReadWriteConfig.commandRepeating repeats, and its
    // timerHandler does nothing.
    PinsBleTimer.shared.appendTask(PinsBLETimerTask(taskID, 2000, PinsBLEReadWriteConfig.commandRepeating, timerHandler = {
    }) {
        // The trailing callback releases the waiter under operationIdentifier with
        // changeBLEConnectionIntervalFail and no data.
        val result = PinsBLEResult<Any, PinsBLEError>().failure(null, PinsBLEConnectionError.changeBLEConnectionIntervalFail)
        BLESemaphoreBlockingManager.shared.setResult(result, PinsBLESemaphoreType.changeConnectionInterval.description, operationIdentifier)
    })
}
