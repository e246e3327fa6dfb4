/*
 * Manages Bluetooth LE scanning, connection and the connected-device pool as one shared instance.
 * init must run first, because it stores the Application context and the BluetoothManager, and
 * every adapter check reads them. A scan goes from startBluetoothDevicesDiscovery or
 * createBLEConnection into startScan and scanPeripheral. Scan callbacks and already-connected GATT
 * devices then feed peripheralsPool through matchingDevice and correctDeviceAndNextStep, and every
 * pool change is reported to scanResultListener. In the non-default scan types, timer tasks and
 * forceStopScan finish the waiting startScan through setResult calls keyed by the startScan
 * semaphore type and an operation identifier. createBLEConnection then connects through
 * startConnectDevice, retrying until its deadline.
 */
package com.torvitor.pinsble.compents.pinsBLEconnection.central

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.ActivityCompat
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.PinsLogger
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLESemaphoreError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEStateError
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLETimerTask
import com.torvitor.pinsble.utils.PinsBleTimer
import com.torvitor.pinsble.utils.createBlockingIdentifier
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * 蓝牙连接类
 */

class PinsBLEConnectionManager internal constructor() : ScanCallback(){

    /**
     * Set once by the first init call that receives a non-null Application; checkBLEEnable reads
     * it for permission and feature checks, and startConnectDevice dereferences it with !!.
     */
    private var context: Application? = null

    /**
     * Refreshed from bluetoothManager.adapter by checkBLEEnable and isBluetoothEnabled; while it
     * is null, the scan start, scan stop and getRemoteDevice calls are skipped through the safe
     * calls.
     */
    private var bleCentral: BluetoothAdapter? = null

    /**
     * The config of the latest startScan call; matchingDevice reads its name, MAC and service
     * filters, so it affects every later match until the next scan replaces it.
     */
    private var pinsBLEScanConfig: PinsBLEScanConfig? = null

    /**
     * 当前主动连接上的设备
     */
    private var remoteDevice: PinsBLEDevice? = null

    /**
     * Obtained in init; while it is null, checkBLEEnable reports bleNotInit and
     * connectRetrieveConnectedPeripherals finds no devices.
     */
    private var bluetoothManager: BluetoothManager? = null

    /// Scan Device Result Call Back
    internal var scanResultListener: ((MutableList<PinsBLEDevice>, Boolean) -> Unit)? = null

    /// Cancel Connect Ble
    var cancelConnect: Boolean = false

    /**
     * Kept so that unbindReceiver can unregister the same instance that init registered.
     */
    private var bluetoothListenerReceiver: BluetoothListenerReceiver? = null

    /**
     * One adapter-state listener per key object; registering again with the same key replaces the
     * earlier listener.
     */
    internal var bleStateListenerMap: MutableMap<Any, (Boolean) -> Unit> = mutableMapOf()

    /**
     * Set true in scanPeripheral after startScan is requested and false in
     * stopBluetoothDevicesDiscovery; onScanResult drops any result that arrives while it is false.
     */
    var isScanning: Boolean = false

    // IPG 连接流程扫描设备日志缓存：用于在一轮扫描结束后按连接序列批量落地（只打印这一处“扫描到的设备”即可）
    private var isRecordingScanDevicesForLog: Boolean = false
    /**
     * Keyed by deviceId, so repeated adverts overwrite the earlier entry with fresh data, and
     * insertion order keeps the order of first sight for the batch log.
     */
    private val scanDevicesForLog = LinkedHashMap<String, PinsBLEDevice>()

    private val mMainHandler = Handler(Looper.getMainLooper())

    private val requireMutex = Mutex()

