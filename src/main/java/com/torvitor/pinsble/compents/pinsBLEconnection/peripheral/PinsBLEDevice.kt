/*
 * Wraps one Android BluetoothDevice as a connectable peripheral: it derives a name, serial and
 * device type, opens a GATT link, discovers services, toggles notifications, changes MTU or
 * connection interval, and writes commands then waits for replies. Most asynchronous steps follow
 * one pattern: work is queued in BLESemaphoreBlockingManager under a type description and an
 * identifier, a PinsBleTimer task with the same identifier guards the timeout, and a GATT callback
 * or the timer later calls setResult with that identifier to wake the waiting caller.
 * Notifications flow from the GATT callback into per-characteristic buffers, which reply checkers
 * poll. hasBeenConnected and bluetoothGatt are the shared connection state every path checks
 * first.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Build
import android.os.ParcelUuid

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SpTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.PinsBLENotifyCharacteristicConfig
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.StopByDataLength
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.StopByTime
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.central.ScanRecord
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEReadWriteConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLETimerTask
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.PinsBleTimer
import com.torvitor.pinsble.utils.createBlockingIdentifier
import com.torvitor.pinsble.utils.toHexStringWithFormat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CopyOnWriteArrayList

import org.greenrobot.eventbus.EventBus
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLESemaphoreError

/**
 * Per-peripheral state holder; the GATT callback object below is bound to this instance, so every
 * callback updates this object's fields and listener maps rather than any shared state.
 */
class PinsBLEDevice {
    /**
     * Set only during construction from calculateName; falls back to "PINS" when neither the
     * advertisement, the system device name nor the bound device supplies one.
     */
    var name: String = ""
        private set

    /**
     * lateinit, but both constructors assign it first, so reading device never throws the
     * uninitialized-property exception after construction.
     */
    private lateinit var peripheral: BluetoothDevice

    val device: BluetoothDevice
        get() = peripheral

    /// 设备id
    var deviceId: String = ""

    /// Advertise广播内容（简要信息）
    var advertisData: ByteArray? = null
        /**
         * Stays null for devices built from a bare BluetoothDevice, which makes
         * getDeviceOriginName fall back to the system device name.
         */
        private set

    /// RSSI
    private var RSSI: Int = 0

    val rssi: Int
        get() = RSSI

    /**
     * Set true on STATE_CONNECTED and false in didDisconnect; discovery, notify, write and read
     * paths refuse to run while false, and the polling loop in read ends as soon as it turns
     * false.
     */
    var hasBeenConnected: Boolean = false

    /**
     * Chooses the pause rule applied between packets in writeData.
     */
    var deviceAgreement = PinsBLEAgreement.OK300

    /**
     * The setter forces OK200 before storing an IPG type; switching later to a non-IPG type leaves
     * the agreement at OK200 rather than restoring OK300.
     */
    var deviceType = PinsBLEDeviceType.PINS
        set(type) {
            // Runs during construction too, so an IPG name detected in either constructor already
            // yields an OK200 agreement.
            if (type.isIpg()) {
                deviceAgreement = PinsBLEAgreement.OK200
            }
            field = type
        }

    /**
     * Filled only as a side effect of calculateName, from the second word of a "PINS ..." name or
     * the first word of a "TA0..." name; otherwise it stays empty.
     */
    var serialString: String = ""
        private set

    /**
     * Pause used by writeData for BLE-capable IPG devices; values below 70 are raised to 70 there.
     */
    var sleepTime: Int = 70

    /**
     * Any positive value makes writeData switch the written characteristic to
     * WRITE_TYPE_NO_RESPONSE.
     */
    var connectInternal = 0

    /**
     * Assigned by startConnect and cleared by didDisconnect and stopConnect; a null value makes
     * most operations fail or silently skip the GATT call.
     */
    var bluetoothGatt: BluetoothGatt? = null

    /**
     * CopyOnWriteArrayList lets GATT callbacks and polling loops iterate while discovery clears
     * and refills the list on another thread without a ConcurrentModificationException.
     */
    var bleServiceList: MutableList<PinsBLEService> = CopyOnWriteArrayList()

    /**
     * 20 until onMtuChanged reports a value; the reported value is stored even when the MTU change
     * status is a failure.
     */
    private var mMtu: Int = 20  //当前mtu
    val mtu: Int
        get() = mMtu

    /**
     * Each entry holds a "timestamp" and an "rssi"; every access synchronizes on the list itself
     * because timer ticks and disconnects touch it from different threads.
     */
    private val ipgRssiSamples = mutableListOf<LinkedHashMap<String, Any>>()

    /**
     * Used for an already-known device: advertisData is still null here, and isConnect true lets
     * calculateName borrow the bound device's stored name when the system name is empty.
     */
    constructor(bluetoothDevice: BluetoothDevice) {
        this.peripheral = bluetoothDevice
        name = calculateName(bluetoothDevice, null, true)
        deviceId = bluetoothDevice.address
        name = calculateName(peripheral, advertisData, true)
        // calculateName has already set serialString, so the type comes from it first: a name
        // "PINS GPRS01" gives serial "GPRS01" and type G106RS, a name "TA0123" gives serial
        // "TA0123" and type T902, anything else is looked up by name with PINS as the fallback.
        deviceType =
            if (serialString.startsWith("TA0", true)) PinsBLEDeviceType.T902 else if (serialString.startsWith(
                    "GPRS", true
                )
            ) PinsBLEDeviceType.G106RS else PinsBLEDeviceType.getPinsBLEDeviceType(
                name
            ) ?: PinsBLEDeviceType.PINS

    }

    /**
     * Scan-result constructor; advertisData and RSSI are stored before calculateName runs so the
     * advertised name is preferred over the system name.
     */
    constructor(bluetoothDevice: BluetoothDevice, rssi: Int, advertisData: ByteArray) {
        this.peripheral = bluetoothDevice
        this.advertisData = advertisData
        this.RSSI = rssi

        name = calculateName(bluetoothDevice, advertisData)
        deviceId = bluetoothDevice.address
        deviceType =
            if (serialString.startsWith("TA0", true)) PinsBLEDeviceType.T902 else if (serialString.startsWith(
                    "GPRS", true
                )
            ) PinsBLEDeviceType.G106RS else PinsBLEDeviceType.getPinsBLEDeviceType(
                name
            ) ?: PinsBLEDeviceType.PINS
    }

    /**
     * Calls calculateName again, which can rewrite serialString as a side effect, so logging a
     * device is not read-only.
     */
    override fun toString(): String {
        return "{${super.toString()} name: $name, " +
                "type: $deviceType, " +
                "identifier: $deviceId, " +
                "peripheral_name: ${if (peripheral.name == null) "" else peripheral.name}, " +
                "hasBeenConnected: $hasBeenConnected, " +
                "advertis_name: ${calculateName(peripheral, advertisData)}}"
    }

    fun deviceShortInfo(): String {
        return "name: $name, type: $deviceType,  hasBeenConnected: $hasBeenConnected"
    }

    /**
     * Only asks the stack to drop the link; teardown, listener notification and closing of the
     * GATT happen later in didDisconnect when the callback reports STATE_DISCONNECTED.
     */
    @Synchronized
    fun disconnect() {
        bluetoothGatt?.disconnect()
    }

    /**
     * 读取已连接BLE外设的RSSI
     */
    fun readRemoteRssi() {
        // The value arrives asynchronously in onReadRemoteRssi; nothing is requested while the
        // link is down.
        if (hasBeenConnected) {
            bluetoothGatt?.readRemoteRssi()
        }
    }

    /**
     * Resets connection state, announces the loss over EventBus, closes the GATT, tells every
     * state listener and stops RSSI sampling; it runs under this object's lock, so listeners are
     * invoked while that lock is held.
     */
    @Synchronized
    fun didDisconnect() {
        hasBeenConnected = false
        if (deviceType.isIpg()) {
            // Subscribers distinguish IPG from recharger disconnects only by these plain string
            // events.
            EventBus.getDefault().post("IpgDisConn")
        } else {
            EventBus.getDefault().post("RechargerDisConn")
        }

        // close releases the stack's client slot and nulling the field makes later operations
        // treat the device as gone.
        if (bluetoothGatt != null) {
            disconnect()
            bluetoothGatt?.close()
            bluetoothGatt = null
        }

        deviceConnectStateListenerMap.map {
            PinsBLELogUtils.share.PinsBLELog(message = "监听到设备断连")
            // Listeners learn of a disconnect by a failure result that carries this device as its
            // value and no error.
            it.value(PinsBLEResult<PinsBLEDevice, Any>().failure(this, null))
        }
        stopIpgRssiCollection()
    }

    /**
     * Keyed by an arbitrary owner object; registering again with the same key replaces that
     * owner's callback instead of adding a second one.
     */
    private val deviceConnectStateListenerMap =
        mutableMapOf<Any, (PinsBLEResult<PinsBLEDevice, Any>) -> (Unit)>()

