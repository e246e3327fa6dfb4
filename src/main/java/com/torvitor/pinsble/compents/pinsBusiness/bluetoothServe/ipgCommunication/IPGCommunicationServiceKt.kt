package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.ConnectResult
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.stop
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.disconnectBluetoothIpg
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.disconnectPatientProgrammer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.extension.updateIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.connect
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.joinToString
import com.torvitor.pinsble.utils.CommunicationType
import com.torvitor.pinsble.utils.toHexStringWithFormat
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createIPGCommandFactory
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.BluetoothSecurityMode
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.r803IpgInfo
import com.torvitor.pinsble.utils.PatientTelemetryStatus
import com.torvitor.pinsble.utils.checkCommunnicationSetting
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.getSupportDevice
import android.os.SystemClock
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import android.bluetooth.BluetoothGattCharacteristic
import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandError
import java.util.Arrays
import kotlinx.coroutines.runBlocking

/**
 * IPG types treated as C703 specification models: only these get the one-time start-programming
 * resend with adjusted flags, can end in FALLBACK_BLE or COMPLETED, and fail on a reply with no
 * records. Any other type seen behind a C703 ends at HANDSHAKE_ONLY or fails.
 */
private val c703FirstTypes = setOf(
    PinsBLEDeviceType.G101ANEW,
    PinsBLEDeviceType.G101C,
    PinsBLEDeviceType.G102NEW,
    PinsBLEDeviceType.G104,
    PinsBLEDeviceType.G106,
    PinsBLEDeviceType.G107,
)

// 连接体外蓝牙设备流程
suspend fun IPGCommunicationService.connectBlueToothIPG(
    options: Set<PinsBLEConnectOption>,
    bindDevice: PinsBLEBindDevice,
    operatorType: PinsBLECommandOperatorType,
    timeout: Long
): PinsBLEResult<ConnectResult, PinsBLEError> {
    // Returns a ConnectResult holding the programmer, the BLE IPG, the options and, only when the
    // telemetry step set a status, the operator result from onConnectFinished. Every failure
    // returns at once with that step's own error. The only disconnect made on a failure path here
    // is the programmer's, when its parameter fetch fails.
    val service = this
    // Local copy, so the BLE-only branch below can raise the timeout for the IPG connect and
    // security steps without changing the caller's value.
    var timeout = timeout
    var deviceId: String
    var sn: String
    var type: PinsBLEDeviceType
    var logTxt: String
    // step1 连接设备
    if (options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
        // 首次遥测，连接前如IPG已连接则先断连
        deviceId = bindDevice.deviceId
        // First telemetry always targets the bound device's id, sn and type, whatever is cached
        // from earlier sessions.
        sn = bindDevice.sn
        type = bindDevice.type
        logTxt = "首次遥测,连接绑定设备，deviceType:$type"
        // A connected IPG from an earlier session is disconnected so the first-telemetry connect
        // starts fresh; an unconnected or absent one is only forgotten by clearing the slot.
        val currentBluetoothIpg = PinsBLE.shared.bluetoothIpg
        if (currentBluetoothIpg != null && currentBluetoothIpg.hasBeenConnected) {
            val tName = currentBluetoothIpg.deviceType.name
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "首次遥测连接刺激器，当前IPG已连接，需要主动断连，deviceType:${tName}",
                summaryState = SummaryState.USE_SUMMARY
            )
            PinsBLE.shared.disconnectBluetoothIpg()
        } else {
            PinsBLE.shared.bluetoothIpg = null
        }
    } else {
        // 重新遥测，从缓存获取目标设备；已连接则直接返回，未连接则继续连接
        val tmpTargetDevice = service.getTargetConnectedDevice(operatorType)
        // Without the first-telemetry flag, the device comes from the service cache for this
        // operator type. A missing device is a failure. A connected one returns the current pair
        // with no telemetry result. Otherwise the cached id, name and type are reconnected.
        if (tmpTargetDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "重新遥测，当前设备为空,返回设备信息丢失")
            return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
                null, PinsBLEProgramError.notCacheIPGInfo
            )
        } else if (tmpTargetDevice.hasBeenConnected) {
            val tName = tmpTargetDevice.deviceType
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "重新遥测,获取目标设备，设备已连接,deviceType:${tName}"
            )
            val result = ConnectResult(
                PinsBLE.shared.patientProgrammer, PinsBLE.shared.bluetoothIpg, options,
                null
            )
            return PinsBLEResult<ConnectResult, PinsBLEError>().success(result)
        } else {
            deviceId = tmpTargetDevice.deviceId
            sn = tmpTargetDevice.name
            type = tmpTargetDevice.deviceType
            logTxt = "重新遥测,目标设备已存在，未连接，直接连接，deviceType:${type}"
        }
    }
    PinsBLELogUtils.share.PinsBLELogWaring(msg = logTxt, summaryState = SummaryState.START)
    // Programmer that was already connected before this call. It is captured before connecting so
    // the identity check below can tell a freshly connected programmer from the same object
    // returned again.
    var lastPPM = PinsBLE.shared.patientProgrammer?.takeIf { it.hasBeenConnected }
    // Connects the bound or cached device: for an IPG type it fills the BLE IPG slot, for any
    // other type the programmer slot.
    val resultObj = service.connectBindOrCurrentDevice(options, deviceId, sn, type, timeout)
    if (resultObj.isSuccess.not()) {
        val errorTitleString = PinsBLEErrorDescription(resultObj.error)
        val deviceTypeName = type
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "step1 连接设备失败，$errorTitleString,deviceType:$deviceTypeName,deviceId:$deviceId",
            summaryState = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(null, resultObj.error)
    }
    val ipg = resultObj.resultInfo
    if (ipg == null) {
        val deviceTypeName = type
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "step1 连接设备失败，error:返回设备未空,deviceType:$deviceTypeName,deviceId:$deviceId",
            summaryState = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
            null,
            PinsBLEConnectionError.deviceNotConnect
        )
    }
    // The result goes into the PinsBLE slot that matches its type, because the later steps read
    // the devices from PinsBLE.shared.
    if (ipg.deviceType.isIpg()) {
        PinsBLE.shared.bluetoothIpg = ipg
    } else {
        PinsBLE.shared.patientProgrammer = ipg
    }

    // Charge parameters are fetched only for a non-IPG new-model charger or programmer that is a
    // different instance from lastPPM, and only when the app type asks for them. For example, a
    // call that got back the same already-connected programmer skips the fetch.
    var isNeedGetChargeParam = false
    // 仅对新连接的新型充电器/程控器且应用需要时获取充电参数
    if (ipg.deviceType.isIpg() == false && lastPPM !== ipg && ipg.deviceType.isNewChargerOrProgrammer() && PinsBLE.shared.appType.needGetChargeParam()) {
        isNeedGetChargeParam = true
    }
    if (isNeedGetChargeParam) {
        val patientProgrammerParamsResult = PinsBLE.shared.patientProgrammerParams()
        if (patientProgrammerParamsResult.isSuccess.not()) {
            // 获取参数失败时断开当前程控器
            if (PinsBLE.shared.patientProgrammer === ipg) {
                // Disconnects only when the slot still holds this device, so a programmer that
                // replaced it in the meantime is left connected.
                PinsBLE.shared.disconnectPatientProgrammer()
            }
            return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
                null, patientProgrammerParamsResult.error
            )
        }
    }
    // The flag tells onConnectFinished whether charge parameters were just fetched. Its result
    // info is what the final ConnectResult may carry.
    val finishedResult = service.onConnectFinished(options, ipg, isNeedGetChargeParam
    )
    if (finishedResult.isSuccess.not()) {
        val errorTitleString = PinsBLEErrorDescription(finishedResult.error)
        val deviceTypeName = type
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "连接设备流程，确认刺激器型号/发送程控指令失败，$errorTitleString,deviceType:$deviceTypeName,deviceId:$deviceId",
            summaryState = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(null, finishedResult.error)
    }
    // step2 连接刺激器或者继续绑定流程
    val bleFactory = service.commandsFactory
    if (bleFactory == null) {
        val deviceTypeName = type
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "连接设备流程，未初始化指令工厂，deviceType:$deviceTypeName,deviceId:$deviceId",
            summaryState = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
            null,
            PinsBLEProgramError.factoryNotInit
        )

    }
    // When no BLE link to the IPG is needed (see checkNeedOpenBluetooth), the flow ends here with
    // success, the programmer-side result and no security step.
    if (service.checkNeedOpenBluetooth().not()) {
        val tName = bleFactory.ipgInfo.ipgType.name
        val commType = PinsBLE.shared.communicationType.name
        val bindType = bindDevice.type.name
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "连接设备流程，当前无需激活刺激器蓝牙，deviceType:$tName,communicationType:$commType,bindDeviceType:$bindType",
            summaryState = SummaryState.END_SUCCESS
        )
        val result = ConnectResult(
            PinsBLE.shared.patientProgrammer, PinsBLE.shared.bluetoothIpg, options,
            finishedResult.resultInfo,
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().success(result)
    }

    // BLE-only setups raise the timeout for the IPG connect and security to 60000 ms, whatever the
    // caller passed.
    if (service.checkIpgSettingType == CommunnicationSettingType.BLEOnly
    ) {
        timeout = 60000
    }
    // The IPG is connected by the id and type held in the command factory's ipgInfo, with an empty
    // name. Outside first telemetry, connectIPG only returns the current IPG.
    val ipgResult = service.connectIPG(options,
        bleFactory.ipgInfo.deviceId,
        "",
        bleFactory.ipgInfo.ipgType,
        timeout
    )
    if (ipgResult.isSuccess.not()) {
        val errorTitleString = PinsBLEErrorDescription(ipgResult.error)
        val deviceTypeName = bleFactory.ipgInfo.ipgType
        val deviceIdString = bleFactory.ipgInfo.deviceId
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "连接设备流程，连接刺激器失败，$errorTitleString,deviceType:$deviceTypeName,deviceId:${deviceIdString}",
            summaryState = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(null, ipgResult.error)
    }
    // step3 安全认证
    val prepareBLEOnlyOrResult = service.prepareBLEOnlySecurity()
    if (prepareBLEOnlyOrResult.isSuccess.not()) {
        val errorTitleString =
            PinsBLEErrorDescription(prepareBLEOnlyOrResult.error)
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "纯蓝牙模式安全认证前准备失败，${errorTitleString}",
            summaryState = SummaryState.END_FAIL
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
            null, prepareBLEOnlyOrResult.error
        )
    }
    // Holds the PPM+BLE result first; the BLE-only retry overwrites it, so the check after the
    // retry sees whichever attempt ran last.
    var ppmBLEsecurity: PinsBLEResult<Any?, PinsBLEError>

    if (service.checkIpgSettingType != CommunnicationSettingType.BLEOnly) {
        // 普通处理流程 ppm+ble
        ppmBLEsecurity = service.ppmBleSecurity(options);
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "连接设备流程，当前为【类型2纯蓝牙方式】直接执行蓝牙安全认证",
            summaryState = SummaryState.USE_SUMMARY
        )
        // 纯蓝牙模式直接执行蓝牙安全认证
        ppmBLEsecurity = service.bleSecurity(options, timeout, 2)
    }
    if (ppmBLEsecurity.isSuccess.not()) {
        // A peer that removed its pairing information is not retried and its error is returned at
        // once. Any other security error falls through to the BLE-only retry.
        if (ppmBLEsecurity.error == PinsBLEConnectionError.peerRemovedPairingInformation) {
            val errorTitleString =
                PinsBLEErrorDescription(ppmBLEsecurity.error)
            val deviceTypeName = bleFactory.ipgInfo.ipgType
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "连接设备流程，ppm+ble安全认证失败，$errorTitleString,deviceType:$deviceTypeName",
                summaryState = SummaryState.END_FAIL
            )
            return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
                null,
                ppmBLEsecurity.error
            )
        }
        val errorTitleString =
            PinsBLEErrorDescription(ppmBLEsecurity.error)
        val deviceTypeName = bleFactory.ipgInfo.ipgType
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "连接设备流程，ppm+ble安全认证失败，$errorTitleString,deviceType:$deviceTypeName",
            summaryState = SummaryState.USE_SUMMARY
        )
        // 其他错误时改用纯蓝牙安全认证重试
        if (service.checkIpgSettingType != CommunnicationSettingType.BLEOnly) {
            // In BLE-only mode bleSecurity has already run, so the failed result stands without a
            // second attempt. Otherwise this retry, with two loops, replaces it.
            ppmBLEsecurity = service.bleSecurity(options, timeout, 2);
        }
        if (ppmBLEsecurity.isSuccess.not()) {
            // The JVM enclosing method of an anonymous object serves only as the log label and may
            // be null.
            val methodName = object {}.javaClass.enclosingMethod?.name
            val deviceType =
                service.commandsFactory?.ipgInfo?.ipgType?.rawValue
            PinsBLELogUtils.share.PinsBLELog(
                methodName, "连接流程,纯蓝牙安全认证失败，${PinsBLEErrorDescription(ppmBLEsecurity.error)}",
                linkedMapOf(
                    "deviceType" to deviceType
                ),
                summaryState = SummaryState.END_FAIL
            )

            return PinsBLEResult<ConnectResult, PinsBLEError>().failure(
                null,
                ppmBLEsecurity.error
            )
        }
    }

    val methodName = object {}.javaClass.enclosingMethod?.name
    val deviceTypeName = PinsBLE.shared.bluetoothIpg?.deviceType?.name
    val hasBeenConnected = PinsBLE.shared.bluetoothIpg?.hasBeenConnected
    PinsBLELogUtils.share.PinsBLELogWaring(
        methodName, "结束连接流程,连接成功，deviceType:$deviceTypeName,hasBeenConnected:$hasBeenConnected",
        linkedMapOf(),
        summaryState = SummaryState.END_SUCCESS
    )
    // Runs only after security succeeded. If it fails, the whole connect fails, but the IPG link
    // set up above is not disconnected here.
    val finalResult = service.onConnectIPGFinished(options)
    if (finalResult.isSuccess.not()) {
        val errorTitleString = PinsBLEErrorDescription(finalResult.error)
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "连接设备流程，连接IPG完成后的操作失败，${errorTitleString}"
        )
        return PinsBLEResult<ConnectResult, PinsBLEError>().failure(null, finalResult.error)
    }
    // The final result takes the devices returned by the two connect steps rather than the PinsBLE
    // slots. It drops the onConnectFinished info unless that info carries a patient telemetry
    // status.
    val result = ConnectResult(
        resultObj.resultInfo, ipgResult.resultInfo, options,
        finishedResult.resultInfo?.takeIf {
            it.patientTelemetryStatus != null
        }
    )
    return PinsBLEResult<ConnectResult, PinsBLEError>().success(result)
}

