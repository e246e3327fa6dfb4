/*
 * Extension functions on PinsBLE that drive a bound patient programmer or charger over BLE. Almost
 * every operation first calls patientProgrammerPrepare. It connects the bound device and makes
 * sure the communication object, the MTU and the command factory are in place, and on a fresh
 * connection it can also fetch charger parameters. The operation then hands off to the shared
 * patientProgrammerCommuicationObject, and a null object or null reply becomes
 * IPGCommunicationProtocolNotInit. Callback variants launch in GlobalScope, mostly on
 * PinsBLE.shared.singleThreadDispatcher, while the suspend variants return a PinsBLEResult
 * directly. A connection opened by a call is dropped again on most failure paths; one that already
 * existed is left in place.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.compents.pinBusiness.I_PatientProgrammerCommunication
import com.torvitor.pinsble.compents.pinBusiness.S505.PinsR803CommunicationImp
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEPatientProgrammerCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createPatientControllerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.onPatientProgrammerParametersReady
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult
import org.greenrobot.eventbus.EventBus
import com.torvitor.pinsble.BluetoothSecurityMode
import com.torvitor.pinsble.BluetoothSecurityStatus
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.CommunicationProtocolError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.DelicateCoroutinesApi
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.sendpreHandShakes
import com.torvitor.pinsble.compents.pinBusiness.PinsBLEResponseResult
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import kotlinx.coroutines.Dispatchers

/**
 * Picks the command/response communication object for a device type and stores it in
 * patientProgrammerCommuicationObject, which every operation below reads. The stored field and the
 * return value are the same instance, so callers may ignore the return.
 */
fun PinsBLE.createPatientProgrammerCommuicationObject(deviceType: PinsBLEDeviceType) : I_PatientProgrammerCommunication? {
    // IPG device types get no communication object. The field is cleared rather than kept, so
    // later operations for such a device find null and fail with IPGCommunicationProtocolNotInit
    // instead of reusing an object made for an earlier device.
    if (deviceType.isIpg()) {
        patientProgrammerCommuicationObject = null
        return null
    }

    // All three branches build a PinsR803CommunicationImp, so the value of parserHandleType does
    // not change which class is stored.
    patientProgrammerCommuicationObject = when (PinsBLE.shared.parserHandleType) {
        ParserHandleType.local -> PinsR803CommunicationImp()
        ParserHandleType.remote -> PinsR803CommunicationImp()
        else -> PinsR803CommunicationImp()
    }

    return patientProgrammerCommuicationObject
}


// timeOut is kept for callers but the connection uses its own default timeout.
@JvmOverloads
suspend fun PinsBLE.patientProgrammerPrepare(timeOut : Int = 15000, options: Set<PinsBLEConnectOption> = setOf(), fetchChargerParams: Boolean = true)  : PinsBLEResult<R803ProgramPrepareValue ,PinsBLEError> {
    // Without a bound device nothing is connected and the call fails at once with notBindDevice.
    val device = PinsBLEBindDevice.binded() ?: return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = PinsBLEProgramError.notBindDevice)
    // Captures whether the programmer was connected before this call. Every later failure branch
    // uses it so that only a connection opened by this call is torn down, and a session the caller
    // already had stays up.
    var alreadConnectDevice = false
    PinsBLE.shared.patientProgrammer?.let {
        alreadConnectDevice = it.hasBeenConnected
    }
    // Connects (or reuses the connection to) the bound device with the caller's options; the
    // timeOut parameter is not passed on.
    connectPatientProgrammer(options, device).let { connectResult ->
        if (!connectResult.isSuccess)
            // A failed connect is passed straight back with its own error and needs no cleanup,
            // because nothing further was set up.
            return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = connectResult.error)

        // A success result that carries no device is still treated as a failure, reusing whatever
        // error the connect result holds.
        val connectedDevice = connectResult.resultInfo
            ?: return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = connectResult.error)
        // The returned device must be the very device held in patientProgrammer and must report
        // hasBeenConnected. Otherwise the state the later steps rely on is not there, and the call
        // ends with deviceNotConnect.
        if (patientProgrammer != connectedDevice || !connectedDevice.hasBeenConnected) {
            //连接失败

            if (!alreadConnectDevice && patientProgrammer == connectedDevice)
                // Disconnects only if the connection is new and patientProgrammer points at this
                // device; a pre-existing session or a different device is never dropped here.
                disconnectPatientProgrammer()

            return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        // The communication object is created lazily on the first prepare. For IPG types it stays
        // null, so the callers' null checks still fail them.
        if (patientProgrammerCommuicationObject == null)
            createPatientProgrammerCommuicationObject(deviceType = connectedDevice.deviceType)


        // The MTU request is sent only when the device's mtu equals exactly 20; any other value is
        // left as it is. A failed MTU request fails the whole prepare, and a connection opened by
        // this call is dropped.
        if (connectedDevice.mtu == 20) {
            connectedDevice.setBLEMTU(PinsBLEConfig.DEVICE_MAX_MTU).let {
                if (!it.isSuccess) {
                    if (!alreadConnectDevice && patientProgrammer == connectedDevice)
                        disconnectPatientProgrammer()

                    return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(error = it.error)
                }
            }
        }
        // Reuses the command factory cached on patientProgramService. If there is none, one is
        // built for the device type and cached only when it really is a
        // PinsBLEPatientProgrammerCommandFactory, so a failed cast leaves the cache empty for the
        // next attempt.
        patientProgramService.commandFactory.let { factory ->
            var baleFactory = factory
            if (baleFactory == null) {
                baleFactory = PinsBLEDevice.createPatientControllerFactory(
                    connectedDevice.deviceType
                ) as? PinsBLEPatientProgrammerCommandFactory
                if (baleFactory != null) {
                    patientProgramService.commandFactory = baleFactory
                }
            }

            // Reached when no factory could be produced; the call fails with factoryNotInit after
            // the usual conditional disconnect.
            if (baleFactory == null) {
                if (!alreadConnectDevice && patientProgrammer == connectedDevice)
                    disconnectPatientProgrammer()
                return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
            }

            // Bundles everything a command exchange needs: the connected device, the factory, and
            // a command baler and response opener from the device's agreement. The baler is
            // created with argument 1.
            val value = R803ProgramPrepareValue(
                currentDevice = connectedDevice,
                factory = baleFactory,
                baler = connectedDevice.deviceAgreement.createCommandBaler(1),
                opener = connectedDevice.deviceAgreement.createCommandResponseBaleOpener())
            // The extra setup below runs only on a connection opened by this call. Later prepares
            // against the same live connection skip it, so parameters are fetched and the event is
            // posted once per connection.
            if (!alreadConnectDevice) {
                // Charger parameters are fetched only when four conditions all hold: the caller
                // asked for them, the device is a new charger or programmer, the connect options
                // do not include BIND_DEVICE_SECURITY, and the app type needs charge parameters.
                if (fetchChargerParams && connectedDevice.deviceType.isNewChargerOrProgrammer() && !options.contains(PinsBLEConnectOption.BIND_DEVICE_SECURITY) && appType.needGetChargeParam()) {
                    // patientProgrammerParams runs its own prepare. By now patientProgrammer
                    // reports hasBeenConnected, so that nested prepare takes the already-connected
                    // path, skips this block and ends the recursion after one level. The nested
                    // call also sees itself as not opening the connection, so it does not apply
                    // the parameters; step 119 does that here.
                    patientProgrammerParams().let {
                        if (!it.isSuccess) {
                            // No alreadConnectDevice test is needed here, because this branch runs
                            // only on a connection opened by this call.
                            if (patientProgrammer == connectedDevice)
                                disconnectPatientProgrammer()

                            return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(error = it.error)
                        }
                        // Pushes the parameters just read into the program service for this device
                        // type. A failure here also drops the fresh connection and fails the
                        // prepare.
                        patientProgramService.onPatientProgrammerParametersReady(connectedDevice.deviceType).let {
                            if (!it.isSuccess) {
                                if (patientProgrammer == connectedDevice)
                                    disconnectPatientProgrammer()

                                return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(error = it.error)
                            }
                        }
                    }
                }
                // Posts the plain string event "RechargerConn" on the default EventBus. It is
                // posted after every fresh connection that got this far, including the case where
                // the parameter fetch was skipped.
                EventBus.getDefault().post("RechargerConn")
            }
            // Success returns the bundle and leaves the connection open for the calling operation.
            return PinsBLEResult<R803ProgramPrepareValue,PinsBLEError>().success(value)
        }

    }
}

