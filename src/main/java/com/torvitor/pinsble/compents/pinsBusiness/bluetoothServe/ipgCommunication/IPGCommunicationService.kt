/*
 * Holds per-connection IPG state and drives the steps that follow a BLE connection.
 * IPGCommunicationService only stores fields; the extension functions read and replace them. Above
 * all they use commandsFactory, which refreshFactory and the BLE-only path in onConnectFinished
 * swap out, and without which most steps fail with factoryNotInit. onConnectFinished picks one
 * route: security binding, S50x telemetry finished by the C703 or legacy helper, a short
 * re-telemetry return, or charger checks followed by either a stored BLE-only setup or
 * confirmIpgModelAndOpenIpgBLE. openPatientTelemetryData unpacks one telemetry packet and can
 * rebuild the factory from an embedded handshake, while openIpgBle and sendOpenIpgBle activate IPG
 * Bluetooth and record the IPG MAC on the factory's ipgInfo.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.IBluetoothService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PatientTelemetryStatus
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.joinToString
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.createPatientProgrammerCommuicationObject
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.createIPGCommunicationProtocolObject
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerChargingMethodSetting
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.setIPGMac
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.BLEOnlySettingState
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.checkCommunnicationSetting
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.toHexStringWithFormat
import com.torvitor.pinsble.compents.pinBusiness.PinsBLEParserServiceCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.ParserHandleType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands

open class IPGCommunicationService : IBluetoothService {

    /**
     * Read from PinsBLE.shared on every access, so it reflects the shared instance's current value
     * rather than one stored in this service.
     */
    val communicationType
        get() = PinsBLE.shared.communicationType

    /**
     * Null until refreshFactory or the BLE-only path sets it. refreshFactory reuses this factory's
     * ipgInfo object when one exists. openIpgBle (on first telemetry), sendOpenIpgBle,
     * openBLEIPGResponse and getTargetConnectedDevice all stop early without it.
     */
    var commandsFactory: PinsBLEIPGCommandFactory? = null
    /**
     * Handed, possibly null, to each PinsBLEParserServiceCommandFactory that refreshFactory
     * creates, so it must be set before refreshFactory runs to take effect.
     */
    var parserHandle: I_ParserServerHandle? = null

    /**
     * Receives progress for determine_ipg_model and activate_ipg_bluetooth. Every call on it is
     * null-safe, so leaving it unset only drops progress reports.
     */
    var mIProportionListener: IProportionListener? = null

    @Deprecated("未使用，即将废弃")
    var connectError: PinsBLEError? = null

    /**
     * Set by openPatientTelemetryData when a packet carries a handshake. After a non-C703 S50x
     * run, onConnectFinished passes it (or an empty array when null) to
     * checkIpgSettingByHandShake.
     */
    var preHandshakeResult: ByteArray? = null

    /**
     * Cleared to null by onConnectFinished once it gets past the bind-device shortcuts, before the
     * S50x decision.
     */
    var patientTelemetryStatus: PatientTelemetryStatus? = null

    @Deprecated("未使用，即将废弃")
    var defaultConnectInterval: Long = 20000

    /**
     * Starts empty. sendOpenIpgBle stores the factory's safeCode here, and
     * openPatientTelemetryData writes a copy back onto the factory for types that need security
     * auth, so a factory rebuilt from a handshake gets the earlier code.
     */
    var safeCodes = ByteArray(0)

    /**
     * NONE until decided: onConnectFinished resets it before S50x, derives it from the
     * pre-handshake after a non-C703 S50x, or sets BLEOnly. PPM here stops openIpgBle from
     * activating Bluetooth, and IPGSafeClose turns off the security-auth flag sent with
     * activation.
     */
    var checkIpgSettingType = CommunnicationSettingType.NONE
}

/**
 * 设备连接完成后的处理：绑定设备安全认证、S50x程控、充电器参数、线圈状态检查及纯蓝牙模式配置。
 */