    @Synchronized
    fun onBLEConnectionStateChange(
        className: Any, function: (PinsBLEResult<PinsBLEDevice, Any>) -> (Unit)
    ) {
        // The connected callback copies this map under the same lock before invoking it, so
        // registration and notification do not race.
        deviceConnectStateListenerMap[className] = function
    }

    @Synchronized
    fun offBLEConnectionStateChange(className: Any) {
        deviceConnectStateListenerMap.remove(className)
    }

    /**
     * onCharacteristicChanged delivers only to entries whose key equals the characteristic UUID
     * string in java.util.UUID lowercase form; a listener registered under any other key object is
     * stored but never called.
     */
    private val characteristicValueChangeListenerMap = mutableMapOf<Any, (ByteArray,String,String) -> Unit>()

    @Synchronized
    fun onCharacteristicValueChange(
        className: Any, function: (ByteArray,String,String) -> Unit
    ) {
        characteristicValueChangeListenerMap[className] = function
    }

    @Synchronized
    fun offCharacteristicValueChange(className: Any) {
        characteristicValueChangeListenerMap.remove(className)
    }

    @Synchronized
    fun setNotificationDataMode(
        serviceId: String,
        characteristicId: String,
        mode: NotificationDataMode
    ): Boolean {
        // Returns false when discovery has not produced the service or the characteristic yet; the
        // mode then decides in onCharacteristicChanged whether notified bytes are also cached.
        val service = bleServiceList.find { it.serviceId == serviceId } ?: return false
        val characteristic = service.getCharacteristic(characteristicId) ?: return false
        characteristic.notificationDataMode = mode
        return true
    }