/**
 * Although declared suspend, the function only launches a GlobalScope job and returns at once; the
 * outcome arrives through completion, which gets exactly one of the map or the error.
 */
suspend fun PinsBLE.obtainChargerBasicInfo(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
                                               PinsBLEError?) -> Unit) {
    // Runs on the shared single-thread dispatcher, like most operations here, so their steps are
    // scheduled on that one thread.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {

        // Connect, MTU and factory setup; any failure is logged and reported without touching the
        // device further.
        val operationResult = this@obtainChargerBasicInfo.patientProgrammerPrepare()
        if (!operationResult.isSuccess) {
            PinsBLELogUtils.share.apply {
                PinsBLELogWaring("获取充电器基本信息失败，${PinsBLEErrorDescription(operationResult.error)}")
            }
            completion(null, operationResult.error)
            return@launch
        }
        // Null here means the connected device type is an IPG, for which no communication object
        // is created.
        if (this@obtainChargerBasicInfo.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.apply {
                PinsBLELogWaring("获取充电器基本信息失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            }
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // Calls the communication object's own obtainChargerBasicInfo; the safe call yields null
        // only if the field was cleared after the check above, and that case gets the same error.
        val result = this@obtainChargerBasicInfo.patientProgrammerCommuicationObject?.obtainChargerBasicInfo()
        if (result == null) {
            PinsBLELogUtils.share.apply {
                PinsBLELogWaring("获取充电器基本信息失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            }
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // On success the parsed map goes to completion with a null error; on failure the map is
        // null.
        if (!result.isSuccess) {
            completion(null, result.error)
        }
        else {
            completion(result.resultInfo, null)
        }
    }
}

/**
 * Callback wrapper around the suspend patientProgrammerParams below, launched on the single-thread
 * dispatcher; it adds no logging of its own.
 */
fun PinsBLE.patientProgrammerParams(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?,
                                               PinsBLEError?) -> Unit) {
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        // The call without a completion argument resolves to the suspend overload, not to this
        // function.
        val operationResult = this@patientProgrammerParams.patientProgrammerParams()
        if (!operationResult.isSuccess) {
            completion(null, operationResult.error)
        }
        else {
            completion(operationResult.resultInfo, null)
        }
    }
}

/**
 * Reads the programmer's parameter map and, when this call opened the connection, feeds it to the
 * program service. On the way it updates the stored Bluetooth security status of the bound device
 * from the chargerSafeSwitch value.
 */
suspend fun PinsBLE.patientProgrammerParams() :  PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>  {
    // true when the patient programmer was not connected before this call; the connection made here is then dropped again on failure
    val originIsConnected = (this.patientProgrammer?.hasBeenConnected == true).not()
    // When prepare opens a fresh connection with the fetch conditions met, it already runs this
    // function once nested, so the device is queried again below.
    val operationResult = this.patientProgrammerPrepare()
    if (!operationResult.isSuccess) {
        PinsBLELogUtils.share.apply {
            PinsBLELogWaring("获取充电器参数息失败，${PinsBLEErrorDescription(operationResult.error)}")
        }
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operationResult.error)
    }
    // A successful prepare with no currentDevice is reported as deviceNotConnect.
    val targetDevice = operationResult.resultInfo?.currentDevice ?:
    return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
    // Id and type are captured now because the security-status lookup below needs them after
    // further suspension points.
    val deviceId = targetDevice.deviceId
    val deviceType = targetDevice.deviceType
    if (this.patientProgrammerCommuicationObject == null) {
        // Uses identity (===) so the disconnect happens only if the connection was opened by this
        // call and patientProgrammer is still the exact device object that was prepared.
        if (originIsConnected && this.patientProgrammer === targetDevice) {
            disconnectPatientProgrammer()
        }
        PinsBLELogUtils.share.apply {
            PinsBLELogWaring("获取充电器参数息失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
        }
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure( error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
    }
    // A null result can come only from the field being cleared after the check above, and it is
    // handled the same way.
    val parameterResult = this.patientProgrammerCommuicationObject?.patientProgrammerParams()
    if (parameterResult == null) {
        if (originIsConnected && this.patientProgrammer === targetDevice) {
            disconnectPatientProgrammer()
        }
        PinsBLELogUtils.share.apply {
            PinsBLELogWaring("获取充电器参数息失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
        }
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
    }
    // A device-level failure is returned as the communication object produced it, after the
    // conditional disconnect.
    if (!parameterResult.isSuccess) {
        if (originIsConnected && this.patientProgrammer === targetDevice) {
            disconnectPatientProgrammer()
        }
        return parameterResult
    }
    // Parameters are used only while the prepared device is still the current, connected
    // programmer; otherwise the call reports deviceNotConnect even though a reply was read.
    if (this.patientProgrammer === targetDevice && targetDevice.hasBeenConnected) {
        // the charger safe switch value tells the bluetooth security status of the device
        val safeSwitchValue = parameterResult.resultInfo?.get(PinsBLEPatientProgrammarResReformerKey.chargerSafeSwitch)?.parser as? Number
        // A missing entry or a non-numeric parser value is passed to fromRawValue as -1.
        val status = BluetoothSecurityStatus.fromRawValue(safeSwitchValue?.toInt() ?: -1)
        // The stored security status is updated only in deviceStatus mode and only when the device
        // reported a status other than unknown.
        if (this.defaultNeedSecurity == BluetoothSecurityMode.deviceStatus && status != BluetoothSecurityStatus.unknown) {
            val pinsBLEBindableDevice = PinsBLEBindDevice.getTargetBindDevice(deviceId, deviceType)
            // Only bind-device types that require security authentication get their status
            // updated; other types, or a device with no bind record, are left unchanged.
            if (pinsBLEBindableDevice != null && pinsBLEBindableDevice.type.needSendSSecurityAuth()) {
                PinsBLEBindDevice.updateBluetoothSecurityStatus(pinsBLEBindableDevice, status)
            }
        }
        // Returns at once when the connection already existed, or when the device or app type
        // needs no charge parameters; only a call that opened the connection itself goes on to
        // apply them.
        if (!originIsConnected || !deviceType.isNewChargerOrProgrammer() || !appType.needGetChargeParam()) {
            return parameterResult
        }
        // Applies the parameters to the program service. On success the device's result is
        // returned; on failure the connection this call opened is dropped and updateResult's error
        // is returned instead.
        val updateResult = this.patientProgramService.onPatientProgrammerParametersReady(deviceType)
        if (updateResult.isSuccess) {
            return parameterResult
        }
        if (this.patientProgrammer === targetDevice) {
            disconnectPatientProgrammer()
        }
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = updateResult.error)
    }
    // Reached when the prepared device stopped being the connected programmer while the parameters
    // were read.
    return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
}

/**
 * 修改远程程控模式
 * @param mode 0-关闭远程程控功能，1-开放远程程控功能
 */
suspend fun PinsBLE.setRemoteMode(mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
    // Suspend variant: mode goes unchanged to the communication object after a successful prepare.
    val prepareResult = this@setRemoteMode.patientProgrammerPrepare()
    if (!prepareResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "修改远程程控模式失败，${PinsBLEErrorDescription(prepareResult.error)}"
        )
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>()
            .failure(error = prepareResult.error)
    }
    // The elvis branch logs and returns from setRemoteMode itself, because return inside run
    // leaves the enclosing function.
    val remoteModeResult = patientProgrammerCommuicationObject?.setRemoteMode(mode)
        ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "修改远程程控模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}"
            )
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>()
                .failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
    // The device's result, success or failure, is returned without any wrapping.
    return remoteModeResult
}

/**
 * 修改远程程控模式
 * @param mode 0-关闭远程程控功能，1-开放远程程控功能
 */
fun PinsBLE.setRemoteMode(
    mode: Int,
    completion: (map: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit
) {
    // Callback variant with the same steps as the suspend version, run on the single-thread
    // dispatcher; completion receives either the map or the error.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "修改远程程控模式失败，${PinsBLEErrorDescription(prepareResult.error)}"
            )
            completion(null, prepareResult.error)
            return@launch
        }
        // Explicit null guard; for an IPG device type the communication object is never created,
        // so this branch reports IPGCommunicationProtocolNotInit.
        patientProgrammerCommuicationObject ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "修改远程程控模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}"
            )
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // A second guard covers the field turning null between the check and the call; it gives
        // the same error.
        val remoteModeResult = patientProgrammerCommuicationObject?.setRemoteMode(mode) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "修改远程程控模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}"
            )
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The early return on failure ends the coroutine, so completion runs only once.
        if (!remoteModeResult.isSuccess) {
            completion(null, remoteModeResult.error)
            return@launch
        } else {
            completion(remoteModeResult.resultInfo, null)
        }
    }
}