suspend fun IPGCommunicationService.onConnectFinished(
    options: Set<PinsBLEConnectOption>,
    device: PinsBLEDevice,
    chargerParamsFetched: Boolean
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        msg = object {}.javaClass.enclosingMethod?.name,
        message = "step2 连接绑定/当前设备完成,deviceType:${device.deviceType.name}",
        summaryState = SummaryState.USE_SUMMARY
    )
    //step2 布控器是绑定设备
    if (device.deviceType.isNeedSecurityAuthrized() && device.deviceType == PinsBLE.shared.bindDevice?.type) {
        // Taken only when the device type needs security authorization and equals the bound
        // device's type. bindIpgSecurity's result is returned, so none of the steps below run.
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "step 2.1 绑定的ipg进行安全认证,${device.deviceShortInfo()}",
            summaryState = SummaryState.USE_SUMMARY
        )
        //需要安全认证
        return bindIpgSecurity(options, device)
    }
    //step3 当前设备是充电器或编程器，建立它的通信协议
    val patientProgrammer = PinsBLE.shared.patientProgrammer
    // The protocol object follows the connected patient programmer's type, not the device just
    // connected. With no programmer this is only logged and the flow goes on.
    if (patientProgrammer != null) {
        PinsBLE.shared.createPatientProgrammerCommuicationObject(
            deviceType = patientProgrammer.deviceType
        )
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "创建当前充电器协议对象失败,当前充电器未连接",
        )
    }
    // Returns success before any S50x telemetry, charger check or BLE-only setup, so a bind-device
    // connection never reaches the steps below.
    if (options.contains(PinsBLEConnectOption.CONNECT_BIND_DEVICE)) {
        // 仅连接绑定设备模式，不需要检测S50x设备，这里到此为止
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "仅连接绑定设备，当前设备类型:${device.deviceType.name}",
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }
    // False when no patient programmer is connected or its type does not report patient telemetry
    // support.
    val bindDevicePatientTelemetry =
        patientProgrammer?.deviceType?.supportPatientTelemetry()
            ?: false
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "当前设备bindDevicePatientTelemetry:$bindDevicePatientTelemetry,supportChargeSendPatientTelemetry:${PinsBLE.shared.appType.supportChargeSendPatientTelemetry()}"
    )
    // bleOnlyResult is used only to log an INVALID state before step 5. bleOnlyEnabled depends
    // just on whether a stored BLE-only setting exists for this serial, and such a setting also
    // keeps the S50x branch from running.
    val bleOnlyResult = checkCommunnicationSetting.instance.checkBLEOnlySetting(device.serialString)
    val bleOnlyEnabled = checkCommunnicationSetting.instance.getBLEOnlySetting(
        chargerSn = device.serialString) != null
    patientTelemetryStatus = null
    //step3 s50x直接程控
    if (PinsBLE.shared.appType.supportChargeSendPatientTelemetry() && bindDevicePatientTelemetry
        && options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)
        && !bleOnlyEnabled
    ) {
        // All four conditions must hold, and every exit of this branch returns, so steps 4 and 5
        // never follow an S50x run.
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "step 2.2 S50x程控,${device.deviceShortInfo()}",
            summaryState = SummaryState.USE_SUMMARY
        )
        // Reset so that a value from an earlier connection does not reach the finishing helpers.
        checkIpgSettingType = CommunnicationSettingType.NONE
        // In PPM communication the model step is reported complete (1 of 1) at once; otherwise it
        // starts at 0 of 1.
        if (PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM) {
            mIProportionListener?.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
        } else {
            mIProportionListener?.onUpdate(0f, 0, 1, ProcessType.determine_ipg_model)

            PinsBLELogUtils.share.PinsBLELogDebug(
                message = "step 2.2 S50x程控,PPM模式,开始确认设备型号"
            )
        }
        val s50xRes = s50xTelemetry(options)
        // A failed first telemetry is returned unchanged, before any type-specific finishing.
        if (!s50xRes.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "step 2.2 S50x程控,${device.deviceShortInfo()},失败",
                summaryState = SummaryState.USE_SUMMARY
            )
            return s50xRes
        } else {
            // C703 gets its own finisher. Any other programmer type first derives
            // checkIpgSettingType from preHandshakeResult (or an empty array), then goes through
            // the legacy finisher.
            when (patientProgrammer?.deviceType) {
                //C703不需要再做其他操作
                PinsBLEDeviceType.C703 -> {
                    return finishC703StartProgramming(
                        other = options,
                        firstResult = s50xRes
                    )
                }

                else -> {
                    //S50x成功后确定通信配置
                    checkIpgSettingType = checkCommunnicationSetting.instance.checkIpgSettingByHandShake(preHandshakeResult ?: byteArrayOf(), null)
                    return finishLegacyStartProgramming(
                        other = options,
                        device = device,
                        firstResult = s50xRes
                    )
                }
            }
        }
    } else {
        //非首次遥测，不重新确认设备型号
        val commandFactory = commandsFactory
        // Reached only when the S50x conditions fail. Without FIRST_TELEMETRY every path returns
        // inside this if; with it, the flow falls through to the charger checks in step 4.
        if (!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
            // A factory from an earlier connection is required here, even for devices that do not
            // support BLE.
            if (commandFactory == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "step 2.3 重新遥测, 指令工厂不存在,${device.deviceShortInfo()}",
                    summaryState = SummaryState.USE_SUMMARY
                )
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    error = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit,
                    resultInfo = null
                )
            }
            // For BLE devices the result depends only on the factory's ipgInfo: no security auth
            // means immediate success, otherwise currentDeviceSecurity decides.
            if (device.deviceType.supportedBLE()) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "step 2.3 重新遥测11111,${device.deviceShortInfo()}")
                val needSecurityAuth = commandFactory.ipgInfo.needSecurityAuth
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "step 2.3 重新遥测, needSecurity:$needSecurityAuth,deviceType:${device.deviceType.name},通信配置:${checkIpgSettingType.name},factoryId:${System.identityHashCode(commandFactory)},ipgInfoId:${System.identityHashCode(commandFactory.ipgInfo)},ipgInfoType:${commandFactory.ipgInfo.ipgType}"
                )
                if (!needSecurityAuth) {
                    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(
                        null
                    )
                } else {
                    return currentDeviceSecurity(options, 20000L, 2)
                }
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "非首次遥测，无需确认刺激器型号,options:${options.joinToString()}",
                    summaryState = SummaryState.USE_SUMMARY
                )
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
            }
        }
    }
    //step4 若是编程器R805，需要R805设置
    if (device.deviceType.isNewChargerOrProgrammer() && PinsBLE.shared.appType.needGetChargeParam()) {
        //step4.0 获取充电器的参数
        if (!chargerParamsFetched) {
            // Skipped when the caller reports charger parameters as already fetched. A failed
            // fetch ends the connection flow with the fetch's error.
            val chargerParamsRes = PinsBLE.shared.patientProgrammerParams()
            if (!chargerParamsRes.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取充电器参数失败,${PinsBLEErrorDescription(chargerParamsRes.error)}"
                )
                //如果获取不到直接停错，充电指令等
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    resultInfo = null,
                    chargerParamsRes.error
                )
            }
        }
        //step4.1 检查R805是否不支持充电器绑定（纯蓝牙模式），需要关闭
        if (device.deviceType.supportEventTrigger()) {
            // The charger-side factory's reformedInfo supplies the protocol version. A missing
            // factory or missing info fails with factoryNotInit before any setIPGMac call.
            val pppFactory = PinsBLE.shared.patientProgramService.commandFactory
            val reformedInfo = pppFactory?.reformedInfo
            if (reformedInfo == null) {
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    error = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit,
                    resultInfo = null
                )
            }
            // A missing or non-Int version counts as 0, so only a reported version of 2 or more
            // queries the charger; version 1 is just logged.
            val protocolVersion = reformedInfo[PinsBLEPatientProgrammarResReformerKey.protocolVersion]?.parser as? Int
                ?: 0
            if (protocolVersion >= 2) {
                // A failure here stops the flow with setIPGMac's own error.
                val ipgResult = PinsBLE.shared.setIPGMac(
                    operatorType = 2,
                    status = 0,
                    mac = "00:00:00:00:00:00"
                )
                if (!ipgResult.isSuccess) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "读取充电器纯蓝牙模式失败，${PinsBLEErrorDescription(ipgResult.error)}"
                    )
                    //如果获取不到直接停错，充电指令等
                    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                        resultInfo = null,
                        ipgResult.error
                    )
                }
                // Prefers the info returned by setIPGMac and falls back to the earlier
                // reformedInfo when the call returns none.
                val latestReformedInfo =
                    ipgResult.resultInfo ?: reformedInfo
                // A missing status defaults to -1, which skips the stop. Only status 1 triggers
                // patientProgrammerChargingMethodSetting, whose failure is logged but does not
                // stop the flow.
                val bleStatus = latestReformedInfo[PinsBLEPatientProgrammarResReformerKey.ipgBLEStatus]?.parser as? Int
                    ?: -1
                if (bleStatus == 1) {
                    val stopChargingResult = PinsBLE.shared.patientProgrammerChargingMethodSetting(2, 0)
                    if (!stopChargingResult.isSuccess) {
                        PinsBLELogUtils.share.PinsBLELogWaring(
                            message = "纯蓝牙模式下，停止充电失败",
                        )
                    }
                }
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "R805协议版本${protocolVersion} 不支持设置充电器纯蓝牙模式",
                )
            }
        }

        //step4.2 检查充电器外置线圈状态，若选择外置线圈且外置线圈异常，则报错
        if (device.deviceType.supportedCoilSwitch()) {
            // The coil check also needs the charger-side factory; without it the flow fails with
            // factoryNotInit.
            val pppFactory = PinsBLE.shared.patientProgramService.commandFactory
            if (pppFactory == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取充电器线圈状态失败，充电器的指令工厂未创建，${PinsBLEErrorDescription(com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit)}"
                )
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    error = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit,
                    resultInfo = null
                )
            }
            // The defaults differ: a missing selection reads as 0 and a missing status as 1, so
            // missing data alone never trips the error. Only selection 1 with status 1 fails with
            // notExternalCoil; selection 1 with status 0, or any selection 0, continues.
            val coilSelect = pppFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilSelect]?.parser as? Int
                ?: 0
            val coilStatus = pppFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilStatus]?.parser as? Int
                ?: 1
            if (coilSelect == 1 && coilStatus == 1) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "当前${if (coilSelect == 1) "外置" else "内置"}线圈，当前线圈状态为${if (coilStatus == 1) "异常" else "正常"},${PinsBLEErrorDescription(com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.notExternalCoil)}"
                )
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    error = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.notExternalCoil,
                    resultInfo = null
                )
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "当前${if (coilSelect == 1) "外置" else "内置"}线圈，当前线圈状态为正常"
                )
            }
        }
    }
    //step4.3 根据蓝牙模式自带的接口，查看当前设备的通信配置
    checkCommunnicationSetting.instance.getBLEOnlySetting(
        chargerSn = device.serialString)?.let { bleOnlySetting ->
        commandsFactory = PinsBLEDevice.createIPGCommandFactory(
            ipgInfo = PinsBLEIpgInfo().init(
                ipgType = bleOnlySetting.ipgType,
                serial = bleOnlySetting.ipgSerial,
                isNeedSecurityAuth = bleOnlySetting.ipgType.isNeedSecurityAuthrized()
            ).apply {
                // deviceId comes from the stored MAC. This path returns before
                // confirmIpgModelAndOpenIpgBLE, so no activation step fills it later.
                deviceId = bleOnlySetting.ipgMac
            }
        )
        // Null when the stored ipgType is not listed in createIPGCommandFactory's when. In that
        // case the assignment above has already set commandsFactory to null.
        val currentFactory = commandsFactory
        if (currentFactory == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "纯蓝牙模式创建刺激器指令工厂失败,ipgType:${bleOnlySetting.ipgType.name}",
                summaryState = SummaryState.USE_SUMMARY
            )
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                error = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit,
                resultInfo = null
            )
        }
        // Marks the setting as BLEOnly, builds the protocol object for the stored IPG type,
        // reports the model step complete and returns success, skipping step 5.
        checkIpgSettingType = CommunnicationSettingType.BLEOnly
        PinsBLE.shared.createIPGCommunicationProtocolObject(
            deviceType = bleOnlySetting.ipgType
        )
        mIProportionListener?.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "纯蓝牙模式已初始化刺激器信息，跳过预握手及激活蓝牙,ipgType:${bleOnlySetting.ipgType.name},ipgMac:${bleOnlySetting.ipgMac}",
            summaryState = SummaryState.USE_SUMMARY
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    } ?: run {
        // Runs only when no BLE-only setting is stored. An INVALID check is just logged, and step
        // 5 still runs.
        if (bleOnlyResult.state == BLEOnlySettingState.INVALID) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "纯蓝牙模式接口配置校验失败，继续执行正常预握手流程:${bleOnlyResult.errorMessage},${device.deviceShortInfo()}",
                summaryState = SummaryState.USE_SUMMARY
            )
        }
    }
    // step5 确定刺激器型号、预握手、激活蓝牙
    return confirmIpgModelAndOpenIpgBLE(options)
}

