/*
 * Connects to a stimulator device, subscribes its notifying characteristics and tunes its
 * connection interval, then runs the pairing and two-step security authentication that follow a
 * connection. connectDevice yields the PinsBLEDevice. sendSecurityAuthForIPG sends the first
 * authentication command, checks the returned random through the command factory and hands back
 * the checked bytes. sendIPGSecurityAuth then sends those bytes in a second command whose reply is
 * checked again. Both steps first pair through pairIPG when the device type needs it, and pairing
 * polls the bond state once a second until the device is bonded or the time runs out.
 * securityBleAuthForIPG chains a reconnect and both steps in a retry loop, working on the shared
 * PinsBLE.shared.bluetoothIpg and the service's commandsFactory.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import com.torvitor.pinsble.PinsBLENotifyCharacteristicConfig
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectConfig
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.createBond
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.createNumPair
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.getBondState
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.IBluetoothService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.connect
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.disconnectBluetoothIpg
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.CommunnicationSettingType
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.toHexStringWithFormat
import kotlinx.coroutines.delay

/// IPG 通信服务的扩展方法. 定义通用扩展方法. 主要用于连接,通信相关的各种公用操作
/// 连接设备核心方法，链接成功后自动完成特征监听设置，并且根据功能切换到合适的连接间隔
/// 参数：timeOut 连接超时时间
/// 参数：deviceId 需要连接的设备
/// 参数：shouldReconnect 是否需要断线重连
/// 返回结果：连接成功返回PinsBLEDevice ,失败返回空和错误信息
suspend fun PinsBLEConnectionManager.connectDevice(timeOut: Long, deviceId: String, deviceName: String = "", shouldReconnect: Boolean = true): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    // Shared result that starts out successful. Subscription failures inside the loop call
    // failure() on it without returning, and the isSuccess check after the loop reads this same
    // object.
    val result = PinsBLEResult<PinsBLEDevice, PinsBLEError>(null, null, true)
    // Both branches go through the shared PinsBLEConnectionManager.instance rather than the
    // receiver. Only the reconnect branch logs the request and sets shouldReconnect = true in the
    // config.
    val connectResult = if (shouldReconnect) {
        PinsBLELogUtils.share.PinsBLELog(
            object {}.javaClass.enclosingMethod?.name,
            "shouldReconnect:$shouldReconnect",
            linkedMapOf("deviceId" to deviceId, "deviceName" to deviceName)
        )
        PinsBLEConnectionManager.instance
            .createBLEConnection(PinsBLEConnectConfig(deviceId, timeOut, shouldReconnect = true))
    } else {
        PinsBLEConnectionManager.instance
            .createBLEConnection(PinsBLEConnectConfig(deviceId, timeOut))
    }
    // A failed connection is returned as it is, so the caller gets the connection layer's own
    // error rather than one chosen here.
    if (!connectResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name , "连接设备失败," +  PinsBLEErrorDescription(connectResult.error) ,
            linkedMapOf("deviceId" to deviceId, "result" to connectResult.isSuccess, "error" to PinsBLEErrorDescription(connectResult.error).toString()))
        return connectResult
    }
    val device = connectResult.resultInfo
    // A successful connection that carries no device is treated as connectionFail.
    if (device == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name , "连接设备失败,connectResult.resultInfo == null" ,
            linkedMapOf("deviceId" to deviceId, "result" to connectResult.isSuccess, "error" to PinsBLEErrorDescription(connectResult.error)))
        return result.failure(error = PinsBLEConnectionError.connectionFail)
    }
    // 获取服务
    val serviceResult = device.getBLEDeviceServiceList()
    if (!serviceResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name , "获取服务失败," +  PinsBLEErrorDescription(serviceResult.error) ,
            linkedMapOf("deviceId" to deviceId, "result" to serviceResult.isSuccess, "error" to PinsBLEErrorDescription(serviceResult.error)))
        return result.failure(error = serviceResult.error)
    }
    // 获取特征
    serviceResult.resultInfo?.forEach { serviceId ->
        val characteristicsResult = device.getBLEDeviceCharacteristics(serviceId)
        // The first service whose characteristics cannot be read aborts the whole connect with
        // that service's error.
        if (!characteristicsResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name , "获取特征失败," +  PinsBLEErrorDescription(characteristicsResult.error) , linkedMapOf("deviceId" to deviceId, "result" to characteristicsResult.isSuccess, "error" to PinsBLEErrorDescription(characteristicsResult.error)))
            return result.failure(error = characteristicsResult.error)
        }
        // Each characteristic id is matched back to its service in device.bleServiceList. An id
        // with no matching service or characteristic is skipped by the continue.
        for (characteristicsId in characteristicsResult.resultInfo as MutableList<*>) {
            // Once cancelConnect is set, every remaining characteristic marks the result failed
            // and is skipped. The method then returns after the loop without changing the
            // interval.
            if (cancelConnect) {
                result.failure(error = PinsBLEConnectionError.notifyCharacteristicFail)
                continue
            }
            val characteristic = device.bleServiceList.firstOrNull { it.serviceId == serviceId }
                ?.getCharacteristic(characteristicsId.toString())?.characteristic ?: continue
            // Only the characteristics that needNotifyCharacteristic selects are subscribed; the
            // rest are passed over silently.
            val needSubs = PinsBLEService.needNotifyCharacteristic(characteristic, serviceId)
            if (needSubs) {
                val notifyConfig = PinsBLENotifyCharacteristicConfig.build {
                    notify = true; this.serviceId = serviceId; characteristicId = characteristicsId.toString() }
                val notifyResult = device.notifyBLECharacteristicValueChange(notifyConfig)
                // A failed subscription does not stop the loop. The other characteristics are
                // still subscribed, and the marked failure is returned after the loop.
                if (notifyResult.isSuccess)  {
                    continue
                } else {
                    PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name , "订阅特征失败," +  PinsBLEErrorDescription(notifyResult.error) + ",characteristicsId:" + characteristicsId)
                    result.failure(error = PinsBLEConnectionError.notifyCharacteristicFail)
                }
            }
        }
    }
    // Stops before the interval change when any subscription failed or the connect was cancelled.
    if (!result.isSuccess) {
        return  result
    }
    // 修改连接间隔
    val changeIntervalResult = device.changeConnectionInterval()
    // A failed first interval change returns its own error even though the link and subscriptions
    // are already in place.
    if (!changeIntervalResult.isSuccess) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name , "第一次修改连接间隔失败," +  PinsBLEErrorDescription(changeIntervalResult.error) ,
            linkedMapOf("deviceId" to deviceId, "result" to changeIntervalResult.isSuccess, "error" to PinsBLEErrorDescription(changeIntervalResult.error)))
        return result.failure(error = changeIntervalResult.error)
    }
    // 如果当前的连接间隔大于25ms，则再次修改连接间隔
    if (device.connectInternal > 25) {
        PinsBLELogUtils.share.PinsBLELogWaring(null, "当前连接间隔${device.connectInternal}ms,大于25ms需要重试")
        val reChangeIntervalResult = device.changeConnectionInterval()
        if (!reChangeIntervalResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name , "第二次修改连接间隔失败," + PinsBLEErrorDescription(reChangeIntervalResult.error) ,
                linkedMapOf("deviceId" to deviceId, "result" to reChangeIntervalResult.isSuccess, "error" to PinsBLEErrorDescription(reChangeIntervalResult.error)))
            return result.failure(error = reChangeIntervalResult.error)
        }
    } else if (device.connectInternal == 0) {
        PinsBLELogUtils.share.PinsBLELogWaring(null , "当前不是碧徳蓝牙无需修改连接间隔")
        return result.success(device)
    }
    else {
        PinsBLELogUtils.share.PinsBLELogWaring(null, "当前连接间隔${device.connectInternal}ms,无需重试")
    }
    return  result.success(device)
}

/// 发送安全认证指令获取IPG返回的随机数，需要配对的设备先完成蓝牙配对
/// 返回结果：如果isNeedSecurity为不需要，返回成功的result和空数据
/// 返回结果：安全认证失败，返回失败的result和错误信息
/// 返回结果：安全认证成功，返回随机数校验后的数据
suspend fun IPGCommunicationService.sendSecurityAuthForIPG(isNeedSecurity: Boolean = false): PinsBLEResult<ByteArray, PinsBLEError> {
    // Empty result object whose success() and failure() calls build every return value of this
    // function.
    val config = PinsBLEResult<ByteArray, PinsBLEError>()
    // When no authentication is asked for, success carries an empty array. securityBleAuthForIPG
    // treats an empty array as the skip case, so this path and the old-firmware skip below look
    // alike to it.
    if (!isNeedSecurity) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "无需安全认证,isNeedSecurity:$isNeedSecurity",linkedMapOf())
        return config.success(byteArrayOf())
    }
    // Blocks the calling thread for one second, rather than suspending, before the factory is
    // read.
    SystemClock.sleep(1000)
    // Local copy of commandsFactory, so the null check below holds for every later use in this
    // function.
    val commandsFactory = commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "安全认证失败，指令工厂未初始化," + PinsBLEErrorDescription(PinsBLEProgramError.factoryNotInit),linkedMapOf())
        return config.failure(error = PinsBLEProgramError.factoryNotInit)
    }

    // 脉冲发生器的配对放在此处进行
    if (commandsFactory.ipgInfo.ipgType.isNeedPair() && checkIpgSettingType != CommunnicationSettingType.IPGSafeClose && checkIpgSettingType != CommunnicationSettingType.BLEOnly) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name
            , "安全认证,开始蓝牙配对,deviceType:${commandsFactory.ipgInfo.ipgType.name}" ,linkedMapOf())
        val pairingResult = pairIPG(5000)
        if (pairingResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name
                , "安全认证，蓝牙配对成功,deviceType:${commandsFactory.ipgInfo.ipgType.name}" ,linkedMapOf())
        }else {
            PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name
                , "安全认证失败，蓝牙配对失败," + PinsBLEErrorDescription(pairingResult.error) + ",deviceType:${commandsFactory.ipgInfo.ipgType.name}",linkedMapOf())
            return config.failure(error = pairingResult.error)
        }

    }

    // A null command means the factory has no authentication command for this device type,
    // reported as notSupportStimulator.
    val commands = commandsFactory.securityAuthForIPG()
    if (commands == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name
            , "安全认证失败,获取安全认证指令为空," + PinsBLEErrorDescription(PinsBLEProgramError.notSupportStimulator) + ",deviceType:${commandsFactory.ipgInfo.ipgType.name}" ,linkedMapOf())
        return config.failure(error = PinsBLEProgramError.notSupportStimulator)
    }
    val result = PinsBLE.shared.sendCommands(listOf(commands), PinsBLECommandOperatorType.securityAuthForIPG)
    // data is the raw response and is used only in logs. The bytes checked below come from the
    // first responseData entry instead.
    val data = result.resultInfo?.response ?: byteArrayOf()
    // A failed send and an empty responseData list both become errorSecurityAuth. The send error
    // is logged but not returned.
    if (!result.isSuccess || result.resultInfo?.responseData.isNullOrEmpty()) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name
            , "安全认证失败," + PinsBLEErrorDescription(result.error)  ,linkedMapOf("resposeData" to data.toHexStringWithFormat(), "deviceType" to commandsFactory.ipgInfo.ipgType.name, "error" to PinsBLEErrorDescription(result.error)))
        return config.failure(error = PinsBLEProgramError.errorSecurityAuth)
    } else {
        // G108R V1.0.7 之前的版本安全认证随机数全0，直接返回安全认证成功
        val responseData = result.resultInfo?.responseData?.first()?.responseData
            ?: return config.failure(error = PinsBLEProgramError.errorSecurityAuth)
        // The pre-handshake result stored in ipgInfo is the only source of the software version
        // used below.
        val heartInfoData = commandsFactory.ipgInfo.preHandshakeResult
        val deviceType = commandsFactory.ipgInfo.ipgType
        // The version is read only for G108R with a pre-handshake result longer than 11 bytes, as
        // hundreds, tens and units from bytes 9, 10 and 11. For example, bytes 1, 0, 5 give 105,
        // which is under the boundary of 107. Any other type yields null and never skips the
        // check.
        val softwareVersion = if (setOf(PinsBLEDeviceType.G108R).contains(deviceType) && heartInfoData.size > 11) {
            ((heartInfoData[9].toInt() and 0xFF) * 100) + ((heartInfoData[10].toInt() and 0xFF) * 10) + (heartInfoData[11].toInt() and 0xFF)
        } else {
            null
        }
        val trustedVersionBoundary = 107
        val shouldSkipRandomCheck = softwareVersion != null && softwareVersion < trustedVersionBoundary
        // Skipping also needs the reply to be at least the command's responseLength with every
        // byte zero. In that case success returns an empty array, the same shape as the
        // no-authentication path.
        if (shouldSkipRandomCheck && responseData.size >= commands.responseLength && responseData.all { it.toInt() == 0 }) {
            PinsBLELogUtils.share.PinsBLELogWaring(null
                , "G108R V1.0.7之前的版本安全认证随机数全0，直接认证成功并跳过后续认证，softwareVersion:" + "${heartInfoData[9].toInt() and 0xFF}.${heartInfoData[10].toInt() and 0xFF}.${heartInfoData[11].toInt() and 0xFF}"  ,linkedMapOf("responseData" to responseData.toHexStringWithFormat(), "deviceType" to commandsFactory.ipgInfo.ipgType.name))
            return config.success(byteArrayOf())
        }
        // securityRandomCheck returns a pair whose first item is an error and whose second item is
        // the checked bytes. Only a non-null pair with no error counts as success, and its second
        // item is what the caller later passes to sendIPGSecurityAuth as random.
        val securityRandomCheckData = commandsFactory.securityRandomCheck(responseData)
        if (securityRandomCheckData != null && securityRandomCheckData.first == null) {
            return config.success(securityRandomCheckData.second)
        } else {
            PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "安全认证失败,"+ PinsBLEErrorDescription(PinsBLEProgramError.errorSecurityAuth)  ,linkedMapOf("responseData" to data.toHexStringWithFormat(), "deviceType" to commandsFactory.ipgInfo.ipgType.name, "error" to PinsBLEErrorDescription(PinsBLEProgramError.errorSecurityAuth)))
            return config.failure(error = PinsBLEProgramError.errorSecurityAuth)
        }
    }
}

/// 内置安全认证，传入需要认证的随机数，返回认证结果
/// isNeedSecurity ： 是否需要认证
/// random ： 需要认证的随机数
/// 返回结果：如果isNeedSecurity为不需要，返回成功的result和空Data
/// 返回结果：安全认证校验失败，返回失败的result和错误信息
/// 返回结果：否则返回指令发送的结果
suspend fun IPGCommunicationService.sendIPGSecurityAuth(isNeedSecurity: Boolean = false, random: ByteArray, isBleSecurity: Boolean = false): PinsBLEResult<PinsBLEOperatorResult, PinsBLEError> {
    // Empty result object used to build the early returns of this function.
    val config = PinsBLEResult<PinsBLEOperatorResult , PinsBLEError>()
    // Without authentication this returns success with no operator result, unlike
    // sendSecurityAuthForIPG, which returns an empty array.
    if (!isNeedSecurity ) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "无需安全认证,isNeedSecurity:${isNeedSecurity}",linkedMapOf())
        return config.success(null)
    }
    val commandsFactory = commandsFactory
    if (commandsFactory == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "安全认证失败，指令工厂未初始化," + PinsBLEErrorDescription(PinsBLEProgramError.factoryNotInit)  ,linkedMapOf())
        return config.failure(error = PinsBLEProgramError.factoryNotInit)
    }

    // Same pairing gate as sendSecurityAuthForIPG. pairIPG returns at once for an already bonded
    // device, so after a successful first pairing this call does no further pairing.
    if (commandsFactory.ipgInfo.ipgType.isNeedPair() && checkIpgSettingType != CommunnicationSettingType.IPGSafeClose && checkIpgSettingType != CommunnicationSettingType.BLEOnly) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod.name, "第1次安全认证,deviceType:${commandsFactory.ipgInfo.ipgType.name}" ,linkedMapOf())
        // 第 1 次, 先判断蓝牙是否配对过，如果没配对过，就发起配对
        val pairingResult = pairIPG(5000)
        if (!pairingResult.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name
                , "安全认证失败，蓝牙配对失败," + PinsBLEErrorDescription(pairingResult.error)  ,linkedMapOf())
            return config.failure(error = pairingResult.error)
        }
    }
    // The factory builds the reply command from the random returned by sendSecurityAuthForIPG, and
    // isBleSecurity is passed straight through. A null command is reported as errorSecurityAuth.
    val commands = commandsFactory.securityAuthForIPGRandom(random, isBleSecurity)
    if (commands == null) {
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name
            , "安全认证失败," + PinsBLEErrorDescription(PinsBLEProgramError.errorSecurityAuth) + ",deviceType:${commandsFactory.ipgInfo.ipgType.name}" ,linkedMapOf())
        return config.failure(error = PinsBLEProgramError.errorSecurityAuth)
    }
    val result = PinsBLE.shared.sendCommands(listOf(commands), PinsBLECommandOperatorType.securityAuthForIPG)
    val resultInfo = result.resultInfo
    // The security check runs only when the reply has entries, and only the first entry is
    // checked. An error from it turns the result into a failure while keeping the reply as
    // resultInfo.
    if (!resultInfo?.responseData.isNullOrEmpty()) {
        val errorSecurity = commandsFactory.securityCheck((resultInfo?.responseData?: listOf()).first().responseData)
        if (errorSecurity != null) {
            return config.failure(resultInfo, errorSecurity)
        }
    }
    // Otherwise the send result is returned unchanged, so a failed send with no reply comes back
    // as that same failure.
    return result
}

/// 配对当前连接的IPG，timeOut时间内等待配对完成
suspend fun IPGCommunicationService.pairIPG(timeOut:Long): PinsBLEResult<Int?, PinsBLEError> {
    // 需要有连接设备的操作对象，否则不做操作
    val bluetoothDevice = PinsBLE.shared.bluetoothIpg ?: return PinsBLEResult<Int?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
    // Types that need no pairing succeed with a null value, while bonded devices succeed with
    // BOND_BONDED. Callers should therefore check isSuccess, not the value.
    if (bluetoothDevice.deviceType.isNeedPair() == false) {
        return PinsBLEResult<Int?, PinsBLEError>().success(null)
    }
    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) { // 如果已经配对过,直接返回
        return PinsBLEResult<Int?, PinsBLEError>().success(BluetoothDevice.BOND_BONDED)
    }

    // A bond is requested at most once per call, and only after createBond reports true. A false
    // return leaves the flag unset, so the next pass tries again.
    var isAlreadySendPair = false // 是否已经发送过配对请求，只发起一次配对指令
    // Wall-clock deadline for the polling loop. Each pass sleeps one second, or two right after a
    // successful bond request, so 5000 ms gives about five polls. The sleeps block the thread
    // instead of suspending.
    val endTime = System.currentTimeMillis() + timeOut
    while (System.currentTimeMillis() < endTime) {
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "安全认证：配对成功,deviceType:${bluetoothDevice.deviceType.name},sn:${bluetoothDevice.serialString}" ,linkedMapOf())
            break
        } else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            if (!isAlreadySendPair) {
            PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "安全认证：未配对，发起一次配对,deviceType:${bluetoothDevice.deviceType.name},sn:${bluetoothDevice.serialString}" ,linkedMapOf())
                // 未配对，发起一次配对
                val result = bluetoothDevice.createBond()
                if (result) {
                    isAlreadySendPair = true
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "安全认证:未配对，主动发起一次配对")
                    SystemClock.sleep(1000)
                }
            }
        } else { // 配对中
            PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "安全认证：配对中,deviceType:${bluetoothDevice.deviceType.name},sn:${bluetoothDevice.serialString}" ,linkedMapOf())
        }
        SystemClock.sleep(1000)
    }
    // 此处直接用是否配对成功状态来判定是否配对
    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
        return PinsBLEResult<Int?, PinsBLEError>().success(BluetoothDevice.BOND_BONDED)
    } else {
        return PinsBLEResult<Int?, PinsBLEError>().failure(error = PinsBLEProgramError.pairingFail)
    }
}

/// 配对患者程控仪，timeout时间内等待配对完成
suspend fun IPGCommunicationService.pairPatientProgrammer(timeout:Long): PinsBLEResult<Int?, PinsBLEError> {
    // 需要有连接设备的操作对象，否则不做操作
    val patientProgrammer = PinsBLE.shared.patientProgrammer ?: return PinsBLEResult<Int?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)

    if (patientProgrammer.deviceType.isNeedPair() == false) {
        return PinsBLEResult<Int?, PinsBLEError>().success(null)
    }
    if (patientProgrammer.getBondState() == BluetoothDevice.BOND_BONDED) { // 如果已经配对过,直接返回
        return PinsBLEResult<Int?, PinsBLEError>().success(BluetoothDevice.BOND_BONDED)
    }

    // Same once-only polling as pairIPG, but the request goes through createNumPair and adds one
    // blocking second after it succeeds.
    var isAlreadySendPair = false // 是否已经发送过配对请求，只发起一次配对指令
    val endTime = System.currentTimeMillis() + timeout
    // Bonding already under way is only logged here. The loop then waits for it without sending a
    // request, because the state is not none.
    if (patientProgrammer.getBondState() == BluetoothDevice.BOND_BONDING) {
        PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "安全认证：未发起配对，配对状态处于配对中,deviceType:${patientProgrammer.deviceType.name},sn:${patientProgrammer.serialString}" ,linkedMapOf())
    }
    while (System.currentTimeMillis() < endTime) {
        if (patientProgrammer.getBondState() == BluetoothDevice.BOND_BONDED) {
            PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "安全认证：配对成功,deviceType:${patientProgrammer.deviceType.name},sn:${patientProgrammer.serialString}" ,linkedMapOf())
            break
        } else if (patientProgrammer.getBondState() == BluetoothDevice.BOND_NONE) {
            if (!isAlreadySendPair) {
                PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "安全认证：未配对，发起一次配对,deviceType:${patientProgrammer.deviceType.name},sn:${patientProgrammer.serialString}" ,linkedMapOf())
                // 未配对，发起一次配对
                val result = patientProgrammer.createNumPair()
                if (result) {
                    isAlreadySendPair = true
                    SystemClock.sleep(1000)
                }
            }
        } else { // 配对中
            PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "安全认证：配对中,deviceType:${patientProgrammer.deviceType.name},sn:${patientProgrammer.serialString}" ,linkedMapOf())
        }
        SystemClock.sleep(1000)
    }
    // 此处直接用是否配对成功状态来判定是否配对
    return if (patientProgrammer.getBondState() == BluetoothDevice.BOND_BONDED) {
        PinsBLEResult<Int?, PinsBLEError>().success(BluetoothDevice.BOND_BONDED)
    } else {
        PinsBLELogUtils.share.PinsBLELogWaring(null,"安全认证:" + "配对失败" + patientProgrammer.getBondState().toString().plus(PinsBLEErrorDescription(PinsBLEProgramError.pairingFail)))
        PinsBLEResult<Int?, PinsBLEError>().failure(error = PinsBLEProgramError.pairingFail)

    }
}

/// 全局统一处理纯蓝牙安全认证的逻辑，失败时按maxCount重试，对端删除配对信息时直接返回
/// shouldDisconnectIpg: 每次认证前是否断开IPG并重新连接
/// timeOut: 连接超时时间
/// maxCount: 最大认证次数
/// 返回结果：认证成功返回PinsBLEDevice和空错误，认证失败返回空PinsBLEDevice和错误信息
suspend fun IPGCommunicationService.securityBleAuthForIPG(shouldDisconnectIpg: Boolean, timeOut: Long, maxCount: Int): PinsBLEResult<PinsBLEDevice, PinsBLEError> {
    // Carried across attempts, so the next attempt and the final return see the last failure. A
    // maxCount of 0 or less skips the loop and returns this fresh object.
    var result = PinsBLEResult<PinsBLEDevice, PinsBLEError>()
    for (attempt in 1..maxCount) {
        // A peer-removed error left by the previous attempt, for example one returned through
        // sendIPGSecurityAuth, ends the retries at once. Only the first item of errorCode is
        // compared.
        if (!result.isSuccess && result.error?.errorCode?.first == PinsBLEConnectionError.peerRemovedPairingInformation.errorCode.first) {
            PinsBLELogUtils.share.PinsBLELog(
                object {}.javaClass.enclosingMethod.name,
                "纯蓝牙安全认证结束，重试${attempt}次，isSuccess:${result.isSuccess}, error: ${result.error}, device:${PinsBLE.shared.bluetoothIpg ?: ""}",
                linkedMapOf()
            )
            return result
        }
        PinsBLELogUtils.share.PinsBLELogWaring(object{}.javaClass.enclosingMethod.name, "第${attempt + 1}次安全认证,deviceId:" + "${PinsBLE.shared.bluetoothIpg?.deviceId ?: ""}，isSuccess:${result.isSuccess}", linkedMapOf())
        // A missing factory ends the call without any further retry.
        val factory = commandsFactory
        if (factory == null) {
            result.failure(error = PinsBLEProgramError.factoryNotInit)
            return result
        }
        // Reconnect order: disconnect the IPG, wait 3000 ms whatever the outcome, then reconnect.
        // A failed disconnect or connect ends all retries instead of moving to the next attempt.
        if (shouldDisconnectIpg) {
            val disconnectResult = PinsBLE.shared.disconnectBluetoothIpg()
            delay(3000)
            if (!disconnectResult.isSuccess) {
                result.failure(error = disconnectResult.error)
                return result
            }
            // The device type falls back to PINS when the factory's ipgInfo yields none.
            val ipgType = commandsFactory?.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS
            val connectResult = (this as IBluetoothService).connect(emptySet(), factory.ipgInfo.deviceId, "", ipgType, timeOut)
            if (!connectResult.isSuccess) {
                result.failure(error = connectResult.error)
                return result
            }
            // The new device replaces PinsBLE.shared.bluetoothIpg, which pairIPG, the log lines
            // and the success return all read.
            if (connectResult.resultInfo != null) {
                PinsBLELogUtils.share.PinsBLELogWaring(null, "连接设备流程，连接IPG完成，deviceType:" + connectResult.resultInfo?.deviceType?.name)
                PinsBLE.shared.bluetoothIpg = connectResult.resultInfo
            }
        }
        // Step one of authentication. Its failures, including pairing failures, are recorded and
        // the loop moves to the next attempt.
        val securityRandomData = sendSecurityAuthForIPG(true)
        if (!securityRandomData.isSuccess) {
            result.failure(error = securityRandomData.error)
            continue
        }
        val bluetoothRandom = securityRandomData.resultInfo
        // A null or empty random is the skip case from sendSecurityAuthForIPG. It ends the call
        // with success and the current IPG, and step two is never sent.
        if ((bluetoothRandom?.isEmpty() ?: true)) {
            PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod.name, "安全认证随机数为空，已按旧版G108R全0随机数规则认证成功，跳过后续认证", linkedMapOf())
            result.success(PinsBLE.shared.bluetoothIpg)
            return result
        }
        // Step two sends the checked random back with isBleSecurity set to true. A failure here is
        // recorded and retried.
        val securityData = sendIPGSecurityAuth(true, bluetoothRandom, true)
        if (!securityData.isSuccess) {
            result.failure(error = securityData.error)
            continue
        }
        // Only the first reply entry is examined, and an empty reply fails the attempt with
        // errorSecurityAuth.
        val responseData = securityData.resultInfo?.responseData?.first()?.responseData ?: byteArrayOf()
        if (responseData.isEmpty()) {
            result.failure(error = PinsBLEProgramError.errorSecurityAuth)
            continue
        }
        // Second security check: a peer-removed error returns at once, and other errors retry.
        // Worked case with maxCount 3: errors on attempts 1 and 2 retry, and an error on attempt 3
        // sets errorSecurityAuth before the loop exits.
        val errorSecurity = factory.securityCheck(responseData)
        if (errorSecurity != null) {
            if (errorSecurity.errorCode.first == PinsBLEConnectionError.peerRemovedPairingInformation.errorCode.first) {
                result.failure(error = PinsBLEConnectionError.peerRemovedPairingInformation)
                return result
            }
            if (attempt >= maxCount && result.error?.errorCode?.first != PinsBLEConnectionError.peerRemovedPairingInformation.errorCode.first) {
                result.failure(error = PinsBLEProgramError.errorSecurityAuth)
            }
            continue
        }
        PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod.name, "第${attempt + 1}次安全认证成功,deviceId:" + "${PinsBLE.shared.bluetoothIpg?.deviceId ?: ""}，deviceType:" + "${PinsBLE.shared.bluetoothIpg?.deviceType ?: ""}", linkedMapOf())
        // Success carries the current PinsBLE.shared.bluetoothIpg, which may be the device
        // reconnected in this attempt.
        result.success(PinsBLE.shared.bluetoothIpg)
        return result
    }
    // Reached only when every attempt failed and ended in continue. The result then holds the
    // error left by the last attempt.
    return result
}