/**
 * 设置充电器匹配IPG地址
 * @param operatorType： 操作类型， 0-取消匹配，1-注册
 * @param status：   当前程控状态字，分别为: 0- 首次与IPG匹配连接，1-重新与IPG重连，2-由于低电量蓝牙断开了，重连的时候IPG需要广播
 * @param mac： 蓝牙mac地址
 * @param serial: Long类型字符串，当前程控的IPG的序列号
 */
suspend fun PinsBLE.setIPGMac(
    operatorType: Int,
    status: Int,
    mac: String,
    serial: String = "",
): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
    // All four arguments go unchanged to the communication object once prepare has succeeded.
    val prepareResult = this@setIPGMac.patientProgrammerPrepare()
    if (!prepareResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "设置充电器匹配IPG地址失败，${PinsBLEErrorDescription(prepareResult.error)}"
        )
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>()
            .failure(error = prepareResult.error)
    }
    // When the communication object is null the result is IPGCommunicationProtocolNotInit; unlike
    // the prepare failure above, this path writes no log line.
    return patientProgrammerCommuicationObject?.setIPGMac(
        operatorType = operatorType,
        status = status,
        mac = mac,
        serial = serial
    )
        ?: PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>()
            .failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
}

/**
 * 设置充电器匹配IPG地址
 * @param operatorType： 操作类型， 0-取消匹配，1-注册
 * @param status：   当前程控状态字，分别为: 0- 首次与IPG匹配连接，1-重新与IPG重连，2-由于低电量蓝牙断开了，重连的时候IPG需要广播
 * @param mac： 蓝牙mac地址
 * @param serial: Long类型字符串，当前程控的IPG的序列号
 */
