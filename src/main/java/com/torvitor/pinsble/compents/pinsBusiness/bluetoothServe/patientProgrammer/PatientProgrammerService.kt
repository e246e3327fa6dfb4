/*
 * Handles the charger side of the BLE layer: scanning, storing bound devices, binding with
 * optional security authentication, and connecting with post-connect setup. Binding runs
 * patientProgrammerBind, then patientProgrammerBindAuth, then authenticate, which waits on a
 * semaphore keyed by bindSecurity and the device id while a background loop repeats
 * authPatientProgrammer. Each attempt disconnects, reconnects, creates commandFactory, runs
 * R80xSecurity, may pair, and then exchanges the random-number challenge. Connecting runs
 * connectPatientProgrammer, then onConnectFinished, then onPatientProgrammerParametersReady. These
 * steps share commandFactory, lastReadBluetoothSecurityStatus and
 * PinsBLE.shared.patientProgrammer.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer

import com.torvitor.pinsble.BluetoothSecurityStatus
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEPatientProgrammerCommandFactory
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEScanConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.IBluetoothService
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import android.os.SystemClock
import com.torvitor.pins_android_log.logFile.AppBusinessType
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.BluetoothSecurityMode
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.connect
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.joinToString
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createPatientControllerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEAppType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.disconnectPatientProgrammer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pairPateintProgrammer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.setRemoteMode
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.createPatientProgrammerCommuicationObject
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELoopTask
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.toHexStringWithFormat
import com.torvitor.pinsble.utils.checkCommunnicationSetting
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/// 充电器服务

class PatientProgrammerService : IBluetoothService {
    /**
     * Assigned in authPatientProgrammer from the device type and later read for reformedInfo
     * values such as the safe switch, frequency mode and coil state. It stays null until a
     * connection attempt sets it. R80xSecurity makes its own factory when this is null but does
     * not store it here.
     */
    var commandFactory: PinsBLEPatientProgrammerCommandFactory? = null

    /**
     * Attempt limit that patientProgrammerBindAuth passes to authenticate, which passes it on to
     * PinsBLELoopTask.
     */
    var maxLoop = 3

    /**
     * Main safe-switch state last read by R80xSecurity: on when the response's second byte is 1,
     * otherwise off. Each bind authentication resets it to unknown, and patientProgrammerBind
     * stores it with the bound device only in deviceStatus security mode.
     */
    var lastReadBluetoothSecurityStatus: BluetoothSecurityStatus =BluetoothSecurityStatus.unknown


    /// 扫描设备

    suspend fun scanDevices(
        timeOut: Long = 15000L,
        function: ((devices: List<PinsBLEDevice>, isFinished: Boolean) -> Unit)?
    ): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // Scans with the given timeout, filtered to every service in supportedServiceArray. Each
        // device-list update and the finished flag go to function; when function is null, the
        // updates are dropped.
        return PinsBLEConnectionManager.instance.startBluetoothDevicesDiscovery(
            PinsBLEScanConfig.Builder().apply {
                this.timeOut = timeOut
                services = PinsBLEService.Companion.supportedServiceArray.toMutableList()
            }.build(),
            scanListener = { deviceList, isFinished ->
                function?.invoke(deviceList, isFinished)
            }
        )

    }

    /// 扫描设备

    suspend fun scanDevice(
        timeOut: Long = 15000L,
        scanConfig: PinsBLEScanConfig,
        function: ((devices: List<PinsBLEDevice>, isFinished: Boolean) -> Unit)?
    ): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
        // The caller's scanConfig is passed through unchanged, and its own timeout applies.
        return PinsBLEConnectionManager.instance.startBluetoothDevicesDiscovery(
            scanConfig,
            scanListener = { deviceList, isFinished ->
                function?.invoke(deviceList, isFinished)
            }
        )
    }

    fun stopScan() {
        PinsBLELogUtils.share.PinsBLELogWaring(null, "主动停止扫描")
        PinsBLEConnectionManager.instance.forceStopScan()
    }

    /// 绑定设备
    /// - Parameters:
    ///   - deviceId: 蓝牙ID
    fun saveBind(
        deviceId: String, type: PinsBLEDeviceType, deviceSn: String, originName: String
    ) {
        // PinsBLEBindDevice.save takes originName before type and deviceSn, which is not this
        // method's parameter order.
        PinsBLEBindDevice.save(deviceId, originName, type, deviceSn)
    }

    /// 绑定设备列表
    /// - Parameters:
    ///   - deviceId: 蓝牙ID
    fun saveBindList(
        deviceId: String, type: PinsBLEDeviceType, deviceSn: String, originName: String
    ) {
        // Same argument reordering as in saveBind: originName comes second.
        PinsBLEBindDevice.saveList(deviceId, originName, type, deviceSn)
    }

    /// 绑定设备

    fun saveBind(
        deviceId: String, type: PinsBLEDeviceType
    ) {
        // Saves the device with an empty origin name and an empty serial number.
        PinsBLEBindDevice.save(deviceId, "", type, "")
    }

    /// 获取绑定设备
    fun getBindDevice(): PinsBLEBindDevice? {
        return PinsBLEBindDevice.binded()
    }

    /// 获取绑定设备列表
    fun getBindDeviceList(): List<PinsBLEBindDevice?> {
        // A null stored list becomes an empty list, so callers never receive null.
        return PinsBLEBindDevice.bindedList() ?: listOf()
    }


    /// 解绑设备
    fun unBindDevice() {
        PinsBLEBindDevice.unbind()
    }

    fun unBindDevice(deviceType: PinsBLEDeviceType) {
        PinsBLEBindDevice.unbind(deviceType)
    }
}