    /// 真正设备连接
    private val bluetoothGattCallback = object : BluetoothGattCallback() {
        //连接状态监测
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // These callbacks arrive on a Bluetooth binder thread, so longer work such as service
            // setup and semaphore completion is moved into coroutines instead of running here.
            super.onConnectionStateChange(gatt, status, newState)
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        object {}.javaClass.enclosingMethod.name,
                        "连接外围设备成功 device: ${this@PinsBLEDevice} name:${name}mac:${deviceId}"
                    )
                    // Connected is set before RSSI collection starts because cacheIpgRssiSample
                    // drops samples while hasBeenConnected is false.
                    hasBeenConnected = true
                    startIpgRssiCollection()
                    PinsBLEConnectionManager.instance.addConnectDevice(this@PinsBLEDevice)
                    // Listeners are copied under the device lock and invoked on the copy, so a
                    // listener may register or unregister during the callback.
                    synchronized(this@PinsBLEDevice) { deviceConnectStateListenerMap.toMap() }.map {
                        PinsBLELogUtils.share.PinsBLELog(message = "监听到设备连接成功")
                        it.value(PinsBLEResult<PinsBLEDevice, Any>().success(null))
                    }
                    //已连接设备
                    GlobalScope.launch { this@PinsBLEDevice.connectSuccess() }
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    // ERROR_133 only changes the log text; both branches tear down the link the
                    // same way below.
                    if (status == PinsBLEConfig.ERROR_133) {
                        PinsBLELogUtils.share.PinsBLELogWaring(
                            object {}.javaClass.enclosingMethod?.name,
                            "连接外围设备失败:ERROR_133,name:${name}mac:${deviceId} status:$status"
                        )
                    } else {
                        PinsBLELogUtils.share.PinsBLELogWaring(
                            object {}.javaClass.enclosingMethod?.name,
                            "外围设备连接断开,address:${this@PinsBLEDevice} name:${name}mac:${deviceId} status:$status"
                        )
                    }
                    // Teardown happens before the manager drops the device and before
                    // connectFailure runs, so whoever is woken already sees hasBeenConnected false
                    // and no GATT.
                    didDisconnect()
                    PinsBLELogUtils.share.PinsBLELog(
                        object {}.javaClass.enclosingMethod?.name,
                        "将设备${deviceType.name}从连接池中移除"
                    )
                    PinsBLEConnectionManager.instance.removeConnectDevice(this@PinsBLEDevice)
                    GlobalScope.launch { this@PinsBLEDevice.connectFailure() }

                }
            }

        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            super.onReadRemoteRssi(gatt, rssi, status)
            // Failed reads leave RSSI unchanged and add no sample, so a batch of 60 counts only
            // successful readings.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                RSSI = rssi
                cacheIpgRssiSample()
            }
        }

        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            super.onMtuChanged(gatt, mtu, status)
            // Stored before the status check, so a failed negotiation still overwrites the
            // previous MTU.
            mMtu = mtu
            if (status == BluetoothGatt.GATT_SUCCESS) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    object {}.javaClass.enclosingMethod?.name,
                    "MTU修改成功,mtu:$mtu，status:$status，deviceType:${deviceType.name} device: ${this@PinsBLEDevice}"
                )
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    object {}.javaClass.enclosingMethod?.name,
                    "MTU修改失败,mtu:$mtu，status:$status,deviceType:${deviceType.name} device: ${this@PinsBLEDevice}"
                )
            }
            // The reported MTU is handed to mtuChangedResult on a background coroutine; that is
            // the path expected to finish the setBLEMTU wait before its 5000 ms timer does.
            GlobalScope.launch { this@PinsBLEDevice.mtuChangedResult(mtu) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            super.onServicesDiscovered(gatt, status)
            // Only GATT_SUCCESS starts initService; any other status does nothing here, so
            // getBLEDeviceServiceList then ends through its 10000 ms timeout task.
            when (status) {
                BluetoothGatt.GATT_SUCCESS -> {
                    CoroutineScope(Dispatchers.Default).launch {
                        this@PinsBLEDevice.initService()
                    }
                }


            }
        }

        /**
         * 读取到当前characteristic数据
         */
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            // UUID and value are read once; the same value array is both passed to listeners and
            // appended to the cache.
            val characteristicStr=characteristic.uuid.toString()
            val changedCharacteristic=characteristic.value
            // Filtering happens under the device lock and invocation outside it, matching
            // listeners by the characteristic UUID string key.
            val filterData=synchronized(this@PinsBLEDevice) {
                characteristicValueChangeListenerMap.filter {
                    it.key == characteristicStr
                }
            }
            // Packets with no registered listener are still printed to stdout with their hex dump.
            if (filterData.isEmpty()){
                println("pins_log,收到每包数据:characteristic:$characteristicStr,data:${characteristic.value.toHexStringWithFormat()}")
            }

            if (filterData.isNotEmpty()) {
                filterData.forEach { listenItem ->
                    listenItem.value.invoke(characteristic.value, characteristic.service.uuid.toString(), characteristic.uuid.toString())
                }
            }
            // A packet is cached only when the notified characteristic belongs to the same service
            // UUID and its mode is CACHE_AND_CALLBACK; other modes deliver to listeners only, so
            // read and the timer-driven checkers never see those bytes.
            bleServiceList.mapNotNull { service ->
                val listenerResult = service.getNotifiedCharacteristic(characteristicStr)
                if (service.serviceId == characteristic.service.uuid.toString() && listenerResult != null && listenerResult.characteristicId == characteristicStr) {
                    listenerResult.takeIf { it.notificationDataMode == NotificationDataMode.CACHE_AND_CALLBACK }?.appendReceivedData(changedCharacteristic)
                }
            }
        }

        //读取到当前characteristic特征
        override fun onCharacteristicRead(
            gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, status)
            // Only the characteristic is forwarded; a null characteristic is dropped and the
            // status is not checked before handling.
            readCharacteristic(gatt, characteristic, status)
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int
        ) {
            // Write completions are not tracked; writers pace themselves only through the sleeps
            // in writeData.
            super.onCharacteristicWrite(gatt, characteristic, status)
        }

        /// 设置完descriptor之后返回
        override fun onDescriptorWrite(
            gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int
        ) {
            // Descriptor results are forwarded off the binder thread; a null gatt drops the
            // result, leaving any waiting notify operation to end by other means.
            GlobalScope.launch(Dispatchers.Default) {
                gatt?.let { this@PinsBLEDevice.descriptorWriteResult(descriptor, status, it) }
            }
        }

    }

    private fun readCharacteristic(
        gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int
    ) {
        GlobalScope.launch(Dispatchers.Default) {
            characteristic?.let {
                // handleReadCharacteristic receives the characteristic and this device on the
                // Default dispatcher.
                handleReadCharacteristic(it, this@PinsBLEDevice)
            }
        }
    }

    internal fun retryDescriptorWrite(
        gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?
    ) {
        // Re-issues a descriptor write; its outcome comes back through onDescriptorWrite again
        // like the first attempt.
        gatt?.writeDescriptor(descriptor)
    }

    /**
     * 发现service
     */
    internal suspend fun initService() {
        // Wraps each service the GATT reports, publishes a result and completes the
        // discoverService semaphore for this deviceId. It never clears bleServiceList itself, so
        // callers clear it before starting discovery or a second run would append duplicates.
        val services = bluetoothGatt?.services ?: emptyList()
        // 筛选支持的服务
        val targetServices = services.filter { service ->
            val serviceUuid = ParcelUuid(service.uuid)
            PinsBLEService.supportedServiceArray.contains(serviceUuid)
        }
        for (service in services) {
            try {
                val bleService = PinsBLEService(service)
                bleServiceList.add(bleService)
                PinsLogger.logDebug("发现服务,service.uuid:${service.uuid}", linkedMapOf())
            } catch (e: RuntimeException) {
                PinsLogger.logDebug("发现服务失败,service.uuid:+ ${service.uuid}，失败原因：${e.message}")
            }
        }
        var discoverServiceResult = PinsBLEResult<List<PinsBLEService>, PinsBLEError>()
        // An empty list becomes discoverServiceFail, which getBLEDeviceServiceList passes back to
        // its caller.
        if (bleServiceList.isEmpty()) {
            discoverServiceResult.failure(null, PinsBLEConnectionError.discoverServiceFail)
        } else {
            discoverServiceResult.success(bleServiceList)
        }
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            "发现服务成功",
            linkedMapOf("deviceId" to deviceId)
        )
        // Must equal the taskIdentifier built in getBLEDeviceServiceList, for example
        // "<description>_AA:BB:..."; otherwise the 10000 ms timeout would still fire after a
        // success.
        val timerFialureName = "${PinsBLESemaphoreType.discoverService.description}_$deviceId"
        // The timer is removed before the result is set, so the timeout task cannot deliver a
        // second, failing result for the same identifier.
        PinsBleTimer.shared.removeTask(timerFialureName)
        BLESemaphoreBlockingManager.shared.setResult(
            discoverServiceResult, PinsBLESemaphoreType.discoverService.description, deviceId
        )
    }


    /**
     * 获取BLE设备的所有服务UUID
     */
    suspend fun getBLEDeviceServices(): PinsBLEResult<List<String>, PinsBLEError> {
        // 检查蓝牙状态
        val bluetoothConnectedCheck = PinsBLEConnectionManager.instance.checkBLEEnable()
        // The Bluetooth check runs before any coroutine is created; a disabled adapter returns at
        // once with the check's own error.
        if (!bluetoothConnectedCheck.isSuccess) {
            return PinsBLEResult<List<String>, PinsBLEError>().failure(
                null,bluetoothConnectedCheck.error
            )
        }

        // Bridges a GlobalScope coroutine back into this suspend call; each path resumes exactly
        // once and passes no cancellation handler.
        return suspendCancellableCoroutine { continuation ->
            GlobalScope.launch(Dispatchers.Default) {
                val result = PinsBLEResult<List<String>, PinsBLEError>()

                if (!hasBeenConnected) {
                    result.failure(null, PinsBLEConnectionError.deviceNotConnect)
                    continuation.resume(result, null)
                    return@launch
                }

                // Cleared before discovery so the list afterwards holds only services found by
                // this run.
                bleServiceList.clear()

                // 创建发现服务任务
                val syncOperation = async(Dispatchers.Default, CoroutineStart.LAZY) {
                    // Lazy, so discovery starts only when PinsBLESemaphoreBlockingManager runs it
                    // in turn under the "KEY_SEMAPHORE_SERVICE" key for this device.
                    discoverServicesJob(this@PinsBLEDevice) == true
                }
                PinsBLESemaphoreBlockingManager.instance.addOperation(
                    syncOperation, "KEY_SEMAPHORE_SERVICE", deviceId
                )

                // The answer is built from bleServiceList as it stands once addOperation returns,
                // not from the job's Boolean.
                if (bleServiceList.isEmpty()) {
                    result.failure(null, PinsBLEConnectionError.discoverServiceFail)
                } else {
                    val serviceUUIDs = bleServiceList.map { it.serviceId }
                    result.success(serviceUUIDs)
                }
                continuation.resume(result, null)
            }
        }
    }


    /**
     * 获取设备服务列表
     */
    suspend fun getBLEDeviceServiceList(): PinsBLEResult<List<String>, PinsBLEError> {
        //判断蓝牙是否可用
        val bluetoothConnectedCheck = PinsBLEConnectionManager.instance.checkBLEEnable()
        // Order of gates: adapter enabled, then connected, then a fresh discovery run; each
        // failure is logged with deviceId before returning.
        if (!bluetoothConnectedCheck.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "获取设备服务列表失败,${PinsBLEErrorDescription(bluetoothConnectedCheck.error)}",
                linkedMapOf("deviceId" to deviceId)
            )
            return PinsBLEResult<List<String>, PinsBLEError>().failure(
                null, bluetoothConnectedCheck.error
            )
        }
        if (!hasBeenConnected) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "获取设备服务列表失败,deviceId:${deviceId},失败原因：设备未连接"
            )
            return  PinsBLEResult<List<String>, PinsBLEError>().failure(
                null, PinsBLEConnectionError.deviceNotConnect
            )
        }
        // Cleared first because initService only appends.
        bleServiceList.clear()
        // The semaphore key is fixed to the deviceId at call time; initService completes it using
        // the same deviceId value.
        val originalDeviceId = deviceId
        // 执行发现服务操作
        val syncOperationResult = syncAddServiceOperation(
            PinsBLESemaphoreType.discoverService,
            originalDeviceId
        ) {
            //定时器id
            val taskIdentifier =
                "${PinsBLESemaphoreType.discoverService.description}_${this@PinsBLEDevice.deviceId}"

            // The Boolean returned by discoverServices is not checked; a discovery that never
            // starts is covered by the timeout task below.
            bluetoothGatt?.discoverServices()

            // Discovery that gets no callback fails after 10000 ms through
            // DiscoverServiceTimeoutTask.
            val discoverTask = PinsBLETimerTask(
                taskIdentifier,
                10000,//10秒超时
                PinsBLEReadWriteConfig.commandRepeating,
                timerHandler = DiscoverServiceTick,
                completion = DiscoverServiceTimeoutTask(this@PinsBLEDevice)
            )
            // Once queued, the timer ends the wait with DiscoverServiceTimeoutTask unless
            // initService removes it first.
            PinsBleTimer.shared.appendTask(discoverTask)
        }
        // Success needs both a success flag and a non-empty service list in the semaphore result;
        // otherwise its error is returned, which may be null.
        if (syncOperationResult.isSuccess && syncOperationResult.resultInfo?.isNotEmpty() == true) {
            // UUIDs are taken from bleServiceList, which initService filled, rather than from the
            // semaphore payload.
            val bLEDeviceServicesUUID = bleServiceList.map { it.serviceId }
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "获取设备服务列表成功，bLEDeviceServicesUUID${bLEDeviceServicesUUID.joinToString(",")}"
            )
            return PinsBLEResult<List<String>, PinsBLEError>().success(bLEDeviceServicesUUID)
        }
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            "获取设备服务列表失败,失败原因：${PinsBLEErrorDescription(syncOperationResult.error)}",
            linkedMapOf("deviceId" to deviceId)
        )
        return PinsBLEResult<List<String>, PinsBLEError>().failure(
            null, syncOperationResult.error
        )
    }

    /// 获取指定服务下的所有特征
    /// - Parameter serviceId: 服务UUID
    /// - Returns: 特征结果
    @Synchronized
    fun getBLEDeviceCharacteristics(serviceId: String): PinsBLEResult<List<String>, PinsBLEError> {
        // Synchronous: it needs no GATT round trip because characteristics come from services
        // already discovered, so getBLEDeviceServiceList must have succeeded first.
        val bluetoothConnectedCheck = PinsBLEConnectionManager.instance.checkBLEEnable()
        if (!bluetoothConnectedCheck.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "获取设备特征列表失败,失败原因：${PinsBLEErrorDescription(bluetoothConnectedCheck.error)}",
                linkedMapOf(
                    "serviceId" to serviceId,
                    "error" to PinsBLEErrorDescription(bluetoothConnectedCheck.error)
                )
            )
            return PinsBLEResult<List<String>, PinsBLEError>().failure(
                null, bluetoothConnectedCheck.error
            )
        }
        val result = PinsBLEResult<List<String>, PinsBLEError>()
        // 检查设备是否已连接
        if (!hasBeenConnected) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "获取设备特征列表失败,失败原因：设备未连接",
                linkedMapOf("serviceId" to serviceId)
            )
            result.failure(null, PinsBLEConnectionError.deviceNotConnect)
            return result
        }

        // 查找服务
        val service = bleServiceList.find { it.serviceId == serviceId }
        // A wrapper without its underlying BluetoothGattService is treated the same as a service
        // that was never found.
        if (service == null || service.service == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "获取设备特征列表失败,失败原因：未发现该服务",
                linkedMapOf("serviceId" to serviceId)
            )
            result.failure(null, PinsBLEConnectionError.discoverServiceFail)
            return result
        }

        val characteristicsUUID = mutableListOf<String>()
        // Each listed characteristic is both reported and registered in the wrapper, which later
        // lookups by UUID depend on.
        service.service?.characteristics?.forEach { characteristic ->
            characteristicsUUID.add(characteristic.uuid.toString())
            service.appendNewCharacteristic(characteristic)
        }
        // Fails when either the wrapper's list or this call's UUID list is empty, so a service
        // with no characteristics gives discoverCharacteristicFail.
        if (service.characteristicsList.isEmpty() || characteristicsUUID.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "获取指定服务下的所有特征失败:serviceId:$serviceId,失败原因：获取特征列表为空",
                linkedMapOf("serviceId" to serviceId)
            )
            result.failure(null, PinsBLEConnectionError.discoverCharacteristicFail)
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "获取指定服务下的所有特征成功:serviceId:$serviceId，characteristicsUUID:${characteristicsUUID.joinToString(",")} ",
                linkedMapOf(
                    "serviceId" to serviceId,
                    "characteristicsUUID" to characteristicsUUID.joinToString(",")
                )
            )
            result.success(characteristicsUUID)
        }
        return result
    }


    /// 开始/停止监听外设特征值更新
    /// - Parameter config: 监听配置（服务UUID、特征UUID、是否开启监听）
    /// - Returns: 操作结果
    suspend fun notifyBLECharacteristicValueChange(config: PinsBLENotifyCharacteristicConfig): PinsBLEResult<Any, PinsBLEError> {
        //判断蓝牙是否可用
        val bluetoothConnectedCheck = PinsBLEConnectionManager.instance.checkBLEEnable()
        // Gates in order: adapter, connection, non-empty ids, discovered services, matching
        // service, matching characteristic; only then is the GATT touched.
        if (!bluetoothConnectedCheck.isSuccess) {
            return bluetoothConnectedCheck
        }
        // 检查设备连接状态
        val result = PinsBLEResult<Any, PinsBLEError>()
        // A missing connection is reported here as connectionFail, unlike the deviceNotConnect
        // used by the other operations.
        if (!hasBeenConnected) {
            result.isSuccess = false
            result.error = PinsBLEConnectionError.connectionFail
            return result
        }

        // 验证serviceId
        if (config.serviceId.isEmpty()) {
            result.isSuccess = false
            result.error = PinsBLEConnectionError.discoverServiceFail
            return result
        }

        // 验证characteristicId
        if (config.characteristicId.isEmpty()) {
            result.isSuccess = false
            result.error = PinsBLEConnectionError.discoverCharacteristicFail
            return result
        }


        // 检查服务是否初始化
        if (bleServiceList.isEmpty()) {
            result.isSuccess = false
            result.error = PinsBLEConnectionError.discoverServiceFail
            return result
        }

        // 找到对应的服务
        val service = bleServiceList.find { it.serviceId.toString() == config.serviceId }
        // The service must match config.serviceId exactly as a string, so letter case in the UUID
        // matters.
        if (service == null) {
            result.isSuccess = false
            result.error = PinsBLEConnectionError.serviceNotInit
            return result
        }

        // 找到对应的特征
        val tgtCharacteristic = service.getCharacteristic(config.characteristicId)
        // Both the wrapper and its underlying BluetoothGattCharacteristic must exist.
        val characteristic = tgtCharacteristic?.characteristic
        if (characteristic == null) {
            result.isSuccess = false
            result.error = PinsBLEConnectionError.discoverCharacteristicFail
            return result
        }
        var bleDeviceAwaitSetNotification =
            setCharacteristicNotification(characteristic, config.notify)
        if (bleDeviceAwaitSetNotification) {
            val characteristicIdStr = characteristic.uuid.toString()
            // The wrapper's notify flag follows the requested state only after the stack confirmed
            // it.
            service.updateCharacteristicsNotify(characteristicIdStr, config.notify)
            result.isSuccess = true
        } else {
            result.isSuccess = bleDeviceAwaitSetNotification
            result.error = PinsBLEConnectionError.notifyCharacteristicFail
            val characteristicIdStr = characteristic.uuid.toString()
            // On failure the wrapper records the opposite of the requested state, e.g. a failed
            // enable marks the characteristic as not notifying.
            service.updateCharacteristicsNotify(characteristicIdStr, !config.notify)
        }

        return result
    }

    /**
     *  为特征开启/关闭通知
     *  @param characteristic 外设的特征
     *  @param enabled true(开启通知) false(关闭通知)
     *
     */
    private suspend fun setCharacteristicNotification(
        characteristic: BluetoothGattCharacteristic,
        enabled: Boolean
    ): Boolean {
        // Enables or disables notification; most characteristics wait on a semaphore for the
        // descriptor outcome, while the Huamao read characteristic uses only the local
        // registration and gets its answer immediately.
        if (bluetoothGatt == null) {
            return false
        }
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "开始订阅特征,characteristic_uuid:${characteristic.uuid},enabled:${enabled}"
        )
        var setCharacteristicNotificationResult = false
        // 华猫不需要设置描述
        if (characteristic.uuid.toString() == PinsBLEConfig.readCharacterUUID_Huamao.toString()) {
            // This branch writes no descriptor, so the Boolean is just the stack's acceptance of
            // the local registration.
            setCharacteristicNotificationResult =
                bluetoothGatt!!.setCharacteristicNotification(characteristic, enabled)
        } else {
            val characteristicId = characteristic.uuid.toString()
            // The wait is keyed by the notifyCharacteristic type and the characteristic UUID
            // alone, so its completion must use that same UUID string.
            val result = BLESemaphoreBlockingManager.shared.syncAddOperation<PinsBLEResult<Any?, PinsBLEError>>(
                PinsBLESemaphoreType.notifyCharacteristic.description,
                characteristicId
            ) {
                com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.setCharacteristicNotificationResult(
                    characteristic, kotlin.jvm.internal.Ref.BooleanRef(), this@PinsBLEDevice, enabled, characteristicId
                )
            }
            // A null semaphore result counts as failure.
            setCharacteristicNotificationResult = result?.isSuccess == true

        }

        return setCharacteristicNotificationResult
    }


    /**
     * 修改BLE连接间隔
     */
    suspend fun changeConnectionInterval(): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // A device without the ff12 service or either interval characteristic returns this success
        // result with no device value, so callers cannot tell "changed" from "not supported" by
        // isSuccess alone.
        val result = PinsBLEResult<PinsBLEDevice, PinsBLEError>()
        result.isSuccess = true
        val gatt = bluetoothGatt
        if (!hasBeenConnected || gatt == null) {
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                null, PinsBLEConnectionError.deviceNotConnect
            )
        }

        val service =
            gatt.getService(PinsBLEService.ff12ServiceUUID.uuid) ?: return result
        val characteristicUUID =
            PinsBLEService.writeConnectionInterval[PinsBLEService.ff12ServiceUUID]?.uuid
                ?: return result
        val characteristic = service.getCharacteristic(characteristicUUID) ?: return result
        val characteristicReadUUID =
            PinsBLEService.readConnectionInterval[PinsBLEService.ff12ServiceUUID]?.uuid
                ?: return result
        // The identifier joins "KEY_CHANGE_CONNECT_TIME" with deviceId through
        // createBlockingIdentifier; the completion of this operation has to use the same value.
        val connectTimerIndex = createBlockingIdentifier("KEY_CHANGE_CONNECT_TIME", deviceId)
        val syncAddOperationResult = BLESemaphoreBlockingManager.shared.syncAddOperation<PinsBLEResult<Any?, PinsBLEError>>(
            PinsBLESemaphoreType.changeConnectionInterval.description,
            connectTimerIndex
        ) {
            changeConnectionIntervalCharacteristicResult(
                characteristic, this@PinsBLEDevice, service, characteristicReadUUID, connectTimerIndex
            )
        }
        // A null result, or one that fails the cast, becomes changeBLEConnectionIntervalFail.
        @Suppress("UNCHECKED_CAST")
        return syncAddOperationResult?.let { it as? PinsBLEResult<PinsBLEDevice, PinsBLEError> }
            ?: PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                null, PinsBLEConnectionError.changeBLEConnectionIntervalFail
            )
    }

    @Throws(InterruptedException::class)
    suspend fun run(commandList: List<PinsBLEReadWriteConfig>) {
        // Sends each config in order and then appends generated response bytes into the notified
        // characteristic of every service that has the read characteristic; sendCommand's result
        // is not used.
        val iterator = commandList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val commandType = item
            sendCommand(item)
            // Thread.sleep blocks the dispatcher thread, not only this coroutine.
            Thread.sleep(100)

            when (commandType.responseCheck) {
                is StopByTime -> {
                    // StopByTime: 100 packets of five bytes whose first byte counts 1 to 100, with
                    // 500 ms after each append.
                    for (i in 1 until 101) {
                        val commandResponseBytes = byteArrayOf(i.toByte(), 12, 13, 14, 15)

                        // mock收到返回数据
                        bleServiceList.forEach { service ->
                            val characteristicResult =
                                service.getNotifiedCharacteristic(commandType.readCharacteristicId!!)
                                    ?: return@forEach
                            characteristicResult.appendReceivedData(commandResponseBytes)
                            Thread.sleep(500)
                        }
                    }
                }

                is StopByDataLength -> {
                    // StopByDataLength: 30 packets where the 10th and 20th are ten bytes and the
                    // rest two, i.e. 28 × 2 + 2 × 10 = 76 bytes per matching characteristic.
                    for (i in 1 until 31) {
                        val commandResponseBytes =
                            if (i == 10 || i == 20) byteArrayOf(
                                i.toByte(), 8, 8, 8, 8, 8, 8, 8, 8, 8
                            )
                            else byteArrayOf(i.toByte(), 6)

                        // mock收到返回数据
                        bleServiceList.forEach { service ->
                            val characteristicResult =
                                service.getNotifiedCharacteristic(commandType.readCharacteristicId!!)
                                    ?: return@forEach
                            characteristicResult.appendReceivedData(commandResponseBytes)
                            Thread.sleep(100)
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes one command and then polls the read characteristic synchronously in read; no
     * semaphore is involved, so calls for the same characteristic can overlap.
     */
    @Throws(InterruptedException::class)
    suspend fun sendCommand(item: PinsBLEReadWriteConfig): PinsBLEResult<CommandResponseInfo, PinsBLEError> {
        val result = PinsBLEResult<CommandResponseInfo, PinsBLEError>()
        //判断蓝牙是否可用
        val bluetoothConnectedCheck = PinsBLEConnectionManager.instance.checkBLEEnable()
        if (!bluetoothConnectedCheck.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "写入数据失败,失败原因:${bluetoothConnectedCheck.error}", linkedMapOf()
            )
            result.failure(null, bluetoothConnectedCheck.error)
            return result
        }
        // 检查连接状态
        if (!hasBeenConnected) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "写入数据失败,失败原因:${PinsBLEConnectionError.deviceNotConnect}", linkedMapOf()
            )
            result.failure(null, PinsBLEConnectionError.deviceNotConnect)
            return result
        }
        // 查找目标服务
        val service = bleServiceList.filter { service -> service.serviceId == item.serviceId }
        if (service.isEmpty()) {
            // 写入失败
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "写入数据失败,失败原因没有找到写入服务：${item.serviceId}", linkedMapOf()
            )
            result.failure(null, PinsBLEConnectionError.serviceOrCharacteristicNotFind)
            return result
        }
        val targetService = service[0]
        val BLELogStartWrite =
            item.command.let { "写入指令：${it.label}" }
        PinsLogger.logDebug(
            "$BLELogStartWrite",
            linkedMapOf(
                "writeCharacteristicId" to item.writeCharacteristicId,
                "value" to item.command.value?.toHexStringWithFormat().orEmpty()
            )
        )

        // 查找写入特征
        val writeCharacteristicWrap = targetService.getCharacteristic(item.writeCharacteristicId)
        // A missing write characteristic fails with serviceOrCharacteristicNotFind without
        // logging.
        if (writeCharacteristicWrap == null) {
            return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.serviceOrCharacteristicNotFind)
        }

        // 查找监听特征
        val readCharacteristicWrap =
            targetService.getNotifiedCharacteristic(item.readCharacteristicId)
        if (readCharacteristicWrap == null) {
            result.failure(null, PinsBLEConnectionError.serviceOrCharacteristicNotFind)
            return result
        }

        // 清除缓存数据
        readCharacteristicWrap.resetData()

        val commandInfo = item.command
        val data = commandInfo.value
        // With null or empty data nothing is written, but read still runs and waits for a reply.
        if (data?.isNotEmpty() == true) {
            var sendingData = data
            if (item.command.appendCRCType == 1) {
                // plus builds a new array, so the command's own value is not modified; generateCRC
                // is given the buffer and the payload length that excludes the two appended bytes.
                sendingData += byteArrayOf(0, 0)
                PinsBLEUtils.generateCRC(sendingData, sendingData.size - 2)
            }

            if (item.command.sleepBeforeSend > 0) {
                Thread.sleep(item.command.sleepBeforeSend.toLong())
            }

            // When both preference flags are true, the whole payload goes out in one write and
            // stepLength is ignored.
            val needMTU = SpTools.getBoolean("set_programmer_mtu", false)
            val needIpgMTU = SpTools.getBoolean("set_ipg_mtu", false)
            if (needIpgMTU && needMTU){
                writeData(sendingData, writeCharacteristicWrap.characteristic, 0L)
                return read(item)
            }

            if (item.command.stepLength > 0) {
                val stepLength = item.command.stepLength
                val total = sendingData.size
                var start = 0
                // Example with 25 bytes and stepLength 10: chunks 0–9 and 10–19 are written with
                // the gap, the loop stops at start 20 because 20 < 15 fails, and bytes 20–24 go
                // out last with no gap. With 20 bytes the last chunk is 10–19; shorter payloads
                // skip the loop entirely.
                while (start < total - stepLength) {
                    val end = start + stepLength
                    val sendData = sendingData.slice(start until end)
                    writeData(
                        sendData.toByteArray(),
                        writeCharacteristicWrap.characteristic,
                        item.writeGapDuration.toLong()
                    )
                    start = end
                }

                val leftSendData = sendingData.slice(start until sendingData.size)
                // The final chunk always gets a zero gap so read starts polling without a pause.
                writeData(leftSendData.toByteArray(), writeCharacteristicWrap.characteristic, 0L)
            } else {
                writeData(sendingData, writeCharacteristicWrap.characteristic, 0L)
            }
        }
        return read(item)
    }


    // 写入数据
    @Throws(InterruptedException::class)
    fun writeData(
        data: ByteArray?,
        characteristic: BluetoothGattCharacteristic,
        writeGapDuration: Long
    ) {

        // The value is placed on the shared characteristic object, which
        // writeCharacteristic(characteristic) then sends, so concurrent writers to one
        // characteristic can overwrite each other's value.
        characteristic.value = data

        if (connectInternal > 0) {
            // Only ever switched to NO_RESPONSE here; the characteristic object keeps that write
            // type for every later write.
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        }
        // 调用写入特征值
        if (bluetoothGatt != null && hasBeenConnected) {
            // When not connected the write is skipped without error, but the logging and pacing
            // below still run.
            bluetoothGatt?.writeCharacteristic(characteristic)
        }

        val string = "pins_log写入每包数据，" + "writeCharacteristic:" + characteristic.uuid + data?.toHexStringWithFormat()
        println(string)

        // Example pacing with a 20 ms gap: OK300, OKBOOT and OK100 sleep 20 ms; an IPG device
        // supporting BLE sleeps sleepTime but at least 70 ms (sleepTime 50 gives 70, 120 gives
        // 120); any other case sleeps 20 ms. A gap of 0 skips all sleeping.
        if (writeGapDuration > 0) {
            if (deviceAgreement == PinsBLEAgreement.OK300 || deviceAgreement == PinsBLEAgreement.OKBOOT) {
                Thread.sleep(writeGapDuration)
            } else if (deviceAgreement == PinsBLEAgreement.OK100) {
                Thread.sleep(writeGapDuration)
            } else if (deviceType.isIpg() && deviceType.supportedBLE()) {
                    var sleepDuration = sleepTime
                    if (sleepDuration < 70) {
                        sleepDuration = 70
                    }
                    Thread.sleep((sleepDuration.toLong()))
                } else {
                    Thread.sleep(writeGapDuration)
                }
        }
    }

    @Throws(InterruptedException::class)
    fun read(pinsBLEReadWriteConfig: PinsBLEReadWriteConfig): PinsBLEResult<CommandResponseInfo, PinsBLEError> {
        // Blocks the calling thread, sleeping READ_TIME_SLEEP per turn and passing the total
        // elapsed time to the checker; after n turns the checker sees n × READ_TIME_SLEEP.
        var totalTime: Long = 0
        var responseCheck = pinsBLEReadWriteConfig.responseCheck


        // 循环读取返回数据，直到满足退出条件
        while (hasBeenConnected) {
            Thread.sleep(PinsBLEConfig.READ_TIME_SLEEP.toLong())
            totalTime += PinsBLEConfig.READ_TIME_SLEEP.toLong()

            // 监听特征更新
            bleServiceList.forEach { service ->
                val listenerResult =
                    service.getNotifiedCharacteristic(pinsBLEReadWriteConfig.readCharacteristicId)
                        ?: return@forEach

                listenerResult.data
                // The checker gets the whole characteristic wrapper, the command and the elapsed
                // time; null means keep waiting.
                val checkResult = responseCheck.checkResponse(
                    listenerResult,
                    pinsBLEReadWriteConfig.command,
                    totalTime
                )
                if (checkResult != null) {
                    // forEach is inline, so this return leaves read itself with the checker's
                    // result.
                    return checkResult
                }

            }
        }
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
            null, PinsBLEConnectionError.deviceNotConnect
        )
    }

    /**
     * 修改BLE的MTU
     */
    suspend fun setBLEMTU(length: Int): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // Requests a new MTU and waits on the changeMTU semaphore; the wait ends through
        // onMtuChanged or through setBLEMTUTimeoutTask after 5000 ms, with a tick every 1000 ms.
        val result = PinsBLEResult<PinsBLEDevice, PinsBLEError>()
        if (!hasBeenConnected || bluetoothGatt == null) {
            result.isSuccess = false
            result.error = PinsBLEConnectionError.deviceNotConnect
            return result
        }
        // The "KRY_KEY_SEMAPHORE_MTU" text joined with deviceId is both the semaphore key and the
        // timer label, so completing one and cancelling the other refer to the same value.
        val mtuTimerIndex = createBlockingIdentifier("KRY_KEY_SEMAPHORE_MTU", deviceId)
        val syncAddOperationResult = BLESemaphoreBlockingManager.shared.syncAddOperation<PinsBLEResult<Any?, PinsBLEError>>(
            PinsBLESemaphoreType.changeMTU.description,
            mtuTimerIndex
        ) {
            // The Boolean from requestMtu is not checked; if the request is never sent, only the
            // timer ends the wait.
            bluetoothGatt?.requestMtu(length)
            //启动定时器
            val mtuTimerInfo = PinsBLETimerTask(
                mtuTimerIndex,
                5000,//5秒超时
                1000,//1秒循环一次
                timerHandler = setMTUTickCallback,
                completion = setBLEMTUTimeoutTask(mtuTimerIndex)
            )
            PinsBleTimer.shared.appendTask(mtuTimerInfo)

        }
        // A null or mistyped result falls back to this method's result marked changeMTUFail.
        @Suppress("UNCHECKED_CAST")
        return syncAddOperationResult?.let { it as? PinsBLEResult<PinsBLEDevice, PinsBLEError> }
            ?: result.failure(
                null, PinsBLEConnectionError.changeMTUFail
            )
    }


    /**
     * 计算设备名称
     */
    private fun calculateName(
        peripheral: BluetoothDevice, advertisData: ByteArray?, isConnect: Boolean = false
    ): String {

        // Normalises a raw name and sets serialString on the way. Examples: "PINS ABC1" gives
        // "PINS" with serial "ABC1"; "TA0123 X" or "TA0123" gives "T902" with serial "TA0123";
        // empty gives "PINS"; "Pins_C701 ab" first becomes "Pins_C701" with serial "ab" and then
        // "PINS_C701/C732".
        var originName: String = ""
        // The raw name comes from the advertisData and peripheral fields, not from the parameters;
        // the peripheral parameter is used only for the bound-device address comparison.
        originName = getDeviceOriginName()

        if (isConnect && originName.isEmpty()) {
            // 尝试从绑定设备中获取名称
            val pinsBLE = PinsBLE.shared
            val bindDevice = pinsBLE.bindDevice
            // The bound device's stored name is used only when its deviceId equals this MAC
            // address exactly.
            if (peripheral.address == (bindDevice?.deviceId ?: "")) {
                originName = bindDevice?.originName ?: ""
            }
        }
        if (originName.isEmpty()) {
            originName = "PINS"
        } else {
            originName = originName.trimStart()
            val components = originName.split(" ")
            // A multi-word name yields a serial only for the PINS and TA0 prefixes; other
            // multi-word names pass through unchanged apart from trimming.
            if (components.size >= 2) {
                // The prefix test ignores case, so a "Pins_C701 ..." name also takes this branch
                // before the C701 rule below.
                if (originName.startsWith("PINS", ignoreCase = true)) {
                    originName = components.first()
                    serialString = components[1]
                } else if (originName.startsWith("TA0", ignoreCase = true)) {
                    serialString = components.first()
                    originName = "T902"
                }
            } else {
                if (originName.startsWith("TA0", ignoreCase = true)) {
                    serialString = components.first()
                    originName = "T902"
                }
            }
        }
        // Checked last, after splitting, so both "Pins_C701" and "Pins_C701xyz" map to the same
        // fixed display name.
        if (originName.startsWith("Pins_C701", ignoreCase = true)) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "扫描设备的广播名称前缀是Pins_C701,主动去除空格后的名称${originName.trim()}"
            )
            originName = "PINS_C701/C732"
        }
        return originName.trim()

    }

    /**
     * 获取设备名称的函数
     *
     * @return 设备的原始名称
     */
    fun getDeviceOriginName(): String {
        // The advertised local name wins; the system device name is used only when the
        // advertisement is missing, empty or has no name, and "" is returned when both are absent.
        var originName = ""
        // 首先尝试从广告数据中获取设备名称
        if (!(advertisData?.isEmpty() ?: true)) {
            // A parse result of null or a missing deviceName leaves the name empty, so the system
            // name fallback applies.
            originName = ScanRecord.parseFromBytes(advertisData)?.deviceName ?: ""
            if (originName.startsWith("Pins_C701", ignoreCase = true)) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取设备的广播名，从广播信息里advertisData获取: $originName"
                )
            }
        }
        // 如果广告数据中没有名称，则使用设备本身的名称
        if (originName.isEmpty()) {
            originName = peripheral.name ?: ""
            if (originName.startsWith("Pins_C701", ignoreCase = true)) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取设备的广播名，从设备渠道里获取peripheral.name: $originName"
                )
            }
        }

        return originName
    }

    /**
     * 启动BLE连接并处理相关操作。
     * @params context application对象
     * @return 连接结果
     */
    suspend fun startConnect(context: Application): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // Opens the GATT link under the connect semaphore and waits; the wait ends through
        // connectSuccess or connectFailure from the callback, through stopConnect, or through
        // startConnectTimeoutTask after 20000 ms.
        val resultConnect = PinsBLEResult<PinsBLEDevice, PinsBLEError>()
        //判断蓝牙是否可用
        val bluetoothConnectedCheck = PinsBLEConnectionManager.instance.checkBLEEnable()
        if (!bluetoothConnectedCheck.isSuccess) {
            return resultConnect.failure(null, bluetoothConnectedCheck.error)
        }

        // Built from name and deviceId; stopConnect rebuilds it the same way, so both must be
        // unchanged between the two calls for the cancel to reach this wait.
        val deviceIdentifier = createBlockingIdentifier(name, deviceId)
        val syncAddResult = BLESemaphoreBlockingManager.shared.syncAddOperation<PinsBLEResult<PinsBLEDevice, PinsBLEError>>(
            PinsBLESemaphoreType.connect.description,
            deviceIdentifier
        ) {
            // autoConnect is false, so the stack attempts one direct connection; from API 23 the
            // LE transport is requested explicitly.
            val connectGatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                peripheral.connectGatt(
                    context,
                    false,
                    bluetoothGattCallback,
                    BluetoothDevice.TRANSPORT_LE
                )
            } else {
                peripheral.connectGatt(context, false, bluetoothGattCallback)
            }
            // A null GATT completes the wait immediately with connectionFail.
            if (connectGatt == null) {
                // 直接调用setResult处理连接失败
                val connectFailedResult = PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                    null, PinsBLEConnectionError.connectionFail
                )

                BLESemaphoreBlockingManager.shared.setResult(
                    connectFailedResult,
                    PinsBLESemaphoreType.connect.description,
                    deviceIdentifier)
             }
            bluetoothGatt = connectGatt
            //启动定时器添加连接超时操作
            val connectTimerInfo = PinsBLETimerTask(
                deviceIdentifier,
                20000,//20秒超时
                1000,//1秒循环一次
                timerHandler = startConnectTickCallback,
                completion = startConnectTimeoutTask(deviceIdentifier)
            )
            // The timer label equals the semaphore identifier, which lets stopConnect and the
            // success path cancel it by the same value.
            PinsBleTimer.shared.appendTask(connectTimerInfo)
        }
        // A null or mistyped semaphore result is reported as connectionFail.
        @Suppress("UNCHECKED_CAST")
        return syncAddResult?.let { it as? PinsBLEResult<PinsBLEDevice, PinsBLEError> }
            ?: PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                null, PinsBLEConnectionError.connectionFail)

    }

    /**
     *
     * 停止连接操作
     * 此函数用于中断当前设备的连接过程，
     * 将连接操作的结果置为失败，并返回该失败结果。
     */
    suspend fun stopConnect(): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // Cancels a pending startConnect: it builds the same identifier, closes the GATT only
        // while not yet connected, removes the timeout timer and sets a connectionFail result that
        // wakes the waiting startConnect.
        val resultConnect = PinsBLEResult<PinsBLEDevice, PinsBLEError>()
        val deviceIdentifier = createBlockingIdentifier(name, deviceId)

        val connectResult = PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
            null, PinsBLEConnectionError.connectionFail
        )
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            "连接超时,operationIdentifier:${deviceIdentifier}"
        )
        // An established link is left open; only a connection attempt still in progress is torn
        // down.
        if (!hasBeenConnected) {
            bluetoothGatt?.disconnect()
            bluetoothGatt?.close()
            bluetoothGatt = null
        }
        // Removing the timer before setting the result keeps the timeout task from completing the
        // same wait a second time.
        PinsBleTimer.shared.removeTask(deviceIdentifier)
        BLESemaphoreBlockingManager.shared.setResult(
            connectResult,
            PinsBLESemaphoreType.connect.description,
            deviceIdentifier)
        return connectResult
    }

    /**
     * 开始采集 IPG rssi
     */
    private fun startIpgRssiCollection() {
        // Starts a repeating RSSI read every 5000 ms for this device; the results arrive in
        // onReadRemoteRssi and are batched by cacheIpgRssiSample.
        if (!shouldCollectRssi()) {
            return
        }
        synchronized(ipgRssiSamples) {
            ipgRssiSamples.clear()
        }
        // Removing any task with the same label first keeps reconnects from stacking a second
        // collector for this device.
        PinsBleTimer.shared.removeTask("$IPG_RSSI_COLLECTION_TASK$deviceId")
        PinsBleTimer.shared.appendTask(
            PinsBLETimerTask(
                label = "$IPG_RSSI_COLLECTION_TASK$deviceId",
                repeating = 5000,
                timerHandler = { readRemoteRssi() }
            )
        )
    }

    /**
     * 关闭采集任务并输出剩余采样
     */
    private fun stopIpgRssiCollection() {
        // Stops the collector and logs whatever partial batch is left, so samples since the last
        // full batch are not lost on disconnect.
        if (!shouldCollectRssi()) {
            return
        }
        PinsBleTimer.shared.removeTask("$IPG_RSSI_COLLECTION_TASK$deviceId")

        // Copy and clear happen under one lock so a concurrent tick cannot add a sample that is
        // then cleared without being logged.
        val samples = synchronized(ipgRssiSamples) {
            val currentSamples = ipgRssiSamples.toList()
            ipgRssiSamples.clear()
            currentSamples
        }
        if (samples.isEmpty()) {
            return
        }

        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "连接设备信号强度采样rssi," +
                "deviceType:${deviceType.name}," +
                "serial:$serialString," +
                "mac:$deviceId," +
                JsonTools.toString(samples)
        )
    }

    /**
     * 本地缓存采样值；达到 IPG_RSSI_SAMPLE_BATCH_SIZE 后批量输出并清空缓存
     */
    private fun cacheIpgRssiSample() {
        // Samples are dropped while disconnected; with reads every 5000 ms and all succeeding, a
        // batch of 60 is logged roughly every 300000 ms.
        if (!shouldCollectRssi() || !hasBeenConnected) {
            return
        }

        val samples = synchronized(ipgRssiSamples) {
            ipgRssiSamples.add(
                linkedMapOf(
                    "timestamp" to System.currentTimeMillis(),
                    "rssi" to RSSI
                )
            )

            // synchronized is inline, so this return leaves cacheIpgRssiSample without logging
            // while the batch is below 60.
            if (ipgRssiSamples.size < IPG_RSSI_SAMPLE_BATCH_SIZE) {
                return
            }

            val currentSamples = ipgRssiSamples.toList()
            ipgRssiSamples.clear()
            currentSamples
        }

        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "连接设备信号强度采样rssi，" +
                "deviceType:${deviceType.name}," +
                "serial:$serialString," +
                "mac:$deviceId," +
                JsonTools.toString(samples)
        )
    }

    /**
     * 判断当前连接对象是否需要采集 RSSI。
     * 绑定的非 IPG 设备不采集。
     */
    private fun shouldCollectRssi(): Boolean {
        // Collects when there is no bound device or the bound device is an IPG; otherwise only
        // devices whose MAC differs from the bound one, compared ignoring case, are sampled.
        val boundDevice = PinsBLE.shared.bindDevice
        if (boundDevice == null || boundDevice.type.isIpg()) {
            return true
        }

        return !deviceId.equals(boundDevice.deviceId, ignoreCase = true)
    }

    /**
     * The task label is this prefix plus deviceId, so each device owns its own collector timer.
     */
    companion object {
        private const val IPG_RSSI_COLLECTION_TASK = "collectIpgRssi"
        private const val IPG_RSSI_SAMPLE_BATCH_SIZE = 60
    }
}