fun PinsBLE.setIPGMac(
    operatorType: Int,
    status: Int,
    mac: String,
    serial: String = "",
    completion: (map: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit
) {
    // Callback variant of setIPGMac, launched on the single-thread dispatcher; serial defaults to
    // an empty string as in the suspend version.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "设置充电器匹配IPG地址失败，${PinsBLEErrorDescription(prepareResult.error)}"
            )
            completion(null, prepareResult.error)
            return@launch
        }
        // A null result means no communication object was available; the next branch logs this and
        // reports it.
        val result = patientProgrammerCommuicationObject?.setIPGMac(
            operatorType = operatorType,
            status = status,
            mac = mac,
            serial = serial
        )
        if (result == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "设置充电器匹配IPG地址失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}"
            )
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // Completion gets the parsed map on success or the device's error on failure, never both.
        if (result.isSuccess) {
            completion(result.resultInfo, null)
        } else {
            completion(null, result.error)
        }
    }
}

// Patient programmer helpers: volume, prompt tone type and communication mode settings,
// each run on the shared single-thread dispatcher after a prepare step.
fun PinsBLE.patientProgrammerVolumeSetting(volume:Int,completion: (Map<PinsBLEPatientProgrammarResReformerKey,ParserInfo>?, PinsBLEError?) -> Unit){
    // volume goes unchanged to the communication object. completion is called exactly once, on the
    // first failing step or with the final result.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改音量失败，${PinsBLEErrorDescription(prepareResult.error as PinsBLEError)}")
            // return@launch with the completion call runs the callback and then ends the
            // coroutine, so none of the later steps run.
            return@launch completion(null, prepareResult.error)
        }
        if (patientProgrammerCommuicationObject==null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg ="修改音量失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        // The extra null check after the call catches the field being cleared between the guard
        // and this call.
        val result = patientProgrammerCommuicationObject?.patientProgrammerVolumeSetting(volume)
        if (result == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改音量失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        // A successful result hands over resultInfo with a null error; any failure forwards the
        // device's error.
        if (result.isSuccess!!){
            return@launch completion(result.resultInfo,null)
        }else{
            return@launch completion(null,result.error)
        }
    }
}
/**
 * tonyTipStatus defaults to 0 and is passed unchanged, together with toneType, to the
 * communication object.
 */
fun PinsBLE.patientProgrammerPromptToneTypeSetting(toneType:Int,tonyTipStatus:Int = 0,completion: (Map<PinsBLEPatientProgrammarResReformerKey,ParserInfo>?, PinsBLEError?) -> Unit){
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改提示音类型失败，${PinsBLEErrorDescription(prepareResult.error as PinsBLEError)}")
            return@launch completion(null, prepareResult.error)
        }
        if (patientProgrammerCommuicationObject==null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg ="修改提示音类型失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        // Both arguments reach the device in the order toneType, tonyTipStatus.
        val result = patientProgrammerCommuicationObject?.patientProgrammerPromptToneTypeSetting(toneType,tonyTipStatus)
        if (result == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改提示音类型失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        if (result.isSuccess!!){
            return@launch completion(result.resultInfo,null)
        }else{
            return@launch completion(null,result.error)
        }
    }

}

/**
 * Same prepare, guard and forward sequence as the volume setting; mode is passed unchanged.
 */
fun PinsBLE.patientProgrammerCommunicationModeSetting(mode:Int,completion: (Map<PinsBLEPatientProgrammarResReformerKey,ParserInfo>?, PinsBLEError?) -> Unit){
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val prepareResult = patientProgrammerPrepare()
        if (!prepareResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改通信方式失败，${PinsBLEErrorDescription(prepareResult.error as PinsBLEError)}")
            return@launch completion(null, prepareResult.error)
        }
        if (patientProgrammerCommuicationObject==null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg ="修改通信方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        // The result map from the device is handed to completion unmodified on success.
        val result = patientProgrammerCommuicationObject?.patientProgrammerCommunicationModeSetting(mode)
        if (result == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改通信方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            return@launch completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
        }
        if (result.isSuccess!!){
            return@launch completion(result.resultInfo,null)
        }else{
            return@launch completion(null,result.error)
        }
    }
}

