/*
 * Extension functions on PinsBLE that connect to the bound charger (the patient programmer) and
 * run single R803 commands against it. Each operation first calls s505_connectBindDevice. That
 * call connects, raises the MTU when needed, and returns the device together with an R803 command
 * factory, a command baler and a response opener. The operation then builds a command from the
 * factory, wraps it with the baler and fires it through a PinsBLECommandOperator; read operations
 * also open the first notification and reformat it. Results are kept in the factory's reformedInfo
 * map, and the factory is cached on patientProgramService, so values from earlier calls stay
 * visible to later ones. Most operations report back through a callback taking that map and an
 * error.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.PinsLog
import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.patientProgrammer.R803CommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperator
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.extension.createPatientControllerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.offOberserveValueForCharictristic
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.removeObserveValueForCharictristic
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.patientProgrammer.PinsBLEBindDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.DeviceRequestBaseInfoResponseReformerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

import java.text.SimpleDateFormat
import java.util.Date

import org.greenrobot.eventbus.EventBus

/// 连接并绑定设备
suspend fun PinsBLE.s505_connectBindDevice(timeOut: Long = 20000): PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>? {

    // With no bound device there is nothing to connect to, so the call fails with notBindDevice
    // before any Bluetooth work is attempted.
    val bindDevice = PinsBLEBindDevice.binded() ?: return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(
        null, PinsBLEProgramError.notBindDevice)

    // Read before connecting, so it reflects the state before this call; it later decides whether
    // the first-connection event is posted. A missing patientProgrammer counts as never connected.
    val hasBeenConnected = PinsBLE.shared.patientProgrammer?.hasBeenConnected ?: false
    //连接
    val connectResult = connectPatientProgrammer(setOf(), bindDevice, timeOut)

    // A failed connection is passed upward with its own error and no value; callers check
    // isSuccess before touching resultInfo.
    if (!connectResult.isSuccess) {
        return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(null, connectResult.error)
    }

    // A successful result that carries no device is still turned into a connectionFail failure, so
    // later steps can rely on a non-null device.
    val device = connectResult.resultInfo ?: return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(
        null, PinsBLEConnectionError.connectionFail)

    //重新设定mtu
    if (device.mtu == 20) {
        // Only a device still at an MTU of 20 is asked for PinsBLEConfig.DEVICE_MAX_MTU. A device
        // that already has another size skips this step, so repeated calls on a live connection do
        // not renegotiate. A refused MTU request aborts the whole preparation with the MTU error.
        val mtuResult = device.setBLEMTU(PinsBLEConfig.DEVICE_MAX_MTU)

        if (!mtuResult.isSuccess) {
            return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().failure(error = mtuResult.error)
        }
    }

    //如果之前未连接，那么发送通知
    if (!hasBeenConnected) {
        // Posted only when the programmer was not connected before this call, so later calls over
        // the same connection post nothing; subscribers on the default EventBus receive the plain
        // string.
        EventBus.getDefault().post("RechargerConn")
    }


    // A factory cached by an earlier call is reused as is, so its reformedInfo map keeps values
    // across operations. The baler and opener are still created fresh from the device's agreement
    // on every call.
    val commandFactory = patientProgramService.commandFactory
    if (commandFactory != null) {
        val baler = device.deviceAgreement.createCommandBaler(1)

        val opener = device.deviceAgreement.createCommandResponseBaleOpener()

        return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().success(R803ProgramPrepareValue(device, commandFactory, baler, opener))
    }

    // With no cached factory, one is built from the connected device's type; a type that yields no
    // factory fails with factoryNotInit.
    val factory = PinsBLEDevice.createPatientControllerFactory(device.deviceType) ?: return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>()
        .failure(null, PinsBLEProgramError.factoryNotInit)

    // Only an R803CommandFactory is cached and returned. Any other factory type makes the function
    // return null instead of a failure result, which callers see as a non-success with a null
    // error.
    if (factory is R803CommandFactory) {
        //保存指令工厂

        patientProgramService.commandFactory = factory

        val baler = device.deviceAgreement.createCommandBaler(1)

        val opener = device.deviceAgreement.createCommandResponseBaleOpener()

        return PinsBLEResult<R803ProgramPrepareValue, PinsBLEError>().success(R803ProgramPrepareValue(device, factory, baler, opener))
    } else {
        return null
    }
}


/**
 * False when there is no bluetoothIpg or its device type is null; otherwise the device type
 * decides.
 */
