package com.torvitor.pinsble.compents.pinsBLEconnection.peripheral

import android.bluetooth.BluetoothDevice

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.base_common.utils.SpTools
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.CommandResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEReadWriteConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEResponseCheckProtocol
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLESemaphoreType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLESemaphoreError
import com.torvitor.pinsble.utils.BLESemaphoreBlockingManager
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLETimerTask
import com.torvitor.pinsble.utils.PinsBLEUtils
import com.torvitor.pinsble.utils.PinsBleTimer
import com.torvitor.pinsble.utils.toHexStringWithFormat

/// 发送可阻塞指令
suspend fun PinsBLEDevice.sendBlockCommand(config: PinsBLEReadWriteConfig): PinsBLEResult<CommandResponseInfo, PinsBLEError> {

    // 判断蓝牙可用性
    val tempResult = PinsBLEConnectionManager.instance.checkBLEEnable()
    // The checks run in order: Bluetooth enabled, device connected, service found. The first
    // failure is returned.
    if (!tempResult.isSuccess){
        PinsBLELogUtils.share.PinsBLELogWaring(object{}.javaClass.enclosingMethod?.name, "写入数据失败,失败原因:${tempResult.error}", linkedMapOf())
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, tempResult.error)
    }

    // 判断是否已经有连接过外设
    if (!hasBeenConnected){
        PinsBLELogUtils.share.PinsBLELogWaring(object{}.javaClass.enclosingMethod?.name, "写入数据失败,失败原因:${PinsBLEConnectionError.deviceNotConnect}", linkedMapOf())
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }

    // 获取服务和特征值
    val targetServiceList = bleServiceList.filter { t -> t.serviceId == config.serviceId }
    if (targetServiceList.isEmpty()){
        PinsBLELogUtils.share.PinsBLELogWaring(object{}.javaClass.enclosingMethod?.name, "写入数据失败,失败原没有找到写入服务：${config.serviceId}", linkedMapOf())
        // A missing write service is reported as a parameter error, not as
        // serviceOrCharacteristicNotFind.
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.connectParamsError)
    }
    var service = targetServiceList[0]

    // G1010R时，查询命令一定在服务下，响应数据可能在别的服务下
    val enableFindAllServices = this@sendBlockCommand.deviceType == PinsBLEDeviceType.G1010R && config.command.type == PinsBLECommandType.monitorDataRead

    // The read characteristic is first looked up in the write service. Only G1010R monitor reads
    // fall back to the first service in bleServiceList that has it.
    val characteristicService = if (service.getCharacteristic(config.readCharacteristicId) != null){
        service
    }else if (!enableFindAllServices){
        null
    }else{
        this@sendBlockCommand.bleServiceList.firstOrNull { service ->
            service.getCharacteristic(config.readCharacteristicId) != null
        }
    }

    if (characteristicService == null){
        return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.serviceOrCharacteristicNotFind)
    }

    val readCharacteristic = characteristicService?.getNotifiedCharacteristic(config.readCharacteristicId)
        ?: return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.serviceOrCharacteristicNotFind)

    // 清空缓存数据（如有）
    readCharacteristic.resetData()
    // Leftover data after resetData is only logged. The command is still sent.
    if (readCharacteristic.data.isNotEmpty()){
        PinsBLELogUtils.share.PinsBLELogWaring(message = "清除数据缓冲区失败，发送指令指令前发现readCharacteristic中有缓存数据：${readCharacteristic.data.toHexStringWithFormat()}")
    }

    // The write characteristic always comes from the matched service, even when the read
    // characteristic was found in another one.
    val writeCharacteristic = service.getCharacteristic(config.writeCharacteristicId) ?: return PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.connectParamsError)

    // The same string is the semaphore key, the timer key and the setResult id, so all three must
    // stay identical or the waiting caller never gets its result.
    val semaphoreIdentifier = "${this@sendBlockCommand.deviceId}_${characteristicService.serviceId}_${readCharacteristic.characteristicId}"

    return syncAddReadOperation(
        semphoreType =  PinsBLESemaphoreType.sendCommand,
        operationIdentifier =  semaphoreIdentifier
    ) {
        // writeData
        config.command.value?.takeIf { it.isNotEmpty() }?.let { originalData ->
            val dataToSend = when (config.command.appendCRCType) {
                1 -> {
                    // Two zero bytes are appended, and generateCRC is given a length of size - 2,
                    // so it covers only the command bytes. For example, a 6-byte command becomes 8
                    // bytes, with the CRC taken over the first 6.
                    val toSend = originalData + byteArrayOf(0, 0)
                    PinsBLEUtils.generateCRC(toSend, toSend.size - 2)
                    toSend
                }
                else -> {
                    originalData
                }
            }

            if (config.command.sleepBeforeSend > 0) {
                Thread.sleep(config.command.sleepBeforeSend)
            }

            PinsBLELogUtils.share.appendCommandInfo(
                true,
                config.command.label,
                mapOf(
                    "retry_count" to config.command.retryCnt,
                    "shoule_validate_crc" to (config.command.crcValidateType > 0),
                    "shoule_validate_answer_code" to config.command.shouldValidAnswerCode,
                    "commands" to dataToSend.toHexStringWithFormat()
                )
            )

            val enableSetMTUForConnection = SpTools.getBoolean("set_ipg_mtu", false)
            val enableSetMTUForProgammer = SpTools.getBoolean("set_programmer_mtu", false)
            // When both preferences are on, the whole command goes out in one write and stepLength
            // is ignored.
            if (enableSetMTUForConnection && enableSetMTUForProgammer){
                this@sendBlockCommand.writeData(dataToSend, writeCharacteristic.characteristic, gapDurationOverride = 0L)
            }else if (config.command.stepLength > 0){
                // 按步长分包发送，最后一包不加间隔
                var offset = 0
                // The loop stops one step early so the last packet, whether full or short, is sent
                // without a gap. With 45 bytes and stepLength 20, it sends 0-19 and 20-39 here,
                // then 40-44 below. With 40 bytes it sends 0-19 here, then 20-39 below. If the
                // data is no longer than one step, the loop is skipped and everything goes out in
                // one write.
                while (offset < dataToSend.size - config.command.stepLength) {
                    val subList = dataToSend.slice(offset until offset + config.command.stepLength)
                    this@sendBlockCommand.writeData(
                        subList.toByteArray(),
                        writeCharacteristic.characteristic,
                        gapDurationOverride = config.writeGapDuration
                    )
                    offset += config.command.stepLength
                }

                this@sendBlockCommand.writeData(
                    dataToSend.slice(offset until dataToSend.size).toByteArray(),
                    writeCharacteristic.characteristic,
                    gapDurationOverride = 0L
                )
            }else {
                // 对应不需要分包情况
                this@sendBlockCommand.writeData(dataToSend, writeCharacteristic.characteristic, gapDurationOverride = 0L)
            }
        }

        // register timerTask
        createReadTimerTask(
            readCharacteristic,
            characteristicService,
            config.command,
            config.responseCheck,
            semaphoreIdentifier
        )
    }
}