/**
 * Finishes a C703 S50x run according to the status in the first result. COMPLETED passes the
 * result through unless checkNeedOpenBluetooth expects Bluetooth, in which case it fails with
 * responseError. HANDSHAKE_ONLY runs the post-handshake preparation without Bluetooth, and
 * FALLBACK_BLE may go on to read meta info. On success the first result is returned, so the caller
 * keeps the S50x data.
 */
private suspend fun IPGCommunicationService.finishC703StartProgramming(
    other: Set<PinsBLEConnectOption>,
    firstResult: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>,
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // C703 程控按 0x35 返回的分流状态处理
    when (firstResult.resultInfo?.patientTelemetryStatus) {
        PatientTelemetryStatus.COMPLETED -> {
            if (checkNeedOpenBluetooth()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    msg = "step 2.2 C703程控，已识别IPG蓝牙通信却收到可直接解析的0x35遥测"
                )
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    null, PinsBLEProgramError.responseError
                )
            }
            return firstResult
        }
        PatientTelemetryStatus.HANDSHAKE_ONLY -> {
            val prepResult = prepareC703PostHandshake(other, false)
            // A failed preparation replaces the result; on success the first result is returned
            // without reading meta info.
            return if (prepResult.isSuccess) firstResult else prepResult
        }
        PatientTelemetryStatus.FALLBACK_BLE -> {
            // Only FALLBACK_BLE passes the Bluetooth check into the preparation step and, on success,
            // continues to the meta-info read. The other statuses return before it.
            val prepResult = prepareC703PostHandshake(other, checkNeedOpenBluetooth())
            if (!prepResult.isSuccess) return prepResult
        }
        else -> {
            // A null resultInfo or a null status also lands here and fails with responseError.
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "step 2.2 C703程控，0x35未返回有效分流状态"
            )
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                null, PinsBLEProgramError.responseError
            )
        }
    }
    // PPM 通信且 IPG 类型需要时读取 Protocal 元信息
    val needMetaInfo = commandsFactory?.ipgInfo?.ipgType?.needGetMetaInfo() == true
    // needMetaInfo is false when there is no factory, so the read needs both PPM communication and
    // an IPG type that asks for it. A failed read is returned in place of the first result.
    if (PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM && needMetaInfo) {
        val refresh = getProtocalMetaInfo(other)
        if (!refresh.isSuccess) {
            return refresh
        }
    }
    return firstResult
}