fun PinsBLE.supportBLE(): Boolean {
    return bluetoothIpg?.deviceType?.supportedBLE() ?: false
}

/**
 * Reports the current patient programmer's flag without connecting; false when there is no
 * programmer.
 */
fun PinsBLE.patientProgrammerHasConnected(): Boolean {
    return patientProgrammer?.hasBeenConnected ?: false
}


/**
 * 取r803充电参数
 */
suspend fun PinsBLE.testR803ChargeParams(function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {

    // Reads the charger parameters in this order: connect, send one request, open the first
    // notification, check its length, reformat it and merge it into the factory's cache. The
    // callback receives either the parsed map or an error.
    PinsBLELogUtils.share.PinsBLELog(message = "开始获取R803充电器参数")

    val connectResult = s505_connectBindDevice()
    // Covers both a null preparation, which only happens for a non-R803 factory, and a failed one;
    // in the null case the callback gets a null error.
    if (connectResult?.isSuccess != true) {
        function(null, connectResult?.error)

        PinsBLELogUtils.share.PinsBLELogError(
            msg = "获取R803充电器参数失败,${PinsBLEErrorDescription(connectResult?.error)}"
        )
        return
    }

    val value = connectResult.resultInfo ?: run {
        function(null, connectResult.error)

        return
    }

    val factory = value.factory
    val commands = listOf(factory.requestChargerParameter())
    // len is the response length declared on the first element the factory's charger-parameter
    // request returns. The factory method is called a second time only to read this value, which
    // is used below to reject short replies.
    val len = factory.requestChargerParameter().first().responseLength
    // The baler wraps the raw commands into the frames the device agreement expects before they
    // are fired.
    val balledCommands = value.baler.reform(commands)
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    // When the connected device is an IPG, commands go out through the shared patient programmer
    // instead; if that programmer is null, the call ends with deviceNotConnect.
    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice
    // With PinsBLEResponseType.all the operator result carries the device's notifications in
    // responseData, which is read below.
    val r = device?.let { operator.fire(it, PinsBLEResponseType.all) } ?: run {
        function(null, PinsBLEConnectionError.deviceNotConnect)

        PinsBLELogUtils.share.PinsBLELogError(function = "获取R803充电器参数失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")

        return
    }
    val responseBaleOpener = value.opener

    // The response reformer follows the patient programmer's device type and falls back to PINS
    // when there is no programmer.
    val d = DeviceRequestBaseInfoResponseReformerFactory.init(PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS)
    if (r.isSuccess) {
        // 只取第一条通知
        val ed = r.resultInfo?.responseData?.first() ?: run {
            function(null, r.error)

            PinsBLELogUtils.share.PinsBLELogError(function = "获取R803充电器参数失败," +
                    "${PinsBLEErrorDescription(r.error)}")

            return
        }

        //对通知进行打开
        val parserResult = responseBaleOpener.open(ed.responseData)
        // The opener returns null when the notification cannot be unpacked, and that is reported
        // as parserError; otherwise index 0 holds the payload of the first frame.
        if (parserResult == null) {
            function(null, PinsBLEProgramError.parserError)

            PinsBLELogUtils.share.PinsBLELogError(function = "获取R803充电器参数失败," +
                    "${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return
        }

        // Rejects a payload shorter than the declared response length before it reaches
        // reformChargeParameterData, e.g. 8 elements when len is 12. Unlike the other failures
        // here, this one is not logged.
        if (parserResult[0].count() < len) {
            function(null, PinsBLEProgramError.parserError)
            return
        }

        val infos = d.reformChargeParameterData(parserResult[0])
        // Charge parameters are merged into the cached map. Values stored earlier by the other calls
        // (volume, sound, base info and so on) stay, and keys present in both take the new values.
        factory.reformedInfo.putAll(infos)
        // Only the newly parsed charge parameters are passed back, not the whole merged cache that
        // testchargestatus and the setters return.
        function(infos, null)
    } else {
        function(null, r.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "获取R803充电器参数失败," +
                "${PinsBLEErrorDescription(r.error)}")
    }
}

/**
 * Follows the same connect, send and open sequence as testR803ChargeParams, but for the basic-info
 * request and without a response-length check; the parsed entries are merged into the cache, and
 * only those entries are returned.
 */
suspend fun PinsBLE.testR803BasicInfo(function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    PinsBLELogUtils.share.PinsBLELog(message = "开始获取R803基本信息")

    val connectResult = s505_connectBindDevice()
    if (connectResult?.isSuccess != true) {
        function(null, connectResult?.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "获取R803基本信息失败," +
                "${PinsBLEErrorDescription(connectResult?.error)}")
        return
    }

    val value = connectResult.resultInfo ?: run {
        function(null, connectResult.error)
        PinsBLELogUtils.share.PinsBLELog(message = "获取R803基本信息失败," +
                "${PinsBLEErrorDescription(connectResult.error)}")
        return
    }

    val factory = value.factory
    val commands = listOf(factory.requestBaseInfo())

    val balledCommands = value.baler.reform(commands)
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice
    val r = device?.let { operator.fire(it, PinsBLEResponseType.all) } ?: run {
        function(null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.PinsBLELogError(function = "获取R803基本信息失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")
        return
    }
    val responseBaleOpener = value.opener

    val d = DeviceRequestBaseInfoResponseReformerFactory.init(PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS)
    if (r.isSuccess) {
        // 只取第一条通知
        val ed = r.resultInfo?.responseData?.first() ?: return run {
            function(null, r.error)

            PinsBLELogUtils.share.PinsBLELogError(function = "获取R803基本信息失败," +
                    "${PinsBLEErrorDescription(r.error)}")
        }

        //对通知进行打开
        val parserResult = responseBaleOpener.open(ed.responseData)
        if (parserResult == null) {
            function(null, PinsBLEProgramError.parserError)

            PinsBLELogUtils.share.PinsBLELogError(function = "获取R803基本信息失败," +
                    "${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return
        }

        val infos = d.reformData(parserResult[0])
        // putAll overwrites any keys already cached by earlier reads or setters with the values
        // just read from the device.
        factory.reformedInfo.putAll(infos)

        function(infos, null)
    } else {
        function(null, r.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "获取R803基本信息失败," +
                "${PinsBLEErrorDescription(r.error)}")
    }
}

/// 测试音量调节
suspend fun PinsBLE.testR803Volum(mVolume: Int, function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // Sends a volume setting. The device reply is not parsed, so once the command succeeds the
    // requested value itself is recorded in the cache.
    PinsBLELogUtils.share.PinsBLELog(message = "开始修改音量,Volume:$mVolume")

    val connectResult = s505_connectBindDevice()

    if (connectResult?.isSuccess != true) {
        function(null, connectResult?.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改音量失败," +
                "${PinsBLEErrorDescription(connectResult?.error)}")
        return
    }
    val value = connectResult.resultInfo ?: run {
        function(null, connectResult.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改音量失败," +
                "${PinsBLEErrorDescription(connectResult.error)}")

        return
    }

    val factory = value.factory
    val command = factory.volumeSetting(mVolume)

    //进行baler封装
    val balledCommands = value.baler.reform(listOf(command))
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice
    val r = device?.let { operator.fire(it, PinsBLEResponseType.all) } ?: run {
        function(null, PinsBLEConnectionError.deviceNotConnect)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改音量失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")

        return
    }

    if (r.isSuccess) {
        // Stored as both display value and raw array, e.g. a volume of 5 becomes ParserInfo(5,
        // [5]). The callback then gets the whole cache, including entries from earlier reads.
        factory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.volume] = ParserInfo(mVolume, intArrayOf(mVolume))
        function(value.factory.reformedInfo, null)
    } else {
        function(null, r.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改音量失败," +
                "${PinsBLEErrorDescription(r.error)}")
    }
}

// 测试提示音类型设置
suspend fun PinsBLE.testR803promptToneTypeSetting(toneType: Int, tipStatus: Int = 0, function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // Uses the same send-and-cache pattern as the volume setter; tipStatus goes into the command,
    // but only toneType is recorded.
    PinsBLELogUtils.share.PinsBLELog(message = "开始修改提示音,toneType:$toneType")

    val connectResult = s505_connectBindDevice()

    if (connectResult?.isSuccess != true) {
        function(null, connectResult?.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改提示音失败," +
                "${PinsBLEErrorDescription(connectResult?.error)}")

        return
    }
    val value = connectResult.resultInfo ?: run {
        function(null, connectResult.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改提示音失败," +
                "${PinsBLEErrorDescription(connectResult.error)}")

        return
    }

    val factory = value.factory
    val command = factory.promptToneTypeSetting(toneType, tipStatus)
    //进行baler封装
    val balledCommands = value.baler.reform(listOf(command))
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice
    val r = device?.let { operator.fire(it, PinsBLEResponseType.all) } ?: run {
        function(null, PinsBLEConnectionError.deviceNotConnect)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改提示音失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")
        return
    }

    if (r.isSuccess) {
        // Only toneType is cached. For example, toneType 2 with tipStatus 1 stores ParserInfo(2,
        // [2]) under sound and records nothing for tipStatus.
        factory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.sound] = ParserInfo(toneType, intArrayOf(toneType))
        function(factory.reformedInfo, null)
    } else {
        function(null, r.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改提示音失败," +
                "${PinsBLEErrorDescription(r.error)}")
    }
}


/**
 * 测试通信方式设置
 */
suspend fun PinsBLE.testCommunicationModeSetting(mode: Int, function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // Sends the communication mode and, on success, caches it under the communication key without
    // parsing the device reply.
    PinsBLELogUtils.share.PinsBLELog(message = "开始修改通信方式,mode:$mode")

    val connectResult = s505_connectBindDevice()

    if (connectResult?.isSuccess != true) {
        function(null, connectResult?.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改通信方式失败," +
                "${PinsBLEErrorDescription(connectResult?.error)}")
        return
    }

    val value = connectResult.resultInfo ?: run {
        function(null, connectResult.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改通信方式失败," +
                "${PinsBLEErrorDescription(connectResult.error)}")
        return
    }

    val factory = value.factory
    val command = factory.communicationModeSetting(mode)

    //进行baler封装
    val balledCommands = value.baler.reform(listOf(command))
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice
    val r = device?.let { operator.fire(it, PinsBLEResponseType.all) } ?: run {
        function(null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.PinsBLELogError(function = "修改通信方式失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")
        return
    }

    if (r.isSuccess) {
        factory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.communication] = ParserInfo(mode, intArrayOf(mode))

        function(value.factory.reformedInfo, null)
    } else {
        function(null, r.error)
        PinsBLELogUtils.share.PinsBLELogError(function = "修改通信方式失败," +
                "${PinsBLEErrorDescription(r.error)}")
    }
}


// 测试时钟校准
suspend fun PinsBLE.testclockSetting(now: Date, function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // Sends the given time to the charger. The callback receives the whole cache together with
    // r.error whether or not the command succeeds, and a failed connection is reported without
    // logging.
    PinsBLELogUtils.share.PinsBLELog(message = "开始校准充电器时钟,time:$now")

    val connectResult = s505_connectBindDevice()

    if (connectResult?.isSuccess != true) {
        function(null, connectResult?.error)

        return
    }

    val value = connectResult.resultInfo ?: run {
        function(null, connectResult.error)
        PinsBLELogUtils.share.PinsBLELogError(function = "校准时钟失败," +
                "${PinsBLEErrorDescription(connectResult.error)}")
        return
    }

    val factory = value.factory
    val command = factory.clockSetting(now)

    //进行baler封装
    val balledCommands = value.baler.reform(listOf(command))
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice
    val r = device?.let { operator.fire(it, PinsBLEResponseType.all) } ?: run {
        function(null, PinsBLEConnectionError.deviceNotConnect)

        PinsBLELogUtils.share.PinsBLELogError(function = "校准时钟失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")
        return
    }

    if (r.isSuccess) {
        // The cached date is refreshed only when a date entry already exists, e.g. after a
        // basic-info read filled it in. Its origin raw value is kept and only the display value
        // becomes the formatted time; without a cached entry nothing is added.
        factory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.date]?.let {
            // With no locale or time zone given, SimpleDateFormat uses the JVM defaults, so the
            // cached text follows the phone's settings.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            factory.reformedInfo.put(PinsBLEPatientProgrammarResReformerKey.date, ParserInfo(formatter.format(now), it.origin))
        }
    }

    // Reached on both success and failure, so a failed command still hands back the cache, with
    // r.error set.
    function(value.factory.reformedInfo, r.error)
}

/**
 * 测试充电方式控制
 */
suspend fun PinsBLE.testchargeControl(type: Int, mode: Int, function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // Sends a charging control command; of all types, only type 5 changes the cache, where mode is
    // stored as emergencyChargePos.
    PinsBLELogUtils.share.PinsBLELog(message = "开始修改充电方式,type:$type,mode:$mode")

    val connectResult = s505_connectBindDevice()

    if (connectResult?.isSuccess != true) {
        function(null, connectResult?.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改充电方式失败," +
                "${PinsBLEErrorDescription(connectResult?.error)}")
        return
    }

    val value = connectResult.resultInfo ?: return run {
        function(null, connectResult.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改充电方式失败," +
                "${PinsBLEErrorDescription(connectResult.error)}")
    }

    val factory = value.factory
    val commands = listOf(factory.chargeControl(type, mode))
    if (commands.isEmpty()) {
        function(null, PinsBLEProgramError.commandSourceEmpty)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改充电方式失败," +
                "${PinsBLEErrorDescription(PinsBLEProgramError.commandSourceEmpty)}")
        return
    }

    //进行baler封装
    val balledCommands = value.baler.reform(commands)
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice
    val r = device?.let { operator.fire(it, PinsBLEResponseType.all) } ?: run {
        function(null, PinsBLEConnectionError.deviceNotConnect)

        PinsBLELogUtils.share.PinsBLELogError(function = "修改充电方式失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")

        return
    }

    if (r.isSuccess) {
        // For type 5 the mode is cached, e.g. type 5 with mode 1 stores ParserInfo(1, [1]) under
        // emergencyChargePos; other types leave the cache untouched.
        if (type == 5) {
            factory.reformedInfo.put(PinsBLEPatientProgrammarResReformerKey.emergencyChargePos, ParserInfo(mode, intArrayOf(mode)))
        }
    }

    // As with the clock setter, the cache is returned whatever the outcome, paired with r.error.
    function(factory.reformedInfo, r.error)
}