// In BLE-only mode, G108R/G1010R get the full handshake and the BLE security open command
// before security authentication; other setups succeed without sending anything.
private suspend fun IPGCommunicationService.prepareBLEOnlySecurity(): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Read before any handshake, so the model check uses the factory as it stood right after
    // connecting.
    val ipgType = this.commandsFactory?.ipgInfo?.ipgType
    if (this.checkIpgSettingType != CommunnicationSettingType.BLEOnly || (ipgType != PinsBLEDeviceType.G108R && ipgType != PinsBLEDeviceType.G1010R)) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式连接IPG完成，G108R/G1010R安全认证前直接通过蓝牙发送完整握手和无蓝牙安全激活指令", summaryState = SummaryState.USE_SUMMARY)
    // Both sends go to the BLE IPG and never to the programmer, so an empty IPG slot fails with
    // deviceNotConnect.
    val device = PinsBLE.shared.bluetoothIpg ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
    val tempResult = sendFullHandShake(device)
    if (!tempResult.isSuccess) return tempResult
    // sendFullHandShake recomputes checkIpgSettingType from the new handshake bytes. It is forced
    // back to BLEOnly so the mode survives the refresh, and it is set again after the open
    // command.
    this.checkIpgSettingType = CommunnicationSettingType.BLEOnly
    val tempResult2 = sendBLEOnlyOpenIpgBle(device)
    if (!tempResult2.isSuccess) return tempResult2
    this.checkIpgSettingType = CommunnicationSettingType.BLEOnly
    return tempResult2
}

/**
 * Builds the open-BLE command with false as its argument and packs it as one single-command group
 * with the IPG's own agreement. It is sent as closeBLESecurityForIPG. A missing factory or a null
 * command fails before anything is sent.
 */
private suspend fun IPGCommunicationService.sendBLEOnlyOpenIpgBle(bluetoothIpg: PinsBLEDevice): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    val commandsFactory = this.commandsFactory ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    val command = commandsFactory.openBLEForIpg(false) ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.openIpgCommandError)
    val commands = bluetoothIpg.deviceAgreement.createCommandBaler().reform(listOf(listOf(command)))
    return PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.closeBLESecurityForIPG)
}

/**
 * Decides whether the flow needs a BLE link to the IPG. Both branches need an IPG model that
 * supports BLE and a bound device that is not itself an IPG. Outside BLE-only mode, the programmer
 * must also not use PPM communication and the setting must not be PPM. Example: a BLE-capable IPG,
 * a bound charger and communicationType PPM give false unless the setting is BLEOnly. A missing
 * factory or binding gives false.
 */
internal fun IPGCommunicationService.checkNeedOpenBluetooth(): Boolean {
    val commandsFactory = this.commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "指令工厂不存在")
        return false
    }
    val bindDevice = PinsBLE.shared.patientProgramService.getBindDevice() ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "连接设备失败，设备未绑定")
        return false
    }
    return if (this.checkIpgSettingType == CommunnicationSettingType.BLEOnly) {
        commandsFactory.ipgInfo.ipgType.supportedBLE() && !bindDevice.type.isIpg()
    } else {
        commandsFactory.ipgInfo.ipgType.supportedBLE() && PinsBLE.shared.communicationType  != PatientProgrammerCommuType.PPM && !bindDevice.type.isIpg() && this.checkIpgSettingType != CommunnicationSettingType.PPM
    }
}

/**
 * Outside BLE-only mode, fetches protocol metadata only when a BLE link was needed, and succeeds
 * otherwise. In BLE-only mode it needs a connected IPG. It runs the full handshake over the IPG,
 * puts back the device id and the BLEOnly setting, copies the refreshed ipgInfo to the device and
 * then fetches metadata.
 */
suspend fun IPGCommunicationService.onConnectIPGFinished(options: Set<PinsBLEConnectOption>): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    if (this.checkIpgSettingType != CommunnicationSettingType.BLEOnly) {
        if (checkNeedOpenBluetooth()) {
            val getProtocalMetaInfo = getProtocalMetaInfo(options)
            if (!getProtocalMetaInfo.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "首次遥测，获取元数据失败，${PinsBLEErrorDescription(getProtocalMetaInfo.error)}", summaryState = SummaryState.USE_SUMMARY)
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, getProtocalMetaInfo.error)
            }
        }
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }
    val device = PinsBLE.shared.bluetoothIpg
    if (device == null || device.hasBeenConnected == false) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式发送握手失败，刺激器未连接", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }

    // Captured before the handshake, because sendFullHandShake refreshes the factory. An empty id
    // (no factory or no id) leaves the value from after the handshake in place.
    val bluetoothId = this.commandsFactory?.ipgInfo?.deviceId ?: ""
    PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式开始向刺激器发送握手,${device.deviceShortInfo()}", summaryState = SummaryState.USE_SUMMARY)

    val tempResult = sendFullHandShake(device)
    if (!tempResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式完整握手失败，${PinsBLEErrorDescription(tempResult.error)}", summaryState = SummaryState.USE_SUMMARY)
        return tempResult
    }
    // The id from before the handshake is written onto the refreshed ipgInfo, which is then copied
    // to the device. With no factory nothing is updated, but the flow goes on.
    this.commandsFactory?.ipgInfo?.let { 
        if (bluetoothId.isNotEmpty()) {
            it.deviceId = bluetoothId
        }
        device.updateIpgInfo(it)
    }
    // sendFullHandShake recomputed the setting from the handshake bytes; it is set back to BLEOnly
    // so metadata and the later steps keep this mode.
    this.checkIpgSettingType = CommunnicationSettingType.BLEOnly
    PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式完整握手成功，开始按刺激器型号获取元数据", summaryState = SummaryState.USE_SUMMARY)

    val result = getProtocalMetaInfo(options)
    if (!result.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "纯蓝牙模式获取元数据失败，${PinsBLEErrorDescription(result.error)}", summaryState = SummaryState.USE_SUMMARY)
        return result
    }
    // Returns the metadata response, or the handshake response when the metadata step returned no
    // info (for example, a model that needs no metadata).
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(result.resultInfo ?: tempResult.resultInfo)
}