/**
 * Runs after a successful first S50x for non-C703 programmers, with checkIpgSettingType freshly
 * derived from the pre-handshake. A NONE setting or PPM communication returns the first result.
 * Otherwise a second s50xTelemetry runs, and its response, success or failure, is returned
 * instead.
 */
private suspend fun IPGCommunicationService.finishLegacyStartProgramming(
    other: Set<PinsBLEConnectOption>,
    device: PinsBLEDevice,
    firstResult: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>,
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    if (checkIpgSettingType == CommunnicationSettingType.NONE) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "step 2.2 S50x程控,checkIpgSettingType = NONE",
            summaryState = SummaryState.USE_SUMMARY
        )
        return firstResult
    }
    if (PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "step 2.2 S50x程控充电器通信方式是PPM,${
                device.deviceShortInfo()
            }",
            summaryState = SummaryState.USE_SUMMARY
        )
        return firstResult
    }
    // Only a PPM setting reports the model step complete before the second exchange.
    if (checkIpgSettingType == CommunnicationSettingType.PPM) {
        //确定参数进度
        mIProportionListener?.onUpdate(1.0f, 1, 1, ProcessType.determine_ipg_model)
    }

    val response = s50xTelemetry(other)
    val completed = response.isSuccess &&
        response.resultInfo?.patientTelemetryStatus == PatientTelemetryStatus.COMPLETED
    // A successful COMPLETED response is rejected with responseError when Bluetooth is expected. A
    // failed response skips this check and is returned below.
    if (completed && checkNeedOpenBluetooth()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "step 2.2 S50x程控，已识别为IPG蓝牙通信却收到完整开始程控数据"
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            null, PinsBLEProgramError.responseError
        )
    }
    // IPG 支持 BLE 且配置非 PPM 时更新进度
    val needPostBleS50Xwork =
        PinsBLE.shared.ipgInfo?.ipgType?.supportedBLE() == true &&
            checkIpgSettingType != CommunnicationSettingType.PPM
    // Reads the IPG type from PinsBLE.shared.ipgInfo rather than from commandsFactory, and reports
    // model progress only for BLE-capable types with a non-PPM setting.
    if (needPostBleS50Xwork) {
        mIProportionListener?.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
        mIProportionListener?.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
    }
    return response
}

