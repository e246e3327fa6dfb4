/*
 * Wraps one discovered GATT service and keeps the characteristics found under it. The constructor
 * looks up the service UUID in the companion tables, which map each known service to its read and
 * write characteristic UUIDs, and throws for any service not listed there. Callers pass discovered
 * characteristics to appendNewCharacteristic, set subscription state with
 * updateCharacteristicsNotify, and look entries up with getCharacteristic, or with
 * getNotifiedCharacteristic when only subscribed ones should count. The companion's
 * needNotifyCharacteristic decides for each characteristic whether a subscription should be tried.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.ParcelUuid

import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.utils.PinsBLELogUtils

class PinsBLEService (val service: BluetoothGattService) {
    /**
     * Holds the service UUID as a lowercase string, because ParcelUuid.toString prints the wrapped
     * UUID in lowercase; this lets it match characteristic.uuid.toString() comparisons elsewhere.
     */
    var serviceId = ""
    /**
     * Entries are matched by characteristicId string. appendNewCharacteristic keeps at most one
     * entry per UUID.
     */
    var characteristicsList = mutableListOf<PinsBLECharacteristic>()
    /**
     * The read and write UUID strings are set once in init and never change afterwards. For
     * services such as ffe0, ff20 or ff30 both hold the same UUID.
     */
    var readCharacteristic = ""
    var writeCharacteristic = ""

    init {
        // The lookup tables are keyed by ParcelUuid, so the raw UUID is wrapped first; ParcelUuid
        // equality compares the wrapped UUID.
        val serviceUUID = ParcelUuid(service.uuid)
        //如果service的uuid不是本地定义的uuid，则抛错
        val readCharacteristicUUID = readCharacteristicMap.get(serviceUUID)?:throw RuntimeException("本地没有定义service:"+serviceUUID+"的读特征")
        // The read and write tables have the same eleven keys, so either both lookups succeed or
        // the read lookup has already thrown.
        val writeCharacteristicUUID = writeCharacteristicMap.get(serviceUUID)?:  throw RuntimeException("本地没有定义service:"+serviceUUID+"的写特征")
        // toString yields lowercase text even for table entries written in uppercase, such as the
        // R803 ones.
        serviceId = serviceUUID.toString()
        readCharacteristic = readCharacteristicUUID.toString()
        writeCharacteristic = writeCharacteristicUUID.toString()

    }


    //append一个特征到特征列表
    fun appendNewCharacteristic(characteristic: BluetoothGattCharacteristic)
    {
        // A non-empty result means this UUID is already stored, so the entry is replaced rather
        // than added a second time.
        val existReadCharacteristic = characteristicsList.filter{ it.characteristicId == characteristic.uuid.toString() }
        if (existReadCharacteristic.isNotEmpty())
        {
            for (i in 0 until characteristicsList.size)
            {
                if (characteristicsList[i].characteristicId == characteristic.uuid.toString())
                {
                    // Removing inside the index loop is fine because the method returns right
                    // after. The fresh wrapper is appended at the end, so a replaced
                    // characteristic moves to the last position.
                    characteristicsList.removeAt(index = i)
                    val newCharacteristic = PinsBLECharacteristic()
                    newCharacteristic.init(characteristic)
                    characteristicsList.add(newCharacteristic)
                    return
                }
            }
            return
        }
        // First time this UUID is seen: wrap it and append it.
        val newCharacteristic = PinsBLECharacteristic()
        newCharacteristic.init(characteristic)
        characteristicsList.add(newCharacteristic)
    }

    //根据特征id获取特征
    fun getCharacteristic(characteristicId:String?): PinsBLECharacteristic?
    {
        // Only the first match is returned. Duplicates cannot arise through
        // appendNewCharacteristic, so there is at most one match.
        val existReadCharacteristic = characteristicsList.filter{ it.characteristicId == characteristicId }
        val characteristic : PinsBLECharacteristic? =
            if (existReadCharacteristic.isEmpty()) {
                for (write in characteristicsList) {}
                null
            } else {
                existReadCharacteristic[0]
            }
        return characteristic
    }

    //更新特征的notify状态
    fun updateCharacteristicsNotify(characteristicId:String, notified: Boolean) {
        // The default wrapper is only a placeholder; it is used only when a match sets the index
        // away from -1.
        var updateCharacteristicIndex = -1
        var updateCharacteristic = PinsBLECharacteristic()
        for (i in 0 until characteristicsList.size){
            val characteristic = characteristicsList[i]
            if (characteristic.characteristicId == characteristicId){
                updateCharacteristicIndex = i
                updateCharacteristic = characteristic
                break
            }
        }
        if (updateCharacteristicIndex != -1){
            // The matched object is removed, changed and appended again, so it ends up last in the
            // list. Because it is the same object, any reference a caller already holds sees the
            // new flag. An unknown id changes nothing.
            characteristicsList.removeAt(updateCharacteristicIndex)
            updateCharacteristic.isNotifiy = notified
            characteristicsList.add(updateCharacteristic)
        }
    }

    //获取已经打开了notify的特征
    fun getNotifiedCharacteristic(characteristicId:String?):PinsBLECharacteristic?
    {
        // Returns null both when the UUID is not stored and when it is stored but not subscribed,
        // so callers cannot tell these two cases apart.
        val characteristic = getCharacteristic(characteristicId)?:return null
        if (characteristic.isNotifiy) {
            return characteristic
        } else {
            return null
        }
    }


    /**
     * These tables are static and are shared by every instance and by needNotifyCharacteristic.
     */
    companion object
    {
        val ffe0ServiceUUID: ParcelUuid = ParcelUuid.fromString("0000ffe0-0000-1000-8000-00805f9b34fb")
        private val ffe0Service_characteristicUUID: ParcelUuid = ParcelUuid.fromString("0000ffe1-0000-1000-8000-00805f9b34fb")
        val ffb0ServiceUUID: ParcelUuid = ParcelUuid.fromString("0000ffb0-0000-1000-8000-00805f9b34fb")
        private val ffb0Service_characteristicUUID: ParcelUuid = ParcelUuid.fromString("0000ffb2-0000-1000-8000-00805f9b34fb")
        val ff12ServiceUUID: ParcelUuid = ParcelUuid.fromString("0000ff12-0000-1000-8000-00805f9b34fb")
        private val ff12Service_read_characteristicUUID: ParcelUuid = ParcelUuid.fromString("0000ff02-0000-1000-8000-00805f9b34fb")
        private val ff12Service_write_characteristicUUID: ParcelUuid = ParcelUuid.fromString("0000ff01-0000-1000-8000-00805f9b34fb")
        val ff20ServiceUUID: ParcelUuid = ParcelUuid.fromString("0000ff20-0000-1000-8000-00805f9b34fb")
        private val ff20Service_read_characteristicUUID: ParcelUuid = ParcelUuid.fromString("0000ff21-0000-1000-8000-00805f9b34fb")
        // Read and write use the same characteristic for ff20; ff22 is listed separately as its
        // collection characteristic.
        private val ff20Service_write_characteristicUUID: ParcelUuid = ParcelUuid.fromString("0000ff21-0000-1000-8000-00805f9b34fb")
        private val ff20Service_eeg_collection_characteristicUUID: ParcelUuid = ParcelUuid.fromString("0000ff22-0000-1000-8000-00805f9b34fb")
        private val ff12Service_read_connectionInterval: ParcelUuid = ParcelUuid.fromString("0000ff04-0000-1000-8000-00805f9b34fb")
        private val ff12Service_write_connectionInterval: ParcelUuid = ParcelUuid.fromString("0000ff05-0000-1000-8000-00805f9b34fb")
        val R803ServiceUUID: ParcelUuid = ParcelUuid.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")
        private val R803Service_read_characteristicUUID: ParcelUuid = ParcelUuid.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E")
        private val R803Service_write_characteristicUUID: ParcelUuid = ParcelUuid.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E")
        // This UUID differs from ff04ServiceUUID only in letter case. ParcelUuid.fromString parses
        // hex case-insensitively, so the two compare equal and collide as map keys. In each map
        // the later entry wins, but both entries carry the same value, so lookups are unaffected.
        val G108RCollectService: ParcelUuid = ParcelUuid.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e")
        private val G108RCollectService_write_characteristicUUID: ParcelUuid = ParcelUuid.fromString("6e400005-b5a3-f393-e0a9-e50e24dcca9e")
        private val G108RCollectService_read_characteristicUUID: ParcelUuid = ParcelUuid.fromString("6e400006-b5a3-f393-e0a9-e50e24dcca9e")
        val ff07ServiceUUID: ParcelUuid = ParcelUuid.fromString("6E400007-B5A3-F393-E0A9-E50E24DCCA9E")
        private val ff07Service_read_characteristicUUID: ParcelUuid = ParcelUuid.fromString("6E400009-B5A3-F393-E0A9-E50E24DCCA9E")
        private val ff07Service_write_characteristicUUID: ParcelUuid = ParcelUuid.fromString("6E400008-B5A3-F393-E0A9-E50E24DCCA9E")
        val R803ff20Service: ParcelUuid = ParcelUuid.fromString("6E400020-B5A3-F393-E0A9-E50E24DCCA9E")
        val R803ff20ff20_characteristicUUID: ParcelUuid = ParcelUuid.fromString("6E400021-B5A3-F393-E0A9-E50E24DCCA9E")
        val ff30ServiceUUID: ParcelUuid = ParcelUuid.fromString("0000ff30-0000-1000-8000-00805f9b34fb")
        val ff30Service_read_characteristicUUID: ParcelUuid = ParcelUuid.fromString("0000ff31-0000-1000-8000-00805f9b34fb")
        val ff30Service_write_characteristicUUID: ParcelUuid = ParcelUuid.fromString("0000ff31-0000-1000-8000-00805f9b34fb")
        // In both the read and write tables this service maps to ff07's write characteristic. Its
        // parameter characteristic in bluetoothParameterCharacteristicMap is ff07's read
        // characteristic.
        val ff10ServiceUUID: ParcelUuid = ParcelUuid.fromString("6E400010-B5A3-F393-E0A9-E50E24DCCA9E")
        val ff04ServiceUUID: ParcelUuid = ParcelUuid.fromString("6E400004-B5A3-F393-E0A9-E50E24DCCA9E")
        private val ff04Service_write_characteristicUUID: ParcelUuid = ParcelUuid.fromString("6E400005-B5A3-F393-E0A9-E50E24DCCA9E")
        private val ff04Service_read_characteristicUUID: ParcelUuid  = ParcelUuid.fromString("6E400006-B5A3-F393-E0A9-E50E24DCCA9E")

        // Define your supported service UUIDs
        val supportedServiceArray = listOf(ffe0ServiceUUID,
            ffb0ServiceUUID,
            ff12ServiceUUID,
            ff20ServiceUUID,
            R803ServiceUUID,
            ff07ServiceUUID,
            ff30ServiceUUID,
            R803ff20Service,
            ff04ServiceUUID,
            G108RCollectService)

        // Define your read/write service UUIDs
        val readWriteServiceArray = listOf(
            ffe0ServiceUUID,
            ffb0ServiceUUID,
            ff12ServiceUUID,
            R803ServiceUUID,
            ff07ServiceUUID,
            ff30ServiceUUID,
            R803ff20Service)

        // Because this is a getter with get(), every access builds a new map, so
        // needNotifyCharacteristic builds three maps per call.
        val readCharacteristicMap get() = mapOf(
            ffe0ServiceUUID to  ffe0Service_characteristicUUID,
            ffb0ServiceUUID to  ffb0Service_characteristicUUID,
            ff12ServiceUUID to  ff12Service_read_characteristicUUID,
            ff20ServiceUUID to  ff20Service_read_characteristicUUID,
            R803ServiceUUID to  R803Service_read_characteristicUUID,
            ff07ServiceUUID to  ff07Service_read_characteristicUUID,
            ff30ServiceUUID to  ff30Service_read_characteristicUUID,
            ff10ServiceUUID to  ff07Service_write_characteristicUUID,
            R803ff20Service to R803ff20ff20_characteristicUUID,
            ff04ServiceUUID to  ff04Service_read_characteristicUUID,
            G108RCollectService to G108RCollectService_read_characteristicUUID
        )

        val writeCharacteristicMap get() = mapOf(
            ffe0ServiceUUID to  ffe0Service_characteristicUUID,
            ffb0ServiceUUID to  ffb0Service_characteristicUUID,
            ff12ServiceUUID to  ff12Service_write_characteristicUUID,
            ff20ServiceUUID to  ff20Service_write_characteristicUUID,
            R803ServiceUUID to  R803Service_write_characteristicUUID,
            ff07ServiceUUID to  ff07Service_write_characteristicUUID,
            ff30ServiceUUID to  ff30Service_write_characteristicUUID,
            ff10ServiceUUID to  ff07Service_write_characteristicUUID,
            R803ff20Service to R803ff20ff20_characteristicUUID,
            ff04ServiceUUID to  ff04Service_write_characteristicUUID,
            G108RCollectService to G108RCollectService_write_characteristicUUID
        )


        // These are the characteristics that carry collected data for ff20 and for the G108R
        // collect service; they are also accepted for subscription.
        val collectCharacteristicMap get() = mapOf(
            ff20ServiceUUID to  ff20Service_eeg_collection_characteristicUUID,
            G108RCollectService to G108RCollectService_read_characteristicUUID
        )
        val bluetoothParameterCharacteristicMap get() = mapOf(
            ff10ServiceUUID to  ff07Service_read_characteristicUUID
        )

        // Unlike the other tables, this one is keyed by device type and not by service UUID.
        val closedLoopCollectCharacteristicMap get() = mapOf(
            PinsBLEDeviceType.G1010R to G108RCollectService_read_characteristicUUID
        )

        // The connection-interval characteristics are defined only for ff12, with separate read
        // and write entries.
        val readConnectionInterval get() = mapOf(
            ff12ServiceUUID to  ff12Service_read_connectionInterval
        )

        val writeConnectionInterval get() = mapOf(
            ff12ServiceUUID to  ff12Service_write_connectionInterval
        )


        // Returns true only for characteristics this code wants to subscribe to. The checks run in
        // a fixed order: is it listed for the service, is it the special-cased characteristic, and
        // can it actually be subscribed to.
        fun needNotifyCharacteristic(
                        characteristic: BluetoothGattCharacteristic,
                        serviceId: String)
                        : Boolean
        {
            val characteristicID = characteristic.uuid.toString()
            // fromString throws IllegalArgumentException if serviceId is not UUID text.
            val serviceParcelUuid = ParcelUuid.fromString(serviceId)

            // Map.get returns null for a service with no entry, and null.toString() is "null",
            // which never equals a UUID string, so a missing entry counts as no match. Example:
            // under ff12, characteristic ff02 matches the read table and passes, while ff01, the
            // write characteristic, matches none of the three and returns false.
            if (characteristicID != readCharacteristicMap.get(serviceParcelUuid).toString()
                && characteristicID != collectCharacteristicMap.get(serviceParcelUuid).toString()
                && characteristicID != bluetoothParameterCharacteristicMap.get(serviceParcelUuid).toString()) {
                // The anonymous object's enclosingMethod supplies the name of this method for the
                // log entry.
                PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name,
                    "当前蓝牙特征不在业务声明的列表中，静默跳过,characteristic_uuid:$characteristicID,serviceId:"+serviceId)
                return false
            }

            // 华茂设备特征：直接返回 true，跳过订阅能力校验
            if (characteristic.uuid == PinsBLEConfig.readCharacterUUID_Huamao) {
                // This shortcut is reached only after the list check, so the characteristic must
                // still be listed for its service before it can bypass the property checks.
                PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name,
                    "华茂设备特征直接订阅，跳过订阅能力校验,characteristic_uuid:$characteristicID,properties:0x${characteristic.properties.toString(16)}",
                    linkedMapOf("serviceId" to serviceId, "characteristicsId" to characteristicID))
                return true
            }

            // 前置：特征是否支持 notify / indicate，且需要 CCCD(0x2902) 才能订阅
            val props = characteristic.properties
            // The property flags are bit masks. For properties 0x12 (read plus notify), 0x12 and
            // PROPERTY_NOTIFY (0x10) gives 0x10, so canNotify is true, while the and with
            // PROPERTY_INDICATE (0x20) gives 0, so canIndicate is false.
            val canNotify = (props and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
            val canIndicate = (props and BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
            // Subscribing works by writing the client configuration descriptor, so a
            // characteristic without it is rejected even if it has the notify or indicate flag.
            val hasCccd = characteristic.getDescriptor(PinsBLEConfig.CLIENT_CHARACTERISTIC_CONFIG) != null
            if (!(canNotify || canIndicate) || !hasCccd) {
                // When both conditions fail, the reason reports the missing property first.
                val reason = if (!(canNotify || canIndicate)) "特征没有NOTIFY/INDICATE属性" else "特征没有0x2902描述符(CCCD)"
                PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name,
                    "特征不支持订阅，已跳过，原因:$reason,处置:跳过订阅不影响连接流程，特征订阅能力明细,characteristic_uuid:$characteristicID,serviceId:$serviceId,properties:0x${props.toString(16)},canNotify:$canNotify,canIndicate:$canIndicate,hasCccd:$hasCccd")
                return false
            }
            // Reached only when the characteristic is listed for the service, supports notify or
            // indicate, and has the descriptor.
            return true
        }

    }

}
