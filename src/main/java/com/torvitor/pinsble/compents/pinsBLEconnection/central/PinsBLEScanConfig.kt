/*
 * Holds the filters (device name, service UUIDs, device id), the timeout and the scan type for a
 * BLE scan. A config can be built directly or through the companion build, which applies a block
 * to a fresh Builder and copies its fields. configLinkMap and toString expose the same values for
 * logging.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

import android.os.ParcelUuid

/**
 * 蓝牙扫描配置类，用于指定扫描过程中需要的过滤条件和扫描类型。
 */
class PinsBLEScanConfig(
    var deviceName : String,
    var services : MutableList<ParcelUuid>,
    var timeOut : Long,
    var deviceId : String,
    // 扫描类型
    var scanType : BLEScanType = BLEScanType.default,
) {
    /** The scan settings as log entries. */
    @get:JvmName("configLinkMapValue")
    val configLinkMap: LinkedHashMap<String, Any>
        get() = getConfigLinkMap()

    // 使用Builder模式构建PinsBLEScanConfig实例
    class Builder {
        // Fields the block leaves unset keep these defaults: empty strings, an empty mutable list,
        // timeOut 10000 and the default scan type.
        var deviceName: String = ""
        var services: MutableList<ParcelUuid> = mutableListOf()
        var timeOut: Long = 10000L
        var deviceId: String = ""
        var scanType: BLEScanType = BLEScanType.default

        // The services list is handed over as the same object, so later changes to the Builder's
        // list show in the built config.
        fun build(): PinsBLEScanConfig = PinsBLEScanConfig(
            deviceName = deviceName,
            services = services,
            timeOut = timeOut,
            deviceId = deviceId,
            scanType = scanType
        )
    }

    companion object {
        fun build(block: Builder.() -> Unit): PinsBLEScanConfig = Builder().apply(block).build()
    }

    override fun toString(): String {
        return "PinsBLEScanConfig(deviceName=$deviceName, services=${services}, timeOut=$timeOut, deviceId=$deviceId) , scanType=${scanType.name}"
    }

    /**
     * Builds a new map on each call, and the configLinkMap getter calls it on every access. Keys
     * keep this fixed order, services goes in as the list itself, and scanType goes in as its enum
     * name.
     */
    fun getConfigLinkMap() : LinkedHashMap<String, Any> {
        val linkedHashMap = LinkedHashMap<String, Any>()
        linkedHashMap["deviceName"] = this.deviceName
        linkedHashMap["services"] = this.services
        linkedHashMap["timeOut"] = this.timeOut
        linkedHashMap["deviceId"] = this.deviceId
        linkedHashMap["scanType"] = this.scanType.name
        return linkedHashMap
    }
}