// =====================  patientProgrammer clock start =====================

/**
 * 校准患者程控器时钟，结果通过 completion 回调
 */
fun PinsBLE.patientProgrammerClockCalibration(date: Long, completion: (data: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit) {

    //切换到单线程进行操作
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        // The date value is forwarded as given; any conversion is done by the communication
        // object.
        val result1 = patientProgrammerPrepare()
        if (!result1.isSuccess) {//有错误，回调错误信息
            PinsBLELogUtils.share.PinsBLELogWaring(message = "校准时钟失败，${PinsBLEErrorDescription(result1.error)}")
            completion(null, result1.error)
            return@launch
        } else if (patientProgrammerCommuicationObject == null) {//没错误，但是不处于连接状态
            PinsBLELogUtils.share.PinsBLELogWaring(message = "校准时钟失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }

        //此处可以保证patientProgrammerCommuicationObject不为null
        val result2 = patientProgrammerCommuicationObject?.patientProgrammerClockCalibration(date) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "校准时钟失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }

        // Completion receives either the parsed map or the device's error.
        if (!result2.isSuccess) {
            completion(null, result2.error)
        } else {
            completion(result2.resultInfo, null)
        }
    }
}
// =====================  patientProgrammer clock end =====================

// =====================  patientProgrammer charging method start =====================
/**
 * 修改患者程控器充电方式，结果通过 completion 回调
 */
fun PinsBLE.patientProgrammerChargingMethodSetting( type: Int, mode: Int, completion: (data: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit) {

    //切换到单线程进行操作
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        // type and mode are forwarded in that order once prepare succeeds.
        val result1 = patientProgrammerPrepare()
        if (!result1.isSuccess) {//有错误，回调错误信息
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${PinsBLEErrorDescription(result1.error)}")
            completion(null, result1.error)
            return@launch
        } else if (patientProgrammerCommuicationObject == null) {//没错误，但是不处于连接状态
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        //此处可以保证patientProgrammerCommuicationObject不为null
        val result2 = patientProgrammerCommuicationObject?.patientProgrammerChargingMethodSetting(type, mode) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The device's error or resultInfo is handed to completion, one of the two arguments
        // always null.
        if (!result2.isSuccess) {
            completion(null, result2.error)
        } else {
            completion(result2.resultInfo, null)
        }
    }
}
/**
 * 修改患者程控器充电方式，直接返回结果
 */
suspend fun PinsBLE.patientProgrammerChargingMethodSetting( type: Int, mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
    // Suspend twin of the callback version with the same checks and the same errors, returned as a
    // PinsBLEResult instead of through a callback.
    val result1 = patientProgrammerPrepare()
    if (!result1.isSuccess) {//有错误，返回错误信息
        PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${PinsBLEErrorDescription(result1.error)}")
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = result1.error)
    } else if (patientProgrammerCommuicationObject == null) {//没错误，但是不处于连接状态
        PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
    }
    //此处可以保证patientProgrammerCommuicationObject不为null
    return patientProgrammerCommuicationObject?.patientProgrammerChargingMethodSetting(type, mode) ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "修改充电方式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = CommunicationProtocolError.IPGCommunicationProtocolNotInit)
    }
}
// =====================  patientProgrammer charging method end =====================

@OptIn(DelicateCoroutinesApi::class)
fun PinsBLE.obtainChargerCharingTestData(on:Boolean,completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit){
    // on is passed unchanged to the communication object; the steps run on the shared
    // single-thread dispatcher.
    GlobalScope.launch( PinsBLE.shared.singleThreadDispatcher) {
        val result = this@obtainChargerCharingTestData.patientProgrammerPrepare()
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = null,"获取充电测试数据失败，"+PinsBLEErrorDescription(result.error))
            completion(null, result.error)
            return@launch
        }
        if (this@obtainChargerCharingTestData.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = null,"获取充电测试数据失败，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        val chargResult = this@obtainChargerCharingTestData.patientProgrammerCommuicationObject?.obtainChargerCharingTestData(on)
        if (chargResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = null,"获取充电测试数据失败，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // After the null check above, the safe calls here behave exactly like a plain isSuccess
        // test on chargResult.
        if (chargResult?.isSuccess==false) {
            completion(null, chargResult?.error)
            return@launch
        }else {
            completion(chargResult.resultInfo,null)
        }


    }
}

/**
 * Reads the charger's charging status with the same prepare, null-guard and forward steps.
 */
fun PinsBLE.obtainChargerChargingStatus(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit){
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val result = this@obtainChargerChargingStatus.patientProgrammerPrepare()
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = null, "获取充电状态失败，" + PinsBLEErrorDescription(result.error))
            completion(null, result.error)
            return@launch
        }
        if (this@obtainChargerChargingStatus.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = null, "获取充电状态失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        val chargStatusResult = this@obtainChargerChargingStatus.patientProgrammerCommuicationObject?.obtainChargerChargingStatus()
        if (chargStatusResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = null,"获取充电状态失败，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // Failure forwards the device's error; success forwards its map.
        if (chargStatusResult?.isSuccess==false) {
            completion(null, chargStatusResult?.error)
            return@launch
        }else {
            completion(chargStatusResult.resultInfo,null)
        }

    }
}

/**
 * Sends the recovery-settings command with the same steps; its log lines share one message prefix
 * for every failure path.
 */
