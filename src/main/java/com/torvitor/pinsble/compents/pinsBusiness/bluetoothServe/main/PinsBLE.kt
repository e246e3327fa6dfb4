/*
 * Connects, drives and disconnects the controller (patient programmer) and the Bluetooth IPG
 * through one shared PinsBLE instance, using extension functions over its fields and services. A
 * device must be bound before connect can reach the IPG. sendCommands then picks a target with
 * getCurrentDevice, which reads the communicationType stored by connect. It runs the commands
 * through a new PinsBLECommandOperator and reshapes the replies. patientProgrammer, bluetoothIpg,
 * currentDevice and currentOperator are shared state: the connect and send paths fill them, and
 * the disconnect, cancel and stop paths clear or stop them.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.compents.pinBusiness.CommunicationPointListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperator
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseType
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PairRequestManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLESemaphoreError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.connectBlueToothIPG
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.recoveryFactorySetting
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.connectPatientProgrammer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.patientProgrammerBind
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.checkCommunnicationSetting

import android.app.Application
import com.torvitor.pinsble.BluetoothSecurityMode
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.I_PatientProgrammerCommunication
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.IPGCommunicationService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PatientProgrammerService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.IPGRemoteParserService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Pairing requests are listened for only while the bind call runs. The try/finally stops the
 * listener on success, on failure, on an exception and on coroutine cancellation.
 */
suspend fun PinsBLE.patientProgrammerBind(
    options: Set<PinsBLEConnectOption>,
    device: PinsBLEDevice,
    timeout: Long = 20 * 1000L
): PinsBLEResult<PinsBLEBindDevice, PinsBLEError> {
    val manager = PairRequestManager()
    manager.startListening()
    try {
        return this.patientProgramService.patientProgrammerBind(
            options, device,
            timeout
        )
    } finally {
        manager.stopListening()
    }
}


/**
 * When the cached controller is already connected, it is returned as a success without calling the
 * service, and options, timeout and fetchChargerParams are ignored.
 */
suspend fun PinsBLE.connectPatientProgrammer(
    options: Set<PinsBLEConnectOption>,
    bindDevice: PinsBLEBindDevice,
    timeout: Long = 20 * 1000L,
    fetchChargerParams: Boolean = true
): PinsBLEResult<PinsBLEDevice?, PinsBLEError> {
    // The property is read once, so the connection check and the returned device are the same
    // object.
    val patientProgrammer = this.patientProgrammer
    if (patientProgrammer?.hasBeenConnected == true) {
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().success(patientProgrammer)
    }

    val result = this.patientProgramService.connectPatientProgrammer(
        options,
        bindDevice,
        timeout,
        fetchChargerParams
    )
    return result
}

/**
 * Connecting needs a bound device. The chosen communicationType is stored on the instance before
 * the connection attempt, so it stays set even when the attempt fails, and later device choices
 * read it.
 */
suspend fun PinsBLE.connect(
    options: Set<PinsBLEConnectOption>,
    operatorType: PinsBLECommandOperatorType,
    communicationType: PatientProgrammerCommuType = PatientProgrammerCommuType.PPMBLE,
    timeout: Long
): PinsBLEResult<ConnectResult, PinsBLEError> {
    // The let block returns from connect with notBindDevice, so communicationType is left
    // unchanged when nothing is bound.
    val bindDevice = this.patientProgramService.getBindDevice() ?: let {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "连接设备失败，设备未绑定")
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(error = PinsBLEProgramError.notBindDevice)
    }
    this.communicationType = communicationType

    val result = this.ipgCommService.connectBlueToothIPG(
        options,
        bindDevice, operatorType, timeout
    )
    return result
}