/**
 * Decides whether sendOpenIpgBle runs. Without FIRST_TELEMETRY it succeeds at once, even with no
 * factory. With it, a factory is required, and activation also needs a BLE-capable IPG type,
 * non-PPM communication and a non-PPM setting.
 */
suspend fun IPGCommunicationService.openIpgBle(options: Set<PinsBLEConnectOption>): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // 判断是否需要激活蓝牙
    if (!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙，非首次遥测，直接返回成功，options:${options}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult.init().success(null)
    }
    val commandsFactory = this.commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙失败，指令工厂未初始化", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.factoryNotInit)
    }
    // 当前ipg支持蓝牙且通讯方式不是PPM时才激活蓝牙
    if (commandsFactory.ipgInfo.ipgType.supportedBLE() && this.communicationType != PatientProgrammerCommuType.PPM && this.checkIpgSettingType != CommunnicationSettingType.PPM) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙，isNeedSecurityAuth:${commandsFactory.ipgInfo.needSecurityAuth}，安全认证后门:${if(this.checkIpgSettingType == CommunnicationSettingType.IPGSafeClose) "开启" else "关闭"}")

        // Security auth is requested only when the ipgInfo needs it and the setting is not
        // IPGSafeClose; for example, needSecurityAuth true with IPGSafeClose sends false.
        return this.sendOpenIpgBle(commandsFactory.ipgInfo.needSecurityAuth && this.checkIpgSettingType != CommunnicationSettingType.IPGSafeClose)
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "无需激活蓝牙，直接返回成功，deviceType:${commandsFactory.ipgInfo.ipgType.name},communicationType:${this.communicationType.name},checkIpgSettingType:${this.checkIpgSettingType.name}", summaryState = SummaryState.USE_SUMMARY)
        return PinsBLEResult.init().success(null)
    }

}

/**
 * Unpacks one S50x packet and returns its CRC-checked data block. As read here, the layout is:
 * byte 0 answer code, byte 8 handshake flag, byte 9 handshake length H, then H handshake bytes, a
 * length byte L followed by L bytes, a two-byte little-endian data length, and then the data. With
 * H = 3 and L = 4, cursor is 10+3+4+1 = 18; bytes 18-19 of 06 00 give a length of 6, so the data
 * is bytes 20-25 and the packet needs at least 26 bytes.
 */