fun PinsBLE.patientProgrammerRecoverySettings(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit){
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val result = this@patientProgrammerRecoverySettings.patientProgrammerPrepare()
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = null,"进入boot模式，"+PinsBLEErrorDescription(result.error))
            completion(null, result.error)
            return@launch
        }
        if (this@patientProgrammerRecoverySettings.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = null,"进入boot模式，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // No arguments are needed; the command content is built entirely by the communication
        // object.
        val recoverySettingsResult = this@patientProgrammerRecoverySettings.patientProgrammerCommuicationObject?.patientProgrammerRecoverySettings()
        if (recoverySettingsResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(function = null,"进入boot模式，"+CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (recoverySettingsResult?.isSuccess==false) {
            completion(null, recoverySettingsResult?.error)
            return@launch
        }else {
            completion(recoverySettingsResult.resultInfo,null)
        }

    }
}

/**
 * sn is forwarded unchanged after prepare; the steps run on the shared single-thread dispatcher.
 */
fun PinsBLE.patientProgrammerSnSetting(sn: String, completion: (contentDic : Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error : PinsBLEError?) -> Unit){
    //整体流程放入单线程中设置
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        //检测程控蓝牙设备是否已经连接，没有连接返回错误
        val result = this@patientProgrammerSnSetting.patientProgrammerPrepare()
        if (result.isSuccess == false){
            PinsBLELogUtils.share.PinsBLELogWaring(null, "序列号设置，" + PinsBLEErrorDescription(result.error as PinsBLEError))
            completion(null, result.error)
            return@launch
        }
        //如果patientProgrammerCommuicationObject为空返回错误
        if (this@patientProgrammerSnSetting.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "序列号设置，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        //发送数据并且解析结果
        val result2 = this@patientProgrammerSnSetting.patientProgrammerCommuicationObject?.patientProgrammerSnSetting(sn)
        if (result2 == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "序列号设置，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!result2.isSuccess) {
            completion(null, result2.error)
        } else {
            completion(result2.resultInfo, null)
        }
    }
}
/**
 * coliType is forwarded unchanged; the error paths match the serial number setting.
 */
fun PinsBLE.patientProgrammerColiSelect(coliType : Int, completion: (contentDic : Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error : PinsBLEError?) -> Unit){
    //整体流程放入单线程中设置
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        //检测程控蓝牙设备是否已经连接，没有连接返回错误
        val result = this@patientProgrammerColiSelect.patientProgrammerPrepare()
        if (result.isSuccess == false){
            PinsBLELogUtils.share.PinsBLELogWaring(null, "线圈切换失败，" + PinsBLEErrorDescription(result.error as PinsBLEError))
            completion(null, result.error)
            return@launch
        }
        //如果patientProgrammerCommuicationObject为空返回错误
        if (this@patientProgrammerColiSelect.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "线圈切换失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        //发送数据并且解析结果
        val result2 = this@patientProgrammerColiSelect.patientProgrammerCommuicationObject?.patientProgrammerColiSelect(coliType)
        if (result2 == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "线圈切换失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The device's error or parsed map is handed to completion.
        if (!result2.isSuccess) {
            completion(null, result2.error)
        } else {
            completion(result2.resultInfo, null)
        }
    }
}
/**
 * logType is forwarded unchanged; the result map comes back through completion.
 */
fun PinsBLE.patientProgrammerErrorLog(logType: Int, completion: (contentDic : Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error : PinsBLEError?) -> Unit){
    //整体流程放入单线程中设置
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        //检测程控蓝牙设备是否已经连接，没有连接返回错误
        val result = this@patientProgrammerErrorLog.patientProgrammerPrepare()
        if (result.isSuccess == false){
            PinsBLELogUtils.share.PinsBLELogWaring(null, "日志设置失败，" + PinsBLEErrorDescription(result.error as PinsBLEError))
            completion(null, result.error)
            return@launch
        }
        //如果patientProgrammerCommuicationObject为空返回错误
        if (this@patientProgrammerErrorLog.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "日志设置失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        //发送数据并且解析结果
        val result2 = this@patientProgrammerErrorLog.patientProgrammerCommuicationObject?.patientProgrammerErrorLog(logType)
        if (result2 == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "日志设置失败，" + CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // Completion gets either the error or the map, never both.
        if (!result2.isSuccess) {
            completion(null, result2.error)
        } else {
            completion(result2.resultInfo, null)
        }
    }
}

/**
 * 线圈校准
 */
public fun PinsBLE.coilCalibration(completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // Coil calibration takes no arguments; it runs prepare, checks the communication object and
    // forwards the result.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val bleResult = this@coilCalibration.patientProgrammerPrepare()
        if (!bleResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "线圈校准失败，${PinsBLEErrorDescription(bleResult.error)}")
            completion(null, bleResult.error)
            return@launch
        }
        if (this@coilCalibration.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "线圈校准失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // A null result can only come from the communication object having been cleared after the
        // guard.
        val bleSetResult = this@coilCalibration.patientProgrammerCommuicationObject?.coilCalibration()
        if (bleSetResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "线圈校准失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!bleSetResult.isSuccess) {
            completion(null, bleSetResult.error)
        } else {
            completion(bleSetResult.resultInfo, null)
        }
    }
}

/**
 * 设置充电器安全认证开关
 * @param on 是否开启
 * @param completion 结果回调
 */
public fun PinsBLE.setChargerSafeAuthSwitch(on: Boolean, completion: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // on is forwarded unchanged to the communication object, which sends the switch command.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher) {
        val bleResult = this@setChargerSafeAuthSwitch.patientProgrammerPrepare()
        if (!bleResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置充电器安全认证开关失败，${PinsBLEErrorDescription(bleResult.error)}")
            completion(null, bleResult.error)
            return@launch
        }
        if (this@setChargerSafeAuthSwitch.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置充电器安全认证开关失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        val bleSetResult = this@setChargerSafeAuthSwitch.patientProgrammerCommuicationObject?.setChargerSafeAuthSwitch(on)
        if (bleSetResult == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "设置充电器安全认证开关失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // Completion receives the parsed map on success or the device's error on failure.
        if (!bleSetResult.isSuccess) {
            completion(null, bleSetResult.error)
        } else {
            completion(bleSetResult.resultInfo, null)
        }
    }
}

/**
 * 开启或关闭按键功能
 */
fun PinsBLE.setKeyFunction(
    onOff: Int,
    mode: Int,
    completion: (params: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit
) {
    // 在单线程调度器上执行
    GlobalScope.launch(context = PinsBLE.shared.singleThreadDispatcher) {
        // Besides connecting, prepare supplies the factory whose reformedInfo holds the software
        // version and stroke switch used below.
        val checkResult = patientProgrammerPrepare()
        if (!checkResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败，${PinsBLEErrorDescription(checkResult.error)}")
            completion(null, checkResult.error)
            return@launch
        }

        if (patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }

        // Captures the object checked above, so the final command goes to this instance even if
        // the nested handshake and parameter read change the shared field.
        val communicationObject = patientProgrammerCommuicationObject

        // C703 软件 V2.1 及以上、开启按键且卒中开关为 0 时，
        // 先预握手并读取程控仪参数，改用读取到的卒中功能模式。
        val c703SoftwareVersion = checkResult.resultInfo?.factory?.reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.softVersion)
        // Both values come from the factory's cached reformedInfo, not from a fresh read.
        val strokeSwitchInfo = checkResult.resultInfo?.factory?.reformedInfo?.get(PinsBLEPatientProgrammarResReformerKey.strokeFunctionSwitch)
        // A missing entry or a parser value that is not an Int counts as 0.
        val strokeSwitchValue = strokeSwitchInfo?.parser as? Int ?: 0
        // True only when the key function is being turned on (onOff above 0) while the stroke
        // switch reads 0; for example onOff 1 with switch 0 gives true, and onOff 0 always gives
        // false.
        val isStrokeDisabled = onOff > 0 && strokeSwitchValue == 0 // 卒中关闭
        // The extra handshake and read happen only for a C703 device, with the condition above,
        // whose software version passes isC703KeyFunctionPrepareRequired.
        val needSetStrokeMode = checkResult.resultInfo?.currentDevice?.deviceType == PinsBLEDeviceType.C703 && isStrokeDisabled && isC703KeyFunctionPrepareRequired(c703SoftwareVersion)
        val finalMode = if (needSetStrokeMode) {
            // 先发送预握手
            val handshakeResult = ipgCommService.sendpreHandShakes()
            // A failed pre-handshake ends the call with its error; the key-function command is not
            // sent.
            if (!handshakeResult.isSuccess) {
                val error = handshakeResult.error
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败，预握手失败，${PinsBLEErrorDescription(error)}")
                completion(null, error)
                return@launch
            }
            // The connection already exists at this point, so this read does not apply parameters
            // to the program service.
            val paramsResult = patientProgrammerParams()
            if (!paramsResult.isSuccess) {
                val error = paramsResult.error
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败.获取程控仪参数失败，${PinsBLEErrorDescription(error)}")
                completion(null,error)
                return@launch
            }
            val strokeModeInfo = paramsResult.resultInfo?.get(PinsBLEPatientProgrammarResReformerKey.strokeFunctionMode)
            // On this path the mode comes from the device's strokeFunctionMode, or 0 if it is
            // absent or not an Int. The caller's mode is ignored: for a C703 at V2.1 with the
            // switch at 0 and a stored mode of 2, the command is sent with 2.
            val resultMode = strokeModeInfo?.parser as? Int ?: 0
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "读取的卒中功能模式strokeFunctionMode：$resultMode")
            resultMode
        } else {
            mode
        }
        // Sends onOff with the mode chosen above through the captured object.
        val result = communicationObject?.setKeyFunction(onOff, finalMode)
        if (result == null) {
            // Only onOff equal to 1 is logged with the "on" wording; every other value uses the
            // "off" wording.
            val action = if (onOff == 1) "开启" else "关闭"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "${action}按键功能失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The device's error or resultInfo goes to completion.
        if (!result.isSuccess) {
            completion(null, result.error)
        } else {
            completion(result.resultInfo, null)
        }
    }
}

/**
 * Decides from raw version bytes whether a C703 needs the stroke-mode preparation; only versions
 * 2.1 and later qualify.
 */
fun isC703KeyFunctionPrepareRequired(softVersion: ParserInfo?): Boolean {
    val versionBytes = softVersion?.origin
    if (versionBytes == null || versionBytes.size < 2) {
        // 未读取到版本时按 V2.1 以前版本处理
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "C703按键功能未读取到软件版本，按V2.1以前版本处理")
        return false
    }
    // The first origin byte is read as the major version and the second as the minor version;
    // bytes beyond the second are ignored.
    val majorVersion = versionBytes[0]
    val minorVersion = versionBytes[1]
    // Example: bytes 2,1 give true; 2,0 false; 3,0 true; 1,9 false. Byte values compare as signed,
    // so a byte of 0x80 or above counts as negative.
    return majorVersion > 2 || (majorVersion == 2 && minorVersion >= 1)
}

/**
 * 设置PPM模式
 */
fun PinsBLE.setPPMMode(
    mode: Int,
    completion: (params: Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, error: PinsBLEError?) -> Unit
) {
    // mode is forwarded to setPPMFrequencyMode after the usual prepare and null checks.
    GlobalScope.launch(context = PinsBLE.shared.singleThreadDispatcher) {
        val checkResult = patientProgrammerPrepare()
        if (!checkResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM模式失败，${PinsBLEErrorDescription(checkResult.error)}")
            completion(null, checkResult.error)
            return@launch
        }

        if (patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }

        // A null result means no communication object was available; the next branch logs this and
        // reports IPGCommunicationProtocolNotInit.
        val result = patientProgrammerCommuicationObject?.setPPMFrequencyMode(mode)
        if(result == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM模式失败，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(null, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        if (!result.isSuccess) {
            completion(null, result.error)
        } else {
            completion(result.resultInfo, null)
        }
    }

}

// PATIENT PROGRAMMER

// patientProgrammer

/**
 * 获取充电设备信息
 * - Parameter completion: 结果 充电设备信息
 */
internal fun PinsBLE.getChargeDeviceInfo(completion: (PinsBLEResult<PinsBLEResponseResult, PinsBLEError>) -> Unit) {
    // Unlike most operations here this runs on Dispatchers.Default, not on the shared
    // single-thread dispatcher, and it wraps every outcome in a PinsBLEResult instead of split
    // callback arguments.
    GlobalScope.launch(Dispatchers.Default){
        val prepareResult = this@getChargeDeviceInfo.patientProgrammerPrepare()
        if (!prepareResult.isSuccess) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = prepareResult.error))
            return@launch
        }
        // A missing communication object is reported as factoryNotInit here rather than
        // IPGCommunicationProtocolNotInit, and without logging.
        if (this@getChargeDeviceInfo.patientProgrammerCommuicationObject == null) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit))
            return@launch
        }
        // A null reply from GetDeviceInfo becomes responseError.
        val response = this@getChargeDeviceInfo.patientProgrammerCommuicationObject?.GetDeviceInfo() ?: kotlin.run {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError))
            return@launch
        }
        if (!response.isSuccess) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = response.error))
            return@launch
        }
        // A successful response is handed on as the same result object.
        completion(response)
    }
}

