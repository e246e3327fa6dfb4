package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.joinToString
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.createPatientProgrammerCommuicationObject
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.createIPGCommunicationProtocolObject
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerChargingMethodSetting
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.patientProgrammerParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.setIPGMac
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.BLEOnlySettingState
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.checkCommunnicationSetting

/**
 * 设备连接完成后的处理：绑定设备安全认证、S50x程控、充电器参数、线圈状态检查及纯蓝牙模式配置。
 */
suspend fun IPGCommunicationService.onConnectFinished(
    options: Set<PinsBLEConnectOption>,
    device: PinsBLEDevice,
    chargerParamsFetched: Boolean
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    PinsBLELogUtils.share.PinsBLELogWaring(
        methodName = object {}.javaClass.enclosingMethod?.name,
        message = "step2 连接绑定/当前设备完成,deviceType:${device.deviceType.name}",
        summaryState = SummaryState.USE_SUMMARY
    )
    //step2 布控器是绑定设备
    if (device.deviceType.isNeedSecurityAuthrized() && device.deviceType == PinsBLE.shared.bindDevice?.type) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "step 2.1 绑定的ipg进行安全认证,${device.deviceShortInfo()}",
            summaryState = SummaryState.USE_SUMMARY
        )
        //需要安全认证
        return bindIpgSecurity(options, device)
    }
    //step3 当前设备是充电器或编程器，建立它的通信协议
    val patientProgrammer = PinsBLE.shared.patientProgrammer
    // A missing programmer is only logged. Later steps then see no programmer type, so the S50x
    // path is off.
    if (patientProgrammer != null) {
        createPatientProgrammerCommuicationObject(
            pBLE = PinsBLE.shared,
            patientProgrammerDeviceType = patientProgrammer.deviceType
        )
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "创建当前充电器协议对象失败,当前充电器未连接",
        )
    }
    // Returns success after the programmer protocol is set up, but before telemetry, the charger
    // params and the coil checks.
    if (options.contains(PinsBLEConnectOption.CONNECT_BIND_DEVICE)) {
        // 仅连接绑定设备模式，不需要检测S50x设备，这里到此为止
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "仅连接绑定设备，当前设备类型:${device.deviceType.name}",
        )
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    }
    // With no programmer, this is false, so S50x telemetry is skipped.
    val bindDevicePatientTelemetry =
        patientProgrammer?.deviceType?.supportPatientTelemetry()
            ?: false
    PinsBLELogUtils.share.PinsBLELogWaring(
        message = "当前设备bindDevicePatientTelemetry:$bindDevicePatientTelemetry,supportChargeSendPatientTelemetry:${PinsBLE.shared.appType.supportChargeSendPatientTelemetry()}"
    )
    // Read once and reused in step 4.3, so the telemetry gate and the BLE-only setup see the same
    // check result. When a BLE-only setting exists, the S50x path below is never taken.
    val bleOnlyResult = checkCommunnicationSetting.instance.checkBLEOnlySetting(device.serialString)
    val bleOnlyEnabled = checkCommunnicationSetting.instance.getBLEOnlySetting(
        deviceSerial = device.serialString,
        result = bleOnlyResult
    ) != null
    // Cleared on every call before any branch, so a status from an earlier connection never
    // survives into this one, including on the paths that return early.
    patientTelemetryStatus = null
    //step3 s50x直接程控
    if (PinsBLE.shared.appType.supportChargeSendPatientTelemetry() && bindDevicePatientTelemetry
        && options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)
        && !bleOnlyEnabled
    ) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "step 2.2 S50x程控,${device.deviceShortInfo()}",
            summaryState = SummaryState.USE_SUMMARY
        )
        checkIpgSettingType = CommunnicationSettingType.NONE
        // In PPM mode the model step is reported as already complete (1 of 1). Otherwise it is
        // reported as not yet started (0 of 1).
        if (PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM) {
            mIProportionListener?.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
        } else {
            mIProportionListener?.onUpdate(0f, 0, 1, ProcessType.determine_ipg_model)

            PinsBLELogUtils.share.PinsBLELogDebug(
                message = "step 2.2 S50x程控,PPM模式,开始确认设备型号"
            )
        }
        // A failed S50x result is returned unchanged to the caller.
        val s50xRes = s50xTelemetry(options)
        if (!s50xRes.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "step 2.2 S50x程控,${device.deviceShortInfo()},失败",
                summaryState = SummaryState.USE_SUMMARY
            )
            return s50xRes
        } else {
            // C703 returns without setting checkIpgSettingType again, so it keeps the NONE set
            // above.
            when (patientProgrammer?.deviceType) {
                //C703不需要再做其他操作
                PinsBLEDeviceType.C703 -> {
                    return finishC703StartProgramming(
                        options = options,
                        s50xResult = s50xRes
                    )
                }

                else -> {
                    //S50x成功后确定通信配置
                    checkIpgSettingType = checkCommunnicationSetting.instance.checkIpgSettingByHandShake(preHandshakeResult ?: byteArrayOf(), null)
                    return finishLegacyStartProgramming(
                        options = options,
                        device = device,
                        s50xResult = s50xRes
                    )
                }
            }
        }
    } else {
        //非首次遥测，不重新确认设备型号
        val commandFactory = commandsFactory
        // With FIRST_TELEMETRY set but the S50x conditions unmet, this block is skipped and flow
        // falls through to step 4. Without it, every branch here returns.
        if (!options.contains(PinsBLEConnectOption.FIRST_TELEMETRY)) {
            if (commandFactory == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "step 2.3 重新遥测, 指令工厂不存在,${device.deviceShortInfo()}",
                    summaryState = SummaryState.USE_SUMMARY
                )
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    error = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit,
                    info = null
                )
            }
            // Reached only with a non-null factory, because the null case returned above.
            if (device.deviceType.supportedBLE()) {
                PinsBLELogUtils.share.PinsBLELogWaring(message = "step 2.3 重新遥测11111,${device.deviceShortInfo()}")
                // A factory whose ipgInfo needs no security finishes at once. Otherwise the
                // current-device security check runs with fixed arguments 20000L and 2.
                val needSecurityAuth = commandFactory.ipgInfo.needSecurityAuth
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "step 2.3 重新遥测, needSecurity:$needSecurityAuth,deviceType:${device.deviceType.name},通信配置:${checkIpgSettingType.communicationSettingTypeName},factoryId:${System.identityHashCode(commandFactory)},ipgInfoId:${System.identityHashCode(commandFactory.ipgInfo)},ipgInfoType:${commandFactory.ipgInfo.ipgType}"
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
            // Skipped when the caller passes chargerParamsFetched, so the params are not requested
            // twice.
            val chargerParamsRes = PinsBLE.shared.patientProgrammerParams()
            if (!chargerParamsRes.isSuccess()) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取充电器参数失败,${PinsBLEErrorDescription(chargerParamsRes.getError())}"
                )
                //如果获取不到直接停错，充电指令等
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    info = null,
                    chargerParamsRes.getError()
                )
            }
        }
        //step4.1 检查R805是否不支持充电器绑定（纯蓝牙模式），需要关闭
        if (device.deviceType.supportEventTrigger()) {
            // A missing programmer factory and a missing reformedInfo both fail with
            // factoryNotInit.
            val pppFactory = PinsBLE.shared.patientProgramService.commandFactory
            val reformedInfo = pppFactory?.reformedInfo
            if (reformedInfo == null) {
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    error = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit,
                    info = null
                )
            }
            // A missing or non-Int version counts as 0. That takes the unsupported branch, which
            // only logs.
            val protocolVersion = reformedInfo[PinsBLEPatientProgrammarResReformerKey.protocolVersion]?.parser as? Int
                ?: 0
            if (protocolVersion >= 2) {
                // Any version of 2 or above sends protocolVersion 2.
                val ipgResult = PinsBLE.shared.setIPGMac(
                    protocolVersion = 2,
                    onOffStatus = 0,
                    ipgMac = "00:00:00:00:00:00"
                )
                if (!ipgResult.isSuccess()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "读取充电器纯蓝牙模式失败，${PinsBLEErrorDescription(ipgResult.getError())}"
                    )
                    //如果获取不到直接停错，充电指令等
                    return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                        info = null,
                        ipgResult.getError()
                    )
                }
                // If the call returns no map, the reformedInfo read before the call is used
                // instead. The status below may then come from the earlier read.
                val latestReformedInfo =
                    (ipgResult.resultInfo as Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?) ?: reformedInfo
                // A missing or non-Int status becomes -1, so charging is stopped only when the
                // status is exactly 1.
                val bleStatus = latestReformedInfo[PinsBLEPatientProgrammarResReformerKey.ipgBLEStatus]?.parser as? Int
                    ?: -1
                if (bleStatus == 1) {
                    // A failure here is only logged. The connection still goes on to the coil
                    // check and step 4.3.
                    val stopChargingResult = PinsBLE.shared.patientProgrammerChargingMethodSetting(2, 0)
                    if (!stopChargingResult.isSuccess()) {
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
            // Reads the same programmer factory again. A null factory stops the connection before
            // the coil keys are read.
            val pppFactory = PinsBLE.shared.patientProgramService.commandFactory
            if (pppFactory == null) {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "获取充电器线圈状态失败，充电器的指令工厂未创建，${PinsBLEErrorDescription(com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit)}"
                )
                return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                    error = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit,
                    info = null
                )
            }
            // The two keys have different defaults. A missing select counts as 0, which never
            // fails. A missing status counts as 1. For example, select=1 with no status fails with
            // notExternalCoil.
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
                    info = null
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
        deviceSerial = device.serialString,
        result = bleOnlyResult
    )?.let { bleOnlySetting ->
        commandsFactory = PinsBLEDevice.createIPGCommandFactory(
            pinsBLEIpgInfo = PinsBLEIpgInfo().init(
                type = bleOnlySetting.ipgType,
                serial = bleOnlySetting.ipgSerial,
                needSecurityAuth = bleOnlySetting.ipgType.isNeedSecurityAuthrized()
            ).apply {
                // The stimulator's device id comes from the BLE-only setting's MAC, not from a
                // handshake.
                deviceId = bleOnlySetting.ipgMac
            }
        )
        // A local copy of the property, so the null check and the failure return use one read.
        val currentFactory = commandsFactory
        if (currentFactory == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "纯蓝牙模式创建刺激器指令工厂失败,ipgType:${bleOnlySetting.ipgType.name}",
                summaryState = SummaryState.USE_SUMMARY
            )
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
                error = com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError.factoryNotInit,
                info = null
            )
        }
        // BLEOnly is recorded before the protocol object is built for the configured ipgType.
        checkIpgSettingType = CommunnicationSettingType.BLEOnly
        PinsBLE.shared.createIPGCommunicationProtocolObject(
            ipgDeviceType = bleOnlySetting.ipgType
        )
        // Reports the model step as complete, since the model comes from the BLE-only setting.
        mIProportionListener?.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "纯蓝牙模式已初始化刺激器信息，跳过预握手及激活蓝牙,ipgType:${bleOnlySetting.ipgType.name},ipgMac:${bleOnlySetting.ipgMac}",
            summaryState = SummaryState.USE_SUMMARY
        )
        // Returns before confirmIpgModelAndOpenIpgBLE, so the pre-handshake and BLE activation
        // never run once a BLE-only setting applies.
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(null)
    } ?: run {
        // An INVALID check is only logged. The normal pre-handshake in step 5 still runs.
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