suspend fun IPGCommunicationService.ppmBleSecurity(options:Set<PinsBLEConnectOption>):PinsBLEResult<PinsBLEOperatorResult,PinsBLEError> {
    // PPM+BLE authentication runs only on first telemetry and needs a command factory. It succeeds
    // without sending when communicationType is PPM or the setting is IPGSafeClose. Otherwise it
    // sends one security command built from the factory's needSecurityAuth flag and safeCodes, so
    // the telemetry step that fills safeCodes must run before it.
    PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "step 4.1开始PPM+BLE安全认证,options:${options.joinToString()}", summaryState = SummaryState.USE_SUMMARY)
    //仅在首次远测时进行安全认证，其他时候直接成功
    if(!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)){
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "PPM+BLE安全认证结束，当前为非首次远测,", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().success(null)
    }
    // 指令工厂判断
    if(commandsFactory == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "ppm+ble安全认证失败，连接设备流程，未初始化指令工厂", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
    }
    //通信方式判断
    if(communicationType == PatientProgrammerCommuType.PPM){
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "PPM+BLE安全认证结束，当前为PPM模式，无需安全认证", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().success(null)
    }
    if(checkIpgSettingType == CommunnicationSettingType.IPGSafeClose){
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "PPM+BLE安全认证结束，配置下发安全认证后门已开启，无需安全认证", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().success(null)
    }
    // safeCodes was set by c703StartProgramming or legacyS50xTelemetry; here it is only logged as
    // hex before use.
    PinsBLELogUtils.share.PinsBLELogWaring(message = "ppm+ble安全认证随机数："+safeCodes.toHexStringWithFormat())
    // 发送安全认证
    var result = sendIPGSecurityAuth(commandsFactory?.ipgInfo?.needSecurityAuth ?: false, safeCodes,false)
    return result
}

suspend fun IPGCommunicationService.connectBindOrCurrentDevice(
    options: Set<PinsBLEConnectOption>,
    deviceId:String,
    deviceName:String,
    deviceType: PinsBLEDeviceType,
    timeout: Long
): PinsBLEResult<PinsBLEDevice,PinsBLEError> {
    // The log process type is set first, so every log line of this connection is tagged as
    // telemetry or as a plain connect.
    if (options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
        PinsBLELogUtils.share.logProcessType = CommunicationType.TELEMETRY
    } else {
        PinsBLELogUtils.share.logProcessType = CommunicationType.CONNECT
    }
    PinsBLELogUtils.share.PinsBLELogWaring(message = "step1 连接绑定/当前设备,deviceType:${deviceType.name},deviceId:${deviceId},options:${options.joinToString()}", summaryState = SummaryState.USE_SUMMARY)
    // 根据deviceType判断是连接IPG还是充电提
    val bluetoothDevice = if(deviceType.isIpg()) PinsBLE.shared.bluetoothIpg else PinsBLE.shared.patientProgrammer
    if(bluetoothDevice?.hasBeenConnected == true){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "连接设备流程，当前设备已连接，deviceType:${bluetoothDevice.deviceType.name}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEDevice,PinsBLEError>().success(bluetoothDevice)
    }
    // Progress starts at 0 of 1 for the matching process type before connecting.
    val processType = if(deviceType.isIpg()) ProcessType.connect_ipg else ProcessType.connect_charger
    mIProportionListener?.onUpdate(0.0F,0,1,processType)
    // 连接设备
    val connectResult = connect(options,deviceId,deviceName,deviceType,timeout)
    if(!connectResult.isSuccess){
        return connectResult
    }else{
        // 绑定的设备不是IPG时，连接成功即完成进度
        if(PinsBLE.shared.bindDevice?.type?.isIpg() == false){
            // Progress reaches 1 of 1 only when a binding exists and is not an IPG. A null binding
            // or an IPG binding leaves it at 0 here.
            mIProportionListener?.onUpdate(1.0F,1,1,processType)
        }
        return connectResult
    }
}

suspend fun IPGCommunicationService.connectIPG(
    options: Set<PinsBLEConnectOption>,
    deviceId:String,
    deviceName:String,
    deviceType: PinsBLEDeviceType,
    timeout: Long
):PinsBLEResult<PinsBLEDevice,PinsBLEError>{
    PinsBLELogUtils.share.PinsBLELogWaring(message = "step3 连接刺激器，options:${options.joinToString()},deviceType:${deviceType.name},deviceId:${deviceId},timeout:${timeout}", summaryState = SummaryState.USE_SUMMARY)
    // Outside first telemetry, no connection is attempted: the current BLE IPG, which may be null,
    // is returned as success.
    if(!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "连接刺激器，当前为非首次远测，options:${options.joinToString()}")
        return PinsBLEResult<PinsBLEDevice,PinsBLEError>().success(PinsBLE.shared.bluetoothIpg)
    }
    mIProportionListener?.onUpdate(0.0F,0,1,ProcessType.connect_ipg)
    val currentBluetoothIPG = PinsBLE.shared.bluetoothIpg
    // 首次远测时，若IPG已连接则先断开再重新连接
    if (currentBluetoothIPG?.hasBeenConnected == true) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "首次远测连接刺激器，当前IPG已连接，deviceType:${currentBluetoothIPG.deviceType.name}", summaryState = SummaryState.USE_SUMMARY)
        // On first telemetry, an IPG that is already connected is disconnected before the new
        // connect; a failed disconnect stops here without connecting.
        val result = PinsBLE.shared.disconnectBluetoothIpg()
        if(!result.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(message = "首次远测连接刺激器，当前IPG已连接，但断开失败，deviceType:${currentBluetoothIPG.deviceType.name}", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<PinsBLEDevice,PinsBLEError>().failure(null, result.error)
        }
    }
    val connectResult = connect(options,deviceId,deviceName,deviceType,timeout)
    // Only a successful result with a device replaces the BLE IPG slot. A failure leaves the slot
    // as the disconnect left it.
    if(connectResult.isSuccess && connectResult.resultInfo != null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "首次远测连接刺激器，连接IPG成功，deviceType:${connectResult.resultInfo?.deviceType?.name}", summaryState = SummaryState.USE_SUMMARY)
        PinsBLE.shared.bluetoothIpg = connectResult.resultInfo
    }
    return connectResult
}

/** 绑定的ipg安全认证 */
suspend fun IPGCommunicationService.bindIpgSecurity(options: Set<PinsBLEConnectOption>, device: PinsBLEDevice): PinsBLEResult<PinsBLEOperatorResult , PinsBLEError> {
    //bindIpgSecurity是相对于ipg来说的。这个地方生成的命令
    if(this.commandsFactory == null || PinsBLE.shared.bindDevice?.type?.isIpg() == true){
        // The factory is rebuilt from the device's type and id whenever none exists or the binding
        // is an IPG, so an IPG binding never reuses an earlier factory. needSecurityAuth comes
        // from the binding's type and is false when there is no binding.
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,当前绑定设备是刺激器，自己创建指令工厂", summaryState = SummaryState.USE_SUMMARY)
        val ipgInfo = PinsBLEIpgInfo().init(
            device.deviceType,
            device.deviceId,
            PinsBLE.shared.bindDevice?.type?.isNeedSecurityAuthrized() ?: false
        )
        this.commandsFactory = PinsBLEDevice.createIPGCommandFactory(ipgInfo)
    }

    //到这里已经设置了指令工厂，一定会有值
    val isNeedSecurityAuth = (this.commandsFactory?.ipgInfo?.needSecurityAuth == true) && (this.checkIpgSettingType != CommunnicationSettingType.IPGSafeClose)
    PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,当前设备是否需要安全认证判断:${if(isNeedSecurityAuth) "需要" else "不需要"}，安全认证后门状态:${if(this.checkIpgSettingType == CommunnicationSettingType.IPGSafeClose) "开启" else "关闭"}", summaryState = SummaryState.USE_SUMMARY)

    if (!isNeedSecurityAuth) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证，当前连接设备不需要安全认证，直接返回成功", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult , PinsBLEError>().success(null)
    }

    // 1、使用ipg需要安全认证去发送第一条安全认证
    val firstSecurityResult = this.sendSecurityAuthForIPG(isNeedSecurityAuth)
    if (!firstSecurityResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证，安全认证获取随机数失败，${PinsBLEErrorDescription(firstSecurityResult.error)},deviceType:${device.deviceType},deviceId:${device.deviceId}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult , PinsBLEError>().failure(null, firstSecurityResult.error)
    }
    //旧版加密硬件部分G108R就不发第二条指令了
    val firstSecurityResultInfo = firstSecurityResult.resultInfo
    // Null or empty data from the first step counts as success, and the second command is not
    // sent.
    if (firstSecurityResultInfo == null || firstSecurityResultInfo.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证，已按旧版G108R全0随机数规则认证成功，跳过后续认证", summaryState = SummaryState.USE_SUMMARY)
    } else {
        // 2、收到绑定的ipg返回的随机数之后再发第二条安全认证
        val securityResult = this.sendIPGSecurityAuth(isNeedSecurityAuth, firstSecurityResultInfo)
        if (!securityResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,安全认证失败，${PinsBLEErrorDescription(securityResult.error)},deviceType:${device.deviceType},deviceId:${device.deviceId}", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<PinsBLEOperatorResult , PinsBLEError>().failure(null, securityResult.error)
        }
    }
    PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,安全认证成功,deviceType:${device.deviceType},deviceId:${device.deviceId}", summaryState = SummaryState.USE_SUMMARY)
    // The device becomes the current BLE IPG only after authentication has passed.
    PinsBLE.shared.bluetoothIpg = device
    // Models flagged for a handshake after security end with a full handshake. Because the device
    // is passed in explicitly, that handshake also waits 200 ms.
    if (device.deviceType.isNeedHandShakeOnFinishSecurity()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "绑定的ipg进行安全认证,当前设备需要在安全认证后，进行握手,deviceType:${device.deviceType}", summaryState = SummaryState.USE_SUMMARY)
        return this.sendFullHandShake(device)
    } else {
        return PinsBLEResult<PinsBLEOperatorResult , PinsBLEError>().success(null)
    }
}