fun PinsBLEDevice.createReadTimerTask(
    readCharacteristic: PinsBLECharacteristic,
    characteristicService: PinsBLEService,
    command: PinsBLECommand,
    responseChecker: PinsBLEResponseCheckProtocol,
    operationId: String
) {
    // The task fires immediately and repeats every commandRepeating. Its cancel path is the
    // timeout and reports retryTimeout.
    val timerTask = PinsBLETimerTask(
        timerTaskKey = operationId,
        fireTime = 0,
        intervalTime = PinsBLEReadWriteConfig.commandRepeating,
        action = { loopTime ->
            // 特征值回调
            readResponseData(readCharacteristic, characteristicService, command, responseChecker, loopTime, operationId)

        },
        cancel = {
            // 超时错误
            val errorResult = PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(error = PinsBLECommandOperatorError.retryTimeout)

            PinsBLELogUtils.share.PinsBLELogWaring(object{}.javaClass.enclosingMethod?.name, "数据读取-取消,device_name:${name}",
                linkedMapOf(
                    "device_name" to name,
                    "device_id" to deviceId,
                    "service_id" to characteristicService.serviceId,
                    "characteristic_id" to readCharacteristic.characteristicId,
                    "command" to JsonTools.toString(command.value),
                    "response_data" to JsonTools.toString(readCharacteristic.data)
                )
            )
            // 取消定时器，防止循环
            PinsBleTimer.shared.removeTask(operationId)
            BLESemaphoreBlockingManager.shared.setResult(result = errorResult, semphoreType = PinsBLESemaphoreType.sendCommand.description,  operationId)
        }
    )
    PinsBleTimer.shared.appendTask(task = timerTask)
}

