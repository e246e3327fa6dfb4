package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.ProcessType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.PinsBLEConnectOption
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PatientTelemetryStatus
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

private suspend fun IPGCommunicationService.finishC703StartProgramming(
    other: Set<PinsBLEConnectOption>,
    firstResult: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>,
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // C703 程控按 0x35 返回的分流状态处理
    when (firstResult.resultInfo?.patientTelemetryStatus) {
        PatientTelemetryStatus.c703E628 -> {
            // If Bluetooth IPG communication was detected, a directly parseable 0x35 telemetry
            // contradicts it, so it fails with responseError instead of passing firstResult on.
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
        PatientTelemetryStatus.c703E629 -> {
            // firstResult is kept only when preparation succeeds. Otherwise the preparation
            // failure is returned.
            val prepResult = prepareC703PostHandshake(other, false)
            return if (prepResult.isSuccess()) firstResult else prepResult
        }
        PatientTelemetryStatus.c703E630 -> {
            // Only c703E630 passes the Bluetooth check into the preparation step and, on success,
            // continues to the meta-info read. The other statuses return before it.
            val prepResult = prepareC703PostHandshake(other, checkNeedOpenBluetooth())
            if (!prepResult.isSuccess()) return prepResult
        }
        else -> {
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
    if (PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM && needMetaInfo) {
        // A failed meta-info read replaces firstResult.
        val refresh = getProtocalMetaInfo(other)
        if (!refresh.isSuccess()) {
            return refresh
        }
    }
    return firstResult
}

private suspend fun IPGCommunicationService.finishLegacyStartProgramming(
    other: Set<PinsBLEConnectOption>,
    device: PinsBLEDevice,
    firstResult: PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>,
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // With no setting type, S50x telemetry is skipped and the first result is returned.
    if (checkIpgSettingType == CommunnicationSettingType.NONE) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "step 2.2 S50x程控,checkIpgSettingType = NONE",
            summaryState = SummaryState.USE_SUMMARY
        )
        return firstResult
    }
    // The PPM charger path also skips telemetry.
    if (PinsBLE.shared.communicationType == PatientProgrammerCommuType.PPM) {
        PinsBLELogUtils.share.PinsBLELogWaring(
            msg = "step 2.2 S50x程控充电器通信方式是PPM,${
                device.deviceShortInfo()
            }",
            summaryState = SummaryState.USE_SUMMARY
        )
        return firstResult
    }
    if (checkIpgSettingType == CommunnicationSettingType.PPM) {
        //确定参数进度
        mIProportionListener?.onUpdate(1.0f, 1, 1, ProcessType.determine_ipg_model)
    }

    val response = s50xTelemetry(other)
    val completed = response.isSuccess() &&
        response.resultInfo?.patientTelemetryStatus == PatientTelemetryStatus.COMPLETED
    // A successful COMPLETED telemetry conflicts with a required Bluetooth link, so it is
    // rejected.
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
    if (needPostBleS50Xwork) {
        mIProportionListener?.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
        mIProportionListener?.onUpdate(1f, 1, 1, ProcessType.determine_ipg_model)
    }
    // The telemetry response replaces firstResult, so a telemetry failure reaches the caller.
    return response
}