suspend fun IPGCommunicationService.s50xTelemetry(
    options: Set<PinsBLEConnectOption>,
    isPpm: Boolean = PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM,
    isSafe: Boolean = false,
    isRetry: Boolean = true
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Picks the flow by the connected programmer's type. A C703 takes the start-programming path
    // with the PPM, security and retry flags. Any other programmer, or none, takes the legacy
    // path, which ignores those flags.
    val patientProgrammerDevice = PinsBLE.shared.patientProgrammer
    if (patientProgrammerDevice?.deviceType == PinsBLEDeviceType.C703) {
        return c703StartProgramming(options,isPpm,isSafe,isRetry)
    }
    return legacyS50xTelemetry(options)

}

/**
 * C703 start-programming flow: sends the start command, checks the device type and
 * security settings, and decides the patient telemetry status from the returned command codes.
 * May resend the command once with adjusted PPM/security parameters.
 */
private suspend fun IPGCommunicationService.c703StartProgramming(commandOptions:Set<PinsBLEConnectOption>,
                                                         isPPMMode: Boolean,
                                                         secrityOpenAuth: Boolean,
                                                         allowAuthFallback: Boolean
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>{
    if (!commandOptions.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = object {}.javaClass.enclosingMethod?.name, message = "S50x程控,非首次遥测，直接返回成功,option:${commandOptions.joinToString()}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }
    // r803IpgInfo supplies the command list and the random bytes in one call; the list is later
    // packed as one group.
    val resultInfo = r803IpgInfo()
    var commandData = resultInfo.first
    val vg = resultInfo.second
    var securityOpenAuth = secrityOpenAuth
    // Sets the security flag written into the command. It is false in PPM mode. When fallback is
    // allowed, it follows the app's default security mode; in deviceStatus mode it reads the bind
    // record found by the programmer's id and type, or deviceSecurityDefault when no record
    // exists. Without fallback, as on a resend, the caller's value is used.
    if (!isPPMMode) {
        if (allowAuthFallback) {
            securityOpenAuth = when (PinsBLE.shared.defaultNeedSecurity) {
                BluetoothSecurityMode.disable -> false
                BluetoothSecurityMode.deviceStatus -> {
                    val patientProgrammer = PinsBLE.shared.patientProgrammer
                    val deviceId = patientProgrammer?.deviceId ?: ""
                    val deviceType = patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS
                    PinsBLEBindDevice.getTargetBindDevice(deviceId, deviceType)?.bluetoothSecurityEnabled ?: PinsBLE.shared.deviceSecurityDefault
                }
                BluetoothSecurityMode.serverConfig -> secrityOpenAuth
            }
        } else {
            securityOpenAuth = secrityOpenAuth
        }
    } else {
        securityOpenAuth = false
    }
    // Only the first command is patched, in place, and only when its value has at least 4 bytes.
    // Byte 1 is 1 in PPM mode; byte 2 is 0 when security stays open and 1 otherwise. Example:
    // non-PPM mode with security open writes 0 and 0, while PPM mode writes 1 and 1 because
    // security was forced off.
    val securityCtrlCommand = commandData.firstOrNull()
    securityCtrlCommand?.value?.let { value ->
        val securityCtrl = value
        if (securityCtrl.size >= 4) {
            //写入是否开启PPM
            securityCtrl[1] = if (isPPMMode) { 1 } else { 0 }
            //写入是否关闭安全认证
            securityCtrl[2] = if (securityOpenAuth) { 0 } else { 1 }
        }
    }
    // safeCodes becomes a copy of the random bytes and is read later by ppmBleSecurity and
    // updateC703IpgMac. Each resend replaces it with what that call's r803IpgInfo returned.
    safeCodes = vg.copyOf() // 保存随机码

    PinsBLELogUtils.share.PinsBLELogWaring(message = "S50x程控,生成的随机数长度：${safeCodes.size}", summaryState = SummaryState.USE_SUMMARY)
    /** * 数据组包 */
    val bags = PinsBLE.shared.patientProgrammer?.deviceAgreement?.createCommandBaler(1)?.reform(listOf(commandData))
    if (bags.isNullOrEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "50x程控,指令打包失败，deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.paramCommandError)
    }
    /** * 发送命令 */
    val commandResult =
        PinsBLE.shared.sendCommands(bags, PinsBLECommandOperatorType.charge, PinsBLE.shared.communicationType, PinsBLECommandOpenType.noOpenCommand)
    if (!commandResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控,发送获取设备信息指令失败，${PinsBLEErrorDescription(commandResult.error)},deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, commandResult.error)
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控成功,开始解包，deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
    }
    // 指令返回
    val responseList = commandResult.resultInfo?.responseList ?: emptyList()
    if (responseList.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包失败，返回数据为空")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.paramCommandError)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，返回数据:" + JsonTools.toString(responseList))

    //解析数据，判断是否为调参要求的协议版本
    val commandHead = responseList.first()
    // The first frame is checked on a copy. For a C703 it must carry the handshake record, whose
    // bytes become preHandshakeResult and rebuild the factory read next.
    val connectResult = confirmIpgModeByPatientTelemetry(commandHead.copyOf())
    if (!connectResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，确认确认设备型号失败，${PinsBLEErrorDescription(connectResult.error)},deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, connectResult.error)
    }
    val commandsFactory = commandsFactory
        ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    val ipgType = commandsFactory.ipgInfo.ipgType
    // All frames, the first included, are parsed again into ordered records; any framing, CRC or
    // answer-code error fails here.
    val c703Response = parseC703StartProgrammingResponses(responseList)
    if (!c703Response.isSuccess) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = c703Response.error)
    }
    val c703ResponseInfo = c703Response.resultInfo ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
    val isC703Spec = c703FirstTypes.contains(ipgType)
    //判读是不是C703，是否支持ble蓝牙,以及是否是PPM不支持ble的刺激器
    checkIpgSettingType = checkCommunnicationSetting.instance.checkIpgSettingByHandShake(preHandshakeResult ?: byteArrayOf())
    val isPPMOnly = checkIpgSettingType == CommunnicationSettingType.PPM
    if (!ipgType.supportedBLE() || isPPMOnly) {
        PinsBLE.shared.communicationType = PatientProgrammerCommuType.PPM
    }
    // The PPM resend: a C703-spec BLE model that reports PPM-only, when PPM was not used yet and
    // fallback is still allowed, restarts with PPM on, security off and fallback off, so it cannot
    // repeat.
    if (isC703Spec  && ipgType.supportedBLE() && isPPMOnly && !isPPMMode && allowAuthFallback ) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "C703蓝牙通信首包确认需使用PPM，切换通信方式后重发0x35")
        return c703StartProgramming(commandOptions, isPPMMode = true, secrityOpenAuth = false, allowAuthFallback = false)
    }
    //BLE时检测蓝牙安全，根据上次状态的安全状态是否一致，不同则设置,拥有ble性能的刺激器需要重新发指令
    if (isC703Spec  && ipgType.supportedBLE() && !isPPMOnly
        && PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPMBLE) {
        // Security check on the first BLE attempt. The expected state is open unless the setting
        // is IPGSafeClose or the model needs no authentication. A mismatch with what was sent
        // triggers one resend with the expected value and fallback off. Example: true was sent but
        // the model needs no auth, so expected is false and it resends once with false.
        if(!isPPMMode && allowAuthFallback) {
            val expectedSecurityOpen = checkIpgSettingType != CommunnicationSettingType.IPGSafeClose
                && commandsFactory.ipgInfo.needSecurityAuth
            if (securityOpenAuth != expectedSecurityOpen) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "C703蓝牙安全参数不一致，已发送:${securityOpenAuth}，需要:${expectedSecurityOpen}，调整参数后重发0x35")
                return c703StartProgramming(commandOptions, isPPMMode = false, secrityOpenAuth = expectedSecurityOpen, allowAuthFallback = false)
            }
            PinsBLELogUtils.share.PinsBLELogWaring(message = "C703蓝牙安全参数一致，安全:$securityOpenAuth，继续处理首次0x35响应")
        }
    }
    if (!isC703Spec) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "C703已识别非指定型号:${ipgType.name}，跳过0x35参数调整重发，校验响应后按握手续接流程处理")
    }

    // Reply codes are grouped into the cTelemetry set and the userTelemetry set. Together with the
    // diagnose and impedance codes they form the only accepted codes, so any other code in the
    // reply fails with responseError.
    val cTelemetry = setOf(0x24, 0x3A, 0x5A)
    val userTelemetry = setOf(0x00, 0xB3, 0x71, 0xD5)
    var status: PatientTelemetryStatus
    val responseCmds = c703ResponseInfo.commandCodes
    val hasC703SetParam = responseCmds.any { it in cTelemetry }
    val hasUserTelemetry = responseCmds.any { it in userTelemetry }
    val pureList = cTelemetry + userTelemetry + setOf(0x23, 0xA1)
    // every returned command code must be a known one
    val isMultiCmd = responseCmds.all { it in pureList }
    if(isMultiCmd) {
        // Checked in this order. No records gives HANDSHAKE_ONLY for other models and an error for
        // spec models. Codes from both groups together are an error. userTelemetry codes alone
        // need a spec model and an IPG MAC from the first record, and give FALLBACK_BLE. Otherwise
        // the codes must form a complete telemetry flow, giving COMPLETED for spec models and
        // HANDSHAKE_ONLY for others.
        if (c703ResponseInfo.handshakeOnly) {
            if (isC703Spec) {
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }
            status = PatientTelemetryStatus.HANDSHAKE_ONLY
        } else if (hasUserTelemetry && hasC703SetParam) {
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        } else if (hasUserTelemetry) {
            if (!isC703Spec) {
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }
            val firstBusinessResponse = c703ResponseInfo.firstBusinessResponse
            val updateMacResult = updateC703IpgMac(firstBusinessResponse ?: byteArrayOf())
            if (!updateMacResult.isSuccess) {
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = updateMacResult.error)
            }
            status = PatientTelemetryStatus.FALLBACK_BLE
        } else if (hasCompleteC703TelemetryFlow(ipgType, c703ResponseInfo.commandCodes, cTelemetry)) {
            status = if (!isC703Spec) {
                PatientTelemetryStatus.HANDSHAKE_ONLY
            } else {
                PatientTelemetryStatus.COMPLETED
            }
        } else {
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
    } else {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
    }
    // The status is stored on the service before returning. Only COMPLETED returns the joined
    // record payload; other statuses return an empty response.
    patientTelemetryStatus = status
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(PinsBLEOperatorResult(
        response = if (status == PatientTelemetryStatus.COMPLETED) { c703ResponseInfo.payload } else { byteArrayOf() },
        responseData = commandResult.resultInfo?.responseData,
        patientTelemetryStatus = status))
}