    /**
     * The constructor is internal, so callers outside the module reach the manager only through
     * this lazily created instance.
     */
    companion object {
        // SYNCHRONIZED mode makes concurrent first accesses share one instance instead of racing
        // to create two.
        val instance: PinsBLEConnectionManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PinsBLEConnectionManager()
        }
    }

    /// Scan Pool
    internal val peripheralsPool: MutableList<PinsBLEDevice> = CopyOnWriteArrayList()

    /// Connected Pool
    var connectedPeripherals: MutableList<PinsBLEDevice> = ArrayList()

    /**
     * Only the first call with a non-null app registers the receiver. Because context stays set
     * afterwards, even after unbindReceiver, later calls only log.
     */
    fun init(app: Application?) {
        PinsBLELogUtils.share.PinsBLELog("init", "蓝牙初始化", linkedMapOf())
        if (this.context == null && app != null) {
            this.context = app
            // Every later adapter check depends on this manager, so checkBLEEnable fails with
            // bleNotInit until it is set.
            this.bluetoothManager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

            val filter = IntentFilter().apply {
                addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            }
            bluetoothListenerReceiver = BluetoothListenerReceiver()
            app.registerReceiver(bluetoothListenerReceiver, filter)
        }
    }

    /**
     * Fans adapter power changes out to every registered listener on the main thread. Only
     * STATE_ON and STATE_OFF are forwarded; the turning-on and turning-off states and a missing
     * extra (default 0) are ignored.
     */
    inner class BluetoothListenerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        BluetoothAdapter.STATE_ON -> {
                            GlobalScope.launch(Dispatchers.Main) {
                                // Iterates a copy of the values so that a listener may register or
                                // unregister during the callback without disturbing this loop.
                                bleStateListenerMap.values.toList().forEach { it(true) }
                            }
                        }
                        BluetoothAdapter.STATE_OFF -> {
                            GlobalScope.launch(Dispatchers.Main) {
                                bleStateListenerMap.values.toList().forEach { it(false) }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only unregisters the receiver; the receiver and context fields keep their values.
     */
    fun unbindReceiver() {
        bluetoothListenerReceiver?.let {
            context?.unregisterReceiver(it)
        }
    }

    /**
     * 开始搜索蓝牙设备
     */
    suspend fun startBluetoothDevicesDiscovery(
        config: PinsBLEScanConfig,
        scanListener: (deviceList: MutableList<PinsBLEDevice>, isSuccess: Boolean) -> Unit,
    ): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // A scan request fails at once with the check error when permissions, LE support or
        // adapter power are missing.
        PinsBLELogUtils.share.PinsBLELogWaring("startBluetoothDevicesDiscovery", "开始扫描", config.configLinkMap)
        val result = checkBLEEnable()
        if (!result.isSuccess) {
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                null, result.error
            )
        }

        // While another scan runs, this call empties the pool and returns a failure with a null
        // error, and it keeps the previous listener.
        if (isScanning) {
            peripheralsPool.clear()
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, null)
        }

        // 绑定 scanListener，回调地址
        this.scanResultListener = scanListener
        // 启动扫描
        return startScan(config, "")
    }

    /**
     * 执行扫描动作
     *
     * 这里主要看stop的情况:
     * 1、扫描回调为指定设备的时候
     * 2、扫描到结果停止
     */
    private suspend fun startScan(
        config: PinsBLEScanConfig,
        operationIdentifier: String = ""
    ): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // 清除扫描池
        peripheralsPool.clear()
        // 1. 缓存扫描配置
        this.pinsBLEScanConfig = config
        // 2. 默认扫描设备
        if (config.scanType == BLEScanType.default) {
            // The default type does not wait: results arrive only through scanResultListener, and
            // the success returned here means only that the scan was started.
            scanPeripheral(config, operationIdentifier)
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(null)
        }

        // Non-default scans wait under the startScan semaphore type; the result comes from
        // whichever setResult call with the same type and identifier runs first, whether the clock
        // task, this timer's completion, or forceStopScan.
        val result = BLESemaphoreBlockingManager.shared.syncAddOperation(
            semphoreType = PinsBLESemaphoreType.startScan.description,
            operationIdentifier = operationIdentifier
        ) {
            scanPeripheral(config, operationIdentifier)
            // A second timeout guard labelled "scanPeripherals". stopBluetoothDevicesDiscovery
            // removes that label, so a normal stop also cancels this task.
            val task = PinsBLETimerTask(
                "scanPeripherals",
                timeout = config.timeOut,
                repeating = 1000L,
                timerHandler = { },
                completion = {
                    // 扫描超时：停止扫描并回传超时结果
                    if (isScanning) {
                        // Stops the scan only if no other path has already ended it, and then
                        // reports scanTimeout regardless.
                        stopBluetoothDevicesDiscovery()
                    }
                    val timeoutResult = PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, PinsBLEConnectionError.scanTimeout)
                    BLESemaphoreBlockingManager.shared.setResult(timeoutResult, PinsBLESemaphoreType.startScan.description, operationIdentifier)
                }
            )
            PinsBleTimer.shared.appendTask(task)
        } as PinsBLEResult<PinsBLEDevice, PinsBLEError>? ?: return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, PinsBLESemaphoreError.returnError)
        return result
    }

    /**
     * Builds the filters, reports already-connected matches, starts a low-latency scan with this
     * object as the callback, and adds the clock task that checks the pool every 500 ms.
     */
    fun scanPeripheral(config: PinsBLEScanConfig, operationIdentifier: String = "") {
        PinsBLELogUtils.share.PinsBLELog("scanPeripheral", "开始扫描", config.configLinkMap)
        val bleScanners = mutableListOf<ScanFilter>()
        // 设置扫描的device id
        if (config.scanType == BLEScanType.scanSpecifiedDevice && config.deviceId.isNotEmpty()) {
            // The MAC filter is used only for scanSpecifiedDevice with a non-empty deviceId; in
            // every other case the service UUID filters apply, and with no services the list stays
            // empty.
            val mScanFilter = ScanFilter.Builder().setDeviceAddress(config.deviceId).build()
            bleScanners.add(mScanFilter)
        } else { // 设置扫描的service uuid
            for (service in config.services) {
                val mScanFilter = ScanFilter.Builder().setServiceUuid(service).build()
                bleScanners.add(mScanFilter)
            }
        }

        // 创建蓝牙扫描配置
        val mBLEScanSetting = ScanSettings.Builder()
            /**
             * 扫描回调
             * SCAN_MODE_LOW_POWER:系统默认的
             * SCAN_MODE_BALANCED：平衡模式
             * SCAN_MODE_LOW_LATENCY：高频率扫描，更快发现设备，但更耗电（取决于Android系统支持）
             * SCAN_MODE_OPPORTUNISTIC：系统扫描设置权限
             */
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        // 查询已连接的蓝牙设备列表
        val connectedList = connectRetrieveConnectedPeripherals(config)
        // Devices that already have a system GATT link are reported first, with isScanning forced
        // to true, so they can be found even if they never show up in advertisement results.
        if (connectedList.isNotEmpty()) {
            for (bleDevice in connectedList) {
                if (matchingDevice(bleDevice)) {
                    correctDeviceAndNextStep(bleDevice, true)
                }
            }
        }

        // 开始扫描
        bleCentral?.bluetoothLeScanner?.startScan(bleScanners, mBLEScanSetting, this)

        // Set after the scan request and before the clock task is built; createScanClockTask reads
        // this flag to decide whether a timeout completion is attached.
        isScanning = true

        // 添加扫描动作已经定时器
        val task = createScanClockTask(config, operationIdentifier)
        PinsBleTimer.shared.appendTask(task)
    }

    /**
     * The label falls back to "scanPeripherals" when no identifier is given. With the empty
     * identifier used by every caller here, stopBluetoothDevicesDiscovery cancels this task too.
     */
    private fun createScanClockTask(config: PinsBLEScanConfig, operationIdentifier: String): PinsBLETimerTask {
        val clockTimerLabel = if (operationIdentifier.isNotEmpty()) operationIdentifier else "scanPeripherals"
        // Every 500 ms the handler checks the pool. For scanSpecifiedDevice, the first matching
        // device ends the scan, sends the listener its final list, and completes the waiting
        // startScan with that device.
        return PinsBLETimerTask(clockTimerLabel, timeout = config.timeOut, repeating = 500, timerHandler = { _ ->
            val currentDeviceArray = peripheralsPool.filter {
                matchingDevice(it)
            }
            if (config.scanType != BLEScanType.default) {
                val bleDevice = currentDeviceArray.firstOrNull()
                if (config.scanType == BLEScanType.scanSpecifiedDevice) {
                    if (bleDevice != null) {
                        // The task is removed before stopping, so the handler cannot report the
                        // same device again on its next tick.
                        PinsBleTimer.shared.removeTask(clockTimerLabel)
                        if (isScanning) {
                            stopBluetoothDevicesDiscovery()
                            PinsBLELogUtils.share.PinsBLELogWaring(msg = "停止扫描1,已经搜索到指定设备")
                        }
                        scanResultListener?.invoke(currentDeviceArray.toMutableList(), false)

                        val result = PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(bleDevice)
                        BLESemaphoreBlockingManager.shared.setResult(result, PinsBLESemaphoreType.startScan.description, operationIdentifier)
                    }
                }
            }
        }, completion = if (config.timeOut > 0 && isScanning) {
                {
                    // 扫描超时：停止扫描，回调已扫描到的设备并回传超时结果
                    PinsBleTimer.shared.removeTask(clockTimerLabel)
                    if (isScanning) {
                        stopBluetoothDevicesDiscovery()
                    }
                    // Unlike the 1000 ms guard in startScan, this completion also sends the
                    // listener the matching devices collected so far, marked as no longer
                    // scanning.
                    scanResultListener?.invoke(peripheralsPool.filter { matchingDevice(it) }.toMutableList(), false)
                    val timeoutResult = PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, PinsBLEConnectionError.scanTimeout)
                    BLESemaphoreBlockingManager.shared.setResult(timeoutResult, PinsBLESemaphoreType.startScan.description, operationIdentifier)
                }
            } else {
                null
            }
        )
    }

    /**
     * Results that arrive after a stop are dropped. Each accepted result is wrapped with its RSSI
     * and raw advert bytes, cached for the batch log, and added to the pool only if it matches the
     * current config.
     */
    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)
        result?.let {
            // 1. 获取扫描到的设备
            val device = it.device
                ?: return
            // 2. 确保扫描中的走进去
            if (!isScanning) {
                return
            }
            // 3. 打印 Pins_C701 设备的扫描结果
            if (!device.name.isNullOrEmpty()) {
                // Only names starting with "Pins_C701", compared without regard to case, get a log
                // line for each advert here.
                if(device.name.startsWith("Pins_C701", true)) {
                    PinsBLELogUtils.share.PinsBLELogWaring(msg = "扫描结果回调:name:" + device.name + ",mac:" + device.address)
                }
            }

            // 4. 封装设备
            val mBLEDevice = PinsBLEDevice(
                device,
                rssi = it.rssi,
                advertisData = it.scanRecord?.bytes!!
            )

            // 4.1 记录扫描到的设备，扫描停止时统一打印
            cacheScanDeviceForLog(mBLEDevice)

            // 4.2 扫描到 G108R/G1010R 时打印设备信息
            val scannedName = mBLEDevice.name
            // Both prefixes come from the device-type definitions; any other name, or an empty
            // one, skips this log.
            if (!scannedName.isNullOrEmpty() &&
                (scannedName.startsWith(PinsBLEDeviceType.G108R.serialPrefix) ||
                    scannedName.startsWith(PinsBLEDeviceType.G1010R.serialPrefix))
            ) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "扫描到G108R/G1010R刺激器",
                    logInfo = linkedMapOf(
                        "deviceType" to mBLEDevice.deviceType.name,
                        "originName" to mBLEDevice.name,
                        "deviceName" to mBLEDevice.name,
                        "sn" to mBLEDevice.serialString,
                        "mac" to mBLEDevice.deviceId,
                        "rssi" to mBLEDevice.rssi
                    )
                )
            }

            // 5. 回传扫描到的结果
            if (matchingDevice(mBLEDevice)) {
                // The pool is updated only on a match, so the listener never sees devices that the
                // config filters out.
                correctDeviceAndNextStep(mBLEDevice)
            }
        }
    }

    /**
     * Batch results add nothing here: this override only calls the base implementation, so the
     * pool is fed only by single results.
     */
    override fun onBatchScanResults(results: MutableList<ScanResult>?) {
        super.onBatchScanResults(results)
    }

    /**
     * Clears the scanning flag and flushes the scan log, so a later start is not refused as
     * already scanning. Any waiting startScan is then completed by its timer tasks.
     */
    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        stopBluetoothDevicesDiscovery()
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "停止扫描4,启动扫描失败，错误码errorCode:" + errorCode)
    }

    // region 设备匹配规则
    /**
     * 检查 扫描到的设备与指定配对条件是否匹配
     */
    internal fun matchingDevice(bleDevice: PinsBLEDevice): Boolean {
        // Missing config values count as "no constraint": an empty name or MAC, or null or empty
        // services, always passes that check.
        val deviceName = this.pinsBLEScanConfig?.deviceName ?: ""
        val macAddress = this.pinsBLEScanConfig?.deviceId ?: ""
        val serviceUUIDs = this.pinsBLEScanConfig?.services

        // 广播数据无法解析时，只按 mac 和名字匹配
        val scanRecord = ScanRecord.parseFromBytes(bleDevice.advertisData)
        // Without a parsed record, services cannot be checked, so only the MAC (case-insensitive)
        // and the name prefix (case-sensitive) are compared.
        if (scanRecord == null) {
            val mac = if (macAddress.isNotEmpty()) macAddress.equals(bleDevice.deviceId, true) else true
            val name = if (deviceName.isNotEmpty()) bleDevice.name.startsWith(deviceName) else true
            return mac && name
        }

        // 筛选条件未指定，则全部通过
        if (deviceName.isEmpty() && macAddress.isEmpty() && ((serviceUUIDs?.isEmpty()) != false)) {
            return true
        }

        // 判断服务
        var serviceNeedToMatch = true
        if (!serviceUUIDs.isNullOrEmpty()) {
            // If services are required but the advert lists none, the device is rejected outright.
            val serviceUuid = scanRecord.serviceUuids ?: return false
            serviceNeedToMatch = serviceUuid.any {
                serviceUUIDs.contains(it)
            }
        }

        // 判断 mac
        val macNeedMatch = if (macAddress.isNotEmpty()) macAddress.equals(bleDevice.deviceId, true) else true
        //判断 名字前缀是否匹配 eg：Pins_C719FD54
        val deviceNameMatched = if (deviceName.isNotEmpty()) bleDevice.name.startsWith(deviceName) else true
        // All three checks must pass. Example: deviceName "Pins_C7", deviceId "AA:BB", services
        // empty. A device named "Pins_C719FD54" at "aa:bb" matches, while the same name at "AA:CC"
        // fails the MAC check.
        return deviceNameMatched && macNeedMatch && serviceNeedToMatch
    }
    // endregion

    /**
     * 如果匹配就将元素加入设备数组
     */

    private fun correctDeviceAndNextStep(
        bleDevice: PinsBLEDevice,
        isScanning: Boolean = this.isScanning
    ) {
        // Devices are compared by Bluetooth address, so one physical device keeps a single pool
        // entry whose data is replaced by the newest advert.
        val deviceList = peripheralsPool.filter {
            it.device.address == bleDevice.device.address
        }
        if (deviceList.isEmpty()) {
            // 如果不在设备列表中，则直接加入设备列表
            peripheralsPool.add(bleDevice)
        } else {
            // Replacing the entry in place keeps the device's original position in the list that
            // the listener receives.
            val firstDevice = deviceList.firstOrNull()
            if (firstDevice != null) {
                val index = peripheralsPool.indexOf(firstDevice)
                if (index >= 0) {
                    peripheralsPool[index] = bleDevice
                } else {
                    peripheralsPool.add(bleDevice)
                }
            }
        }

        // The listener receives a copy, so changing it leaves the pool alone. The isScanning
        // parameter shadows the field, which lets scanPeripheral report connected devices as part
        // of the running scan.
        scanResultListener?.invoke(peripheralsPool.toMutableList(), isScanning)
    }

    /**
     * 直接停止蓝牙扫描，并且执行有设备的回调
     */
    fun forceStopScan() {
        // This stop and report happen only while a scan is active; otherwise the call returns
        // without touching the listener or the semaphore.
        if (!isScanning) {
            PinsBLELogUtils.share.PinsBLELog(msg = "外部停止扫描，当前没有活跃扫描,直接return")
            return
        }
        PinsBLELogUtils.share.PinsBLELog(msg = "外部强行停止扫描")
        stopBluetoothDevicesDiscovery()

        val currentDeviceArray = peripheralsPool.filter {
            matchingDevice(it)
        }
        // 回调扫描到的设备
        scanResultListener?.invoke(currentDeviceArray.toMutableList(), false)

        // 回调扫描结果
        val result = PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, PinsBLEConnectionError.scanTimeout)
        // Completes the waiting startScan with scanTimeout under the empty identifier, the same
        // identifier that createBLEConnection passes to startScan.
        BLESemaphoreBlockingManager.shared.setResult(result, PinsBLESemaphoreType.startScan.description, "")

    }

    /**
     * 取消扫描动作
     */
    @Synchronized
    internal fun stopBluetoothDevicesDiscovery(): PinsBLEResult<Any, Any> {
        // Synchronized, so stops from the timer, a scan failure and external callers do not
        // interleave. It removes only the "scanPeripherals" timer label, clears the flag and
        // flushes the scan log.
        PinsBLELogUtils.share.PinsBLELog("stopBluetoothDevicesDiscovery", "停止扫描")
        // Always reports success; it returns no error even when there is no adapter or no scan is
        // running.
        val semaphoreResult = PinsBLEResult<Any, Any>(null, null, true)
        // 移除扫描任务
        PinsBleTimer.shared.removeTask("scanPeripherals")
        bleCentral?.bluetoothLeScanner?.stopScan(this)
        isScanning = false
        logScanDevicesIfNeeded()
        return semaphoreResult
    }

    /**
     * Does nothing unless startIpgConnectScanDeviceLog has enabled recording.
     */
    private fun cacheScanDeviceForLog(device: PinsBLEDevice) {
        synchronized(scanDevicesForLog) {
            if (isRecordingScanDevicesForLog) {
                scanDevicesForLog[device.deviceId] = device
            }
        }
    }

    /**
     * Clears old entries before recording starts, so each log batch holds only one connection
     * scan.
     */
    private fun startIpgConnectScanDeviceLog() {
        synchronized(scanDevicesForLog) {
            scanDevicesForLog.clear()
            isRecordingScanDevicesForLog = true
        }
    }

    /**
     * Writes at most one log line for each recording: the flag is cleared inside the lock, so a
     * second stop returns without logging.
     */
    private fun logScanDevicesIfNeeded() {
        val deviceMaps =
            synchronized(scanDevicesForLog) {
                if (!isRecordingScanDevicesForLog) {
                    // This return leaves the whole method, since synchronized is inline, so no
                    // empty list is logged.
                    return
                }
                isRecordingScanDevicesForLog = false
                scanDevicesForLog.values.map {
                    linkedMapOf(
                        "name" to it.name,
                        "deviceType" to it.deviceType.name,
                        "serial" to it.serialString,
                        "mac" to it.deviceId,
                        "rssi" to it.rssi
                    )
                }.also {
                    scanDevicesForLog.clear()
                }
            }
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "扫描到的设备的信号强度rssi:" + JsonTools.toString(deviceMaps))
    }

    /**
     * Only detaches the listener; a running scan continues and keeps filling the pool.
     */
    fun offBluetoothDeviceFound() {
        scanResultListener = null
    }

    // region BLE 连接

    /**
    创建蓝牙设备连接对象
     */
    suspend fun createBLEConnection(device: PinsBLEDevice) {
        // The connection result is dropped here; only the connect attempt happens.
        createBLEConnection(PinsBLEConnectConfig(device.device.address ?:""))
    }

    /**
    创建蓝牙设备连接对象
     */
    suspend fun createBLEConnection(
        pinsBLEConnectConfig: PinsBLEConnectConfig
    ): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // One deadline covers stopping an earlier scan, scanning for the device and every connect
        // attempt. Example: a 10000 ms timeout that starts at t gives endTime t+10000, and any
        // time a phase uses up is lost to the phases after it.
        val startDate = System.currentTimeMillis()
        val endTime = startDate + pinsBLEConnectConfig.timeout
        PinsBLELogUtils.share.PinsBLELogWaring("createBLEConnection", "连接设备,$pinsBLEConnectConfig ", linkedMapOf())
        val checkResult = checkBLEEnable()
        if (!checkResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring("createBLEConnection", "连接设备失败,检查蓝牙开关或者权限出错：${PinsBLEErrorDescription(checkResult.error)}", linkedMapOf())
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, checkResult.error)
        }

        // 不允许没有mac地址的连接
        if (pinsBLEConnectConfig.deviceId.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("createBLEConnection", "连接设备失败连接设备失败,mac地址为空: ${pinsBLEConnectConfig.deviceId}", linkedMapOf())
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, PinsBLEConnectionError.connectParamsError)
        }

        // A device already in the pool with hasBeenConnected true is returned at once, without
        // scanning or connecting.
        val connectionState = getConnectionStateByDeviceId(pinsBLEConnectConfig.deviceId)
        if (connectionState.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring("createBLEConnection", "连接设备成功，连接池里已经有该设备: mac地址:${pinsBLEConnectConfig.deviceId}")
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(connectionState.resultInfo as PinsBLEDevice)
        }

        // 进行扫描连接前，发现正在扫描先停止
        while (isScanning && endTime > System.currentTimeMillis()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "进行扫描连接前，发现正在扫描先停止")
            stopBluetoothDevicesDiscovery()
            Thread.sleep(500)
        }

        // The scan uses the whole connect timeout and looks only for this MAC, so startScan waits
        // until the clock task finds it, a timeout fires, or forceStopScan reports a timeout.
        val scanConfig = PinsBLEScanConfig.Builder().apply {
            timeOut = pinsBLEConnectConfig.timeout
            deviceId = pinsBLEConnectConfig.deviceId
            scanType = BLEScanType.scanSpecifiedDevice
        }.build()

        // IPG 连接刺激器场景：开始进入连接流程时先开启“扫描到的设备”日志记录，等该轮扫描停止后再批量输出
        if (pinsBLEConnectConfig.shouldReconnect) {
            // Only connections with shouldReconnect set record the scanned devices; the batch is
            // written when this scan stops.
            startIpgConnectScanDeviceLog()
        }

        // If the target device is not found, the scan failure, usually scanTimeout, is returned
        // and no connection is tried.
        val scanResult = startScan(scanConfig, "")
        if (!scanResult.isSuccess) {
            return scanResult
        }

        // 开始连接ipg
        var createBLEConnectionResult = PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, PinsBLEConnectionError.connectionFail)
        // Counts attempts only for the log lines; the number of attempts is bounded by the
        // deadline, not by this counter.
        var count = 1
        while (endTime > System.currentTimeMillis()) {
            // 取消连接
            if (cancelConnect) {
                PinsBLELogUtils.share.PinsBLELogWaring("createBLEConnection", "外部强行取消连接设备")
                break
            }
            val checkResult = checkBLEEnable()
            if (!checkResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring("createBLEConnection", "连接设备失败,检查蓝牙开关或者权限出错：${PinsBLEErrorDescription(checkResult.error)}", linkedMapOf())
                return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, checkResult.error)
            }

            createBLEConnectionResult = startConnectDevice(pinsBLEConnectConfig)
            PinsBLELogUtils.share.PinsBLELogWaring(
                "createBLEConnection",
                "第 $count 次连接结束 "
                        + "result: ${createBLEConnectionResult.isSuccess} "
                        + "error: ${createBLEConnectionResult.error} "
                        + "device: ${createBLEConnectionResult.resultInfo}",
                linkedMapOf()
            )

            // A successful result is trusted only if, after 200 ms, the device still reports
            // hasBeenConnected; otherwise the loop tries again.
            if (createBLEConnectionResult.isSuccess) {
                val device = createBLEConnectionResult.resultInfo as? PinsBLEDevice
                SystemClock.sleep(200)
                PinsBLELogUtils.share.PinsBLELogWaring(
                    "createBLEConnection",
                    "第 $count 次连接结束200后状态 "
                            + "result: ${createBLEConnectionResult.isSuccess} "
                            + "error: ${createBLEConnectionResult.error} "
                            + "device: ${createBLEConnectionResult.resultInfo}",
                    linkedMapOf()
                )
                if (device != null && device.hasBeenConnected) {
                    return createBLEConnectionResult
                }
                PinsBLELogUtils.share.PinsBLELogWaring(
                    "createBLEConnection",
                    "连接设备失败：${PinsBLEErrorDescription(createBLEConnectionResult.error)},deviceId:${pinsBLEScanConfig?.deviceId}"
                             )
                // An emptyResult error ends the retries at once instead of waiting for the
                // deadline.
                if (createBLEConnectionResult.error == PinsBLESemaphoreError.emptyResult) {
                    return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, createBLEConnectionResult.error)
                }
            }
            SystemClock.sleep(200)
            count++
        }

        // After the deadline or a cancel, the last attempt's result is returned, or connectionFail
        // if no attempt ran.
        return createBLEConnectionResult
    }

    /**
     * 创建蓝牙连接
     */
    private suspend fun startConnectDevice(
        pinsBLEConnectConfig: PinsBLEConnectConfig
    ): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // When bleCentral is null, this value is null and the call fails with connectParamsError,
        // just as it does for an unknown MAC.
        val remoteDeviceTemp = bleCentral?.getRemoteDevice(pinsBLEConnectConfig.deviceId)

        PinsLogger.logDebug("调用设备连接方法：startConnectDevice: ${remoteDeviceTemp?.address}")
        if (remoteDeviceTemp == null) {
            PinsBLELogUtils.share.PinsBLELogWaring("startConnectDevice", "连接设备失败，获取远程设备失败: mac地址:${pinsBLEConnectConfig.deviceId}")
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, PinsBLEConnectionError.connectParamsError)
        }
        val device = PinsBLEDevice(remoteDeviceTemp)
        // PINS is treated as "keep the type the device derives itself"; any other configured type
        // overrides it.
        if (pinsBLEConnectConfig.deviceType != PinsBLEDeviceType.PINS) {
            device.deviceType = pinsBLEConnectConfig.deviceType
        }

        // Set before connecting so that cancelConnection can stop a connection that is still in
        // progress.
        remoteDevice = device

        val result = device.startConnect(context!!)
        // Cleared only if no later attempt has replaced it, so a failed attempt does not erase a
        // newer device.
        if (!result.isSuccess && remoteDevice == device) {
            remoteDevice = null
        }

        return result
    }

    /**
     * 取消连接
     */
    suspend fun cancelConnection(): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        val result: PinsBLEResult<PinsBLEDevice, PinsBLEError> = PinsBLEResult<PinsBLEDevice, PinsBLEError>().apply {
            isSuccess = true
        }

        val device = remoteDevice ?: return result
        device.stopConnect()
        return result
    }

    /**
     * 查询已连接蓝牙外围设备
     */
    fun connectRetrieveConnectedPeripherals(
        config: PinsBLEScanConfig
    ): List<PinsBLEDevice> {
        // Lists devices that the system holds over GATT, including those connected through
        // pairing, and turns them into scan candidates.
        PinsBLELogUtils.share.PinsBLELogWaring("connectRetrieveConnectedPeripherals", "准备获取已连接设备列表:PinsBLEScanConfig:", config.configLinkMap)

        val deviceList = mutableListOf<PinsBLEDevice>()
        val devices = bluetoothManager?.getConnectedDevices(BluetoothProfile.GATT) ?: emptyList()
        for (device in devices) {
            val bleDevice = PinsBLEDevice(device)
            if (config.deviceId.isNotEmpty()) {
                // With a MAC configured, only an exact, case-sensitive address match is kept.
                if (device.address == config.deviceId) {
                    deviceList.add(bleDevice)
                }
            } else {
                // Without a MAC, IPG-type devices are skipped unless they are T902 or their name
                // starts with "pins" (ignoring case); every other device is kept.
                if (bleDevice.deviceType.isIpg() && bleDevice.deviceType != PinsBLEDeviceType.T902 && !bleDevice.name.startsWith("pins", ignoreCase = true)) {
                    continue
                }

                deviceList.add(bleDevice)
                PinsBLELogUtils.share.PinsBLELogWaring("connectRetrieveConnectedPeripherals", "添加因为配对自动连接的设备到扫描列表: ${bleDevice.name}, 地址: ${device.address}")
            }
        }
        PinsBLELogUtils.share.PinsBLELogWaring("connectRetrieveConnectedPeripherals", "获取已连接设备列表:deviceList:${JsonTools.toString(deviceList)}")
        return deviceList
    }

    // endregion

    /**
     * 通过MAC 获取连接池里的设备
     */
    fun getConnectionStateByDeviceId(deviceId: String): PinsBLEResult<PinsBLEDevice, Any> {
        // Succeeds only for a pooled device with the same id that still reports hasBeenConnected;
        // in every other case the result is returned with its defaults.
        val result = PinsBLEResult<PinsBLEDevice, Any>()
        val currentDevice = connectedPeripherals.firstOrNull {
            (it.deviceId == deviceId) && it.hasBeenConnected
        }
        if (currentDevice != null) {
            result.isSuccess = true
            result.resultInfo = currentDevice
            PinsLogger.logDebug("连接池中存在当前设备:deviceId: ${currentDevice.deviceId},deviceType: ${currentDevice.deviceType.name}")
        }
        return result
    }

    // region BLE 连接数组
    /**
     * 去除连接池中的数据
     */
    fun removeConnectDevice(device: PinsBLEDevice) {
        // Removes every entry with the same deviceId, so duplicates go away together.
        val removed = connectedPeripherals.removeAll {
            it.deviceId == device.deviceId
        }

        if (removed) {
            PinsLogger.logDebug("清除连接池中的设备removeConnectDevice:  ${device.deviceId},deviceType: ${device.deviceType.name}")
        }
    }

    /**
     * 添加设备到连接池，已有同一设备时先清除
     */
    fun addConnectDevice(device: PinsBLEDevice) {
        // Keeps at most one entry per deviceId; the newly added object replaces older ones and
        // goes to the end of the list.
        if (connectedPeripherals.isNotEmpty()) {
            for (bleDevice in connectedPeripherals.toList()) {
                if (bleDevice.deviceId == device.deviceId) {
                    connectedPeripherals.remove(bleDevice)
                    PinsLogger.logDebug("连接池已有该设备，先清除，再添加到连接池：addConnectDevice: ${device.deviceId},deviceType: ${device.deviceType.name}")
                }
            }
        }
        connectedPeripherals.add(device)
        PinsBLELogUtils.share.PinsBLELog("addConnectDevice", "添加设备到连接池：addConnectDevice: ${device} Mac: ${device.deviceId},deviceType: ${device.deviceType.name}")
    }

    // endregion

    // region 蓝牙状态变化
    fun onBluetoothAdapterStateChange(className: Any, BLEStateListener: ((available: Boolean) -> Unit)) {
        // The key identifies the subscriber; offBluetoothAdapterStateChange needs the same key
        // object to remove the listener.
        bleStateListenerMap[className] = BLEStateListener
    }

    fun offBluetoothAdapterStateChange(className: Any) {
        bleStateListenerMap.remove(className)
    }
    // endregion

    suspend fun closeAllBLEConnections(): PinsBLEResult<Any, Any> {
        // Starts as success and becomes failure if any close fails; resultInfo holds the result of
        // the last failing close.
        val result = PinsBLEResult<Any, Any>().apply {
            isSuccess = true
        }

        // Iterates a copy, because closeBLEConnection may remove entries from the pool.
        val listSnapshot = connectedPeripherals.toMutableList()
        for (peripheral in listSnapshot) {
            val closeResult = closeBLEConnection(peripheral)
            if (!closeResult.isSuccess) {
                result.apply {
                    isSuccess = false
                    resultInfo = closeResult.resultInfo
                }
            }
        }

        return result
    }

    /**
     * There are three paths: a device not in the pool succeeds at once and is marked disconnected;
     * a pooled device that is already disconnected is removed and succeeds; otherwise the
     * disconnect waits under a semaphore keyed by this device's identifier.
     */
    suspend fun closeBLEConnection(device: PinsBLEDevice): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring("closeBLEConnection", "断开蓝牙设备，deviceType=${device.deviceType.name}，mac=${device.device.address}")
        val operationIdentifier = createBlockingIdentifier(
            "KEY_SEMAPHORE_DISCONNECT",
            device.deviceId
        )
        val listExist = connectedPeripherals.filter {
            it.deviceId == device.deviceId
        }
        if (listExist.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("closeBLEConnection", "蓝牙设备早已断开,连接池中未找到该设备")
            device.hasBeenConnected = false
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(device)
        }
        PinsLogger.logDebug("closeBLEConnection:$" + device.hasBeenConnected)
        if (device.hasBeenConnected == false) {
            removeConnectDevice(device)
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(device)
        }

        val result =  BLESemaphoreBlockingManager.shared.syncAddOperation(
            semphoreType= PinsBLESemaphoreType.cancelConnect.description,
            operationIdentifier = operationIdentifier
        ) {
            // Both calls run inside the semaphore block. The result is expected from
            // closeBLEConnectionResult for the same identifier, and a null result becomes
            // returnError.
            device.stopConnect()
            closeBLEConnectionResult(device, operationIdentifier)
        } as PinsBLEResult<PinsBLEDevice, PinsBLEError>? ?: return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, PinsBLESemaphoreError.returnError)
        return result
    }

    /**
     * Unlike checkBLEEnable, this checks only adapter power, with no permission or feature checks,
     * but it still refreshes bleCentral.
     */
    fun isBluetoothEnabled(): PinsBLEResult<Any, PinsBLEError> {
        val result = PinsBLEResult<Any, PinsBLEError>()
        bleCentral = bluetoothManager?.adapter
        if (!(bleCentral != null && bleCentral!!.isEnabled)) {
            result.isSuccess = false
            result.error = PinsBLEStateError.blePoweredOff
        } else {
            result.isSuccess = true
        }
        return result
    }

    /**
     * Copies the check result into a new result without resultInfo; it only checks the state and
     * does not switch the adapter on.
     */
    fun openBluetoothAdapter(): PinsBLEResult<Any, PinsBLEError> {
        val result = checkBLEEnable()
        PinsBLELogUtils.share.PinsBLELogWaring("openBluetoothAdapter", "蓝牙状态判断,检查结果，isSuccess:${result.isSuccess}")
        val success = result.isSuccess
        val error = result.error
        return PinsBLEResult<Any, PinsBLEError>(
            resultInfo = null,
            isSuccess = success,
            error = error
        )
    }

    /**
     * The checks run in order and stop at the first missing permission: scan then connect
     * permission on Android 12 and later, or coarse then fine location before that. The LE feature
     * and adapter power are checked after that, and the permission checks are skipped while
     * context is null.
     */
    fun checkBLEEnable(): PinsBLEResult<Any, PinsBLEError> {
        val result = PinsBLEResult<Any, PinsBLEError>()
        context?.let { context ->
            cancelConnect = false
            val context = context.applicationContext
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    result.isSuccess = false
                    result.error = PinsBLEStateError.noScanPermission
                    return result
                }

                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    result.isSuccess = false
                    result.error = PinsBLEStateError.noConnectPermission
                    return result
                }

            } else {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    result.isSuccess = false
                    result.error = PinsBLEStateError.noCoarseLocationPermission
                    return result
                }

                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    result.isSuccess = false
                    result.error = PinsBLEStateError.noFineLocationPermission
                    return result
                }
            }

        }
        if (bluetoothManager == null) {
            result.isSuccess = false
            result.error = PinsBLEStateError.bleNotInit
        }
        // A null context also fails here, so without init the result is always bleUnsupported.
        if (context?.applicationContext?.packageManager?.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) != true) {
            result.isSuccess = false
            result.error = PinsBLEStateError.bleUnsupported
            return result
        }

        bleCentral = bluetoothManager?.adapter
        // A null adapter and a powered-off adapter both give blePoweredOff.
        if (bleCentral != null && bleCentral!!.isEnabled) {
            result.isSuccess = true
        } else {
            result.isSuccess = false
            result.error = PinsBLEStateError.blePoweredOff
        }
        return result
    }

    /**
     * Returns the first pooled entry with this exact deviceId, or null.
     */
    private fun fetchPinsBLEDeviceFromScanPool(deviceId: String): PinsBLEDevice? {
        val scannedDeviceArray = peripheralsPool.filter {
            it.deviceId == deviceId
        }
        return if (scannedDeviceArray.isNotEmpty()) scannedDeviceArray.first() else null
    }


    /**
     * 从已配对的蓝牙设备中查找设备
     *
     * @param deviceId 设备MAC地址
     * @return PinsBLEResult 包含设备信息或错误信息
     */
    fun getPairDeviceByDeviceId(deviceId: String): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // Searches only bonded devices and needs no scan; the checks in checkBLEEnable still apply
        // first.
        PinsBLELogUtils.share.PinsBLELogWaring("getPairDeviceByDeviceId", "从已配对设备中查找设备, MAC: $deviceId", linkedMapOf())

        // 1. 参数验证
        if (deviceId.isEmpty()) {
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                null, PinsBLEProgramError.ipgBleAddressError
            )
        }

        // 2. 检查蓝牙是否可用
        val checkResult = checkBLEEnable()
        if (!checkResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring("getPairDeviceByDeviceId", "蓝牙状态检查失败: ${PinsBLEErrorDescription(checkResult.error)}", linkedMapOf())
            return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(null, checkResult.error)
        }

        // 3. 获取已配对设备列表
        val pairedDevices = bleCentral?.bondedDevices
            ?: return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
                null, PinsBLEProgramError.responseError
            )

        // 4. 遍历已配对设备，查找目标设备
        for (device in pairedDevices) {
            // The MAC comparison ignores case, so "aa:bb" matches a bonded device "AA:BB"; the
            // first match is returned.
            if (device.address.equals(deviceId, ignoreCase = true)) {
                val pinsDevice = PinsBLEDevice(device)
                PinsBLELogUtils.share.PinsBLELog("找到已配对设备: ${pinsDevice.name}, MAC: ${device.address}")
                return PinsBLEResult<PinsBLEDevice, PinsBLEError>().success(pinsDevice)
            }
        }

        // 5. 未找到设备
        return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
            null, PinsBLEProgramError.responseDataEmpty
        )
    }
}
