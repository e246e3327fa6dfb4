/*
 * Holds the settings for connecting to one device, built either directly or through the Builder.
 * The Builder's defaults match the constructor's: a 10000 timeout, PINS type and no reconnect,
 * plus an empty deviceId that only the Builder supplies.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType

/**
连接config
 */
class PinsBLEConnectConfig(
        var deviceId: String,
        var timeout: Long = 10 * 1000,
        var deviceType: PinsBLEDeviceType = PinsBLEDeviceType.PINS,
        var shouldReconnect: Boolean = false
) {

    override fun toString(): String {
        // Only deviceId is printed; the other settings are left out of the string.
        return "PinsBLEConnectConfig(deviceId=$deviceId)"
    }

    companion object {

        /**
         * Runs block on a fresh Builder and then builds, so any field the block leaves unset keeps
         * the Builder default.
         */
        fun build(block: PinsBLEConnectConfig.Builder.() -> Unit): PinsBLEConnectConfig {
            val builder = Builder()
            builder.block()
            return builder.build()
        }
    }

    class Builder {
        var shouldReconnect: Boolean = false
        var deviceType: PinsBLEDeviceType = PinsBLEDeviceType.PINS
        var deviceId = ""
        var timeout: Long = 10 * 1000


        fun build(): PinsBLEConnectConfig {

            return PinsBLEConnectConfig(
                    deviceId = deviceId,
                    timeout = timeout,
                    deviceType = deviceType,
                    shouldReconnect = shouldReconnect
            )
        }


    }

}