private suspend fun IPGCommunicationService.legacyS50xTelemetry(
    options: Set<PinsBLEConnectOption>
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>{

    val check = options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)
    if (!check) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = object {}.javaClass.enclosingMethod?.name,
            message = "S50x程控,非首次遥测，直接返回成功,option:" + options.joinToString(),
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }



    // Unlike the C703 path, the setting type is passed to r803IpgInfo and the command is not
    // patched; the random bytes are still copied into safeCodes.
    val msgPair = r803IpgInfo(this.checkIpgSettingType)

    val ipgInfoCommand = msgPair.first
    this.safeCodes = msgPair.second.copyOf()

    val ipgInfoResponse =
        PinsBLE.shared.patientProgrammer?.deviceAgreement?.createCommandBaler(1)?.reform(
        listOf(ipgInfoCommand))

    if (ipgInfoResponse.isNullOrEmpty()){
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,PinsBLEProgramError.paramCommandError)
    }
    val pair = PinsBLE.shared.sendCommands(
        ipgInfoResponse, PinsBLECommandOperatorType.charge, PinsBLE.shared.communicationType,
        PinsBLECommandOpenType.noOpenCommand)

    if (!pair.isSuccess){
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,pair.error)
    }
    val commands = pair.resultInfo?.responseList?: listOf()
    if (commands.isEmpty()){
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,PinsBLEProgramError.paramCommandError)
    }



    // The model is confirmed from a copy of the first frame before any frame is opened, so the
    // factory exists when openPatientTelemetryData runs.
    val commandResult = this.confirmIpgModeByPatientTelemetry(
        commands.first().copyOf())

    if (!commandResult.isSuccess){
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,commandResult.error)
    }


    var dataBlock = byteArrayOf()

    // Each frame is opened with its position as its index, and the opened bytes are appended in
    // order. The first failing frame stops the loop and no partial data is returned; a null result
    // adds no bytes.
    for (index in commands.indices){
        val result = this.openPatientTelemetryData(
            PinsBLECommandOperatorType.charge,
            commands[index], index)
        if (!result.isSuccess){
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null,result.error)
        }
        dataBlock += (result.resultInfo ?: byteArrayOf())
    }
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(
        PinsBLEOperatorResult(dataBlock, pair.resultInfo?.responseData, null))
}



/**
 * Short form of a failed parse result with no info; the error is responseError unless a more
 * specific one is given.
 */
private fun parseFailure(
    error: PinsBLEError = PinsBLEProgramError.responseError
): PinsBLEResult<C703StartProgrammingResponse, PinsBLEError> {
    return PinsBLEResult<C703StartProgrammingResponse, PinsBLEError>().failure(null, error)
}

private fun parseC703StartProgrammingResponses(
    dataBlocks: List<ByteArray>
): PinsBLEResult<C703StartProgrammingResponse, PinsBLEError> {
    // Turns the C703 start-programming reply frames into one response. Each frame must pass the
    // answer-code, command, length and CRC checks. Together the frames must form a complete
    // 1..total set, and their records are joined in index order. Empty input fails.
    if (dataBlocks.isEmpty()) return parseFailure()

    val frames = mutableListOf<C703StartProgrammingFrame>()
    dataBlocks.forEach { block ->
        val response = PinsBLECommandResponseOpener.openBLEResponse(
            PinsBLECommandOperatorType.charge,
            listOf(block)
        ).response ?: return parseFailure()
        // An opened frame needs at least 10 bytes: the answer code at 0, total at 5, index at 6,
        // the command at 8 and the payload length at 9.
        if (response.size < 7 + 3) return parseFailure()

        val answerCodeResult = checkAnswerCode(
            byteArrayOf(response.first()),
            PinsBLEAgreement.OK200
        )
        if (!answerCodeResult.isSuccess) {
            return parseFailure(answerCodeResult.error ?: PinsBLEProgramError.responseError)
        }
        // Every frame, not only the first, must carry the start-programming command code.
        if (response[8].toInt() and 0xFF != PinsBLEConstants.CMD_C703_START_PROGRAMING) return parseFailure()

        // The payload starts right after the length byte, and its length includes the trailing CRC
        // bytes. Example: response[9] = 6 gives payload bytes 10..15, and records start at offset
        // 16.
        val payloadStart = 10
        val payloadLength = response[9].toInt() and 0xFF
        val payloadEnd = payloadStart + payloadLength
        if (payloadEnd > response.size) return parseFailure()

        val payloadWithCrc = response.copyOfRange(payloadStart, payloadEnd)
        if (payloadWithCrc.size < 2 || !PinsBLEUtils.crc16Check(payloadWithCrc)) {
            return parseFailure(PinsBLEProgramError.crcCheckingFailed)
        }

        // Frame numbering starts at 1: index 3 of total 3 passes, while index 0 or 4 fails.
        val total = response[5].toInt() and 0xFF
        val index = response[6].toInt() and 0xFF
        if (total <= 0 || index !in 1..total) return parseFailure()

        val payload = payloadWithCrc
        val records = mutableListOf<Pair<Int, ByteArray>>()
        // Records follow the payload until the frame ends or zero padding starts.
        var offset = payloadEnd
        while (offset < response.size) {
            val headerLength = response[offset].toInt() and 0xFF
            if (headerLength == 0x00) {
                // Trailing padding: at least 3 bytes, all zero
                val remaining = response.size - offset
                // drop(offset) on the index range lists every remaining position, so any non-zero
                // byte after the first zero header length rejects the frame.
                if (remaining < 3 || response.indices.drop(offset).any { response[it].toInt() != 0x00 }) {
                    return parseFailure()
                }
                break
            }

            // Record layout: header length, header (starting with the type), 2-byte little-endian length, value
            val typeOffset = offset + 1
            val lengthOffset = typeOffset + headerLength
            val valueOffset = lengthOffset + 2
            if (valueOffset > response.size) return parseFailure()
            val valueLength = (response[lengthOffset].toInt() and 0xFF) or
                ((response[lengthOffset + 1].toInt() and 0xFF) shl 8)
            val valueEnd = valueOffset + valueLength
            // Each value includes its own CRC, so fewer than 2 bytes cannot hold one and fails;
            // the value is kept with its CRC bytes.
            if (valueLength < 2 || valueEnd > response.size) return parseFailure()
            val value = response.copyOfRange(valueOffset, valueEnd)
            if (!PinsBLEUtils.crc16Check(value)) return parseFailure(PinsBLEProgramError.crcCheckingFailed)
            // Only the first header byte, the record type, is kept; the rest of the header is
            // skipped.
            val recordType = response[typeOffset].toInt() and 0xFF
            records.add(recordType to value)
            offset = valueEnd
        }

        frames.add(C703StartProgrammingFrame(total, index, payload, records))
    }

    // Frames are kept in arrival order, so first is the earliest frame, not always index 1. Its
    // total must equal the number of frames received.
    val first = frames.firstOrNull() ?: return parseFailure()
    if (frames.size != first.total) return parseFailure()
    if (!frames.all { it.total == first.total }) return parseFailure()

    val sortedFrames = frames.sortedBy { it.index }
    // After sorting, the indices must be exactly 1..total, which rejects duplicates. Example: two
    // frames that both have index 1 with total 2 sort to [1, 1], not [1, 2].
    if (sortedFrames.map { it.index } != (1..first.total).toList()) return parseFailure()

    // Every frame's handshake needs at least 2 bytes and must match the first frame's handshake at
    // position 1.
    val referenceHandshake = first.handshake
    if (referenceHandshake.size < 2) return parseFailure()
    if (!sortedFrames.all { it.handshake.size >= 2 && it.handshake[1] == referenceHandshake[1] }) {
        return parseFailure()
    }

    // Record values are joined in frame index order, then record order. The code list keeps the
    // same order. handshakeOnly means no frame carried a record, and the first record value is
    // kept for the MAC lookup.
    val allRecords = sortedFrames.flatMap { it.records }
    var payloadBlock = byteArrayOf()
    allRecords.forEach { payloadBlock += it.second }

    return PinsBLEResult<C703StartProgrammingResponse, PinsBLEError>().success(
        C703StartProgrammingResponse(
            payloadBlock,
            allRecords.map { it.first },
            allRecords.isEmpty(),
            allRecords.firstOrNull()?.second
        )
    )
}

private fun hasCompleteC703TelemetryFlow(
    ipgType: PinsBLEDeviceType,
    commandCodes: List<Int>,
    telemetryCommands: Set<Int>
): Boolean {
    // Decides whether the record codes form a full telemetry flow. For G107, the first code must
    // be a telemetry code, followed by one or more impedance codes; diagnose codes may come only
    // after that. Example: first, impedance, impedance, diagnose passes. First then diagnose
    // fails, first alone fails, and an impedance after a diagnose fails. Other types pass when any
    // code is a telemetry code.
    return when (ipgType) {
        PinsBLEDeviceType.G107 -> {
            if (commandCodes.firstOrNull() !in telemetryCommands) return false
            // After the first command: one or more 0xA1, optionally followed by 0x23
            var sawImpedance = false
            var sawDiagnose = false
            val ordered = commandCodes.drop(1).all { code ->
                when {
                    code == PinsBLEConstants.CMD_C703_GET_IPG_IMPEDANCE && !sawDiagnose -> {
                        sawImpedance = true
                        true
                    }
                    code == PinsBLEConstants.CMD_C703_GET_DIAGNOSE && sawImpedance -> {
                        sawDiagnose = true
                        true
                    }
                    else -> false
                }
            }
            ordered && sawImpedance
        }

        else -> commandCodes.any { it in telemetryCommands }
    }
}

/**
 * C703 command codes used by the parsers here; they are compared against bytes masked to 0..255.
 */
private object PinsBLEConstants {
    const val CMD_C703_START_PROGRAMING = 0x20
    const val CMD_C703_GET_DIAGNOSE = 0x23
    const val CMD_C703_GET_IPG_IMPEDANCE = 0xA1
}

internal suspend fun IPGCommunicationService.prepareC703PostHandshake(
    options: Set<PinsBLEConnectOption>,
    activateBluetooth: Boolean
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Runs after a C703 handshake and needs a factory. Only for models that update a session id
    // does it repeat the pre-handshake, which also sends the confirm handshake. It opens the IPG's
    // BLE only when activateBluetooth is true. A failed handshake returns its own result.
    val factory = commandsFactory ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>()
        .failure(null, PinsBLEProgramError.factoryNotInit)

    if (factory.ipgInfo.ipgType.updateSessionId()) {
        val handShakeResult = this.sendpreHandShakes()
        if (!handShakeResult.isSuccess) {
            return handShakeResult
        }
    }

    if (!activateBluetooth) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }

    return this.openIpgBle(options)
}

