/*
 * Handles the result of a descriptor write that subscribes to a characteristic's notifications. On
 * GATT success it logs the descriptor value, cancels the timer, and delivers the characteristic
 * UUID to the notify waiter. On any other status it logs the status and hands the same gatt and
 * descriptor to retryDescriptorWrite.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import com.torvitor.pinsble.utils.PinsBLEError

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBleTimer

/**
 * Operation result of descriptor write operation
 * */
internal suspend fun PinsBLEDevice.descriptorWriteResult(
    descriptor: BluetoothGattDescriptor?,
    status: Int,
    gatt: BluetoothGatt
) {
    // If the descriptor or its characteristic is null, the safe calls yield null and toString
    // produces the text "null", which is then used in the key.
    val uuidString = descriptor?.characteristic?.uuid.toString()

    if (status == BluetoothGatt.GATT_SUCCESS) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod.name,
            "特征订阅成功，characteristic_uuid:${uuidString},descriptorValue:" + JsonTools.toString(
                descriptor?.value
            )
        )

        // The timer key is the UUID prefixed with the notify type's description. The waiter, by
        // contrast, is addressed by the bare UUID, with that description passed separately.
        val keySemaphore =
            PinsBLESemaphoreType.notifyCharacteristic.description + uuidString
        PinsBleTimer.shared.removeTask(keySemaphore)
        BLESemaphoreBlockingManager.shared.setResult(
            PinsBLEResult<String, PinsBLEError>().success(uuidString),
            PinsBLESemaphoreType.notifyCharacteristic.description,
            uuidString
        )
        return
    }

    // Subscription failed, retry
    PinsBLELogUtils.share.PinsBLELogWaring(
        object {}.javaClass.enclosingMethod.name,
        "特征订阅失败，进行重试，characteristic_uuid:" + uuidString + ",status:" + status + " ,descriptorValue:" + JsonTools.toString(
            descriptor?.value
        )
    )
    // Unlike the success branch, this path neither removes the timer task nor sets a result.
    retryDescriptorWrite(gatt, descriptor)
}
