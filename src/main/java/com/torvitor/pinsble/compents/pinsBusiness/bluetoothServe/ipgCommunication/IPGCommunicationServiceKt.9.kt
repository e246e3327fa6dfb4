package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import android.os.SystemClock
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.checkCommunnicationSetting
import com.torvitor.pinsble.utils.toHexStringWithFormat

/// 发送预握手指令
suspend fun IPGCommunicationService.sendpreHandShakes(
    device: PinsBLEDevice? = null
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // With no device argument, patientProgrammer is used. If neither is available, the call fails
    // as not connected.
    val usedDevice = device ?: PinsBLE.shared.patientProgrammer ?: run {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            null, PinsBLEConnectionError.deviceNotConnect
        )
    }
    PinsBLELogUtils.share.PinsBLELogWaring(
        null,
        "开始发送预握手指令," + usedDevice.deviceShortInfo(),
        logSummary = SummaryState.USE_SUMMARY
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
    // On success, resultInfo is assumed to be a PinsBLEOperatorResult. Any other type throws
    // ClassCastException.
    val result = rr.resultInfo as PinsBLEOperatorResult
    /// 解包后的数据
    val bs = result.response
    PinsBLELogUtils.share.PinsBLELogDebug(
        null,
        "预握手解包后数据:${JsonTools.toString(bs)}"
    )
    // Stored before the factory refresh, and even when null, because sendConfirmHandShakes later
    // passes this value together with the confirm response into refreshFactory.
    preHandshakeResult = bs
    /// 重新生成指令工厂
    val rf = refreshFactory(bs)
    if (!rf.isSuccess) {
        PinsBLELogUtils.share.PinsBLELog(
            object {}.javaClass.enclosingMethod.name,
            "预握手，刷新指令工厂失败，${PinsBLEErrorDescription(rf.error)},握手数据:${bs?.toHexStringWithFormat()}",
            logSummary = SummaryState.USE_SUMMARY,
        )
        // The failure still carries the pre-handshake result, so callers can inspect the raw
        // response.
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            result,
            rf.error
        )
    }
    /// 根据握手数据检查刺激器通信设置
    checkIpgSettingType = checkCommunnicationSetting.instance.checkIpgSettingByHandShake(
        preHandshakeResult ?: byteArrayOf()
    )
    // commandsFactory is expected to be set by refreshFactory. If it is still null, the handshake
    // fails with factoryNotInit.
    val factory = commandsFactory ?: run {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(
            null, PinsBLEProgramError.factoryNotInit
        )
    }
    /// 判断是否需要确认握手
    if (!factory.ipgInfo.ipgType.updateSessionId()) {
        return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().success(result)
    }
    /// 需要更新会话安全码时发送确认握手
    PinsBLELogUtils.share.PinsBLELogWaring(
        null,
        "预握手成功，当前刺激器需要更新会话安全码，发送确认握手，deviceType:${factory.ipgInfo.ipgType.name}"
    )
    // The caller receives the confirm handshake's result, not the pre-handshake's. It always
    // targets patientProgrammer, even when a different device was passed in.
    return sendConfirmHandShakes()
}

/// 发送完整握手
suspend fun IPGCommunicationService.sendFullHandShake(
    device: PinsBLEDevice? = null
): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {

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
    // The handshake command comes from an already built factory, so a full handshake cannot run
    // before some earlier factory refresh. Without one it fails with shakeHandResponseError.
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
    // The single command is wrapped as one group inside one batch.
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
    // Fewer than 6 bytes fails here, before preHandshakeResult and the factory are overwritten, so
    // the previous handshake state is kept.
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
        // Unlike the short-response case, this failure carries no result.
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
    // Only an explicitly passed device is checked. With the default device, needWaitMS stays false
    // and there is no wait.
    device?.apply {
        if (this.deviceType?.isNeedHandShakeOnFinishSecurity() == true) {
            needWaitMS = true
        }
    }
    if (needWaitMS) {
        // SystemClock.sleep blocks the calling thread for 200 ms; it does not suspend the
        // coroutine.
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
    // The confirm response alone is not enough; the stored pre-handshake data is passed as well. A
    // null preHandshakeResult is forwarded as is.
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