// 更具需求获取当前需要连接的设备
fun PinsBLE.getCurrentDevice(
    communicationType: PatientProgrammerCommuType? = null,
    operatorType: PinsBLECommandOperatorType
): PinsBLEDevice? {
    // A null argument falls back to the instance's stored communicationType.
    val pressCommunicationType: PatientProgrammerCommuType = if (communicationType == null) {
        this.communicationType
    } else {
        communicationType
    }

    // The bind type is read from the shared instance, and PINS is used when nothing is bound.
    val bindDeviceType = PinsBLE.shared.bindDevice?.type ?: PinsBLEDeviceType.PINS

    PinsBLELogUtils.share.PinsBLELogDebug(msg = "获取目标设备，当前绑定设备类型：${bindDeviceType.name}，当前通信方式：${pressCommunicationType.name}，当前操作类型：${operatorType.name}")

    // 设置为仅BLE通信且非充电器指令时，优先使用蓝牙刺激器进行通信
    if (checkCommunnicationSetting.instance.getBLEOnlySetting(PinsBLE.shared.patientProgrammer?.serialString.orEmpty()) != null && !operatorType.isChargerCommand()) {
        // The BLE-only check runs before every other rule and is looked up by the controller's
        // serial. When it applies to a non-charger command, the IPG is preferred, with the
        // controller as fallback. For example, a BLE-only setting with no IPG connected returns
        // the controller.
        return PinsBLE.shared.bluetoothIpg ?: PinsBLE.shared.patientProgrammer
        // 恢复出厂设置根据绑定设备类型选择目标设备
    } else if (operatorType == PinsBLECommandOperatorType.recovery) {
        // A recovery command has no fallback: an IPG-type binding returns bluetoothIpg even when
        // it is null, and any other binding returns the controller.
        return if (bindDeviceType.isIpg()) {
            PinsBLE.shared.bluetoothIpg
        } else {
            PinsBLE.shared.patientProgrammer
        }
        // PPM模式或充电器指令使用控制器，否则优先使用蓝牙刺激器进行通信
    } else if (pressCommunicationType == PatientProgrammerCommuType.PPM || operatorType.isChargerCommand()) {
        // In PPM mode, or for any charger command, the controller is chosen even when an IPG is
        // connected. For example, communicationType PPM with no BLE-only setting sends a
        // non-charger command to the controller.
        return PinsBLE.shared.patientProgrammer
    } else {
        // Otherwise the IPG is preferred, and the controller is used when no IPG is held.
        return PinsBLE.shared.bluetoothIpg ?: PinsBLE.shared.patientProgrammer
    }
}

/*
 断开连接蓝牙刺激器
 - 不对 patientProgrammer 做任何操作
 */
suspend fun PinsBLE.disconnectBluetoothIpg(): PinsBLEResult<PinsBLEDevice?, PinsBLEError> {
    // With no IPG held, the function returns success with a null device and makes no connection
    // call.
    val bluetoothIpg = this.bluetoothIpg ?: return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().success(resultInfo = null)

    PinsBLELogUtils.share.PinsBLELog(
        object {}.javaClass.enclosingMethod.name,
        msg = "主动断连刺激器," + "${this.bluetoothIpg?.deviceType?.name}"
    )

    // 关闭蓝牙刺激器
    val closeResult = PinsBLEConnectionManager.instance
        .closeBLEConnection(device = bluetoothIpg)
    // The fields are cleared only when the close succeeds, and currentDevice is cleared whichever
    // device it pointed at. On failure both fields keep their values.
    if (closeResult.isSuccess) {
        this.currentDevice = null
        this.bluetoothIpg = null
    }
    return closeResult
}


/*
 断开连接编程器
     - 不对 bluetoothIpg 做任何操作
 */
suspend fun PinsBLE.disconnectPatientProgrammer(): PinsBLEResult<PinsBLEDevice?, PinsBLEError> {
    // With no controller held, the function logs and returns success with a null device.
    val patientProgrammer = this.patientProgrammer ?: let {
        PinsBLELogUtils.share.PinsBLELog(msg = "主动断连控制器，控制器未连接,无需断连")
        return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().success(resultInfo = null)
    }

    PinsBLELogUtils.share.PinsBLELog(
        object {}.javaClass.enclosingMethod.name,
        msg = "主动断连控制器," + "${this.patientProgrammer?.deviceType?.name}"
    )

    val closeResult = PinsBLEConnectionManager.instance
        .closeBLEConnection(device = patientProgrammer)
    // 断开成功后清空控制器
    if (closeResult.isSuccess) {
        // Only patientProgrammer is cleared, and currentDevice and bluetoothIpg are left
        // untouched.
        this.patientProgrammer = null
    }
    return closeResult
}

/*
 在充电器连接过程中，停止充电圈连接操作
 */
suspend fun PinsBLE.cancelControllerConnect(): PinsBLEResult<PinsBLEDevice?, PinsBLEError> {
    // 若充电器为联通状态，则断开与充电器的连接
    val patientProgrammer = this.patientProgrammer ?: return PinsBLEConnectionManager.instance.cancelConnection()

    // Three cases apply. With no controller cached, the manager cancels its pending connection. A
    // cached, connected controller is closed, but the field is not cleared, unlike in
    // disconnectPatientProgrammer. A cached controller that is not connected gives success with
    // null.
    if (patientProgrammer.hasBeenConnected) {
        PinsBLELogUtils.share.PinsBLELog(
            object {}.javaClass.enclosingMethod.name,
            msg = "主动取消绑定设备连接," + "${this.patientProgrammer?.deviceType?.name}"
        )
        return PinsBLEConnectionManager.instance
            .closeBLEConnection(device = patientProgrammer)
    }

    return PinsBLEResult<PinsBLEDevice?, PinsBLEError>().success(resultInfo = null)
}