fun IPGCommunicationService.openPatientTelemetryData(operatorType: PinsBLECommandOperatorType, data: ByteArray, index: Int): PinsBLEResult<ByteArray, PinsBLEError> {
    // 获取服务的蓝牙用于下发指令
    val currentDevice = PinsBLE.shared.getCurrentDevice(
        PinsBLE.shared.communicationType, operatorType
    )
    // Only the presence of a current device for this operator type is checked; a missing one fails
    // with connectionFail before any parsing.
    if (currentDevice == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，当前设备未连接")
        return PinsBLEResult.init().failure(null, PinsBLEConnectionError.connectionFail)

    }

    val response: ByteArray = PinsBLECommandResponseOpener.openBLEResponse(
        operatorType, listOf(data)
    ).response ?: byteArrayOf()
    // A null opened response is treated as empty and fails with paramCommandError. index is
    // zero-based, so the logs show index + 1.
    if (response.isEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包遥测数据失败，第${index + 1}包数据为空")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.paramCommandError)

    }
    // Only the first byte is matched against OK200; any other value returns checkAnswerCode's
    // error.
    val agreementResult = checkAnswerCode(byteArrayOf(response.first()), PinsBLEAgreement.OK200)

    if (!agreementResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，s50x解包失败,${PinsBLEErrorDescription(agreementResult.error as PinsBLEError)}")
        return PinsBLEResult.init().failure(null, agreementResult.error)

    }
    // Every packet is held to the 10-byte header minimum before bytes 8 and 9 are read.
    if (response.count() < 10) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包遥测数据失败，第${index + 1}包数据长度小于${10}")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.paramCommandError)

    }
    // Read unsigned, so H ranges from 0 to 255, and the packet must hold all H bytes after the
    // 10-byte header.
    val handLength = response[9].toInt() and 0xFF
    if (response.count() < 10 + handLength) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包遥测数据失败，第${index + 1}包握手长度越界")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseError)

    }
    // 自定义的标识  是否是蓝牙握手
    val isBleHand = (response[8].toInt() and 0xFF) == 32
    // A handshake packet is stored as preHandshakeResult and rebuilds the factory through
    // refreshFactory, so the rest of this call works with the new factory.
    if (isBleHand) {
        val handshake = response.sliceArray(10 until 10 + handLength)
        this.preHandshakeResult = handshake
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包握手成功,handshake:${handshake.toHexStringWithFormat()}")

        val factoryResult = refreshFactory(handshake, null, false)
        // A failed result, a non-null error or a still-null factory each end the parsing.
        if (!factoryResult.isSuccess || factoryResult.error != null || this.commandsFactory == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，创建指令工厂失败，${PinsBLEErrorDescription(factoryResult.error as PinsBLEError)},deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
            return PinsBLEResult.init().failure(null, factoryResult.error)

        }
    }
    // Read after the possible refresh, so the index 0 step sees the factory built from this
    // packet's handshake.
    val commandsFactory = this.commandsFactory
    // Skips the handshake, the length byte and the L bytes it counts. A packet that ends right
    // after the handshake fails with responseError.
    val cursor = 10 + handLength + ((response.getOrNull(10 + handLength)?.toInt()
        ?: return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseError)) and 0xFF) + 1

    val expectedCrcLength = 2
    val requiredLength = cursor + expectedCrcLength
    if (requiredLength > response.size) {
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseError)
    }
    // The two bytes at cursor are little-endian, low byte first.
    val crcLength = (response[cursor].toInt() and 0xFF) or ((response[cursor + 1].toInt() and 0xFF) shl 8)

    // 计算实际需要验证的 CRC 长度
    val totalRequiredLength = requiredLength + crcLength
    // A length under 2 is rejected, as is any data block that runs past the end of the packet.
    if (crcLength < 2 || totalRequiredLength > response.size) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解包遥测数据失败，第${index + 1}包响应长度越界")

        return PinsBLEResult.init().failure(null, PinsBLEProgramError.responseError)
    }
    val returnData = response.sliceArray(requiredLength until totalRequiredLength)

    // A block that fails crc16Check ends the call with crcCheckingFailed and is not returned.
    if (!PinsBLEUtils.crc16Check(returnData)) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x解包遥测数据失败，第${index + 1}包数据crc校验失败")
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.crcCheckingFailed)

    }
    // Only the first packet (index 0) is used to read the IPG MAC, and only when the factory's IPG
    // type supports BLE and communication is not PPM.
    if (index == 0) {
        var isBleGet = false
        val deviceType = commandsFactory?.ipgInfo?.ipgType

        if (deviceType != null && deviceType.supportedBLE()) isBleGet = true

        // 是否是BLE激活蓝牙指令，当前设备走的蓝牙要获取ipg信息
        // 要服务的设备是ipg 就得获取ipg的信息填充到 ipgInfo
        if (isBleGet && PinsBLE.shared.communicationType != PatientProgrammerCommuType.PPM) {

            // An empty or null MAC fails the whole packet with ipgBleAddressError, even though its
            // CRC passed.
            val deviceId = commandsFactory!!.getIPGMac(returnData)
            if (deviceId.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解析激活蓝牙返回数据，获取mac地址为空")
                return PinsBLEResult.init().failure(null, PinsBLEProgramError.ipgBleAddressError)

            }
            PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x获取mac地址成功,deviceId:$deviceId,deviceType:${commandsFactory.ipgInfo.ipgType?.name}")

            // 设置ipg设备id
            this.commandsFactory?.ipgInfo?.deviceId = deviceId
            // For types that need security auth, the factory's safeCode is replaced by a copy of
            // the safeCodes kept from sendOpenIpgBle.
            if (commandsFactory.ipgInfo.ipgType.isNeedSecurityAuthrized()) {
                // 设置safeCode
                this.commandsFactory?.safeCode = this.safeCodes.copyOf()
                PinsBLELogUtils.share.PinsBLELogWaring(message = "s50x程控，解析激活蓝牙返回数据成功,teleResult:${returnData.toHexStringWithFormat()},deviceType:${PinsBLE.shared.patientProgrammer?.deviceType?.name}")
            }

        }


    }
    // Success carries only the data block, without the header, handshake or length fields.
    return PinsBLEResult.init().success(returnData)

}