/**
 * 控制充电器开启充电测试数据
 */
suspend fun PinsBLE.testControlChargeTestInfo(on: Boolean) {
    // Takes no callback: a null or failed preparation ends silently, and the command outcome is
    // only written to the log.
    val connectResult = s505_connectBindDevice() ?: return
    if (!connectResult.isSuccess) {
        return
    }

    val value = connectResult.resultInfo ?: return

    val factory = value.factory
    val command = factory.testInfo(on)

    //进行baler封装
    val balledCommands = value.baler.reform(listOf(command))
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)

    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice

    if (device == null) {
        // The enclosing method's name, read by reflection through an anonymous object, labels the
        // log entry.
        PinsBLELogUtils.share.PinsBLELog(object {}.javaClass.enclosingMethod?.name, "s505控制获取充电测试数据出错,当前设备为null")
        return
    }
    val r = operator.fire(device, PinsBLEResponseType.all)

    // The fire result is not returned to anyone; it is serialized with JsonTools so it can be
    // inspected in the log.
    PinsBLELogUtils.share.PinsBLELog(
        object {}.javaClass.enclosingMethod?.name,
        "s505获取充电器测试数据",
        linkedMapOf("result" to JsonTools.toString(r))
    )
}


/**
 * 读取充电状态信息
 */