/* 发送指令
 @param commands                    执行的指令
 @params operatorType               指令类型
 @params communicationType          通信方式
 @params resultType                 返回结果拼接方式
 @params openDataType               返回结果选择方式
 @params listener                   指令发送前后的回调
 */
suspend fun PinsBLE.sendCommands(
    commands: List<PinsBLECommand>,
    operatorType: PinsBLECommandOperatorType,
    communicationType: PatientProgrammerCommuType? = this.communicationType,
    resultType: PinsBLECommandOpenType = PinsBLECommandOpenType.openCommand,
    openDataType: PinsBLECommandOpenDataType? = PinsBLECommandOpenDataType.NORMAL,
    mIProportionListener: IProportionListener? = null,
    listener: CommunicationPointListener? = null
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Whether Bluetooth is enabled is checked before anything else, and the manager's error is
    // returned when it is off.
    val bleEnableResult = PinsBLEConnectionManager.instance.checkBLEEnable()
    if (!bleEnableResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "发送指令失败，${PinsBLEErrorDescription(bleEnableResult.error!!)}")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = bleEnableResult.error)
    }

    // A fresh operator is built for each call, and the progress listener is attached only when one
    // is given.
    val commandOperator = PinsBLECommandOperator(commandSource = commands, operatorType = operatorType)
    if (mIProportionListener != null) {
        commandOperator.addProportionListener(listener = mIProportionListener)
    }
    // The total timeout comes from the operator type, not from the caller.
    commandOperator.defaultCommandTotoalTimeout = operatorType.commandTimeout()

    val currentDevice = getCurrentDevice(
        communicationType = communicationType,
        operatorType = operatorType
    )

    // 如果设备无法连接，则认为连接无效
    PinsBLELogUtils.share.PinsBLELogWaring(msg = "发送指令时，获取当前设备：${currentDevice?.deviceType?.name}，hasBeenConnected:${currentDevice?.hasBeenConnected}")
    // A missing device and a known but disconnected device both fail with deviceNotConnect, before
    // any shared state changes.
    if (currentDevice == null || !currentDevice.hasBeenConnected) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "发送指令失败，设备未连接")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
    }

    // The shared currentDevice and currentOperator are set only after the check passes, so
    // cancelTask can stop this operator while it runs.
    PinsBLE.shared.currentDevice = currentDevice
    this.currentOperator = commandOperator

    // The listener brackets the send, and afterSendCommands receives the success flag on failure
    // too.
    listener?.beforeSendCommands()

    val result = commandOperator.fire(currentDevice, PinsBLEResponseType.all, listener)
    listener?.afterSendCommands(success = result.isSuccess)

    if (!result.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "指令执行失败，当前设备device:${currentDevice.deviceType.name},${PinsBLEErrorDescription(result.error!!)}")

        // 连接异常引起的操作失败，判断是否为控制器与刺激器连接失败
        if (!currentDevice.hasBeenConnected) {
            // After a failure, connectedness is checked again. If the device has dropped,
            // retryTimeout and deviceNotConnect become ipgDisConnect for device types that support
            // BLE, and controllerDisConnnect otherwise. For example, a BLE IPG that times out and
            // disconnects gives ipgDisConnect.
            return when (result.error) {
                PinsBLECommandOperatorError.retryTimeout, PinsBLEConnectionError.deviceNotConnect ->
                    if (currentDevice.deviceType.supportedBLE()) {
                        PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.ipgDisConnect)
                    } else {
                        PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.controllerDisConnnect)
                    }
                else -> PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = result.error)
            }
        }

        // If the device is still connected, the operator's error is passed on unchanged.
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = result.error)
    }

    // 若要求对返回数据内容进行解析
    if (result.resultInfo?.responseData != null) {
        val responseData = result.resultInfo?.responseData ?: mutableListOf()
        // An empty response list is also treated as responseError.
        if (responseData.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "指令执行成功，但返回数据为空，当前设备device:${currentDevice.deviceType.name}")
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // Only the raw bytes of each response go to the opener, and the full response objects stay
        // in responseData.
        val commandResponse = mutableListOf<ByteArray>()
        responseData.forEach {
            commandResponse.add(it.responseData)
        }

        // 若要求拼包
        if (resultType.needOpenCommand()) {
            // 选择返回的结果类型
            val operatorResult: PinsBLEOperatorResult
            // NORMAL merges the replies into one response plus a list. Any other value, including
            // null, takes the list-only path, where response is null.
            if (openDataType == PinsBLECommandOpenDataType.NORMAL) {
                val response = PinsBLECommandResponseOpener.openBLEResponse(
                    operatorType = operatorType, responseData = commandResponse
                )
                operatorResult = PinsBLEOperatorResult(
                    response = response.response ?: byteArrayOf(), responseData = responseData, responseList = response.responseList
                )
            } else {
                val listData = PinsBLECommandResponseOpener.openBleResponseList(
                    operatorType = operatorType, response = commandResponse
                )
                operatorResult = PinsBLEOperatorResult(
                    response = null, responseData = responseData, responseList = listData
                )
            }
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(resultInfo = operatorResult)

        } else {
            // 若不需要拼包，则将返回内容进行透传
            val operatorResult = PinsBLEOperatorResult(
                response = byteArrayOf(), responseData = responseData, responseList = result.resultInfo?.responseList ?: listOf()
            )
            // Without merging, response is an empty byte array and responseList is taken directly
            // from the operator's result.
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(resultInfo = operatorResult)
        }
    } else {
        // This branch is reached when responseData is null.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "指令执行成功，但返回数据为空，当前设备device:${currentDevice.deviceType.name}")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
    }
}