private fun IPGCommunicationService.updateC703IpgMac(payload: ByteArray): PinsBLEResult<Unit, PinsBLEError> {
    // Takes the IPG MAC from the first record value of a FALLBACK_BLE reply and stores it as the
    // factory's device id, which connectBlueToothIPG later uses to connect the IPG over BLE.
    // Models that need security also get a copy of safeCodes. A null or empty MAC fails with
    // ipgBleAddressError.
    val commandsFactory = this.commandsFactory ?: return PinsBLEResult.init().failure(null, PinsBLEProgramError.factoryNotInit)
    val mac = commandsFactory.getIPGMac(payload)
    if (mac.isNullOrEmpty()) {
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.ipgBleAddressError)
    }
    commandsFactory.ipgInfo.deviceId = mac
    if (commandsFactory.ipgInfo.ipgType.isNeedSecurityAuthrized()) {
        commandsFactory.safeCode = this.safeCodes.copyOf()
    }
    return PinsBLEResult.init().success(Unit)
}

/**
 * 程控核心：解包患者遥测首包，确认IPG型号
 */
fun IPGCommunicationService.confirmIpgModeByPatientTelemetry(
    firstData: ByteArray,
    mIProportionListener: IProportionListener? = null
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Opens the first frame as a charge response and checks it: it must not be empty, must have a
    // success answer code at byte 0, at least 10 bytes, and enough bytes for the record length in
    // byte 9. Byte 8 gives the record kind; only 0x20 carries a handshake, and a C703 programmer
    // must send that kind.
    val response = PinsBLECommandResponseOpener.openBLEResponse(
        PinsBLECommandOperatorType.charge,
        listOf(firstData)
    )
    val str = response.response ?: byteArrayOf()
    if (str.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，s50x解包失败,解包数据为空")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.paramCommandError)
    }
    val answerCodeCheckResult = checkAnswerCode(byteArrayOf(str.first()), PinsBLEAgreement.OK200)
    if (!answerCodeCheckResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(function = "s50x程控，s50x解包失败," + PinsBLEErrorDescription(answerCodeCheckResult.error))
        return PinsBLEResult.init().failure(null, answerCodeCheckResult.error)
    }
    if (str.size < 10) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，s50x解包失败，第一包数据长度小于10")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.paramCommandError)
    }
    // Example: str[9] = 8 needs at least 18 bytes, and the handshake is bytes 10..17.
    val type = str[9].toInt() and 0xFF
    val frameVersion = str[8].toInt() and 0xFF
    if (str.size < type + 10) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，s50x解包失败，数据长度不够")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.paramCommandError)
    }
    if (PinsBLE.shared.patientProgrammer?.deviceType == PinsBLEDeviceType.C703 && frameVersion != 0x20) {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "C703 0x35 首条内部记录不是握手，type:" + frameVersion)
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseError)
    }
    if (frameVersion == 0x20) {
        val handShake = str.sliceArray(10 until 10 + type)
        if (PinsBLE.shared.patientProgrammer?.deviceType == PinsBLEDeviceType.C703) {
            // Only a C703's handshake gets a CRC check; for other programmers the handshake is
            // used as sliced.
            if (handShake.size < 2 || !PinsBLEUtils.crc16Check(handShake)) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "C703 0x35 首条握手 CRC 校验失败")
                return PinsBLEResult.init().failure(null, PinsBLEProgramError.crcCheckingFailed)
            }
        }
        // Stored before the factory refresh, so the later setting checks read the same bytes.
        this.preHandshakeResult = handShake
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，解包获取握手成功,handshake:" + handShake.toHexStringWithFormat() + "，deviceType:" + PinsBLE.shared.patientProgrammer?.deviceType?.name)
        // Refreshed from the handshake alone. An error, even together with success, or a null
        // factory afterwards fails the call.
        val result = this.refreshFactory(handShake, null, false)
        if (!result.isSuccess || result.error != null || this.commandsFactory == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "s50x程控，创建指令工厂失败，" + PinsBLEErrorDescription(result.error) + ",deviceType:" + PinsBLE.shared.patientProgrammer?.deviceType?.name)
            return PinsBLEResult.init().failure(null, result.error)
        }
        val ipgType = this.commandsFactory?.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
        // The listener parameter hides the service's own listener; the telemetry paths pass none,
        // so no progress is reported from them. Progress is completed here only for a model
        // without BLE.
        if (!ipgType.supportedBLE() && mIProportionListener != null) {
            mIProportionListener.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
        }
    }
    // Returns the opened response even when byte 8 was not 0x20; in that case nothing is stored or
    // refreshed.
    return PinsBLEResult.init().success(response)
}

suspend fun IPGCommunicationService.currentDeviceSecurity(
    options: Set<PinsBLEConnectOption>,
    timeout: Long,
    maxLoopCount: Int
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Runs BLE security and reduces its device result to a success with no info, keeping only the
    // error on failure.
    val securityResult = this.bleSecurity(options, timeout, maxLoopCount)
    if (!securityResult.isSuccess) {
        return PinsBLEResult.init().failure(null, securityResult.error)
    }
    return PinsBLEResult.init().success(null)
}

/**
 * 首次遥测场景-确认刺激器型号，激活刺激器蓝牙
 */
suspend fun IPGCommunicationService.confirmIpgModelAndOpenIpgBLE(
    options: Set<PinsBLEConnectOption>
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "step 2.4 首次遥测场景-确认刺激器型号，激活刺激器蓝牙,options:" + options.joinToString(),
        summaryState = SummaryState.USE_SUMMARY
    )

    // Model confirmation must come first, because its handshakes build the factory checked next.
    val confirmIPGInfoResult = this.ppmConfirmIPGInfo(options)
    if (!confirmIPGInfoResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "首次遥测，确认刺激器型号失败，" + PinsBLEErrorDescription(confirmIPGInfoResult.error),
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult.init().failure(null, confirmIPGInfoResult.error)
    }

    val commandsFactory = this.commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "指令工厂不存在")
        return PinsBLEResult.init().failure(error = PinsBLEProgramError.factoryNotInit)
    }
    val ppmPeriphera = PinsBLE.shared.patientProgrammer ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "患者控制器未连接")
        return PinsBLEResult.init().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }

    // Metadata is fetched here only when no BLE link to the IPG will be used; in the other case
    // onConnectIPGFinished fetches it when checkNeedOpenBluetooth agrees. Unlike
    // checkNeedOpenBluetooth, this test uses the programmer's type rather than the bound device's.
    val shouldSkipProtocal =
        commandsFactory.ipgInfo.ipgType.supportedBLE() &&
            PinsBLE.shared.communicationType != PatientProgrammerCommuType.PPM &&
            !ppmPeriphera.deviceType.isIpg() &&
            this.checkIpgSettingType != CommunnicationSettingType.PPM

    if (!shouldSkipProtocal) {
        val protocalResult = this.getProtocalMetaInfo(options)
        if (!protocalResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "首次遥测，获取元数据失败，" + PinsBLEErrorDescription(protocalResult.error),
                summaryState = SummaryState.USE_SUMMARY
            )
            return PinsBLEResult.init().failure(null, protocalResult.error)
        }
    }

    // The IPG's BLE is opened in every case once the earlier steps have passed.
    val openIpgBleResult = this.openIpgBle(options)
    if (!openIpgBleResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "首次遥测，激活IPG失败，" + PinsBLEErrorDescription(openIpgBleResult.error),
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult.init().failure(null, openIpgBleResult.error)
    }

    return openIpgBleResult
}

suspend inline fun IPGCommunicationService.ppmConfirmIPGInfo(options: Set<PinsBLEConnectOption>): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Sends the pre-handshake to the programmer, then rejects models that the app type does not
    // support. The full handshake is sent only for models that need it; otherwise progress is
    // completed and the pre-handshake result is returned.
    this.mIProportionListener?.onUpdate(0F, 0, 1, ProcessType.determine_ipg_model )
    val device = PinsBLE.shared.patientProgrammer
    if (device == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "患者控制器未连接")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }
    // The pre-handshake refreshes commandsFactory, so the factory check below reads what it
    // produced.
    val preResult = sendpreHandShakes(device)
    if(!preResult.isSuccess){
        return preResult
    }

    val commandsFactory = this@ppmConfirmIPGInfo.commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "指令工厂不存在")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    }


    if (!PinsBLE.shared.getSupportDevice(PinsBLE.shared.appType, commandsFactory.ipgInfo.ipgType)) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "结束连接流程,不支持的IPG型号",
            linkedMapOf("error" to PinsBLEProgramError.notSupportStimulator.toString()))
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    val needHandShake = commandsFactory.ipgInfo.ipgType.isNeedHandShake()
    if(!needHandShake){
        this.mIProportionListener?.onUpdate(1F, 1, 1, ProcessType.determine_ipg_model)
        return preResult
    }

    // Passing the device explicitly makes sendFullHandShake wait 200 ms afterwards for models that
    // need a handshake after security.
    return sendFullHandShake(device)
}

suspend inline fun IPGCommunicationService.getProtocalMetaInfo(
    options: Set<PinsBLEConnectOption>,
) : PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>{
    // Metadata is fetched only on first telemetry, with a factory, and for models that need it.
    // The other cases succeed with no info, which onConnectIPGFinished replaces with the handshake
    // result.
    if(!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据，非首次遥测，直接返回成功，options:${options}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }

    val commandsFactory = this@getProtocalMetaInfo.commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据失败，指令工厂未初始化", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
    }
    if(!commandsFactory.ipgInfo.ipgType.needGetMetaInfo()){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "无需获取元数据，直接返回成功", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }

    return this@getProtocalMetaInfo.sendGetProtocolMetaInfo()
}