/// 发送可阻塞指令
suspend fun PinsBLEDevice.sendBlockCommand(config: PinsBLEReadWriteConfig): PinsBLEResult<CommandResponseInfo, PinsBLEError> {

    // 判断蓝牙可用性
    val tempResult = PinsBLEConnectionManager.instance.checkBLEEnable()
    // Semaphore-based send: the same pre-checks as sendCommand, then the write and a polling timer
    // run inside syncAddReadOperation, which returns when readResponseData or the timer's
    // completion sets the result. A missing service here is reported as connectParamsError.
    if (!tempResult.isSuccess){
        PinsBLELogUtils.share.PinsBLELogWaring(object{}.javaClass.enclosingMethod?.name, "写入数据失败,失败原因:${tempResult.error}", linkedMapOf())
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, tempResult.error)
    }

    // 判断是否已经有连接过外设
    if (!hasBeenConnected){
        PinsBLELogUtils.share.PinsBLELogWaring(object{}.javaClass.enclosingMethod?.name, "写入数据失败,失败原因:${PinsBLEConnectionError.deviceNotConnect}", linkedMapOf())
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }

    // 获取服务和特征值
    val targetServiceList = bleServiceList.filter { t -> t.serviceId == config.serviceId }
    if (targetServiceList.isEmpty()){
        PinsBLELogUtils.share.PinsBLELogWaring(object{}.javaClass.enclosingMethod?.name, "写入数据失败,失败原没有找到写入服务：${config.serviceId}", linkedMapOf())
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.connectParamsError)
    }
    // The first service matching config.serviceId is kept for the write characteristic even if the
    // read characteristic is found elsewhere.
    var service = targetServiceList[0]

    // G1010R时，查询命令一定在服务下，响应数据可能在别的服务下
    val enableFindAllServices = this@sendBlockCommand.deviceType == PinsBLEDeviceType.G1010R && config.command.type == PinsBLECommandType.monitorDataRead

    val characteristicService = if (service.getCharacteristic(config.readCharacteristicId) != null){
        service
    }else if (!enableFindAllServices){
        null
    }else{
        this@sendBlockCommand.bleServiceList.firstOrNull { service ->
            service.getCharacteristic(config.readCharacteristicId) != null
        }
    }

    if (characteristicService == null){
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.serviceOrCharacteristicNotFind)
    }

    // The read characteristic must also be registered as notified in that service, otherwise the
    // send fails before writing anything.
    val readCharacteristic = characteristicService?.getNotifiedCharacteristic(config.readCharacteristicId)
        ?: return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.serviceOrCharacteristicNotFind)

    // 清空缓存数据（如有）
    readCharacteristic.resetData()
    // Checked right after the reset, so leftover bytes here mean data was still there after
    // clearing; it is logged but the send continues.
    if (readCharacteristic.data.isNotEmpty()){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "清除数据缓冲区失败，发送指令指令前发现readCharacteristic中有缓存数据：${readCharacteristic.data.toHexStringWithFormat()}")
    }

    // A missing write characteristic is reported as connectParamsError, not
    // serviceOrCharacteristicNotFind.
    val writeCharacteristic = service.getCharacteristic(config.writeCharacteristicId) ?: return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.connectParamsError)

    // Keys the wait by device, service and read characteristic, for example "<mac>_<service
    // uuid>_<characteristic uuid>", so sends to the same reply channel are serialized while
    // different channels can overlap.
    val semaphoreIdentifier = "${this@sendBlockCommand.deviceId}_${characteristicService.serviceId}_${readCharacteristic.characteristicId}"

    // The block writes the packets and then registers the polling timer under the same identifier;
    // the result comes back through that timer, not from the block itself.
    return syncAddReadOperation(
        semphoreType =  PinsBLESemaphoreType.sendCommand,
        operationIdentifier =  semaphoreIdentifier
    ) {
        // writeData
        config.command.value?.takeIf { it.isNotEmpty() }?.let { originalData ->
            val dataToSend = when (config.command.appendCRCType) {
                // CRC type 1 appends two zero bytes and hands generateCRC the payload length
                // before them; any other type sends the bytes unchanged.
                1 -> {
                    val toSend = originalData + byteArrayOf(0, 0)
                    PinsBLEUtils.generateCRC(toSend, toSend.size - 2)
                    toSend
                }
                else -> {
                    originalData
                }
            }

            if (config.command.sleepBeforeSend > 0) {
                // Thread.sleep blocks the thread that runs the semaphore block.
                Thread.sleep(config.command.sleepBeforeSend.toLong())
            }

            // The logged command record includes the final bytes, CRC included.
            PinsBLELogUtils.share.appendCommandInfo(
                true,
                config.command.label,
                mapOf(
                    "retry_count" to config.command.retryCnt,
                    "shoule_validate_crc" to (config.command.crcValidateType > 0),
                    "shoule_validate_answer_code" to config.command.shouldValidAnswerCode,
                    "commands" to dataToSend.toHexStringWithFormat()
                )
            )

            val enableSetMTUForConnection = SpTools.getBoolean("set_ipg_mtu", false)
            val enableSetMTUForProgammer = SpTools.getBoolean("set_programmer_mtu", false)
            // Both MTU preference flags true means one unsplit write, the same rule as in
            // sendCommand.
            if (enableSetMTUForConnection && enableSetMTUForProgammer){
                this@sendBlockCommand.writeData(dataToSend, writeCharacteristic.characteristic, writeGapDuration = 0L)
            }else if (config.command.stepLength > 0){
                // 按步长分包发送，最后一包不加间隔
                var offset = 0
                // Same chunking as sendCommand: with 25 bytes and stepLength 10, chunks 0–9 and
                // 10–19 use writeGapDuration and bytes 20–24 follow with no gap.
                while (offset < dataToSend.size - config.command.stepLength) {
                    val subList = dataToSend.slice(offset until offset + config.command.stepLength)
                    this@sendBlockCommand.writeData(
                        subList.toByteArray(),
                        writeCharacteristic.characteristic,
                        writeGapDuration = config.writeGapDuration
                    )
                    offset += config.command.stepLength
                }

                this@sendBlockCommand.writeData(
                    dataToSend.slice(offset until dataToSend.size).toByteArray(),
                    writeCharacteristic.characteristic,
                    writeGapDuration = 0L
                )
            }else {
                // 对应不需要分包情况
                this@sendBlockCommand.writeData(dataToSend, writeCharacteristic.characteristic, writeGapDuration = 0L)
            }
        }

        // register timerTask
        createReadTimerTask(
            readCharacteristic,
            characteristicService,
            config.command,
            config.responseCheck,
            semaphoreIdentifier
        )
    }
}