// 取消整个任务
fun PinsBLE.cancelTask() {
    // Only the last operator that sendCommands stored is stopped. The manager's cancelConnect flag
    // is set here and is not reset by this function. Every waiting semaphore is then handed the
    // emptyResult failure.
    this.currentOperator?.stopLoop()
    PinsBLEConnectionManager.instance.cancelConnect = true
    // 以空结果释放所有等待中的信号量
    BLESemaphoreBlockingManager.shared.releaseAllSemaphore(
        result = PinsBLEResult<ByteArray, PinsBLEError>().failure(
            error = PinsBLESemaphoreError.emptyResult
        )
    )
}

// 清空所有的缓存和蓝牙资源
suspend fun PinsBLE.stop(): Boolean {

    // All links are closed before the cached references are dropped. The function returns true
    // whatever happens.
    PinsBLELogUtils.share.PinsBLELogWaring(msg = "断连所有设备，并且将本地缓存设备信息制空")

    // 关闭所有的连接
    PinsBLEConnectionManager.instance.closeAllBLEConnections()

    // 制空缓存中的所有数据
    this.currentOperator?.stopLoop()

    // Clearing commandsFactory also makes ipgInfo null, because that getter reads through it.
    this.ipgCommService.commandsFactory = null
    this.patientProgrammer = null
    this.bluetoothIpg = null
    this.currentDevice = null

    return true
}

// 刺激器恢复出厂设置
fun PinsBLE.setG108RBooter(completion: (PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>) -> Unit) {
    // The work runs in GlobalScope on Dispatchers.Default, so completion is called on a background
    // thread.
    GlobalScope.launch(Dispatchers.Default) {
        // 连接控制器
        val result = this@setG108RBooter.patientProgrammerPrepare()
        // Any failure in preparing the controller is reported as deviceNotConnect, and the
        // underlying error is not passed on.
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "刺激器恢复出厂设置失败，充电器连接失败")
            completion(PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect))
            return@launch
        }
        // 恢复出厂设置
        val factorySettingResult = this@setG108RBooter.ipgCommService.recoveryFactorySetting()
        // The factory reset result is handed to completion as it is.
        completion(factorySettingResult)
    }
}

// 刺激器支持BLE时，需要与刺激器进行蓝牙连接的情况包括：
// 1. 设置为仅支持BLE
// 2. 当前通信方式不为 PPM，且设置不为 PPM
fun PinsBLE.needConnectIpgBle(): Boolean {
    // Without ipgInfo, the type defaults to PINS.
    val ipgType = this.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
    // The function is true only for a BLE-capable type when either of two conditions holds: the
    // setting is BLEOnly, or both the communication type and the setting are something other than
    // PPM. For example, communicationType PPM with a non-BLEOnly setting gives false, while PPMBLE
    // with a setting other than PPM gives true.
    return ipgType.supportedBLE() && (this.ipgCommService.checkIpgSettingType == CommunnicationSettingType.BLEOnly || (PinsBLE.shared.communicationType != PatientProgrammerCommuType.PPM && this.ipgCommService.checkIpgSettingType != CommunnicationSettingType.PPM))
}