// 获取医生元数据
suspend inline fun IPGCommunicationService.getDoctorMetaInfo(): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(message = "获取医生元数据")

    // Always uses the BLE IPG and the doctor metadata command, whatever the app type. A model that
    // needs no metadata fails with notSupportStimulator, unlike getProtocalMetaInfo, which
    // succeeds in that case.
    val bluetoothIpg = PinsBLE.shared.bluetoothIpg
    if(bluetoothIpg == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取医生元数据，IPG未连接")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }

    val commandsFactory = this@getDoctorMetaInfo.commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取医生元数据失败，指令工厂未初始化")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)
    }
    if(!commandsFactory.ipgInfo.ipgType.needGetMetaInfo()){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "无需获取元数据，直接返回成功")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    val commands = commandsFactory.getProtocalMetaInfoForDoctor()
    if(commands == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据失败,未获取到指令command==null")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.openIpgCommandError)
    }
    val commandSet = bluetoothIpg.deviceAgreement.createCommandBaler().reform(commands = listOf(listOf(commands)))
    val commandRes = PinsBLE.shared.sendCommands(commands = commandSet, operatorType = PinsBLECommandOperatorType.getMetaInfo)
    if(!commandRes.isSuccess){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据指令通信失败，error: ${PinsBLEErrorDescription(commandRes.error)}，deviceType:${this.commandsFactory?.ipgInfo?.ipgType?.name}")
        return commandRes
    }
    val data = commandRes.resultInfo?.response
    if(data == null){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取元数据解包异常，error: ${PinsBLEErrorDescription(commandRes.error)}，deviceType:${this.commandsFactory?.ipgInfo?.ipgType?.name}")
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(resultInfo = commandRes.resultInfo ,error = PinsBLEProgramError.openIpgCommandError)
    }
    // The opened response is written into the factory's ipgInfo as protocol metadata.
    commandsFactory.ipgInfo.updateProtocolMetaInfo(protocolMetaInfo = data)
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(resultInfo = commandRes.resultInfo)
}

/// 发送预握手指令
suspend fun IPGCommunicationService.sendpreHandShakes(
    device: PinsBLEDevice? = null
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Targets the given device, or else the programmer; with neither, the result is
    // deviceNotConnect.
    val usedDevice = device ?: PinsBLE.shared.patientProgrammer ?: run {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            null, PinsBLEConnectionError.deviceNotConnect
        )
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        null,
        "开始发送预握手指令," + usedDevice.deviceShortInfo(),
        summaryState = SummaryState.USE_SUMMARY
    )
    val commands = PinsBLECommandFactory.reformPreHandshakeOperator(usedDevice)
    val rr =
        PinsBLE.shared.sendCommands(commands, PinsBLECommandOperatorType.preHandshake)
    if (!rr.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "预握手失败，${PinsBLEErrorDescription(rr.error)},deviceType:${usedDevice.deviceType.name}"
        )
        return rr
    }
    // Unchecked cast: a successful send is expected to carry a PinsBLEOperatorResult.
    val result = rr.resultInfo as PinsBLEOperatorResult
    /// 解包后的数据
    val bs = result.response
    PinsBLELogUtils.share.PinsBLELogDebug(
        null,
        "预握手解包后数据:${JsonTools.toString(bs)}"
    )
    // Stored before refreshFactory and before sendConfirmHandShakes, which rebuilds the factory
    // from this value plus its own response; without it, the confirm would use whatever an earlier
    // handshake left.
    preHandshakeResult = bs
    /// 重新生成指令工厂
    val rf = refreshFactory(bs)
    if (!rf.isSuccess) {
        PinsBLELogUtils.share.PinsBLELog(
            object {}.javaClass.enclosingMethod.name,
            "预握手，刷新指令工厂失败，${PinsBLEErrorDescription(rf.error)},握手数据:${bs?.toHexStringWithFormat()}",
            summaryState = SummaryState.USE_SUMMARY,
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            result,
            rf.error
        )
    }
    /// 根据握手数据检查刺激器通信设置
    checkIpgSettingType = checkCommunnicationSetting.instance.checkIpgSettingByHandShake(
        preHandshakeResult ?: byteArrayOf()
    )
    // The setting was recomputed from the new handshake; a refresh that left no factory fails
    // here.
    val factory = commandsFactory ?: run {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            null, PinsBLEProgramError.factoryNotInit
        )
    }
    /// 判断是否需要确认握手
    if (!factory.ipgInfo.ipgType.updateSessionId()) {
        // Models without session id updates stop after the pre-handshake and return its result.
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(result)
    }
    /// 需要更新会话安全码时发送确认握手
    PinsBLELogUtils.share.PinsBLELogWaring(
        null,
        "预握手成功，当前刺激器需要更新会话安全码，发送确认握手，deviceType:${factory.ipgInfo.ipgType.name}"
    )
    // The confirm handshake always goes to the programmer, even when another device was passed in.
    return sendConfirmHandShakes()
}

/// 发送完整握手
suspend fun IPGCommunicationService.sendFullHandShake(
    device: PinsBLEDevice? = null
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {

    // Uses the given device, or else the current device for a handshakes operation.
    val p =
        device ?: PinsBLE.shared.getCurrentDevice(operatorType = PinsBLECommandOperatorType.handshakes) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                null,
                "完整握手，设备未连接，${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}"
            )
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null,
                PinsBLEConnectionError.deviceNotConnect
            )
        }
    // The handshake command comes from the current factory, so a pre-handshake must already have
    // built one.
    val c =
        commandsFactory?.shakeHands() ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(
                object {}.javaClass.enclosingMethod?.name,
                "完整握手失败，指令工厂未获取到指令"
            )
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                error = PinsBLEProgramError.shakeHandResponseError
            )
        }
    c.sleepBeforeSend = 1
    c.label = "prehandshake-for-fetch-simutlator-type"
    val commands =
        p.deviceAgreement.createCommandBaler()
            .reform(listOf(listOf(c)))
    val rr0 = PinsBLE.shared.sendCommands(
        commands,
        PinsBLECommandOperatorType.handshakes
    )
    if (!rr0.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            "完整握手失败,${PinsBLEErrorDescription(rr0.error)}",
            linkedMapOf(
                "deviceId" to p.deviceId,
                "deviceType" to p.deviceType.name,
                "error" to "describing:${PinsBLEErrorDescription(rr0.error)}",
            )
        )
        return rr0
    }
    val result = rr0.resultInfo as PinsBLEOperatorResult
    /// 解包后的数据
    val bs: ByteArray = result.response ?: byteArrayOf()
    PinsBLELogUtils.share.PinsBLELogWaring(
        null,
        "完整握手解包数据：${bs.toHexStringWithFormat()}"
    )
    // Fewer than 6 opened bytes is rejected with shakeHandResponseError, and the earlier
    // preHandshakeResult is kept.
    if (bs.size < 6) {
        PinsBLELogUtils.share.PinsBLELogError(
            null,
            "完整握手失败，解包后数据长度不足6字节",
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            result,
            PinsBLEProgramError.shakeHandResponseError
        )
    }
    // Replaces preHandshakeResult, so a later sendConfirmHandShakes or setting check uses this
    // handshake.
    preHandshakeResult = bs
    /// 刷新命令工厂
    val rrp =
        refreshFactory(bs)
    if (!rrp.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            "创建指令工厂失败,${PinsBLEErrorDescription(rrp.error)}",
            linkedMapOf(
                "deviceId" to p.deviceId,
                "deviceType" to p.deviceType.name,
                "error" to PinsBLEErrorDescription(rrp.error),
            )
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            error = rrp.error
        )
    }
    /// 根据握手数据检查刺激器通信设置
    checkIpgSettingType = checkCommunnicationSetting.instance.checkIpgSettingByHandShake(
        preHandshakeResult ?: byteArrayOf()
    )
    /// 判断是否需要等待
    var needWaitMS: Boolean = false
    // The wait depends only on the device argument: when the device was looked up instead, there
    // is no wait. SystemClock.sleep blocks the current thread for 200 ms instead of suspending.
    device?.apply {
        if (this.deviceType?.isNeedHandShakeOnFinishSecurity() == true) {
            needWaitMS = true
        }
    }
    if (needWaitMS) {
        SystemClock.sleep(200L)
    }
    /// 返回正常
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(
        result
    )
}

/// 发送确认握手
suspend fun IPGCommunicationService.sendConfirmHandShakes(): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    val p = PinsBLE.shared.patientProgrammer ?: run {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            null, PinsBLEConnectionError.deviceNotConnect
        )
    }
    // Reforms the confirm-handshake operator for the programmer. The factory is then refreshed
    // from preHandshakeResult together with this response, with true as the third argument, unlike
    // the single-handshake refreshes elsewhere.
    val commands = PinsBLECommandFactory.reformConfirmShakehandsOperator(p)
    val r = PinsBLE.shared.sendCommands(
        commands,
        PinsBLECommandOperatorType.handshakes
    )
    if (!r.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "确认握手失败，${PinsBLEErrorDescription(r.error)}"
        )
        return r
    }
    val result = r.resultInfo as PinsBLEOperatorResult
    val response = result.response
    // log 解包后数据
    PinsBLELogUtils.share.PinsBLELogDebug(
        null,
        "完整握手解包后数据:${JsonTools.toString(response)}"
    )
    val rf =
        refreshFactory(
            preHandshakeResult,
            response,
            true,
        )
    if (!rf.isSuccess) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            error = rf.error
        )
    }
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(
        result
    )
}

//region 1.IPG物理连接步骤
/**
 * 蓝牙安全认证
 */
suspend fun IPGCommunicationService.bleSecurity(options: Set<PinsBLEConnectOption>,
                                                timeout: Long,
                                                maxLoopCount: Int) : PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "step 4.2 开始纯蓝牙模式安全认证",
        summaryState = SummaryState.USE_SUMMARY
    )

    val factory = commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "安全认证指令工厂未初始化"
        )
        return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    }

    // The first argument is true only outside BLE-only mode, on first telemetry, and for models
    // other than T902; the timeout and loop count pass through unchanged. Example: the BLE-only
    // call from connectBlueToothIPG passes false with 2 loops.
    val securityResult = securityBleAuthForIPG(
        checkIpgSettingType != CommunnicationSettingType.BLEOnly &&
                options.contains(PinsBLEConnectOption.FIRST_TELEMETRY) &&
                factory.ipgInfo.ipgType != PinsBLEDeviceType.T902,
        timeOut = timeout,
        maxCount = maxLoopCount)

    // On failure the END_FAIL summary is logged here, and the caller may log the same failure
    // again.
    if (!securityResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELog(
            function = object {}.javaClass.enclosingMethod?.name,
            msg = "结束连接流程,穿蓝牙安全认证失败，${PinsBLEErrorDescription(securityResult.error)}",
            logInfo = linkedMapOf("deviceType" to commandsFactory?.ipgInfo?.ipgType?.rawValue),
            summaryState = SummaryState.END_FAIL
        )

        return PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(error = securityResult.error)
    }
    return securityResult

}