/**
 * Returns null when commandsFactory is missing, even if a device is connected. Otherwise returns
 * the shared current device for the current communication type and operator type, or null.
 */
fun IPGCommunicationService.getTargetConnectedDevice(operatorType: PinsBLECommandOperatorType): PinsBLEDevice? {
    if (this.commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取目标设备，指令工厂未初始化")
        return null
    }
    val connectedDevice = PinsBLE.shared.getCurrentDevice(
        PinsBLE.shared.communicationType, operatorType
    )

    if (connectedDevice == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "获取目标设备，设备未连接")
        return null
    } else return connectedDevice
}

/**
 * Sends the open-Bluetooth command through the connected patient programmer and records the IPG
 * MAC from the reply. Progress is reported as 0 of 1 at the start and 1 of 1 only on success, so
 * each failure leaves it at 0.
 */
suspend fun IPGCommunicationService.sendOpenIpgBle(
    isNeedSecurityAuth: Boolean = false
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "开始激活蓝牙指令"
    )
    mIProportionListener?.let { listener ->
        listener.onUpdate(
            0f,
            0,
            1,
            ProcessType.activate_ipg_bluetooth
        )
    }

    val patientProgrammer = PinsBLE.shared.patientProgrammer
    // Checked before the factory, so a missing programmer reports deviceNotConnect even when no
    // factory exists.
    if (patientProgrammer == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "激活蓝牙指令失败，患者控制器未连接"
        )
        return PinsBLEResult.init().failure(resultInfo = null, error = PinsBLEConnectionError.deviceNotConnect)
    }
    val factory = commandsFactory
    if (factory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙指令失败，指令工厂未初始化")
        return PinsBLEResult.init().failure(resultInfo = null, error = PinsBLEProgramError.factoryNotInit)
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "激活蓝牙，isNeedSecurityAuth:$isNeedSecurityAuth，安全认证后门" +
                ":${if (this.checkIpgSettingType == CommunnicationSettingType.IPGSafeClose) "开启" else "关闭"}"
    )
    val listCommand = factory.openBLEForIpg(isNeedSecurityAuth)
    if (listCommand == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "激活蓝牙失败,未获取到指令command==null")
        return PinsBLEResult.init().failure(error = PinsBLEProgramError.openIpgCommandError)
    }
    // P401 设备发送前先等待 5ms
    if (patientProgrammer.deviceType == PinsBLEDeviceType.P401) {
        listCommand.apply {
            this.sleepBeforeSend = 5
            PinsBLELogUtils.share.PinsBLELog(
                object {}.javaClass.enclosingMethod.name,
                "当前设备是p401,设置sleepBeforeSend=5ms"
            )
        }

    }

    // Read after openBLEForIpg has been called. openPatientTelemetryData later copies this value
    // back onto a factory.
    this.safeCodes = factory.safeCode

    // 激活蓝牙需要握手的IPG类型，握手指令和激活指令一起打包
    var sendblocks = if (!factory.ipgInfo.ipgType.openBleContainsHandshake()) {
        patientProgrammer.deviceAgreement
            .createCommandBaler()
            .reform(
                commands = listOf(
                    listOf(listCommand)
                )
            )
    } else {
        // For types whose open command includes a handshake, the handshake command goes first in
        // the same inner list, so both are baled into one send. Otherwise only the open command is
        // baled.
        val handShark = factory.shakeHands()
        patientProgrammer.deviceAgreement
            .createCommandBaler()
            .reform(
                commands = listOf(
                    listOf(handShark, listCommand)
                )
            )
    }
    // A send failure is returned unchanged, before any acknowledgement or MAC parsing.
    val result = PinsBLE.shared.sendCommands(
        commands = (sendblocks),
        operatorType = PinsBLECommandOperatorType.openBLEForIPG
    )
    if (!result.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "激活蓝牙指令失败，error: ${PinsBLEErrorDescription(result.error as PinsBLEError)}" +
                    "，deviceType:${factory.ipgInfo.ipgType.name}"
        )
        return result
    }
    // Only programmers that are not new chargers get the acknowledgement; its failure is logged
    // and ignored.
    if (!patientProgrammer.deviceType.isNewChargerOrProgrammer()) {
        openBLEIPGResponse().also { respResult ->
            if (!respResult.isSuccess) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "给充电器发蓝牙已经激活的指令，不校验结果"
                )
            }
        }
    }
    val operatorResult = result.resultInfo as PinsBLEOperatorResult
    // The MAC is parsed from the send's response (an empty array when absent), using the same
    // security flag that built the command.
    val deviceId = factory.getIPGMac(
        operatorResult.response ?: byteArrayOf(),
        isNeedSecurityAuth
    )
    if (deviceId.isNullOrEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            object {}.javaClass.enclosingMethod?.name,
            "结束连接流程,获取IPG蓝牙地址为空, deviceType:${
                factory.ipgInfo.ipgType.name}",
            linkedMapOf("deviceType" to factory.ipgInfo.ipgType.name)
        )
        return PinsBLEResult.init().failure(
            error = PinsBLEProgramError.ipgBleAddressError,
        )
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        object {}.javaClass.enclosingMethod?.name,
        "获取IPG蓝牙地址成功,deviceId:${deviceId},deviceType:${factory.ipgInfo.ipgType.name}",
        linkedMapOf("deviceId" to deviceId)
    )
    // Written onto the factory's ipgInfo, the same field that the BLE-only path and
    // openPatientTelemetryData fill.
    this.commandsFactory?.ipgInfo?.deviceId = deviceId
    mIProportionListener?.onUpdate(
        1f,
        1,
        1,
        ProcessType.activate_ipg_bluetooth
    )
    return PinsBLEResult.init().success(operatorResult)
}