// 程控仪的扩展命令

//  MARK: - 绑定设备

//  bind
suspend fun PatientProgrammerService.patientProgrammerBind(options: Set<PinsBLEConnectOption>, device: PinsBLEDevice, timeout: Long): PinsBLEResult<PinsBLEBindDevice, PinsBLEError> {

    PinsBLELogUtils.share.PinsBLELogWaring(null,"开始绑定设备,options: ${options.joinToString()}," + device.deviceShortInfo() + " ", null, AppBusinessType.bind_device, null,null , null, SummaryState.START)

    // 进行充电器安全认证，连接设备成功时调用
    val authResult = patientProgrammerBindAuth(options, device, timeout)
    // A failed authentication stops the bind before anything is saved, and the auth error is
    // passed on unchanged.
    if (!authResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器绑定失败，${PinsBLEErrorDescription(authResult.error)}", null, null, null, null, null, SummaryState.END_FAIL)
        return PinsBLEResult<PinsBLEBindDevice, PinsBLEError>().failure(null, authResult.error)
    }

    // 保存绑定的设备
    // 按安全模式决定保存的安全状态
    val needSecurity = if ((PinsBLE.shared.defaultNeedSecurity == BluetoothSecurityMode.deviceStatus)) {
        // When authentication was skipped this is still unknown, because patientProgrammerBindAuth
        // resets it before checking the option.
        lastReadBluetoothSecurityStatus
    } else {
        BluetoothSecurityStatus.unknown
    }

    // The bound-device record stores the raw value of the status.
    val securityStatus = needSecurity.rawValue
    // The returned record becomes the success value of the bind.
    val bindDevice = PinsBLEBindDevice.saveBindedDevice(device.deviceId, device.deviceType, device.serialString, device.name, securityStatus)

    PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器绑定成功," + device.deviceShortInfo(), null, null, null, null, null, SummaryState.END_SUCCESS)
    return  PinsBLEResult<PinsBLEBindDevice, PinsBLEError>().success(bindDevice)
}