/*
 * Get IPG meta info
 */
suspend fun IPGCommunicationService.sendGetProtocolMetaInfo(): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        null,
        "开始获取元数据指令"
    )
    // The metadata command is later packed with this target device's own agreement, and a missing
    // device fails before the factory is checked.
    val device = getTargetConnectedDevice(
        PinsBLECommandOperatorType.getMetaInfo
    )
    if (device == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "激活蓝牙指令失败，患者控制器未连接"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            null,
            PinsBLEConnectionError.deviceNotConnect
        )
    }
    val factory = commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "获取元数据指令失败，指令工厂未初始化"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    }
    // 医生端应用使用单独的元数据指令
    val command = (if (!PinsBLE.shared.appType.needGetDoctorMetaData()) {
        factory.getProtocalMetaInfo()
    } else {
        factory.getProtocalMetaInfoForDoctor()
    }) ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "获取元数据失败,未获取到指令command==null"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.openIpgCommandError)
    }
    //创建符合协议的打包器
    val commandBaler = device.deviceAgreement.createCommandBaler()
    //开始生成数据包
    val packageSet = commandBaler.reform(listOf(listOf(command)))
    //写出数据
    val sendResult = PinsBLE.shared.sendCommands(
        commands = packageSet,
        operatorType = PinsBLECommandOperatorType.getMetaInfo
    )
    if (!sendResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "获取元数据指令通信失败，error: ${PinsBLEErrorDescription(sendResult.error)}，deviceType:${commandsFactory?.ipgInfo?.ipgType?.name}"
        )
        return sendResult
    }
    //处理元数据应答
    val result = sendResult.resultInfo as? PinsBLEOperatorResult
    val value = result?.response
    if (value == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            null,
            "获取元数据解包异常，error: ${PinsBLEErrorDescription(sendResult.error)}，deviceType:${commandsFactory?.ipgInfo?.ipgType?.name}"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            result,
            PinsBLEProgramError.openIpgCommandError
        )
    }
    // 更新获取到的IPG信息
    factory.ipgInfo.updateProtocolMetaInfo(value)
    // Success returns the full operator result after the metadata has been stored in ipgInfo.
    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(result)
}

//endregion


//region 恢复出厂设置
/*
 * Recovery factory setting
 */
suspend fun IPGCommunicationService.recoveryFactorySetting(): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Needs the current device for a recovery operation and the factory's recovery command; if
    // either is missing, the call fails before sending.
    val device = PinsBLE.shared.getCurrentDevice(
        operatorType = PinsBLECommandOperatorType.recovery
    )
    if (device == null) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            error = PinsBLEConnectionError.deviceNotConnect
        )
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = "开始恢复出厂设置"
    )

    val factory = commandsFactory ?: run {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "恢复出厂设置失败，指令工厂未初始化"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
    }


    val command = factory.recoveryFactorySetting() ?: return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
        error = PinsBLEProgramError.paramCommandError)

    // 解析配置中的 ipgBLEStatus 为 1 时，使用 recoveryIpg 操作类型
    val instanceType = PinsBLE.shared.patientProgramService.commandFactory?.reformedInfo?.get(
        PinsBLEPatientProgrammarResReformerKey.ipgBLEStatus
    )?.parser as? Int

    // A parsed ipgBLEStatus of 1 selects recoveryIpg. A missing entry, a value that is not an Int,
    // or any other number selects recovery; for example, status 0 or no entry gives recovery.
    val isReady = (instanceType ?: 0) == 1

    val operatorType = if(isReady) PinsBLECommandOperatorType.recoveryIpg else PinsBLECommandOperatorType.recovery
//发送恢复出厂设置指令
    val allCommands = PinsBLECommandReformer.reformCommandsForLocalInstruction(commands =
        listOf(listOf(command)),
        operatorType = operatorType)
    // The same operator type is used both to reform the commands for local instruction and to send
    // them, with openCommand as the result type.
    return PinsBLE.shared.sendCommands(commands = allCommands, operatorType = operatorType, resultType = PinsBLECommandOpenType.openCommand)
}

//endregion

// IPG communication helpers: connection state listeners, characteristic subscriptions
// and the answer-code check.
fun PinsBLE.listenConnectStatus(completion: ((Boolean) -> Unit)?) {
    // Registers with the PinsBLE class as the key. Only an adapter-off event (false) reaches the
    // completion; adapter-on events are ignored.
    PinsBLEConnectionManager.instance.onBluetoothAdapterStateChange(this.javaClass) {
        if (!it) {
            // Blocks the callback thread until every link is closed and the cached devices are
            // dropped, so that work is done before the completion sees false.
            runBlocking {
                this@listenConnectStatus.stop()
            }
            completion?.invoke(it)
        }
    }
}

/**
 * Not a listener: reads both slots once and calls the completion synchronously with (programmer
 * connected, IPG connected); an empty slot reports false.
 */
fun PinsBLE.listenerDeviceStates(completion: (Boolean, Boolean) -> Unit) {
    var bldConnected = false
    var ippConnected = false

    if (patientProgrammer != null) {
        bldConnected = patientProgrammer?.hasBeenConnected ?: false
    }

    if (bluetoothIpg != null) {
        ippConnected = bluetoothIpg?.hasBeenConnected ?: false
    }

    completion(bldConnected, ippConnected)
}

/**
 * Clears each slot that holds a device with the same id, so one device can clear both. Clearing
 * the IPG also stops the current operator loop and drops the IPG command factory, so the next IPG
 * session needs a handshake to rebuild it.
 */
fun PinsBLE.removeConnectState(device: PinsBLEDevice) {
    // patient programmer
    if (device?.deviceId == patientProgrammer?.deviceId) {
        patientProgrammer = null
    }

    // ipg
    if (device?.deviceId == bluetoothIpg?.deviceId) {
        currentOperator?.stopLoop()
        PinsBLE.shared.ipgCommService.commandsFactory = null
        bluetoothIpg = null
    }
}

suspend fun IPGCommunicationService.onOberserveValueForCharictristic(
    className: Any,
    device: PinsBLEDevice?,
    completion: (ByteArray) -> Unit
) {

    // 新 charge +  programmer
    device?.apply {
        // One value listener, keyed by className, forwards notifications from up to three
        // characteristics: the ff07 read characteristic for new chargers or programmers, and the
        // ff20 and G108R collect characteristics for electrode-capable types. Values from any
        // other service or characteristic, and null values, are dropped; a null device registers
        // nothing.
        this.onCharacteristicValueChange(className) { value, serviceId, characteristicsId ->
            if (this.deviceType.isNewChargerOrProgrammer()) {
                if (serviceId == PinsBLEService.ff07ServiceUUID.toString() &&
                    characteristicsId == PinsBLEService.readCharacteristicMap[PinsBLEService.ff07ServiceUUID].toString()
                ) {
                    value?.let {
                        completion(it)
                    }
                }
            }

            if (this.deviceType.supportedElectrode()) {
                if (serviceId == PinsBLEService.ff20ServiceUUID.toString() &&
                    characteristicsId == PinsBLEService.collectCharacteristicMap[PinsBLEService.ff20ServiceUUID].toString()
                ) {
                    value?.let {
                        completion(it)
                    }
                }

                if (serviceId == PinsBLEService.G108RCollectService.toString() &&
                    characteristicsId == PinsBLEService.collectCharacteristicMap[PinsBLEService.G108RCollectService].toString()
                ) {
                    value?.let {
                        completion(it)
                    }
                }
            }
        }
    }
}

/**
 * Removes the value listeners registered under className from both devices; an empty slot is
 * skipped.
 */
fun PinsBLE.offOberserveValueForCharictristic(className: Any) {
    patientProgrammer?.offCharacteristicValueChange(className)
    bluetoothIpg?.offCharacteristicValueChange(className)
}

/**
 * Removes only the programmer's connection-state listener for className; the IPG's listeners are
 * left in place.
 */
suspend fun PinsBLE.removeObserveValueForCharictristic(className: Any) {
    patientProgrammer?.offBLEConnectionStateChange(className)
}

fun PinsBLEDevice.isCharacteristicSubscribed(characteristic: BluetoothGattCharacteristic?): Boolean {
    // Returns false without a GATT connection or a characteristic, or when the characteristic has
    // no client configuration descriptor.
    if (bluetoothGatt == null || characteristic == null) {
        return false
    }

    val descriptor =
        characteristic.getDescriptor(PinsBLEConfig.CLIENT_CHARACTERISTIC_CONFIG) ?: return false

    bluetoothGatt!!.readDescriptor(descriptor)

    /*
     * The characteristic counts as subscribed when the descriptor
     * holds the notification-enable value (0x01, 0x00).
     */

    val value = descriptor.value
    // Only the exact two-byte notification value counts; the indication value, a null value or a
    // value of another length returns false.
    if (value != null) {
        if (value.size == 2) {
            val haveReadDepay =
                (value[0] == 1.toByte() &&
                        (value[1] == 0.toByte()))

            return haveReadDepay;
        }
    }

    return false
}

/**
 * Compares the answer bytes with each separator of the given agreement in turn and maps the first
 * exact match to its result: success carries true, every failure carries false. Callers in this
 * file pass a single byte. A pattern that matches none gives answerBackCodeUnknown.
 */
internal fun checkAnswerCode(data: ByteArray, bleAgreement: PinsBLEAgreement): PinsBLEResult<Boolean, PinsBLEError> {
    if (Arrays.equals(data, PinsBLEAgreement.responseSuccessSeparator(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().success(true)
    } else if (Arrays.equals(data, PinsBLEAgreement.responseTimeoutSeparator(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCodeError)
    } else if (Arrays.equals(data, PinsBLEAgreement.crcValidationErrorSeparator(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCodeErrorCrc)
    } else if (Arrays.equals(data, PinsBLEAgreement.commandValidationErrorSeparator(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCodeErrorDeviceChange)
    } else if (Arrays.equals(data, PinsBLEAgreement.commandValidationErrorSeparator88(bleAgreement))) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLEProgramError.notSupportStimulator)
    } else if (Arrays.equals(
            data,
            PinsBLEAgreement.commandValidationErrorSeparator89(bleAgreement)
        )
    ) {
        return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCode0x89)
    }
    return PinsBLEResult<Boolean, PinsBLEError>().failure(false, PinsBLECommandError.answerBackCodeUnknown)
}