/**
 * Registers the repeating timer that polls for a command's reply; its label is the semaphore
 * identifier so readResponseData and the completion can remove it and complete the matching wait.
 */
fun PinsBLEDevice.createReadTimerTask(
    readCharacteristic: PinsBLECharacteristic,
    characteristicService: PinsBLEService,
    command: PinsBLECommand,
    responseChecker: PinsBLEResponseCheckProtocol,
    operationId: String
) {
    // Each tick passes its loopTime to the checker through readResponseData; if the task's timeout
    // ends it first, the completion reports retryTimeout with the command and buffered bytes
    // logged.
    val timerTask = PinsBLETimerTask(
        label = operationId,
        timeout = 0,
        repeating = PinsBLEReadWriteConfig.commandRepeating,
        timerHandler = { loopTime ->
            // 特征值回调
            readResponseData(readCharacteristic, characteristicService, command, responseChecker, loopTime, operationId)

        },
        completion = {
            // 超时错误
            val errorResult = PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(error = PinsBLECommandOperatorError.retryTimeout)

            PinsBLELogUtils.share.PinsBLELogWaring(object{}.javaClass.enclosingMethod?.name, "数据读取-取消,device_name:${name}",
                linkedMapOf(
                    "device_name" to name,
                    "device_id" to deviceId,
                    "service_id" to characteristicService.serviceId,
                    "characteristic_id" to readCharacteristic.characteristicId,
                    "command" to JsonTools.toString(command.value),
                    "response_data" to JsonTools.toString(readCharacteristic.data)
                )
            )
            // 取消定时器，防止循环
            PinsBleTimer.shared.removeTask(operationId)
            BLESemaphoreBlockingManager.shared.setResult(result = errorResult, semphoreType = PinsBLESemaphoreType.sendCommand.description,  operationId)
        }
    )
    // Added after the writes, so polling covers only the time after the last packet was sent.
    PinsBleTimer.shared.appendTask(task = timerTask)
}

