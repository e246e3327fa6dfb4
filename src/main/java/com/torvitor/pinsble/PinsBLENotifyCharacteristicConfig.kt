/*
 * Describes whether to turn on notifications for one characteristic, named by its service and
 * characteristic ID strings. build runs a DSL block on a fresh Builder and copies its fields.
 */
package com.torvitor.pinsble

class PinsBLENotifyCharacteristicConfig(
    var notify: Boolean,
    var serviceId: String,
    var characteristicId: String
) {
    companion object {
        fun build(block: Builder.() -> Unit): PinsBLENotifyCharacteristicConfig {
            return Builder().apply(block).build()
        }
    }

    class Builder  {
        /**
         * Any field the block leaves unset keeps its default: notify off and empty IDs.
         */
        var notify = false
        var serviceId = ""
        var characteristicId = ""
        fun build(): PinsBLENotifyCharacteristicConfig {
            return PinsBLENotifyCharacteristicConfig(notify, serviceId, characteristicId)
        }
    }
}