//  绑定前的安全认证
private suspend fun PatientProgrammerService.patientProgrammerBindAuth(options: Set<PinsBLEConnectOption>, device: PinsBLEDevice, timeout: Long): PinsBLEResult<PinsBLEDevice?, PinsBLEError> {
    // 重置上次读取到的安全状态
    lastReadBluetoothSecurityStatus = BluetoothSecurityStatus.unknown

    // Without BIND_DEVICE_SECURITY, no connection or authentication happens here and the result is
    // success carrying null, which patientProgrammerBind accepts.
    if (!options.contains(PinsBLEConnectOption.BIND_DEVICE_SECURITY)) { // 无需安全认证
        PinsBLELogUtils.share.PinsBLELogWaring(null,"无需进行充电器安全认证，options: ${options.joinToString()}", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return  PinsBLEResult<PinsBLEDevice?, PinsBLEError>().success(null)
    }

    // 安全认证
    val result = authenticate(options, device, maxLoop, timeout)
    // The attempt limit used here is the service's maxLoop property, not authenticate's default
    // parameter.
    if (!result.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证失败，${PinsBLEErrorDescription(result.error)}")
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, result.error)
    }
    // On success the authenticate result is returned as is, carrying the connected device.
    return result
}

//  authenticate 安全认证
suspend fun PatientProgrammerService.authenticate(options: Set<PinsBLEConnectOption>,
                                                  device: PinsBLEDevice,
                                                  maxLoop: Int = 3, timeout: Long):
        PinsBLEResult<PinsBLEDevice?, PinsBLEError> {

    // The key is the bindSecurity description directly followed by the device id, with no
    // separator, and it names the loop task.
    val semaphoreKey = "${PinsBLESemaphoreType.bindSecurity.description}${device.deviceId}"
    PinsBLELogUtils.share.PinsBLELogWaring(null,"开始进行充电器安全认证,options: ${options.joinToString()},${device.deviceShortInfo()}", null, null, null, null, null, SummaryState.USE_SUMMARY)
    // The loop task holds the key, the per-attempt timeout and the attempt limit.
    val loopTask = PinsBLELoopTask(semaphoreKey, timeout, maxLoop)


    // The operation is keyed by the bindSecurity type plus deviceId. The launched loop
    // (AuthenticateLoopRunner) hands its last attempt's result to this wait through setResult.
    var authenticateResult: PinsBLEResult<PinsBLEDevice?, PinsBLEError>? = BLESemaphoreBlockingManager.shared.syncAddOperation(PinsBLESemaphoreType.bindSecurity.description, device.deviceId) {
        // GlobalScope ties the loop to no caller scope, so cancelling the coroutine that called
        // authenticate does not cancel the loop by itself.
        GlobalScope.launch {
            AuthenticateLoopRunner(loopTask, this@authenticate, options, device, timeout).run()
        }
    }
    // Cancellation is checked first, so a cancelled loop yields userCancel even if a result was
    // delivered.
    if (loopTask.canceled) {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"循环任务用户主动取消，调用{loopTask.canceled},${device.deviceShortInfo()}", null, null, null, null, null, SummaryState.USE_SUMMARY)
        PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, PinsBLEProgramError.userCancel)
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, PinsBLEProgramError.userCancel)
    } else if (authenticateResult == null) {
        // A wait that returns no result is turned into connectionFail, so the force-unwrap below
        // always has a value.
        PinsBLELogUtils.share.PinsBLELogWaring(null,"循环任务返回数据为 null，${device.deviceShortInfo()}", null, null, null, null, null, SummaryState.USE_SUMMARY)
        authenticateResult = PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, PinsBLEConnectionError.connectionFail)
    }
    return authenticateResult!!
}

/**
 * 先断开再连接充电器，并进行安全认证
 * @param options BLE连接选项
 * @param device 需要认证的蓝牙设备
 * @return 认证成功时返回连接结果
 */

