/*
 * Connects to a BLE device through the shared connection manager, then readies it in a fixed
 * order. The order is: connect, read the service list, read each service's characteristics,
 * subscribe to those needing notifications, then adjust the connection interval. Each step returns
 * a PinsBLEResult, and a hard failure ends the call with that step's error. Subscription failures
 * and cancellation are instead recorded on one shared result object. That object is checked only
 * after every service has been walked, so the interval is never changed on a device with a failed
 * subscription.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

import com.torvitor.pinsble.PinsBLENotifyCharacteristicConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Suspends through each BLE step and returns the connected device on success; on failure the
 * result holds null and the error of the step that failed.
 */
suspend fun PinsBLEConnectionManager.connectDevice(
    timeOut: Long, //连接超时时间
    deviceId: String,
    deviceName: String? = "",
    deviceType: PinsBLEDeviceType
): PinsBLEResult<PinsBLEDevice?, PinsBLEError?> {
    // Shared accumulator, built with its success flag set; the subscription loop marks it failed,
    // and its failure and success calls produce most of the return values below.
    val result = PinsBLEResult<PinsBLEDevice?, PinsBLEError?>(null, null, true)
    val connectResult: PinsBLEResult<PinsBLEDevice?, PinsBLEError?>
    // IPG devices get automatic reconnection and their device type but not timeOut; every other
    // type gets timeOut and no reconnect flag, so timeOut has no effect for IPG.
    if (deviceType.isIpg()) {
        // IPG 设备需要开启重连
        PinsBLELogUtils.share.PinsBLELog(
            object {}.javaClass.enclosingMethod?.name,
            msg = "shouldReconnect:true",
            logInfo = linkedMapOf("deviceId" to deviceId, "deviceName" to deviceName)
        )
        connectResult = PinsBLEConnectionManager.instance.createBLEConnection(
            PinsBLEConnectConfig(
                deviceId = deviceId,
                shouldReconnect = true,
                deviceType = deviceType
            )
        )
    } else {
        connectResult = PinsBLEConnectionManager.instance.createBLEConnection(
            PinsBLEConnectConfig(deviceId = deviceId, timeout = timeOut)
        )
    }

    // A failed connection is returned unchanged, keeping the manager's own error rather than
    // mapping it to a connection error.
    if (!connectResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            logInfo = linkedMapOf(
                "deviceId" to deviceId,
                "result" to connectResult.isSuccess,
                "error" to PinsBLEErrorDescription(connectResult.error).toString()
            ),
            msg = "连接设备失败," + PinsBLEErrorDescription(connectResult.error)
        )
        // 连接失败
        return connectResult
    }

    //获取当前连接的设备
    val connectDevice = connectResult.resultInfo
    // A reported success without a device is turned into connectionFail, so this path never
    // returns success with a null device.
    if (connectDevice == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            logInfo = linkedMapOf(
                "deviceId" to deviceId,
                "result" to connectResult.isSuccess,
                "error" to PinsBLEErrorDescription(connectResult.error)
            ),
            msg = "连接设备失败,connectResult.resultInfo == null"
        )
        return result.failure(
            null,
            PinsBLEConnectionError.connectionFail
        )

    }

    //获取设备的serviceIdList
    val peripheralServiceListResult = connectDevice.getBLEDeviceServiceList()
    if (!peripheralServiceListResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            logInfo = linkedMapOf(
                "deviceId" to deviceId,
                "result" to peripheralServiceListResult.isSuccess,
                "error" to PinsBLEErrorDescription(peripheralServiceListResult.error)
            ),
            msg = "获取服务失败," + PinsBLEErrorDescription(peripheralServiceListResult.error)
        )
        // 获取服务失败
        return result.failure(
            null,
            peripheralServiceListResult.error
        )
    }

    //遍历服务列表
    val serviceIdList = peripheralServiceListResult.resultInfo
    // If the service list is null, the loop is skipped and the code goes straight to the interval
    // change with nothing subscribed.
    serviceIdList?.forEach { serviceId ->
        // 获取设备的所有特征值
        val characteristicsListResult = connectDevice.getBLEDeviceCharacteristics(serviceId)

        if (!characteristicsListResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                logInfo = linkedMapOf(
                    "deviceId" to deviceId,
                    "result" to characteristicsListResult.isSuccess,
                    "error" to PinsBLEErrorDescription(characteristicsListResult.error)
                ),
                msg = "获取特征失败," + PinsBLEErrorDescription(characteristicsListResult.error)

            )
            // This return leaves connectDevice itself, not just the lambda, because forEach is
            // inline; later services are not visited.
            return result.failure(
                null,
                characteristicsListResult.error
            )
        } else {
            val characteristicsList = characteristicsListResult.resultInfo as MutableList<*>
            // 遍历特征数组,匹配到对应的特征并订阅需要通知的特征
            characteristicsList.forEach { characteristicsId ->
                if (cancelConnect) {
                    // return@forEach only skips this characteristic while the loop keeps running.
                    // Once cancelConnect is set, every remaining characteristic is skipped the
                    // same way, and the check after the loops returns notifyCharacteristicFail.
                    result.failure(error = PinsBLEConnectionError.notifyCharacteristicFail)
                    return@forEach
                }

                //匹配到特征
                val peripheralCharacteristic = connectDevice.bleServiceList
                    .find { it.serviceId == serviceId }
                    ?.getCharacteristic(characteristicsId.toString())
                    ?.characteristic

                // A characteristic is subscribed only if it is found under the same serviceId in
                // the device's own service list and needNotifyCharacteristic accepts it; unmatched
                // IDs are passed over without error.
                if (peripheralCharacteristic != null && PinsBLEService.needNotifyCharacteristic(
                        characteristic = peripheralCharacteristic,
                        serviceId = serviceId
                    )
                ) {
                    val configBuilder = PinsBLENotifyCharacteristicConfig.Builder()
                    configBuilder.notify = true
                    configBuilder.serviceId = serviceId
                    configBuilder.characteristicId = characteristicsId.toString()
                    val notifyCharacteristicConfig = configBuilder.build()
                    val notifyResult =
                        connectDevice.notifyBLECharacteristicValueChange(notifyCharacteristicConfig)
                    if (!notifyResult.isSuccess) {
                        PinsBLELogUtils.share.PinsBLELogWaring(
                            object {}.javaClass.enclosingMethod?.name,
                            msg = "订阅特征失败," + PinsBLEErrorDescription(notifyResult.error) + ",characteristicsId:$characteristicsId"
                        )
                        // A failed subscription does not stop the loop; the remaining
                        // characteristics are still tried, and the error surfaces only after all
                        // services are done.
                        result.failure(error = PinsBLEConnectionError.notifyCharacteristicFail)
                    }
                }
            }
        }
    }

    // Returns the deferred failure from cancellation or subscription before any interval change is
    // attempted.
    if (!result.isSuccess) {
        return result
    }

    // 修改连接间隔
    val firstChangeConnectionResult = connectDevice.changeConnectionInterval()

    if (!firstChangeConnectionResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            logInfo = linkedMapOf(
                "deviceId" to deviceId,
                "result" to firstChangeConnectionResult.isSuccess,
                "error" to PinsBLEErrorDescription(
                    firstChangeConnectionResult.error
                )
            ),
            msg = "第一次修改连接间隔失败," + PinsBLEErrorDescription(
                firstChangeConnectionResult.error
            ),
        )
        return result.failure(
            null,
            firstChangeConnectionResult.error
        )
    }

    // Read after the first interval change, so this is the interval that change left on the
    // device.
    val connectInternal = connectDevice.connectInternal

    // Worked cases: 0 returns success at once, 20 or 25 returns success with no retry, and 30
    // triggers one more change request.
    if (connectInternal == 0) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "当前不是碧德蓝牙无需修改连接间隔"
        )
        return result.success(connectDevice)
    } else if (connectInternal <= 25) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "当前连接间隔${connectInternal}ms,无需重试"
        )
        return result.success(connectDevice)
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "当前连接间隔${connectInternal}ms,大于25ms需要重试"
        )
        // 大于 25ms 时需要再次修改连接间隔
        val secondChangeConnectionResult = connectDevice.changeConnectionInterval()

        // Only one retry is made; after a successful second request the interval is not read
        // again, so the device is returned even if it still exceeds 25 ms.
        if (!secondChangeConnectionResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                logInfo = linkedMapOf(
                    "deviceId" to deviceId,
                    "result" to secondChangeConnectionResult.isSuccess,
                    "error" to PinsBLEErrorDescription(secondChangeConnectionResult.error)
                ),
                msg = "第二次修改连接间隔失败," + PinsBLEErrorDescription(secondChangeConnectionResult.error)
            )
            return result.failure(
                null,
                secondChangeConnectionResult.error
            )
        }
    }
    // Reached only from the retry branch once the second change succeeds.
    return result.success(connectDevice)
}
