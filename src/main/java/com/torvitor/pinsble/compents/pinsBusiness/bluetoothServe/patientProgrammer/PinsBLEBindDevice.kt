/*
 * Keeps a record of bound BLE devices in SpTools as JSON maps, in two slots: one current binding
 * under PinsBLEBindDeviceBindKey and a list under PinsBLEBindDeviceBindKeyList. Writers such as
 * saveList, saveBindedDevice and updateBluetoothSecurityStatus turn instances into maps with
 * toStorageMap. Readers such as binded and bindedList rebuild them with fromStorageMap. saveList
 * applies the type-pairing rules that decide which list entries survive, and it rewrites both
 * slots. unbind(deviceType) clears both slots and then re-saves one survivor through save and
 * saveList.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SpTools
import com.torvitor.pinsble.BluetoothSecurityStatus
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * One bound device. Identity for matching is its type plus a non-blank deviceId or sn.
 */
class PinsBLEBindDevice (
    var deviceId: String = "",
    var originName: String = "",
    var sn: String = "",
    var type: PinsBLEDeviceType,
    bluetoothSecurityStatus: Int = BluetoothSecurityStatus.unknown.rawValue
){

    /**
     * Stored as given. Only saveBindedDevice, saveList and copyWithSecurityStatus normalise it
     * through BluetoothSecurityStatus.fromRawValue.
     */
    var bluetoothSecurityStatus: Int = bluetoothSecurityStatus

    val bluetoothSecurityEnabled: Boolean?
        get() = BluetoothSecurityStatus.fromRawValue(bluetoothSecurityStatus).enabled

    companion object {
        //绑定的设备
        const val PinsBLEBindDeviceBindKey = "PinsBLEBindDeviceBindKey"
        /**
         * The list slot holds a JSON array of storage maps, with at most one entry per device type
         * after saveList.
         */
        const val PinsBLEBindDeviceBindKeyList = "PinsBLEBindDeviceBindKeyList"

        const val PinsBLEBindDeviceIdKey = "PinsBLEBindDeviceIdKey"
        const val PinsBLEBindDeviceOriginNameKey = "PinsBLEBindDeviceOriginNameKey"
        const val PinsBLEBindDeviceTypeKey = "PinsBLEBindDeviceTypeKey"
        const val snKey = "PinsBLEBindDeviceSnKey"
        const val BluetoothSecurityStatusKey = "PinsBLEBindDeviceBluetoothSecurityStatusKey"

        fun save(
            deviceId: String,
            originName: String,
            deviceType: PinsBLEDeviceType,
            deviceSn: String,
            bluetoothSecurityStatus: Int = BluetoothSecurityStatus.unknown.rawValue
        ) {
            // Overwrites only the single-binding slot and leaves the list slot untouched; the
            // status is stored without normalisation.
            SpTools.saveProp(
                PinsBLEBindDeviceBindKey,
                JsonTools.toString(
                    PinsBLEBindDevice(
                        deviceId = deviceId,
                        originName = originName,
                        sn = deviceSn,
                        type = deviceType,
                        bluetoothSecurityStatus = bluetoothSecurityStatus
                    ).toStorageMap(),
                )
            )
        }

        fun saveList(
            deviceId: String,
            originName: String,
            deviceType: PinsBLEDeviceType,
            deviceSn: String,
            bluetoothSecurityStatus: Int = BluetoothSecurityStatus.unknown.rawValue
        ) {
            // A missing or empty string, or a parse result that is not a mutable list, starts from
            // an empty list.
            val listStr = SpTools.getString(PinsBLEBindDeviceBindKeyList)
            val listMap = if (listStr.isNullOrEmpty()) {
                mutableListOf<HashMap<String, Any>>()
            } else {
                (JsonTools.fromJsonToList(listStr, HashMap::class.java)
                    as? MutableList<HashMap<String, Any>> ?: mutableListOf())
            }
            val bindedSet = listMap.mapNotNull { PinsBLEBindDevice.fromStorageMap(it) }
            // Keeps the status already known for this device so that an unknown status does not
            // wipe it. The list entry wins over the single binding.
            val previousStatus = bindedSet.firstOrNull { it.matches(deviceId, deviceSn, deviceType) }?.bluetoothSecurityStatus
                ?: binded()?.takeIf { it.matches(deviceId, deviceSn, deviceType) }?.bluetoothSecurityStatus
            val resolvedStatus =
                if (bluetoothSecurityStatus == BluetoothSecurityStatus.unknown.rawValue && previousStatus != null) {
                    previousStatus
                } else {
                    BluetoothSecurityStatus.fromRawValue(bluetoothSecurityStatus).rawValue
                }
            val info = PinsBLEBindDevice(
                deviceId = deviceId,
                originName = originName,
                sn = deviceSn,
                type = deviceType,
                bluetoothSecurityStatus = resolvedStatus,
            ).toStorageMap()
            val iterator = listMap.iterator()
            while (iterator.hasNext()) {
                val map = iterator.next()
                // Removes every entry of the incoming type so the new one replaces it. An entry
                // with no type string ends the whole call without writing anything, and an unknown
                // type name makes valueOf throw.
                val dt = map[PinsBLEBindDeviceTypeKey] as? String ?: return
                if (deviceType == PinsBLEDeviceType.valueOf(dt)) {
                    iterator.remove()
                }
            }
            // Pairing rules: a type that cannot share keeps nothing. Otherwise a remaining entry
            // survives only if its own supportBindDeviceMoreCountList contains the new type. For
            // example, with [X] and new Y, X stays only when X's list contains Y.
            if (!deviceType.supportBindDeviceMoreCount()) {
                listMap.clear()
            } else if (listMap.size == 1) {
                val existingType = PinsBLEDeviceType.valueOf(
                    listMap[0][PinsBLEBindDeviceTypeKey] as? String ?: ""
                )
                if (!existingType.supportBindDeviceMoreCountList().contains(deviceType)) {
                    listMap.clear()
                }
            } else if (listMap.size > 1) {
                // With two or more entries, only the first two are checked. The first one whose
                // list accepts the new type is kept and the other of the pair is removed; if
                // neither accepts it, all are cleared.
                val type1 = PinsBLEDeviceType.valueOf(
                    listMap[0][PinsBLEBindDeviceTypeKey] as? String ?: ""
                )
                val type2 = PinsBLEDeviceType.valueOf(
                    listMap[1][PinsBLEBindDeviceTypeKey] as? String ?: ""
                )
                when {
                    type1.supportBindDeviceMoreCountList().contains(deviceType) -> listMap.removeAt(1)
                    type2.supportBindDeviceMoreCountList().contains(deviceType) -> listMap.removeAt(0)
                    else -> listMap.clear()
                }
            }
            // Recharge-capable types go to the end and others go to the front. Starting from [X]
            // and adding a recharge-capable Y gives [X, Y], while a non-recharge Y gives [Y, X].
            // unbind(deviceType) relies on this order.
            if (deviceType.supportRecharge()) {
                listMap.add(info)
            } else {
                listMap.add(0, info)
            }
            // The newest device also becomes the single binding, with the same resolved status as
            // its list entry.
            save(deviceId, originName, deviceType, deviceSn, resolvedStatus)
            SpTools.saveProp(PinsBLEBindDeviceBindKeyList, JsonTools.toString(listMap))
        }

        fun updateBluetoothSecurityStatus(
            target: PinsBLEBindDevice,
            enabled: Boolean,
        ): PinsBLEBindDevice {
            return updateBluetoothSecurityStatus(
                target = target,
                status = if (enabled) BluetoothSecurityStatus.on else BluetoothSecurityStatus.off,
            )
        }

        /**
         * Updates both slots. The single binding is rewritten only when it matches target. The
         * list is rewritten whenever it can be read, with every entry copied and only matching
         * ones given the new status. The list copy, if found, is returned in preference to the
         * single one, and target itself is mutated as well.
         */
        fun updateBluetoothSecurityStatus(
            target: PinsBLEBindDevice,
            status: BluetoothSecurityStatus,
        ): PinsBLEBindDevice {
            var updatedBindedDevice: PinsBLEBindDevice? = null

            binded()?.let { currentBindedDevice ->
                if (currentBindedDevice.matches(target.deviceId, target.sn, target.type)) {
                    currentBindedDevice
                        .copyWithSecurityStatus(status.rawValue)
                        .also {
                            updatedBindedDevice = it
                            SpTools.saveProp(
                                PinsBLEBindDeviceBindKey,
                                JsonTools.toString(it.toStorageMap()),
                            )
                        }
                }
            }

            bindedList()?.let { currentList ->
                val updatedList = withUpdatedBluetoothSecurityStatus(currentList, target, status)
                updatedList.firstOrNull { it.matches(target.deviceId, target.sn, target.type) }
                    ?.let { updatedBindedDevice = it }
                SpTools.saveProp(
                    PinsBLEBindDeviceBindKeyList,
                    JsonTools.toString(updatedList.map { it.toStorageMap() }),
                )
            }

            target.bluetoothSecurityStatus = status.rawValue
            return updatedBindedDevice ?: target
        }

        /**
         * Clears only the single-binding slot; the list keeps its entries.
         */
        fun unBindDevice() {
            SpTools.remove(PinsBLEBindDeviceBindKey)
        }

        fun binded(): PinsBLEBindDevice? {
            // A missing key gives null. A stored map that fromStorageMap rejects also gives null,
            // without a log entry; parse exceptions are logged and give null.
            val dataStr = SpTools.getString(PinsBLEBindDeviceBindKey) ?: return null
            return try {
                val map = JsonTools.fromJson(
                    dataStr,
                    HashMap::class.java,
                )
                PinsBLEBindDevice.fromStorageMap(map)
            } catch (e: Exception) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取绑定设置异常: ${e.message}")
                null
            }
        }

        /**
         * All or nothing: one entry that fromStorageMap rejects makes the whole result null, not a
         * shorter list.
         */
        fun bindedList(): List<PinsBLEBindDevice>? {
            val dataStr = SpTools.getString(PinsBLEBindDeviceBindKeyList) ?: return null
            val result = mutableListOf<PinsBLEBindDevice>()
            return try {
                val listMap = JsonTools.fromJsonToList(
                    dataStr,
                    HashMap::class.java,
                ) as List<HashMap<*, *>>
                for (map in listMap) {
                    val info = PinsBLEBindDevice.fromStorageMap(map) ?: return null
                    result.add(info)
                }
                result
            } catch (e: Exception) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取绑定设置异常: ${e.message}")
                null
            }
        }

        /**
         * Like save, but it normalises the status and returns the stored instance.
         */
        fun saveBindedDevice(
            deviceId: String,
            deviceType: PinsBLEDeviceType,
            deviceSn: String,
            originName: String,
            bluetoothSecurityStatus: Int = BluetoothSecurityStatus.unknown.rawValue
        ): PinsBLEBindDevice {
            val device = PinsBLEBindDevice(
                deviceId = deviceId,
                originName = originName,
                sn = deviceSn,
                type = deviceType,
                bluetoothSecurityStatus = BluetoothSecurityStatus.fromRawValue(bluetoothSecurityStatus).rawValue,
            )
            SpTools.saveProp(PinsBLEBindDeviceBindKey, JsonTools.toString(device.toStorageMap()))
            return device
        }

        /**
         * Matches on type and a non-blank, equal deviceId only, ignoring sn unlike matches. The
         * list is searched first, then the single binding.
         */
        fun getTargetBindDevice(deviceId: String, deviceType: PinsBLEDeviceType): PinsBLEBindDevice? {
            var info: PinsBLEBindDevice?  = null
            val bindDeviceList = bindedList()
            val deviceList = bindDeviceList ?: emptyList()
            info = deviceList.find { (it.type == deviceType) && (it.deviceId.isNotBlank() && (it.deviceId == deviceId)) }
            if (info != null) {
                return info
            }

            val binded = binded()
            if(binded?.type == deviceType && binded.deviceId.isNotBlank() && (binded.deviceId == deviceId)){
                info = binded
            }
            return info
        }

        /**
         * Same effect as unBindDevice: the list slot is not cleared.
         */
        fun unbind() {
            SpTools.remove(PinsBLEBindDeviceBindKey)
        }
        /**
         * Both slots are cleared first. With one entry or none, nothing is restored. With two or
         * more, a recharge-capable type keeps index 0 and any other type keeps index 1. For
         * example, from [P, R] with R recharge-capable, unbinding R's type restores P.
         */
        fun unbind(deviceType: PinsBLEDeviceType){
            val deviceList = bindedList()
            SpTools.remove(PinsBLEBindDeviceBindKey)
            SpTools.remove(PinsBLEBindDeviceBindKeyList)
            if (deviceList!= null && deviceList.isNotEmpty() && deviceList.size != 1) {
                val devices = if (deviceType.supportRecharge()) {
                    deviceList[0]
                } else {
                    deviceList[1]
                }
                save(devices.deviceId, devices.originName, devices.type, devices.sn, devices.bluetoothSecurityStatus)
                saveList(devices.deviceId, devices.originName, devices.type, devices.sn, devices.bluetoothSecurityStatus)
            }
        }

        /**
         * Returns null when deviceId or the type string is missing or the type name is unknown. A
         * missing status becomes unknown, and a missing originName or sn becomes empty. The status
         * is read as Number because JSON parsing may yield a non-Int numeric type.
         */
        internal fun fromStorageMap(map: Map<*, *>): PinsBLEBindDevice? {
            val deviceId = map[PinsBLEBindDeviceIdKey] as? String ?: return null
            val typeKey = map[PinsBLEBindDeviceTypeKey] as? String ?: return null
            val type = runCatching { PinsBLEDeviceType.valueOf(typeKey) }.getOrNull() ?: return null
            val bluetoothSecurityStatus = (map[BluetoothSecurityStatusKey] as? Number)?.toInt()
                ?.let(BluetoothSecurityStatus::fromRawValue)
                ?: BluetoothSecurityStatus.unknown
            return PinsBLEBindDevice(
                deviceId = deviceId,
                originName = (map[PinsBLEBindDeviceOriginNameKey] as? String).orEmpty(),
                sn = (map[snKey] as? String).orEmpty(),
                type = type,
                bluetoothSecurityStatus = bluetoothSecurityStatus.rawValue,
            )
        }

        /**
         * Returns new instances for every device, so the caller's list is never modified.
         */
        internal fun withUpdatedBluetoothSecurityStatus(
            devices: List<PinsBLEBindDevice>,
            target: PinsBLEBindDevice,
            status: BluetoothSecurityStatus,
        ): List<PinsBLEBindDevice> {
            return devices.map { device ->
                device.copyWithSecurityStatus(
                    if (device.matches(target.deviceId, target.sn, target.type)) {
                        status.rawValue
                    } else {
                        device.bluetoothSecurityStatus
                    }
                )
            }
        }
    }

    /**
     * Types must be equal. Then a non-blank, equal deviceId or a non-blank, equal sn is enough.
     * Two entries whose ids are both blank match only through sn.
     */
    private fun matches(
        otherDeviceId: String,
        otherSn: String,
        otherType: PinsBLEDeviceType,
    ): Boolean {
        if (type != otherType) return false
        val matchesDeviceId = deviceId.isNotBlank() && otherDeviceId.isNotBlank() && deviceId == otherDeviceId
        val matchesSn = sn.isNotBlank() && otherSn.isNotBlank() && sn == otherSn
        return matchesDeviceId || matchesSn
    }

    /**
     * Also normalises the raw status through fromRawValue.
     */
    private fun copyWithSecurityStatus(status: Int): PinsBLEBindDevice {
        return PinsBLEBindDevice(
            deviceId = deviceId,
            originName = originName,
            sn = sn,
            type = type,
            bluetoothSecurityStatus = BluetoothSecurityStatus.fromRawValue(status).rawValue,
        )
    }

    /**
     * The type is stored as its toString() and read back with valueOf in fromStorageMap, so the
     * two must round-trip.
     */
    internal fun toStorageMap(): HashMap<String, Any> {
        return hashMapOf(
            PinsBLEBindDeviceIdKey to deviceId,
            PinsBLEBindDeviceTypeKey to type.toString(),
            PinsBLEBindDeviceOriginNameKey to originName,
            snKey to sn,
            BluetoothSecurityStatusKey to bluetoothSecurityStatus,
        )
    }

    override fun toString(): String {
        return "{" +
            "info: ${super.toString()} " +
            "deviceId: $deviceId, " +
            "originName: $originName, " +
            "sn: $sn, " +
            "type: $type, " +
            "bluetoothSecurityStatus: $bluetoothSecurityStatus" +
            "}"
    }
}