suspend fun PatientProgrammerService.authPatientProgrammer(options: Set<PinsBLEConnectOption>, device: PinsBLEDevice, timeout: Long): PinsBLEResult<PinsBLEDevice?, PinsBLEError> {

    // Every attempt, including a retry from the loop, first drops the current charger link before
    // reconnecting.
    val closeResult = PinsBLE.shared.disconnectPatientProgrammer()
    if (!closeResult.isSuccess) {
       // 断开设备连接失败,不中断绑定流程
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器绑定安全认证前先断开设备连接，断连失败，不中断绑定流程，${PinsBLEErrorDescription(closeResult.error)}", null, null, null, null, null, SummaryState.USE_SUMMARY)
    }

    PinsBLELogUtils.share.PinsBLELogWaring(null,"开始连接充电器，options: ${options.joinToString()},${device.deviceShortInfo()}", null, AppBusinessType.bind_device, null, null, null, SummaryState.USE_SUMMARY)
    // 连接设备
    val connectResult = this.connect(options, device.deviceId, device.name, device.deviceType, timeout)
    // A connect failure ends the attempt with the connect error; PinsBLE.shared.patientProgrammer
    // is not touched in this case.
    if (!connectResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器连接失败，${PinsBLEErrorDescription(connectResult.error)}", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, connectResult.error)
    }

    /// 当前连接的设备
    val curPeripheral = connectResult.resultInfo
    // In this function the shared charger is cleared again only when the random-number send fails,
    // so every earlier failure leaves it set.
    PinsBLE.shared.patientProgrammer = curPeripheral

    // Peripheral 指令工厂
    this.commandFactory = PinsBLEDevice.createPatientControllerFactory(device.deviceType)
    // The property is copied into a local value because a mutable property cannot be smart-cast
    // after the null check.
    val factory = this.commandFactory

    // A null factory ends the attempt with factoryNotInit while the new link stays up.
    if (factory == null) { // 初始化失败
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器连接失败，指令工厂未初始化", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器连接成功，指令工厂创建成功", null, null, null, null, null, SummaryState.USE_SUMMARY)
    }

    // 获取充电器的手机设备类型
    val securityResult = R80xSecurity(device)
    // R80xSecurity stores the switch bytes into this attempt's factory, which the pairing check
    // reads next. After it switches the safe mode it disconnects and returns deviceNotConnect, so
    // the attempt fails and any retry is left to the loop.
    if (!securityResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证失败，手机设备类型发送失败，${PinsBLEErrorDescription(securityResult.error)}", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, securityResult.error)
    }

    // Pairing happens only when the stored chargerSafeSwitch is exactly the Int 1; a missing or
    // non-Int value counts as 0. Example: a response of [0x00, 1, 0] stores 1 and triggers
    // pairing.
    if ((factory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.chargerSafeSwitch]?.parser as? Int ?: 0) == 1) {

        // 配对蓝牙设备
        val pairResult = PinsBLE.shared.pairPateintProgrammer()
        if (!pairResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证失败,蓝牙配对失败，${device.deviceShortInfo()}", null, null, null, null, null, SummaryState.USE_SUMMARY)
            return  PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, pairResult.error)
        }
    }

    PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证，蓝牙配对成功", null, null, null, null, null, SummaryState.USE_SUMMARY)

    // 安全认证
    // 获取充电器随机数
    var bleCommandsTaget = factory.securityAuthForCharger()
    // Both challenge steps use the same pattern: the factory builds one command, the reformer
    // wraps it as a local instruction, and sendCommands sends it over PPMBLE as an openCommand.
    var bleCommands = PinsBLECommandReformer.reformCommandsForLocalInstruction(listOf(bleCommandsTaget), false, PinsBLECommandOperatorType.securityAuthForCharger)

    // 获取充电器的随机数指令
    var commandResult = PinsBLE.shared.sendCommands(bleCommands, PinsBLECommandOperatorType.securityAuthForCharger, PatientProgrammerCommuType.PPMBLE, PinsBLECommandOpenType.openCommand)

    if (!commandResult.isSuccess) { // 获取充电器的随机数指令失败
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证失败,获取随机数指令失败", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, commandResult.error)
    }

    // A missing resultInfo or a missing response becomes an empty array, so both cases fail with
    // errorSecurityAuth.
    val randomCombination = commandResult.resultInfo?.response ?: ByteArray(0)
    if (randomCombination.isEmpty()) { // 充电器随机数返回数据为空
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证失败,获取充电器随机数返回数据为空", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, PinsBLEProgramError.errorSecurityAuth)
    }

    // 校验获取充电器的随机数指令
    val parse = factory.securityRandomCheck(randomCombination)
    // securityRandomCheck returns an error first and data second. A non-null error ends the
    // attempt; otherwise the code relies on second being non-null, since it is force-unwrapped
    // below.
    parse.first?.let {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证失败,校验获取随机数指令失败,${PinsBLEErrorDescription(it)}", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, it)
    }

    PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证，获取随机数成功, ${parse.second!!.toHexStringWithFormat()} ", null, null, null, null, null, SummaryState.USE_SUMMARY)

    // 向充电器发送校验随机数
    bleCommandsTaget = factory.securityAuthForChargerRandom(parse.second!!, true)
    bleCommands = PinsBLECommandReformer.reformCommandsForLocalInstruction(listOf(bleCommandsTaget), false, PinsBLECommandOperatorType.securityAuthForCharger)

    // 发送随机数指令
    commandResult = PinsBLE.shared.sendCommands(bleCommands, PinsBLECommandOperatorType.securityAuthForCharger, PatientProgrammerCommuType.PPMBLE, PinsBLECommandOpenType.openCommand)
    if (!commandResult.isSuccess) { // 发送随机数指令失败
        // This is the only failure path in this function that clears the shared charger.
        PinsBLE.shared.patientProgrammer = null // 认证失败，清空当前充电器

        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证失败:${PinsBLEErrorDescription(commandResult.error)}", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return  PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, commandResult.error)
    }

    // 验证成功
    PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器安全认证成功", null, null, null, null, null, SummaryState.USE_SUMMARY)
    // Success returns the earlier connect result, so the caller receives the connected device, not
    // a command response.
    return connectResult

}