/**
 * 获取充电日志
 * - Parameter data: 充电日志请求数据列表
 * - Parameter mIProportionListener: 当前进度回调
 * - Parameter completion: 结果 充电日志
 */
internal fun PinsBLE.getChargeLog(data: List<ByteArray>,
                                  mIProportionListener: IProportionListener,
                                  completion: (PinsBLEResult<PinsBLEResponseResult, PinsBLEError>) -> Unit) {
    // Also on Dispatchers.Default. data is the list of request payloads and mIProportionListener
    // receives progress; both pass unchanged to GetChargingLog.
    GlobalScope.launch(Dispatchers.Default){
        val prepareResult = this@getChargeLog.patientProgrammerPrepare()
        if (!prepareResult.isSuccess) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = prepareResult.error))
            return@launch
        }
        if (this@getChargeLog.patientProgrammerCommuicationObject == null) {
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit))
            return@launch
        }
        // A null reply is logged and mapped to responseError; a failed reply is logged with its
        // description before its error is forwarded.
        val response = this@getChargeLog.patientProgrammerCommuicationObject?.GetChargingLog(data, mIProportionListener) ?:kotlin.run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电日志失败：返回结果为空")
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError))
            return@launch
        }
        if (!response.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "获取充电日志失败${PinsBLEErrorDescription(response.error)}")
            completion(PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = response.error))
            return@launch
        }
        // The successful response object is passed to completion as it is.
        completion(response)
    }
}