/// 发送指令之后，等待BLE随后回复的逻辑
fun PinsBLEDevice.readResponseData(
    fromCharacteristic: PinsBLECharacteristic,
    characteristicService: PinsBLEService,  // 如果不需要更改service逻辑，可以将这个参数去除
    command: PinsBLECommand,
    responseChecker: PinsBLEResponseCheckProtocol,
    loopTime: Long,
    operationId: String
) {

    // 判断是否返回响应
    val tempCheckResult = responseChecker.checkResponse(fromCharacteristic, command, loopTime)
    // Called on every timer tick; a null verdict means keep waiting, any other result ends the
    // operation whether success or failure.
    if (tempCheckResult == null){
        return
    }

    if (tempCheckResult.resultInfo != null && tempCheckResult.resultInfo?.response != null) {
        tempCheckResult.resultInfo?.response
    }

    // 取消定时器，防止循环
    PinsBleTimer.shared.removeTask(operationId)

    // The timer is removed before the result is delivered so no later tick can complete the same
    // wait twice.
    BLESemaphoreBlockingManager.shared.setResult(result = tempCheckResult, semphoreType = PinsBLESemaphoreType.sendCommand.description, operationId)
}

/**
 * Runs block under the semaphore and casts the stored result to the device-typed result; a null
 * result becomes PinsBLESemaphoreError.returnError. The cast is unchecked, so the stored value
 * type is not verified.
 */