//MARK: - 连接设备
//  connect
suspend fun PatientProgrammerService.connectPatientProgrammer(options: Set<PinsBLEConnectOption>, bindDevice: PinsBLEBindDevice, timeout: Long, fetchChargerParams: Boolean = true): PinsBLEResult<PinsBLEDevice?, PinsBLEError> {

    // 连接设备
    PinsBLELogUtils.share.PinsBLELogWaring(null,"开始连接充电器，deviceType: ${bindDevice.type},deviceId: ${bindDevice.deviceId},deviceName: ${bindDevice.originName}")
    // Connects with the id, original name and type stored when the device was bound.
    val connectResult = this.connect(options, bindDevice.deviceId, bindDevice.originName, bindDevice.type, timeout)

    if (!connectResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器连接失败，${PinsBLEErrorDescription(connectResult.error)}")
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, connectResult.error)
    }

    // The shared charger is set before the hook runs, because onConnectFinished reads it to create
    // the communication object.
    PinsBLE.shared.patientProgrammer = connectResult.resultInfo


    // 连接完成
    val result = onConnectFinished(options, bindDevice.type, fetchChargerParams)
    // When the post-connect hook succeeds, the connect result carrying the device is returned.
    if (result.isSuccess) {
        return connectResult
    }

    // 断开当前连接的设备
    if (PinsBLE.shared.patientProgrammer === connectResult.resultInfo) {
        // The identity check means the link is dropped only if the shared charger is still the
        // same instance from this connect; a charger set in the meantime is left alone.
        PinsBLE.shared.disconnectPatientProgrammer()
    }
    PinsBLELogUtils.share.PinsBLELogWaring(null,"充电器连接失败，${PinsBLEErrorDescription(result.error)}")
    return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().failure(null, result.error)
}