/**
 * The library's entry point: one shared instance holds the connected devices, the services that
 * talk to them and the settings the commands read.
 */
class PinsBLE private constructor() {

    /**
     * The lazy initializer is synchronized, so concurrent first calls create only one instance.
     */
    companion object {
        @JvmStatic
        val shared: PinsBLE by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { PinsBLE() }
    }

    var application: Application? = null
    var appType: PinsBLEAppType = PinsBLEAppType.joinpins
    var language: String = "zh"
    var parserHandleType: ParserHandleType = ParserHandleType.local
    var defaultNeedSecurity: BluetoothSecurityMode = BluetoothSecurityMode.deviceStatus
    var deviceSecurityDefault: Boolean = false
    /**
     * The default is PPMBLE. connect overwrites it, and getCurrentDevice and needConnectIpgBle
     * read it.
     */
    var communicationType: PatientProgrammerCommuType = PatientProgrammerCommuType.PPMBLE
    var pinsBLECommandType: PinsBLECommandType? = null

    /** Identities of the IPGs a C703 telemetry request asks for. */
    var ipgArray: MutableList<ByteArray> = mutableListOf()

    /**
     * This is set by the connection services and cleared by disconnectPatientProgrammer and stop.
     */
    var patientProgrammer: PinsBLEDevice? = null
    var bluetoothIpg: PinsBLEDevice? = null
    /**
     * This is the device that sendCommands last targeted.
     */
    var currentDevice: PinsBLEDevice? = null
    /**
     * sendCommands never clears this field, so cancelTask and stop may call stopLoop on an
     * operator that has already finished.
     */
    var currentOperator: PinsBLECommandOperator? = null
    var ipgReconnectCount: Int = 0

    /**
     * The services are created with the instance, and the ipgInfo getter reads through
     * ipgCommService.
     */
    val ipgCommService = IPGCommunicationService()
    val patientProgramService = PatientProgrammerService()
    val parserService = IPGRemoteParserService()
    var ipgCommuicationObject: I_IPGCommunication? = null
    var patientProgrammerCommuicationObject: I_PatientProgrammerCommunication? = null

    /** Commands run one after another on this thread. */
    val singleThreadDispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    val ipgInfo: PinsBLEIpgInfo?
        get() = ipgCommService.commandsFactory?.ipgInfo

    val bindDevice: PinsBLEBindDevice?
        get() = patientProgramService.getBindDevice()

    /**
     * The value is queried from the connection manager on each read and is not cached.
     */
    val blueToothState: Boolean
        get() = isBluetoothEnabled()

    fun isBluetoothEnabled(): Boolean = PinsBLEConnectionManager.instance.isBluetoothEnabled().isSuccess

    fun cancelAllTask() = cancelTask()

    fun unBindDevice() = PinsBLEBindDevice.unBindDevice()

    fun disconnectIPG() {
        // The call is fire-and-forget. Because the dispatcher has a single thread, queued
        // disconnects run in the order they were launched.
        GlobalScope.launch(singleThreadDispatcher) { disconnectBluetoothIpg() }
    }

    fun disconnectController() {
        GlobalScope.launch(singleThreadDispatcher) { disconnectPatientProgrammer() }
    }

    /** Stops the running task and drops the IPG link; with [includeController] the controller too. */
    fun disConnect(includeController: Boolean = false) {
        // cancelTask runs synchronously first, so pending waits are released before the
        // disconnects are queued. Inside the coroutine, the IPG is closed before the controller.
        cancelTask()
        GlobalScope.launch(singleThreadDispatcher) {
            disconnectBluetoothIpg()
            if (includeController) disconnectPatientProgrammer()
        }
    }

    /** Binds the controller with its security code and reports the device or the error. */
    suspend fun startBindDeviceWork(device: PinsBLEDevice, listener: PatientProgramListener) {
        // The bind uses a 10000 ms timeout instead of the 20000 ms default, with the
        // BIND_DEVICE_SECURITY option.
        val result = patientProgrammerBind(setOf(PinsBLEConnectOption.BIND_DEVICE_SECURITY), device, 10000L)
        // On success the callback gets a null error and the device. On failure it gets the error
        // and a null device.
        listener.programCallback(if (result.isSuccess) null else result.error, if (result.isSuccess) device else null)
    }
}

/**
 * The device parameter is typed Any?, and startBindDeviceWork passes the PinsBLEDevice it bound.
 */
interface PatientProgramListener {
    fun programCallback(error: PinsBLEError?, device: Any?)
}