suspend fun PinsBLEDevice.syncAddOperation(
    semphoreType: PinsBLESemaphoreType,
    operationIdentifier: String,
    shouldClearSemaphoreCache: Boolean = false,
    block: suspend () -> Unit
): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    val result = BLESemaphoreBlockingManager.shared.syncAddOperation<PinsBLEResult<Any?, PinsBLEError>>(
        semphoreType = semphoreType.description,
        operationIdentifier = operationIdentifier
    ) {
        block()
    }
    return (result as PinsBLEResult<PinsBLEDevice, PinsBLEError>?) ?:
    PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
        error = PinsBLESemaphoreError.returnError
    )
}

/**
 * Same as syncAddOperation but typed for service lists; getBLEDeviceServiceList depends on
 * initService storing a List of services as the value.
 */
suspend fun PinsBLEDevice.syncAddServiceOperation(
    semphoreType: PinsBLESemaphoreType,
    operationIdentifier: String,
    shouldClearSemaphoreCache: Boolean = false,
    block: suspend () -> Unit
): PinsBLEResult<List<PinsBLEService>, PinsBLEError> {
    val result = BLESemaphoreBlockingManager.shared.syncAddOperation<PinsBLEResult<Any?, PinsBLEError>>(
        semphoreType = semphoreType.description,
        operationIdentifier = operationIdentifier
    ) {
        block()
    }
    return (result as PinsBLEResult<List<PinsBLEService>, PinsBLEError>?) ?:
    PinsBLEResult<List<PinsBLEService>, PinsBLEError>().failure(
        null,
        PinsBLESemaphoreError.returnError
    )
}

