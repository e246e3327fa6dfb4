/*
 * Turns a parser-service ECG JSON and mode into a BLE command list, optionally sends it through
 * the command queue, and subscribes to raw notifications on the connected device's passthrough
 * read characteristic. Assembly first resolves a device, then asks
 * PinsBLEParserPackagingInstructionsUnit for instruction info, then has PinsBLECommandReformer
 * turn it into PinsBLECommand items. The send path reuses assembly and hands the list to
 * sendCommands. observeEcgData returns the characteristic UUID, which is the only handle
 * stopObserveEcgData needs to remove the listener, so callers must keep it.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.ecg

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.extension.pickService
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.PinsBLEParserPackagingInstructionsUnit
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * 心电采集 Kotlin Extension。
 *
 * 1. 把“串口透传远端指令解析服务指令组装”和“BLE 指令队列下发”收敛成一个外部友好的入口。
 * 2. 默认沿用 `parserServiceInstructions` 路线，并复用 `PinsBLEParserPackagingInstructionsUnit`
 *    与 `PinsBLECommandReformer.reformCommandsForParserServer(...)`。
 *
 * 这样外部调用方只需要：
 * 1. 传入解析服务返回的心电 JSON
 * 2. 传入当前心电模式 `model`
 * 3. 选择是否直接发送
 */
object PinsBLEEcgControl {

    /** 心电采集默认沿用的命令通道。 */
    val ecgOperatorType: PinsBLECommandOperatorType = PinsBLECommandOperatorType.parserServiceInstructions

    /**
     * 仅组装心电采集命令，不直接发送。
     */
    fun PinsBLE.commandsForEcgAndLogParameter(
        insJson: String,
        model: Int,
        pinsDevice: PinsBLEDevice? = null,
        operationType: PinsBLECommandOperatorType = ecgOperatorType,
        commandType: PinsBLECommandType = PinsBLECommandType.paserSevice
    ): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // An explicit pinsDevice takes priority; otherwise the current device registered for
        // operationType is looked up.
        val connectedDevice = pinsDevice ?: getCurrentDevice(
            operatorType = operationType
        )
        if (connectedDevice == null) {
            // With no device, this returns deviceNotConnect before any JSON is parsed.
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
        }

        // A null instruction info becomes parserError, the same code as the empty-list case below,
        // so callers cannot tell these two failures apart by error alone.
        val parserInstructionInfo = PinsBLEParserPackagingInstructionsUnit.commandInfoForEcgAndLogCollectionReforming(
            parameterString = insJson,
            mode = model,
            type = operationType
        ) ?: return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(null, PinsBLEProgramError.parserError)

        val commands = PinsBLECommandReformer.reformCommandsForParserServer(
            info = parserInstructionInfo,
            device = connectedDevice)