/// 发送指令之后，等待BLE随后回复的逻辑
fun PinsBLEDevice.readResponseData(
    fromCharacteristic: PinsBLECharacteristic,
    characteristicService: PinsBLEService,  // 如果不需要更改service逻辑，可以将这个参数去除
    command: PinsBLECommand,
    responseChecker: PinsBLEResponseCheckProtocol,
    loopTime: Long,
    operationId: String
) {

    // 判断是否返回响应
    val tempCheckResult = responseChecker.checkResponse(fromCharacteristic, command, loopTime)
    // A null check result means no complete response yet, so the timer keeps polling until it
    // responds or times out.
    if (tempCheckResult == null){
        return
    }

    if (tempCheckResult.resultInfo != null && tempCheckResult.resultInfo?.response != null) {
        tempCheckResult.resultInfo?.response
    }

    // 取消定时器，防止循环
    PinsBleTimer.shared.removeTask(operationId)

    BLESemaphoreBlockingManager.shared.setResult(result = tempCheckResult, semphoreType = PinsBLESemaphoreType.sendCommand.description, operationId)
}

suspend fun PinsBLEDevice.syncAddOperation(
    semphoreType: PinsBLESemaphoreType,
    operationIdentifier: String,
    shouldClearSemaphoreCache: Boolean = false,
    block: suspend () -> Unit
): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    // Operations are serialized per semaphore type description. The value set later through
    // setResult for this operation id becomes the result.
    val result = BLESemaphoreBlockingManager.shared.syncAddOperation(
        identifier = semphoreType.description,
        operationIdentifier = operationIdentifier
    ) {
        block()
    }
    return (result as PinsBLEResult<PinsBLEDevice, PinsBLEError>?) ?:
    PinsBLEResult<PinsBLEDevice, PinsBLEError>().failure(
        error = PinsBLESemaphoreError.returnError
    )
}

suspend fun PinsBLEDevice.syncAddServiceOperation(
    semphoreType: PinsBLESemaphoreType,
    operationIdentifier: String,
    shouldClearSemaphoreCache: Boolean = false,
    block: suspend () -> Unit
): PinsBLEResult<List<PinsBLEService>, PinsBLEError> {
    val result = BLESemaphoreBlockingManager.shared.syncAddOperation(
        identifier = semphoreType.description,
        operationIdentifier = operationIdentifier
    ) {
        block()
    }
    return (result as PinsBLEResult<List<PinsBLEService>, PinsBLEError>?) ?:
    PinsBLEResult<List<PinsBLEService>, PinsBLEError>().failure(
        null,
        PinsBLESemaphoreError.returnError
    )
}

suspend fun PinsBLEDevice.syncAddReadOperation(
    semphoreType: PinsBLESemaphoreType,
    operationIdentifier: String,
    shouldClearSemaphoreCache: Boolean = false,
    block: suspend () -> Unit
): PinsBLEResult<CommandResponseInfo, PinsBLEError> {
    val result = BLESemaphoreBlockingManager.shared.syncAddOperation(
        identifier = semphoreType.description,
        operationIdentifier = operationIdentifier
    ) {
        block()
    }
    // If the semaphore returns null, the result becomes returnError. The cast itself is unchecked.
    return (result as PinsBLEResult<CommandResponseInfo, PinsBLEError>?) ?:
    PinsBLEResult<CommandResponseInfo, PinsBLEError>().failure(
        null,
        PinsBLESemaphoreError.returnError
    )
}

fun PinsBLEDevice.getBondState(): Int {
    // With no GATT connection the state is reported as BOND_NONE.
    val device = bluetoothGatt?.device ?: return BluetoothDevice.BOND_NONE
    return device.bondState
}

fun PinsBLEDevice.createBond(): Boolean{
    val device = bluetoothGatt?.device ?: return  false
    return device.createBond()
}

// 配对设备
fun PinsBLEDevice.createNumPair(): Boolean{
    // This does the same as createBond.
    val device = bluetoothGatt?.device ?: return  false
    return device.createBond()
}

// 解除配对关系
fun PinsBLEDevice.unpairDevice(): Boolean {
    try {
        val device = bluetoothGatt?.device ?: return  false
        // 获取删除配对的方法（反射调用）
        val method = device.javaClass.getMethod("removeBond")
        method.isAccessible = true

        // 调用方法解除配对
        method.invoke(device)

        PinsBLELogUtils.share.PinsBLELogWaring(message = "尝试解除配对: ${device.address}")
        // True only means the call did not throw. Its return value is ignored, and the bond may
        // not be removed yet.
        return true
    } catch (e: Exception) {
        PinsBLELogUtils.share.PinsBLELogWaring(message = "解除配对失败${e.message}")
        return false
    }
}