/**
 * Same as syncAddOperation but typed for command replies, as delivered by readResponseData or the
 * read timer's completion.
 */
suspend fun PinsBLEDevice.syncAddReadOperation(
    semphoreType: PinsBLESemaphoreType,
    operationIdentifier: String,
    shouldClearSemaphoreCache: Boolean = false,
    block: suspend () -> Unit
): PinsBLEResult<CommandResponseInfo, PinsBLEError> {
    val result = BLESemaphoreBlockingManager.shared.syncAddOperation<PinsBLEResult<Any?, PinsBLEError>>(
        semphoreType = semphoreType.description,
        operationIdentifier = operationIdentifier
    ) {
        block()
    }
    return (result as PinsBLEResult<CommandResponseInfo, PinsBLEError>?) ?:
    PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
        null,
        PinsBLESemaphoreError.returnError
    )
}

fun PinsBLEDevice.getBondState(): Int {
    // Reads the bond state of the device behind the current GATT; with no GATT the result is
    // BOND_NONE even if the device is bonded.
    val device = bluetoothGatt?.device ?: return BluetoothDevice.BOND_NONE
    return device.bondState
}

fun PinsBLEDevice.createBond(): Boolean{
    // Returns the stack's answer to starting bonding, not whether bonding finished; false without
    // a GATT.
    val device = bluetoothGatt?.device ?: return  false
    return device.createBond()
}

// 配对设备
fun PinsBLEDevice.createNumPair(): Boolean{
    // Identical in effect to createBond.
    val device = bluetoothGatt?.device ?: return  false
    return device.createBond()
}

// 解除配对关系
fun PinsBLEDevice.unpairDevice(): Boolean {
    // Calls the hidden removeBond method by reflection; true means only that the call did not
    // throw, since its own Boolean result is not read, and any exception is logged and gives
    // false.
    try {
        val device = bluetoothGatt?.device ?: return  false
        // 获取删除配对的方法（反射调用）
        val method = device.javaClass.getMethod("removeBond")
        method.isAccessible = true

        // 调用方法解除配对
        method.invoke(device)

        PinsBLELogUtils.share.PinsBLELogWaring(message = "尝试解除配对: ${device.address}")
        return true
    } catch (e: Exception) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "解除配对失败${e.message}")
        return false
    }
}