//  连接完成钩子： 获取充电器参数 + 充电器切换远程程控模式
/// 连接完成
/// - Parameter options: 连接时候配置
/// - Parameter deviceType: 蓝牙设备类型
suspend fun PatientProgrammerService.onConnectFinished(options: Set<PinsBLEConnectOption>, deviceType: PinsBLEDeviceType, fetchChargerParams: Boolean = true): PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError> {

    // 创建当前充电器的协议对象
    val patientProgrammer = PinsBLE.shared.patientProgrammer
    // The communication object is created whenever a charger is set, even when a later check
    // returns early.
    if (patientProgrammer != null) {
        PinsBLE.shared.createPatientProgrammerCommuicationObject(patientProgrammer.deviceType)
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"创建当前充电器协议对象失败,当前充电器未连接")
    }

    // 仅新款充电器或程控仪支持获取充电器参数
    if (!deviceType.isNewChargerOrProgrammer()) {
        // The early exits come in this order: unsupported device type, fetchChargerParams false,
        // the bind-security option, and an app type that does not need parameters. Each exit
        // returns success with null and skips the parameter read.
        PinsBLELogUtils.share.PinsBLELogWaring(null,"当前体外设备${deviceType.name},不支持获取充电器参数")
        return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().success(null)
    }

    if (!fetchChargerParams) {
        return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().success(null)
    }

    // 绑定安全认证的连接不获取充电器参数
    if (options.contains(PinsBLEConnectOption.BIND_DEVICE_SECURITY)) {
        return  PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().success(null)
    }

    // APP 配置不需要获取充电器参数
    if (!PinsBLE.shared.appType.needGetChargeParam()) {
        return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().success(null)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(null,"开始获取充电器参数,deviceType: ${deviceType.name}")

    // The missing-charger failure comes after the early exits, so it only applies when parameters
    // are actually requested.
    if (patientProgrammer == null) {  // 当前设备未连接
        return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }

    val result = PinsBLE.shared.patientProgrammerParams()
    if (!result.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"获取充电器参数失败,${PinsBLEErrorDescription(result.error)}")
        // A parameter read failure returns its error; connectPatientProgrammer then disconnects
        // the charger.
        return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, result.error)
    }

    // 获取充电器参数成功后的处理
    return onPatientProgrammerParametersReady(deviceType)
}

// 获取充电器参数成功后的处理
suspend fun PatientProgrammerService.onPatientProgrammerParametersReady(deviceType: PinsBLEDeviceType): PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError> {

     //  获取充电器频率类型
    val programmerType = PinsBLE.shared.patientProgrammer?.deviceType
    if (programmerType != null && programmerType.supportFrequencyMode()) {
        // A missing or non-Int value counts as 0, logged as low frequency; 1 is logged as high,
        // and any other value as auto-detect. The mode is only logged, not acted on.
        val frequencyModelValue = commandFactory?.reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.ppmFrequencyMode)?.parser as? Int ?: 0
        val ppmFrequencyMode = when (frequencyModelValue) {
            0 -> { "低频" }
            1 -> { "高频" }
            else -> { "自动识别" }
        }
        PinsBLELogUtils.share.PinsBLELogWaring(null, "当前充电器的频率模式为：${ppmFrequencyMode}")
    }

    // 需要医生端数据时，检查线圈状态并切换远程程控模式
    if (PinsBLE.shared.appType.needGetDoctorMetaData()) {
        if (deviceType.supportedCoilSwitch()) {
            // 检查线圈选择和线圈状态
            val commandFactory = PinsBLE.shared.patientProgramService.commandFactory
            if (commandFactory == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "获取充电器线圈状态失败，充电器的指令工厂未创建，${PinsBLEErrorDescription(PinsBLEProgramError.factoryNotInit)}")
                return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
            }

            // The two defaults differ: a missing coilSelect counts as 0 (internal), while a
            // missing coilStatus counts as 1 (abnormal).
            val coilSelect = (commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilSelect]?.parser as? Int) ?: 0  // 默认值内置
            val coilStatus = (commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilStatus]?.parser as? Int) ?: 1   // 默认值异常
            // Failure needs both an external selection and an abnormal status. Example: select 1
            // with no status value fails with notExternalCoil; select 0 passes whatever the status
            // is.
            if (coilSelect == 1 && coilStatus == 1) {  // 外置线圈状态异常
                PinsBLELogUtils.share.PinsBLELogWaring(null, "当前${if (coilSelect == 1) "外置" else "内置"}线圈，当前线圈状态为${if (coilStatus == 1) "异常" else "正常"},${PinsBLEErrorDescription(PinsBLEProgramError.notExternalCoil)}")
                return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, PinsBLEProgramError.notExternalCoil)
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "当前${if (coilSelect == 1) "外置" else "内置"}线圈，当前线圈状态为正常")
            }
        }

        if ((deviceType.needSendSSecurityAuth())) {
           if (PinsBLE.shared.appType == PinsBLEAppType.joinpins) {  // 远程代控模式使用
                // Remote mode is requested only for the joinpins app type on device types that
                // need it. A failure is only logged, and the result stays success.
                val remoteResult = PinsBLE.shared.setRemoteMode(1) // 更新充电器为远程控制模式
                if (!remoteResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "充电器进入远程程控模式失败,${PinsBLEErrorDescription(remoteResult.error)}")
                }
           }
        }

    }

    // Also reached when the app type needs no doctor metadata; every path that gets here returns
    // success with null.
    return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().success(null)

}