        // A reformed list with no commands is treated as a parse failure rather than returned as
        // an empty success.
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "心电采集指令组装失败：组装后的指令序列为空"
            )
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(null, PinsBLEProgramError.parserError)
        }

        // Success is logged through the warning-level logger too, with command count, mode and
        // device type.
        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "心电采集指令组装完成，指令条数：" +
                commands.size +
                ",model:" +
                model +
                ",deviceType:" +
                connectedDevice.deviceType.name
        )

        // Success is only reached with a non-empty list, so callers can rely on at least one
        // command.
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(commands)
    }

    /**
     * 组装并直接发送心电采集命令。
     */
    suspend fun PinsBLE.sendEcgAndLogInstructions(
        insJson: String,
        model: Int,
        operationType: PinsBLECommandOperatorType = ecgOperatorType,
        commandType: PinsBLECommandType = PinsBLECommandType.paserSevice,
        completion: IProportionListener? = null
    ): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
        // No pinsDevice is passed here, so sending always targets the current device for
        // operationType.
        val commandsResult = commandsForEcgAndLogParameter(
            insJson = insJson,
            model = model,
            operationType = operationType,
            commandType = commandType
        )

        // An assembly failure is passed on with its original error; the cast assumes the error is
        // a PinsBLEError.
        if (!commandsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "心电采集指令组装失败：" + PinsBLEErrorDescription(commandsResult.error as PinsBLEError)
            )
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, commandsResult.error)
        }

        // A success with null resultInfo is coerced to an empty list, and an empty list is
        // reported as commandSourceEmpty rather than parserError.
        val commands = commandsResult.resultInfo ?: emptyList()
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "心电采集指令组装失败：组装后的指令序列为空"
            )
            return PinsBLEResult<PinsBLEOperatorResult, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "心电采集指令开始下发，指令条数：" + commands.size
        )

        // The PPMBLE communication type is fixed here, and the caller's listener is passed through
        // for progress reporting; the send result is returned unchanged.
        return sendCommands(
            commands = commands,
            operatorType = operationType,
            communicationType = PatientProgrammerCommuType.PPMBLE,
            mIProportionListener = completion
        )
    }

    /**
     * 订阅当前已连接设备透传服务的 readCharacteristic。
     *
     * 说明：
     * 1. 返回值即 `characteristicId`（完整 readCharacteristic UUID），外部只要持有返回值
     *    即可在场景退出时调用 `stopObserveEcgData(...)` 释放。
     * 2. 回调只丢弃非当前特征以及空数据，其余原样透传。
     */
    fun PinsBLE.observeEcgData(
        operationType: PinsBLECommandOperatorType = ecgOperatorType,
        onData: (ByteArray) -> Unit
    ): String? {
        // Same device lookup as assembly; without a device no listener is registered and null is
        // returned.
        val currentDevice = getCurrentDevice(
            operatorType = operationType
        )
        if (currentDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "订阅心电数据失败：当前没有已连接的设备"
            )
            return null
        }

        // The service is chosen by operation type; a missing service or a null or empty read
        // characteristic aborts the subscription.
        val serviceInfo = currentDevice.pickService(operationType)
        val readCharacteristic = serviceInfo?.readCharacteristic
        if (readCharacteristic.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "订阅心电数据失败：未找到透传服务读特征，deviceType:" +
                    currentDevice.deviceType.name
            )
            return null
        }

        // The listener is keyed by the read characteristic UUID, and that same UUID is later used
        // to remove it.
        currentDevice.onCharacteristicValueChange(readCharacteristic) { value, _, characteristicId ->
            if (characteristicId != readCharacteristic) return@onCharacteristicValueChange
            // Null and zero-length payloads are discarded; any other bytes are forwarded without
            // copying or parsing.
            if (value == null) return@onCharacteristicValueChange
            if (value.isEmpty()) return@onCharacteristicValueChange
            onData(value)
        }

        PinsBLELogUtils.share.PinsBLELogWaring(
            message = "已订阅心电数据，deviceType:" +
                currentDevice.deviceType.name +
                ",serviceId:" +
                serviceInfo?.serviceId +
                ",characteristicId:" +
                readCharacteristic
        )

        // This UUID is the token to pass to stopObserveEcgData; it is never empty, because of the
        // check above.
        return readCharacteristic
    }

    /**
     * 停止订阅心电数据。
     *
     * 按 characteristicId 移除 bluetoothIpg 与 patientProgrammer 上的监听。
     */
    fun PinsBLE.stopObserveEcgData(characteristicId: String) {
        // An empty id is ignored, so passing an empty string is a no-op.
        if (characteristicId.isEmpty()) return

        // The listener is removed from both bluetoothIpg and patientProgrammer whichever one
        // registered it, and a null side is skipped. Any exception is logged and swallowed, so
        // teardown never throws to the caller.
        try {
            bluetoothIpg?.offCharacteristicValueChange(characteristicId)
            patientProgrammer?.offCharacteristicValueChange(characteristicId)
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "已取消心电数据订阅，characteristicId:" + characteristicId
            )
        } catch (e: Exception) {
            PinsBLELogUtils.share.PinsBLELogWaring(
                message = "取消心电数据订阅异常：" + e.message
            )
        }
    }
}