suspend fun PinsBLE.testchargestatus(function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // Reads the charging status with the same sequence as the basic-info read and no length check;
    // after merging, the callback gets the whole cache rather than just the new entries.
    PinsBLELogUtils.share.PinsBLELog(message = "开始获取充电状态信息")

    val connectResult = s505_connectBindDevice()

    if (connectResult?.isSuccess != true) {
        function(null, connectResult?.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "获取充电状态信息失败," +
                "${PinsBLEErrorDescription(connectResult?.error)}")
        return
    }

    val value = connectResult.resultInfo ?: return run {
        function(null, connectResult.error)
        PinsBLELogUtils.share.PinsBLELogError(function = "获取充电状态信息失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")
    }

    val factory = value.factory
    val command = factory.chargeStatus()

    val balledCommands = value.baler.reform(listOf(command))
    // Logged before and after firing so the framed command and the operator result can be matched
    // in the log.
    PinsLog.log("开始发送充电状态指令：$balledCommands")
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice
    val r = device?.let { operator.fire(it, PinsBLEResponseType.all) } ?: run {
        function(null, PinsBLEConnectionError.deviceNotConnect)
        PinsBLELogUtils.share.PinsBLELogError(function = "获取充电状态信息失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")
        return
    }
    PinsLog.log("结束发送充电状态指令：$r")

    val responseBaleOpener = value.opener

    val d = DeviceRequestBaseInfoResponseReformerFactory.init(PinsBLE.shared.patientProgrammer?.deviceType ?: PinsBLEDeviceType.PINS)
    if (r.isSuccess) {
        // 只取第一条通知
        val ed = r.resultInfo?.responseData?.first() ?: return run {
            function(null, r.error)

            PinsBLELogUtils.share.PinsBLELogError(function = "获取充电状态信息失败," +
                    "${PinsBLEErrorDescription(r.error)}")
        }

        //对通知进行打开
        val parserResult = responseBaleOpener.open(ed.responseData)
        if (parserResult == null) {
            function(null, PinsBLEProgramError.parserError)
            PinsBLELogUtils.share.PinsBLELogError(function = "获取充电状态信息失败," +
                    "${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return
        }

        // Keys produced from the first frame's payload overwrite any earlier cached values before
        // the full map is handed back.
        val infos = d.reformChargeStatusData(parserResult[0])
        factory.reformedInfo.putAll(infos)

        function(factory.reformedInfo, null)
    } else {
        function(null, r.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "获取充电状态信息失败," +
                "${PinsBLEErrorDescription(r.error)}")
    }
}

/**
 * 内外线圈切换
 */
suspend fun PinsBLE.s505_coilSelect(coilType: Int, function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {

    // Switches between the inner and outer coil and reads the status from the reply to decide the
    // outcome.
    PinsBLELogUtils.share.PinsBLELog(message = "开始内外线圈切换，coilType: $coilType")
    val connectResult = s505_connectBindDevice()
    if (connectResult?.isSuccess != true) {
        function(null, connectResult?.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "内外线圈切换失败," +
                "${PinsBLEErrorDescription(connectResult?.error)}")
        return
    }

    // A successful preparation without a value returns here without calling function.
    val value = connectResult.resultInfo ?: return

    val factory = value.factory
    val commands = listOf(factory.r803CoilSelect(coilType))
    //进行baler封装
    val balledCommands = value.baler.reform(commands)
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    val device = if (value.currentDevice.deviceType.isIpg()) PinsBLE.shared.patientProgrammer else value.currentDevice
    val r = device?.let { operator.fire(it, PinsBLEResponseType.all) } ?: run {
        function(null, PinsBLEConnectionError.deviceNotConnect)

        PinsBLELogUtils.share.PinsBLELogError(function = "内外线圈切换失败," +
                "${PinsBLEErrorDescription(PinsBLEConnectionError.deviceNotConnect)}")

        return
    }
    val responseBaleOpener = value.opener
    if (r.isSuccess) {
        // 只取第一条通知
        val ed = r.resultInfo?.responseData?.first() ?: run {
            function(null, r.error)

            PinsBLELogUtils.share.PinsBLELogError(function = "内外线圈切换失败," +
                    "${PinsBLEErrorDescription(r.error)}")

            return
        }


        //对通知进行打开
        val parserResult = responseBaleOpener.open(ed.responseData)
        if (parserResult == null) {
            function(null, PinsBLEProgramError.parserError)
            PinsBLELogUtils.share.PinsBLELogError(function = "内外线圈切换失败," +
                    "${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return
        }

        // The status is read at index 1, so a payload with fewer than 2 elements is treated as a
        // parse error.
        if (parserResult[0].size < 2) {
            function(null, PinsBLEProgramError.parserError)
            PinsBLELogUtils.share.PinsBLELogError(function = "内外线圈切换失败," +
                    "${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return
        }

        // A status of 0 means the switch was accepted. Both the requested coil and that status are
        // cached, e.g. coilType 1 stores coilSelect ParserInfo(1, [1]) and coilStatus
        // ParserInfo(0, [0]).
        if (parserResult[0][1].toInt() == 0) { // 成功

            factory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilSelect] = ParserInfo(coilType, intArrayOf(coilType))
            factory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilStatus] = ParserInfo(parserResult[0][1].toInt(), intArrayOf(parserResult[0][1].toInt()))

            function(factory.reformedInfo, null)
        } else {
            // A non-zero status leaves the cache unchanged. It is reported as parserError for
            // coilType 0 and as notExternalCoil for any other coil type, and the callback still
            // receives the cache alongside the error.
            if (coilType == 0) {
                function(factory.reformedInfo, PinsBLEProgramError.parserError)
            } else {
                function(factory.reformedInfo, PinsBLEProgramError.notExternalCoil)
            }
        }
    } else {
        function(null, r.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "内外线圈切换失败," +
                "${PinsBLEErrorDescription(r.error)}")
    }
}


/**
 * 充电器安全认证开启/关闭
 */
suspend fun PinsBLE.s505_openR803SafeConnect(on: Boolean, function: (Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError?) -> Unit) {
    // Turns charger security authentication on or off. Unlike the other operations, the command
    // skips the baler and operator: PinsBLECommandReformer prepares it for the
    // securityAuthForCharger operator type, and sendCommands sends it over the PPMBLE channel.
    val connectResult = s505_connectBindDevice()

    // Fails when the preparation is null, unsuccessful or carries no value; the callback then gets
    // the preparation's error, which is null in the first case.
    if (connectResult?.isSuccess != true || connectResult?.resultInfo == null) {
        function(null, connectResult?.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "充电器安全认证失败," +
                "${PinsBLEErrorDescription(connectResult?.error)}")
        return
    }
    val factory = connectResult.resultInfo?.factory
    if (factory == null) {
        function(null, PinsBLEProgramError.parserError)

        PinsBLELogUtils.share.PinsBLELogError(function = "充电器安全认证失败," +
                "${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
        return
    }

    val commands = factory.openDeviceSafeConnect(on)

    val result = sendCommands(
        PinsBLECommandReformer.reformCommandsForLocalInstruction(listOf(commands), operatorType = PinsBLECommandOperatorType.securityAuthForCharger),
        PinsBLECommandOperatorType.securityAuthForCharger, PatientProgrammerCommuType.PPMBLE,
        PinsBLECommandOpenType.openCommand, null, null
    )

    // On success the cache is handed back unchanged with result.error; nothing from the reply is
    // merged here.
    if (result.isSuccess) {
        function(factory.reformedInfo, result.error)
    } else {
        function(null, result.error)

        PinsBLELogUtils.share.PinsBLELogError(function = "${if (on) "开启" else "关闭"}充电器安全认证失败," +
                "${PinsBLEErrorDescription(result.error)}")
    }
}

fun PinsBLE.offObserveChargeValueChange(characteristicsId: String) {
    // Delegates to the ipgCommunication helper for the given characteristic id.
    offOberserveValueForCharictristic(characteristicsId)
}

/**
 * 移除特征值的特征值改变的观察
 */
suspend fun PinsBLE.removeObserveForChargeValueChange() {
    // Passes this PinsBLE to the helper that removes the value-change observation.
    removeObserveValueForCharictristic(this)
}

/**
 * Sends a serial number to the patient controller. The outcome is neither returned nor logged, and
 * a null or failed preparation ends silently.
 */
suspend fun PinsBLE.testSetPatientControllerSn(sn: String) {

    val connectResult = s505_connectBindDevice() ?: return
    if (!connectResult.isSuccess) {
        return
    }

    val value = connectResult.resultInfo ?: return

    val factory = value.factory
    val commands = listOf(factory.testSetPatientControllerSn(sn))
    //进行baler封装
    val balledCommands = value.baler.reform(commands)
    //创建指令执行器
    val operator = PinsBLECommandOperator(balledCommands, PinsBLECommandOperatorType.localInstructions)
    // Fired at value.currentDevice directly, without the IPG-to-patient-programmer rerouting that
    // the other operations apply.
    val r = operator.fire(value.currentDevice, PinsBLEResponseType.all)
}