// R80 安全认证发送蓝牙设备的型号,做安全认证--获取当前设备的安全状态值
// 按需切换充电器的安全开关，切换后需要断开重连
suspend fun PatientProgrammerService.R80xSecurity(device: PinsBLEDevice): PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError> {

    // 未创建指令工厂时按设备类型创建
    var commandFactory = this.commandFactory ?: PinsBLEDevice.createPatientControllerFactory(device.deviceType)

    // A fallback factory created above lives only in this call, so in that case the reformedInfo
    // writes below go into it and not into commandFactory.
    if (commandFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(null, "r803安全认证失败,指令工厂为空")
        return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, PinsBLEProgramError.errorSecurityAuth)
    }

    // 发送手机设备类型指令
    val bleCommandsTaget = commandFactory.securityForDeviceType()
    val bleCommands = PinsBLECommandReformer.reformCommandsForLocalInstruction(listOf(bleCommandsTaget), false, PinsBLECommandOperatorType.securityAuthForCharger)
    val result = PinsBLE.shared.sendCommands(bleCommands, PinsBLECommandOperatorType.securityAuthForCharger, PatientProgrammerCommuType.PPMBLE, PinsBLECommandOpenType.openCommand)
    // A failed device-type send returns its error before any switch state is read or stored.
    if (!result.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(null, "充电器安全认证失败,发送手机设备类型的指令失败", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return  PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, result.error)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(null, "充电器安全认,发送手机设备类型指令成功", null, null, null, null, null, SummaryState.USE_SUMMARY)

    // 返回数据格式: [0x00, 主开关值, 出厂开关值]
    val bytesNeedSecurityInfo = result.resultInfo?.response ?: ByteArray(0)
    // At least three bytes are needed because indexes 1 and 2 are read. Example: [0x00, 0x01] has
    // a count of 2 and fails with responseDataEmpty.
    if (bytesNeedSecurityInfo.count() <= 2) {
        PinsBLELogUtils.share.PinsBLELogWaring(null, "充电器安全认证失败,获取设备信息指令为空", null, null, null, null, null, SummaryState.USE_SUMMARY)
        return  PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(null, "充电器安全认证成功，获取设备信息指令返回数据解析成功" + ",resultCodes: " + "${bytesNeedSecurityInfo.toHexStringWithFormat()} ", null, null, null, null, null, SummaryState.USE_SUMMARY)

    // Only a byte equal to exactly 1 counts as switched on; every other value, including a
    // negative byte, counts as off.
    val needR80Security = bytesNeedSecurityInfo[1].toInt() == 1 // 主开关状态
    val backupSwitch = bytesNeedSecurityInfo[2].toInt() == 1 // 出厂开关状态

    // This reading feeds the bound-device record through patientProgrammerBind.
    lastReadBluetoothSecurityStatus = if (needR80Security) {
        BluetoothSecurityStatus.on
    } else {
        BluetoothSecurityStatus.off
    }
    PinsBLELogUtils.share.PinsBLELogWaring(null, "充电器安全认证,后门状态：${if (needR80Security) "关闭" else "打开"}, 出厂安全认证后门状态：${if (backupSwitch) "关闭" else "打开"} ，${device.deviceShortInfo()}", null, null, null, null, null, SummaryState.USE_SUMMARY)


    // checkChargeSetting decides from the serial, the type and both raw bytes whether to switch;
    // only chargeSafeOpen and chargeSafeClose lead to a switch below.
    val targetMode = checkCommunnicationSetting.instance.checkChargeSetting(device.serialString, device.deviceType, bytesNeedSecurityInfo[1].toInt(), bytesNeedSecurityInfo[2].toInt())

    // Both raw switch values are written into the factory; authPatientProgrammer reads
    // chargerSafeSwitch from it to decide on pairing.
    commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.chargerSafeSwitch] = ParserInfo(bytesNeedSecurityInfo[1].toInt(), intArrayOf(bytesNeedSecurityInfo[1].toInt()))
    commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.chargeDefaultSafeSwitch] = ParserInfo(bytesNeedSecurityInfo[2].toInt(), intArrayOf(bytesNeedSecurityInfo[2].toInt()))

    if (targetMode == CommunnicationSettingType.chargeSafeOpen || targetMode == CommunnicationSettingType.chargeSafeClose) {
        // 需要切换充电器的安全开关

        var openSafe = (targetMode == CommunnicationSettingType.chargeSafeOpen)
        // openSafe true sends the open command and false sends the close command.
        val bleCommandsTaget = commandFactory.openDeviceSafeConnect(openSafe)
        val bleCommands = PinsBLECommandReformer.reformCommandsForLocalInstruction(listOf(bleCommandsTaget), false, PinsBLECommandOperatorType.securityAuthForCharger)
        val commandResult = PinsBLE.shared.sendCommands(bleCommands, PinsBLECommandOperatorType.securityAuthForCharger, PatientProgrammerCommuType.PPMBLE, PinsBLECommandOpenType.openCommand, PinsBLECommandOpenDataType.NORMAL, null)
        if (!commandResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogError(null, "${if (openSafe) "开启" else "关闭"}充电器安全认证失败,${PinsBLEErrorDescription(commandResult.error)}")
            return  PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, commandResult.error)
        }
        PinsBLELogUtils.share.PinsBLELogWaring(null, "${if (openSafe) "开启" else "关闭"}充电器安全认证成功,需要断连接重连，重新绑定,${device.deviceShortInfo()}", null, null, null, null, null, SummaryState.USE_SUMMARY)

        // 断连蓝牙设备
        val closeResult = PinsBLE.shared.disconnectPatientProgrammer()
        // If the disconnect after a switch fails, its error is returned instead of
        // deviceNotConnect.
        if (!closeResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogError(null, "充电器安全认证失败,断开连接失败,${PinsBLEErrorDescription(closeResult.error)}")
            return  PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, closeResult.error)
        }
        // 等待蓝牙设备的断开广播的回调
        SystemClock.sleep(2000)
        // 返回未连接，由调用方重连
        return PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)

    }

    // With no switch needed, success carries the response of the device-type send.
    return  PinsBLEResult<PinsBLEOperatorResult?, PinsBLEError>().success(result.resultInfo)

}
