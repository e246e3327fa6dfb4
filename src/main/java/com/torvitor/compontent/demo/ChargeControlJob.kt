/*
 * Sends a charge control test command through the shared PinsBLE instance and, in its callback,
 * launches a coroutine that logs the result and subscribes to the ff07 service's mapped
 * characteristic. The coroutine walks the activity's patientProgrammer service list, resolves that
 * characteristic through the GATT connection and requests notifications only when it is not yet
 * subscribed.
 */
package com.torvitor.compontent.demo

import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pinsble.PinsBLENotifyCharacteristicConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.isCharacteristicSubscribed
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.testchargeControl
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChargeControlJob(val activity: R803TestActivity) {
    suspend fun run() {
        PinsBLE.shared.testchargeControl(1, 0) { map, pinsBLEError ->
            GlobalScope.launch {
                PinsLog.log(map)
                PinsLog.log("开始充电")
                val patientProgrammer =
                    activity.pinsBLE.patientProgrammer
                        ?: return@launch // 如果 patientProgrammer 为 null，直接返回
                for (pinsBLEService in patientProgrammer.bleServiceList) {
                    // Services are matched by string form, so serviceId must equal
                    // ff07ServiceUUID.toString() exactly.
                    if (pinsBLEService.serviceId == PinsBLEService.ff07ServiceUUID.toString()) {
                        // A missing map entry yields the string "null", which UUID.fromString
                        // rejects with an exception once gatt and service are both present.
                        val characteristicId =
                            PinsBLEService.readCharacteristicMap[PinsBLEService.ff07ServiceUUID].toString()
                        // Null if the gatt, service or characteristic is missing; it still goes to
                        // the subscription check.
                        val characteristic = patientProgrammer.bluetoothGatt
                            ?.getService(PinsBLEService.ff07ServiceUUID.uuid)
                            ?.getCharacteristic(UUID.fromString(characteristicId))
                        if (!patientProgrammer.isCharacteristicSubscribed(characteristic))
                        {
                            // 创建并构建配置对象
                            val config = PinsBLENotifyCharacteristicConfig.build {
                                notify = true  //是否监听
                                serviceId = pinsBLEService.serviceId    // 设置服务 ID
                                this.characteristicId = characteristicId            // 设置特征 ID
                            }          // 构建完成
                            // The config carries string ids, not the characteristic object found
                            // above.
                            patientProgrammer.notifyBLECharacteristicValueChange(config)
                        }

                    }
                }
            }

        }
    }
}