/**
 * Sends the factory's acknowledgement over PPMBLE, whatever communicationType is set. A missing
 * factory fails with factoryNotInit, and a missing command fails with a null error.
 */
suspend fun IPGCommunicationService.openBLEIPGResponse():
        PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "激活刺激器蓝牙成功后，给控制器发送激活成功指令,不用校验指令结果"
    )
    val factory = commandsFactory ?: return PinsBLEResult.init().failure(
        resultInfo = null,
        error = PinsBLEProgramError.factoryNotInit
    )
    val listCommand = factory.openBLEIPGResponse()
    if (listCommand == null) {
        return PinsBLEResult.init().failure(
            resultInfo = null,
            error = null
        )
    }
    return PinsBLE.shared.sendCommands(
        commands = listOf(listCommand),
        operatorType = PinsBLECommandOperatorType.openBLEForIPGResponse,
        communicationType = PatientProgrammerCommuType.PPMBLE)
}

/**
 * Re-initialises the current factory's ipgInfo in place (or a new one) from the handshake bytes,
 * then replaces commandsFactory and builds the protocol object for the resulting type. When init
 * returns null, the call fails with factoryNotInit before commandsFactory or the protocol object
 * is touched.
 */
internal fun IPGCommunicationService.refreshFactory(

    preHandshakeResult: ByteArray? = null,
    confirmHandshakeResult: ByteArray? = null,
    isConfirmHandshake: Boolean = false
):
        PinsBLEResult<PinsBLECommandFactory, PinsBLEError> {
    val ipgInfo = commandsFactory?.ipgInfo ?: PinsBLEIpgInfo()
    ipgInfo.init(
        preHandshakeResult = preHandshakeResult,
        confirmHandshakeResule = confirmHandshakeResult,
        isConfirmHandshake = isConfirmHandshake
    ) ?: return PinsBLEResult.init().failure(
        error = PinsBLEProgramError.factoryNotInit
    )
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "安全认证状态追踪,refreshFactory完成," +
        "isConfirmHandshake:${isConfirmHandshake},ipgType:${ipgInfo.ipgType}," +
                "needSecurityAuth:${ipgInfo.needSecurityAuth},ipgInfoId:${System.identityHashCode(ipgInfo)}" +
                ",preHandshake:${preHandshakeResult?.toHexStringWithFormat()}"
    )
    val parserHandleType = PinsBLE.shared.parserHandleType
    val factory = when (parserHandleType) {
        ParserHandleType.local, ParserHandleType.remote -> {
            PinsBLEParserServiceCommandFactory(ipgInfo, parserHandle)
        }
        else -> {
            PinsBLEParserServiceCommandFactory(ipgInfo, parserHandle)
        }
    }
    // Replaces commandsFactory before the protocol object is built for the new factory's ipgType.
    commandsFactory = factory


    PinsBLE.shared.createIPGCommunicationProtocolObject(deviceType = factory.ipgInfo.ipgType
    )
    return PinsBLEResult.init().success(factory)
}
// 监听设备的链接断开
fun PinsBLE.listenDeviceDisConnect(
    completion: (PinsBLEResult<PinsBLEDevice?, Any?>) -> Unit,
    iptCompletion: (PinsBLEResult<PinsBLEDevice?, Any?>) -> Unit
) {
    // Each callback is keyed by this class's name plus the device's deviceId.
    // offListenDeviceDisConnect builds the same key, so it removes a callback only if deviceId is
    // unchanged. A null patientProgrammer or bluetoothIpg registers nothing.
    patientProgrammer?.onBLEConnectionStateChange(
        className = this::class.java.name + patientProgrammer?.deviceId,
        function = completion
    )
    bluetoothIpg?.onBLEConnectionStateChange(
        className = this::class.java.name + bluetoothIpg?.deviceId,
        function = iptCompletion
    )
}

/**
 * Removes both callbacks using the keys listenDeviceDisConnect built; a null device skips its
 * removal.
 */
fun PinsBLE.offListenDeviceDisConnect() {
    patientProgrammer?.offBLEConnectionStateChange(this::class.java.name + patientProgrammer?.deviceId)
    bluetoothIpg?.offBLEConnectionStateChange(this::class.java.name + bluetoothIpg?.deviceId)

}