/**
 *  患者程控仪设置蓝牙安全状态
 * - Parameter enabled: 蓝牙安全连接状态 开：true   关：false
 * - Parameter completion: whether success
 */
fun PinsBLE.patientProgrammerBluetoothSecuritySetting(enabled: Boolean,completion: (Boolean,PinsBLEError?) -> Unit) {
    // Reports a Boolean outcome and, on success, also updates the stored Bluetooth security status
    // of the bound device.
    GlobalScope.launch(PinsBLE.shared.singleThreadDispatcher){
        val prepareResult = this@patientProgrammerBluetoothSecuritySetting.patientProgrammerPrepare()
        if (!prepareResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改蓝牙安全连接状态，${PinsBLEErrorDescription(prepareResult.error)}")
            completion(false, prepareResult.error)
            return@launch
        }
        if (this@patientProgrammerBluetoothSecuritySetting.patientProgrammerCommuicationObject == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改蓝牙安全连接状态，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(false, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // The status is worked out before the command is sent, so it matches the value requested
        // from the device.
        val status = if (enabled)  BluetoothSecurityStatus.on else BluetoothSecurityStatus.off
        val result = this@patientProgrammerBluetoothSecuritySetting.patientProgrammerCommuicationObject?.patientProgrammerBluetoothSecuritySetting(enabled) ?:kotlin.run {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "修改蓝牙安全连接状态，${CommunicationProtocolError.IPGCommunicationProtocolNotInit}")
            completion(false, CommunicationProtocolError.IPGCommunicationProtocolNotInit)
            return@launch
        }
        // On failure the stored security status is left unchanged and completion gets false plus
        // the device's error.
        if (!result.isSuccess) {
            completion(false, result.error)
        } else {
            // 设置成功后绑定设备更新 蓝牙安全状态
            val target = PinsBLEBindDevice.getTargetBindDevice(PinsBLE.shared.patientProgrammer?.deviceId ?: "",
                PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS)
            // The bind device is looked up from PinsBLE.shared.patientProgrammer. When no bind
            // record matches, no status is stored, but completion still reports true.
            if (target != null) {
                PinsBLEBindDevice.updateBluetoothSecurityStatus(target, status)
            }
            completion(true, null)
        }
    }
}
