/*
 * Implements the charger-side patient-programmer operations over BLE: each suspend method builds
 * commands from a shared command factory, sends them to the connected programmer and turns the
 * outcome into a PinsBLEResult. Most methods follow one sequence. They require
 * patientProgrammerCommService.commandFactory and then PinsBLE.shared.patientProgrammer, pack the
 * command with the device agreement's baler and fire it through a PinsBLECommandOperator. Where a
 * reply is needed, they unpack the first response and hand its bytes to a parser chosen by device
 * type. Parsed values, or values echoed from the arguments, are merged into
 * commandFactory.reformedInfo, a map that outlives each call, so setters can return the
 * accumulated state. The remaining methods reform commands with PinsBLECommandReformer and send
 * them through PinsBLE.shared.sendCommands, and sendControllerCommand wraps that path to collect
 * the raw response bytes.
 */
package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.BluetoothSecurityStatus
import com.torvitor.pinsble.compents.pinBusiness.I_PatientProgrammerCommunication
import com.torvitor.pinsble.compents.pinBusiness.PinsBLEResponseResult
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.OperatorResultInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperator
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.DeviceRequestBaseInfoResponseReformerFactory
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEPatientProgrammarResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.PinsBLEUtils
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 支持对R803的特有功能进行操作
 *
 *
 */
class PinsR803CommunicationImp: I_PatientProgrammerCommunication {

    /**
     * Custom getter, so PinsBLE.shared is read on every access instead of being captured when the
     * object is built. In this class it is used only to supply parserHandle when a
     * PinsBLER803CommandFactory is created for the raw-command paths.
     */
    private val ipgCommService get() = PinsBLE.shared.ipgCommService

    /**
     * Also re-read on each access, so a factory set or cleared on the service later is seen by the
     * next call. Its commandFactory is nullable, which is why the methods that build commands from
     * it test it before sending anything.
     */
    private val patientProgrammerCommService get() = PinsBLE.shared.patientProgramService

    /**
     * 获取设备信息
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey,ParserInfo>?, PinsBLEError> 设备常用信息
     *
     */
    override suspend fun obtainChargerBasicInfo(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {

        // The factory is checked before the connection, so when neither is available the caller
        // gets factoryNotInit rather than deviceNotConnect. Each early return also writes a
        // warning log line.
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取设备信息出错：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        // The connected programmer controller; its deviceAgreement supplies the baler and opener
        // below and its deviceType selects the reply parser.
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取设备信息出错：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        // The opener comes from the same deviceAgreement as the baler, so packing the request and
        // unpacking the reply follow one protocol.
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()
        // requestBaseInfo yields one command; it is wrapped in a list because the baler's reform
        // takes a list of commands.
        val requestBaseInfoCommands = listOf(commandFactory.requestBaseInfo())
        val commands = baler.reform(requestBaseInfoCommands)
        // The operator holds the packed sequence; fire sends it to this controller and its result
        // carries either an error or the response list read below.
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        // Transport and operator errors are passed through unchanged so the caller sees the
        // original cause.
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取设备信息出错：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // Only the first response entry is used. The ?. chain turns a missing result info or
        // response list into null, which the next check reports as parserError instead of a
        // transport error.
        val responseInfo = (operatorResult.resultInfo as OperatorResultInfo?)?.responseData?.first()
        val responseData = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取设备信息出错：数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        // open unpacks the framed reply; a null or empty result means nothing usable was decoded
        // and is also reported as parserError.
        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取设备信息出错：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        // The parser is picked from the controller's deviceType, so the keys in the resulting map
        // follow that type's layout.
        val parserVC = DeviceRequestBaseInfoResponseReformerFactory.init(controller.deviceType)
        // The first unpacked element is cast to ByteArray; the cast throws if the opener returned
        // another type for it.
        val dataMap = parserVC.reformData(balerOpenResult[0] as ByteArray)
        // putAll merges into the shared cache, overwriting keys already present and keeping all
        // others, while only the freshly parsed map is returned to the caller.
        commandFactory.reformedInfo.putAll(dataMap)
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(dataMap)

    }

    /**
     * R803 获取充电器参数
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerParams(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        // Same guard order as the other setters and readers: missing factory first, then missing
        // connection, each with its own error.
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取R803充电器参数失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }

        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取R803充电器参数失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()
        // requestChargerParameter builds the single query command for the charger parameters.
        val requestBaseInfoCommands = listOf(commandFactory.requestChargerParameter())
        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        // The whole reply set is requested with PinsBLEResponseType.all, as in the other
        // operator-based calls.
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取R803充电器参数失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // resultInfo is read directly here, without the explicit cast used in
        // obtainChargerBasicInfo; the null handling is the same.
        val responseInfo = operatorResult.resultInfo?.responseData?.first()
        val responseData = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取R803充电器参数失败：数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取R803充电器参数失败：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        val parserVC = DeviceRequestBaseInfoResponseReformerFactory.init(controller.deviceType)
        // reformChargeParameterData is used instead of reformData, so the same device-type parser
        // decodes the bytes as parameter data.
        val dataMap = parserVC.reformChargeParameterData(balerOpenResult[0] as ByteArray)
        // Matching cached keys are overwritten by the new parameters; the return value contains
        // only the entries decoded from this reply.
        commandFactory.reformedInfo.putAll(dataMap)
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(dataMap)
    }

    /**
     * 设置R803充电器音量
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerVolumeSetting(volume: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        // Fails with factoryNotInit before the connection is looked at, leaving the cache
        // untouched.
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改音量失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改音量失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        // volumeSetting encodes the requested level into one command that is packed straight into
        // the send sequence; no response opener is created because the reply is never decoded.
        val commands = baler.reform(listOf(commandFactory.volumeSetting(volume)))

        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )

        // Only the exchange's success flag matters here; the reply bytes are not inspected.
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        // On failure the cache keeps its previous volume entry, so it is never updated for a level
        // the device did not accept.
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改音量失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // 不解析返回数据，手动存储数据
        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.volume] =
            ParserInfo(volume, intArrayOf(volume))
        // Returns the whole shared map, not just the volume entry; e.g. after setting volume 3 the
        // map holds volume = ParserInfo(3, [3]) alongside whatever earlier reads cached.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)
    }

    /**
     * 设置R803充电器提示音方式
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerPromptToneTypeSetting(
        toneType: Int,
        tonyTipStatus: Int
    ): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "充电器提示音失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "充电器提示音失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        // promptToneTypeSetting takes both values in one command, so tone type and tip status are
        // always sent together.
        val commands = baler.reform(listOf(commandFactory.promptToneTypeSetting(toneType, tonyTipStatus)))

        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )

        // If the exchange fails, neither cached value changes.
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "充电器提示音失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // After success both inputs are echoed into the cache as ParserInfo(value, [value]):
        // toneType under sound and tonyTipStatus under tonyTipStatus; e.g. (2, 1) stores sound =
        // (2, [2]) and tonyTipStatus = (1, [1]).
        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.sound] = ParserInfo(
            toneType,
            intArrayOf(toneType)
        )

        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.tonyTipStatus] =
            ParserInfo(
                tonyTipStatus,
                intArrayOf(tonyTipStatus)
            )
        // The full cache is returned, so callers see the new tone settings together with
        // previously read values.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)
    }

    /**
     * 修改通信方式
     * R803
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerCommunicationModeSetting(mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改通信方式失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改通信方式失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        val baler = controller.deviceAgreement.createCommandBaler(1)
        // communicationModeSetting builds one command for the requested mode; no reply opener is
        // needed since nothing is decoded.
        val commands = baler.reform(listOf(commandFactory.communicationModeSetting(mode)))

        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )

        // Success depends only on the exchange, not on reply content.
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改通信方式失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // The requested mode is cached under communication only after the device accepted the
        // command; e.g. mode 2 becomes ParserInfo(2, [2]).
        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.communication] = ParserInfo(
            mode,
            intArrayOf(mode)
        )
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)
    }

    /**
     * 修改时间
     * R803
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerClockCalibration(date: Long): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "校准充电器时钟失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "校准充电器时钟失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        val baler = controller.deviceAgreement.createCommandBaler(1)
        // The epoch-millisecond argument is wrapped in a Date for clockSetting, which encodes it
        // into the command.
        val commands = baler.reform(listOf(commandFactory.clockSetting(Date(date))))

        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )

        // A failed exchange returns before the cached date is touched.
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "校准充电器时钟失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // SimpleDateFormat uses the JVM default time zone and locale, so the cached text depends
        // on them; e.g. 0 formats as 1970-01-01 00:00:00 when the default zone is UTC. A new
        // formatter is made per call.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The date entry is replaced only when one already exists, keeping its previous origin
        // array with the new formatted text; if no earlier read cached a date, the map stays
        // unchanged and the new time is not recorded.
        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.date]?.let {
            commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.date] = ParserInfo(
                format.format(Date(date)),
                it.origin
            )
        }
        // Returns the shared cache after the optional date update.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)
    }

    /**
     * 修改充电方式
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerChargingMethodSetting(type: Int, mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改充电方式失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }

        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改充电方式失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        // The baler is created first but used only after the command list has been checked.
        val baler = controller.deviceAgreement.createCommandBaler(1)
        // chargeControl returns a list of commands for the type and mode pair rather than a single
        // command, so an empty list is possible; it is rejected with commandSourceEmpty before
        // anything is sent.
        val commands: List<PinsBLECommand> = commandFactory.chargeControl(type, mode)

        if (commands.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改充电方式失败：获取指令序列为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // The whole command list becomes one element of sendCommand, so the logged length is the
        // number of groups, 1 here, not the number of commands.
        val sendCommand = listOf(commands)
        if (sendCommand.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改充电方式失败：获取指令序列为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        } else {
            PinsBLELogUtils.share.PinsBLELogDebug(
                msg = "修改充电方式,指令长度:${sendCommand.size}"
            )
        }

        // reform packs the grouped commands into the sequence the operator sends.
        val reformCommand = baler.reform(sendCommand)

        val operator = PinsBLECommandOperator(
            commandSource = reformCommand,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )

        // The reply is not opened; only the exchange's success is checked.
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "修改充电方式失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // Only type 5 has a cached side effect: mode is stored under emergencyChargePos, e.g. type
        // 5 with mode 1 gives ParserInfo(1, [1]); any other type returns the cache as it was.
        if (type == 5){
            commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.emergencyChargePos] = ParserInfo(
                mode,
                intArrayOf(mode)
            )
        }
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)
    }

    /**
     * 充电测试
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun obtainChargerCharingTestData(on: Boolean): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        // Same factory-then-connection guard as the other commands.
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器充电测试数据失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器充电测试数据失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)

        }

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        // testInfo receives the on flag and builds one command from it.
        val requestBaseInfoCommands = listOf(commandFactory.testInfo(on))
        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        // The reply is neither opened nor parsed; a failed exchange returns its own error.
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器充电测试数据失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }
        // Success carries null data rather than the cache, so callers learn only that the exchange
        // succeeded.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(null)
    }

    /**
     * R803 获取充电状态
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun obtainChargerChargingStatus(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "充电器充电状态获取失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "充电器充电状态获取失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()
        // chargeStatus builds the status query; its reply is decoded below.
        val requestBaseInfoCommands = listOf(commandFactory.chargeStatus())
        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        // PinsBLEResponseType.all is requested, as in the other queries.
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "充电器充电状态获取失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // A missing result info or response list leads to null and then to parserError.
        val responseInfo = operatorResult.resultInfo?.responseData?.first()
        val responseData = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "充电器充电状态获取失败：数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "充电器充电状态获取失败：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        val parserVC = DeviceRequestBaseInfoResponseReformerFactory.init(controller.deviceType)
        // reformChargeStatusData decodes the status reply; its entries overwrite cached ones with
        // the same keys and only these entries are returned.
        val dataMap = parserVC.reformChargeStatusData(balerOpenResult[0] as ByteArray)
        commandFactory.reformedInfo.putAll(dataMap)
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(dataMap)
    }

    /**
     * R803 设置充电器序列号
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerSnSetting(sn: String): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "序列号设置失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "序列号设置失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        val baler = controller.deviceAgreement.createCommandBaler(1)
        // testSetPatientControllerSn encodes the serial string into one command; the string is not
        // checked here before it is passed on.
        val setSnCommands = listOf(commandFactory.testSetPatientControllerSn(sn))
        val commands = baler.reform(setSnCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        // A failed exchange returns the operator's error and writes a warning.
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "序列号设置失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }
        // Nothing about the serial is cached; success returns null data.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(null)
    }

    /**
     * R803 恢复设置
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerRecoverySettings(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>{
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器充电测试数据失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器充电测试数据失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        val baler = controller.deviceAgreement.createCommandBaler(1)
        // r803Reset takes no arguments and is packed as the only command in the sequence.
        val commands = baler.reform(listOf(commandFactory.r803Reset()))
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        // The reply is not inspected; only the exchange outcome decides the result.
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器充电测试数据失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }
        // The cache is neither cleared nor refreshed after the reset, so entries in reformedInfo
        // stay as they were until the next read replaces them.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(null)
    }

    /**
     * R803 切换线圈
     *
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerColiSelect(coliType: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>{
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "内外线圈切换失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "内外线圈切换失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        // Unlike the simpler setters, this one opens the reply because the device's status byte
        // decides success.
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()
        // r803CoilSelect encodes the requested coil type into one command.
        val requestBaseInfoCommands = listOf(commandFactory.r803CoilSelect(coliType))
        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "内外线圈切换失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // As elsewhere, only the first response is read and null leads to parserError.
        val responseInfo = operatorResult.resultInfo?.responseData?.first()
        val responseData: ByteArray? = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "内外线圈切换失败：数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "内外线圈切换失败：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        // The first unpacked element holds the status; at least two bytes are required because the
        // coil state is read from index 1.
        val resb = balerOpenResult[0] as ByteArray
        if (resb.size < 2) {
            PinsBLELogUtils.share.PinsBLELogError(msg = "内外线圈切换失败,${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        // 解析线圈状态返回码
        val coilState = resb[1].toInt()
        // Any non-zero state is a failure, and a negative byte value is non-zero too. The error
        // depends on the requested coil: coliType 0 gives parserError, any other value gives
        // notExternalCoil; e.g. coliType 1 with a reply of [x, 3] returns notExternalCoil. Nothing
        // is cached in either case.
        if (coilState != 0){
            val error = if (coliType == 0){
                PinsBLEProgramError.parserError
            } else {
                PinsBLEProgramError.notExternalCoil
            }
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = error)
        }
        // After a zero state both the requested coil and the reported state are cached; e.g.
        // coliType 1 stores coilSelect = ParserInfo(1, [1]) and coilStatus = ParserInfo(0, [0]).
        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilSelect] = ParserInfo(
            coliType, intArrayOf(coliType),
        )

        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilStatus] = ParserInfo(
            coilState,
            intArrayOf(coilState),
        )
        // Returns the whole cache including the two new coil entries.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)

    }

    /**
     * 获取充电器错误日志
     *
     *
     * @param logType Int 日志类型
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun patientProgrammerErrorLog(logType: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>{
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器错误日志失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器错误日志失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()
        // r803ErrorLog encodes the log type to query into one command.
        val requestBaseInfoCommands = listOf(commandFactory.r803ErrorLog(logType))
        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器错误日志失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // Only the first response entry is decoded, even if the device sent several.
        val responseInfo = operatorResult.resultInfo?.responseData?.first()
        val responseData: ByteArray? = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器错误日志失败：返回数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电器错误日志失败：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        // At least two bytes are required before the parser is handed the element.
        val resb = balerOpenResult[0] as ByteArray
        if (resb.size < 2) {
            PinsBLELogUtils.share.PinsBLELogError(msg = "内外线圈切换失败,${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        val parserVC = DeviceRequestBaseInfoResponseReformerFactory.init(controller.deviceType)
        // reformChargeErrorLog parses the same first element that passed the length check.
        val data = parserVC.reformChargeErrorLog(balerOpenResult[0] as ByteArray)

        // The parsed log is returned directly and not merged into reformedInfo, so repeated
        // queries leave the cache untouched.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(data)
    }

    /**
     * 线圈校准
     *
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun coilCalibration(): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>{
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "线圈校准失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "线圈校准失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()
        // coilCalibration takes no parameters; the cached values come entirely from the reply.
        val requestBaseInfoCommands = listOf(commandFactory.coilCalibration())
        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "内外线圈切换失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        val responseInfo = operatorResult.resultInfo?.responseData?.first()
        val responseData: ByteArray? = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "内外线圈切换失败：数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "内外线圈切换失败：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        // byteArrayToUnsignedIntArray turns the first unpacked element into an int array; at least
        // three entries are needed because indices 1 and 2 are read.
        val reformedInt = PinsBLEUtils.byteArrayToUnsignedIntArray(balerOpenResult[0] as ByteArray)
        if (reformedInt.size < 3) {
            PinsBLELogUtils.share.PinsBLELogError(msg = "线圈校准失败,${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        // Index 1 is cached as coilCalibrationInformation and index 2 as coilIndex; e.g. [0, 7, 2]
        // stores 7 and 2, and index 0 is not kept.
        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilCalibrationInformation] = ParserInfo(reformedInt[1], intArrayOf(reformedInt[1]))
        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.coilIndex] = ParserInfo(reformedInt[2], intArrayOf(reformedInt[2]))

        // The full cache is returned, including both calibration entries.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)

    }

    /**
     * 设置PPM频率模式
     *
     *
     * @param mode Int 频率模式
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun setPPMFrequencyMode(mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError> {
        val commandFactory = patientProgrammerCommService.commandFactory

        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM频率模式失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM频率模式失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)

        }
        // The command is built before the baler and opener are created; both orders appear in this
        // class.
        val requestBaseInfoCommands = listOf(commandFactory.setPPMFrequencyMode(mode))

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()

        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        // A failed exchange returns without touching the cached frequency mode.
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM频率模式失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        val responseInfo = operatorResult.resultInfo?.responseData?.first()
        val responseData: ByteArray? = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM频率模式失败：数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置PPM频率模式失败：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        // At least two ints are required because the cached mode is read from index 1.
        val reformedInt = PinsBLEUtils.byteArrayToUnsignedIntArray(balerOpenResult[0] as ByteArray)
        if (reformedInt.size < 2) {
            PinsBLELogUtils.share.PinsBLELogError(msg = "设置PPM频率模式失败,${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        // The cached ppmFrequencyMode comes from the device reply at index 1, not from the mode
        // argument; e.g. a reply of [0, 2] caches 2 whatever mode was requested.
        commandFactory.reformedInfo[PinsBLEPatientProgrammarResReformerKey.ppmFrequencyMode] = ParserInfo(reformedInt[1], intArrayOf(reformedInt[1]))

        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)
    }

    /**
     * 设置卒中功能
     *
     *
     * @param onOff Int 开关
     * @param mode Int 模式
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun setKeyFunction(onOff: Int, mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>{
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        // Sends setStrokeFunction with the switch flag and mode together in one command.
        val requestBaseInfoCommands = listOf(commandFactory.setStrokeFunction(onOff, mode))

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()

        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        val responseInfo = operatorResult.resultInfo?.responseData?.first()
        val responseData: ByteArray? = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败：数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置按键功能失败：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        val resb = balerOpenResult[0] as ByteArray
        // A reply shorter than three bytes is rejected before reformStrokeFunction sees it.
        if (resb.size < 3) {
            PinsBLELogUtils.share.PinsBLELogError(msg = "设置卒中功能失败,${PinsBLEErrorDescription(PinsBLEProgramError.parserError)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        val parserVC = DeviceRequestBaseInfoResponseReformerFactory.init(controller.deviceType)
        // The parsed entries are merged into the cache and, unlike the read methods, the whole
        // cache is returned.
        val dataMap = parserVC.reformStrokeFunction(balerOpenResult[0] as ByteArray)
        commandFactory.reformedInfo.putAll(dataMap)
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)

    }

    /**
     * 设置遥控器模式
     *
     *
     * @param mode Int
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun setRemoteMode(mode: Int): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>{
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置远程程控 模式失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置远程程控 模式失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        // The factory's setRemoteMode encodes the requested mode into one command.
        val requestBaseInfoCommands = listOf(commandFactory.setRemoteMode(mode))

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()

        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置远程程控 模式失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        val responseInfo = operatorResult.resultInfo?.responseData?.first()
        val responseData: ByteArray? = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置远程程控 模式失败：数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        // The reply must still unpack to at least one element, or the call fails with parserError
        // even though the device answered.
        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置远程程控 模式失败：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        PinsBLEUtils.byteArrayToUnsignedIntArray(balerOpenResult[0] as ByteArray)

        // mode 1 is logged as switching on and any other value as switching off; the success line
        // is written at warning level.
        val msg = if (mode == 1) "开启" else "关闭"
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置${msg}远程程控模式成功：")
        // The remote mode is not cached, so the returned map is the existing cache unchanged.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)

    }

    /**
     * 设置充电器匹配IPG地址
     *
     * @param operatorType Int 操作类型
     * @param status Int 状态
     * @param mac String? IPG地址
     * @param serial String? IPG序列号
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun setIPGMac(
        operatorType: Int,
        status: Int,
        mac: String,
        serial: String
    ): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>{
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置充电器匹配IPG地址失败：当前充电器指令工厂为null")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置充电器匹配IPG地址失败：当前充电器未连接")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        // All four arguments go into one command; mac and serial are passed as given.
        val requestBaseInfoCommands = listOf(commandFactory.setIPGMac(operatorType, status, mac, serial))

        //拼包
        val baler = controller.deviceAgreement.createCommandBaler(1)
        val responseOpener = controller.deviceAgreement.createCommandResponseBaleOpener()

        val commands = baler.reform(requestBaseInfoCommands)
        val operator = PinsBLECommandOperator(
            commandSource = commands,
            operatorType = PinsBLECommandOperatorType.localInstructions
        )
        val operatorResult = operator.fire(controller, PinsBLEResponseType.all)
        if (!operatorResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置充电器匹配IPG地址失败：${PinsBLEErrorDescription(operatorResult.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = operatorResult.error)
        }

        // The first response's bytes are required; without them the call fails with parserError.
        val responseInfo = operatorResult.resultInfo?.responseData?.first()
        val responseData: ByteArray? = responseInfo?.responseData
        if (responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置充电器匹配IPG地址失败：响应数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }

        val balerOpenResult = responseOpener.open(responseData)
        if (balerOpenResult.isNullOrEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置充电器匹配IPG地址失败：解包数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        val parserVC = DeviceRequestBaseInfoResponseReformerFactory.init(controller.deviceType)
        // reformIpgBLEMacData decodes the reply; an empty map counts as a parse failure, so the
        // cache changes only when at least one entry was decoded.
        val result = parserVC.reformIpgBLEMacData(balerOpenResult[0] as ByteArray)
        if (result.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置充电器匹配IPG地址失败：解析数据为空")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.parserError)
        }
        // The decoded entries are merged into the shared cache, but only they are returned, not
        // the whole cache.
        commandFactory.reformedInfo.putAll(result)
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(result)
    }

    /**
     * 配置充电器授权开关
     *
     *
     * @param on Boolean 开关状态
     * @return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>
     *
     */
    override suspend fun setChargerSafeAuthSwitch(on: Boolean): PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>{
        val commandFactory = patientProgrammerCommService.commandFactory
        if (commandFactory == null){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "设置充电器安全认证开关失败：当前充电器指令工厂为null"
            )
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        }
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null){
            PinsBLELogUtils.share.PinsBLELogWaring(
                msg = "设置充电器安全认证开关失败：当前充电器未连接"
            )
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        // openDeviceSafeConnect builds one command from the flag; this path skips the agreement
        // baler and operator used by the other setters.
        val requestBaseInfoCommands = commandFactory.openDeviceSafeConnect(on)
        // reformCommandsForLocalInstruction packs the command for securityAuthForCharger, and the
        // same operator type is passed to sendCommands below so packing and sending agree.
        val requestBaseInfoCommands2 =
            PinsBLECommandReformer.reformCommandsForLocalInstruction(
                listOf(requestBaseInfoCommands),
                operatorType = PinsBLECommandOperatorType.securityAuthForCharger
            )

        // sendCommands goes through PinsBLE.shared rather than the controller fetched above; that
        // controller only serves as a connection check. The fourth argument is positional:
        // openCommand.
        val result = PinsBLE.shared.sendCommands(
            commands = requestBaseInfoCommands2,
            operatorType = PinsBLECommandOperatorType.securityAuthForCharger,
            communicationType = PatientProgrammerCommuType.PPMBLE,
            PinsBLECommandOpenType.openCommand,
            mIProportionListener = null
        )
        // The reply is not parsed; on failure the send error is passed through and logged at error
        // level.
        if (!result.isSuccess){
            PinsBLELogUtils.share.PinsBLELogError(msg = "${if (on) "开启" else "关闭"}充电器安全认证失败,${PinsBLEErrorDescription(result.error)}")
            return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().failure(error = result.error)
        }
        // Success returns the existing cache; the switch state itself is not stored.
        return PinsBLEResult<Map<PinsBLEPatientProgrammarResReformerKey, ParserInfo>?, PinsBLEError>().success(commandFactory.reformedInfo)
    }

    /**
     * 发送原始指令查询设备信息
     *
     *
     * @return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>
     *
     */
    override suspend fun GetDeviceInfo(): PinsBLEResult<PinsBLEResponseResult, PinsBLEError> {
        // This path needs no command factory, only a connected programmer.
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取设备信息出错：当前充电器未连接")
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        // PinsBLER803CommandFactory is built per call from the controller and the IPG service's
        // parserHandle.
        val intermediateController = PinsBLER803CommandFactory(controller, ipgCommService.parserHandle)
        // An empty command sequence is reported as commandSourceEmpty before anything is sent.
        val commandDatas = intermediateController.remoteParserGetDeviceInfo()
        if (commandDatas.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取设备信息指令失败-序列为空")
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // The charge operator type is used for sending, and sendControllerCommand opens the reply
        // with the same type.
        return sendControllerCommand(
            commandDatas,
            PatientProgrammerCommuType.PPMBLE,
            PinsBLECommandOperatorType.charge
        )
    }

    /**
     * 获取充电日志
     *
     *
     * @param data List<ByteArray>? 日志查询数据
     * @param proportionListener IProportionListener? 查询进度回调
     * @return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>
     *
     */
    override suspend fun GetChargingLog(
        data: List<ByteArray>,
        proportionListener: IProportionListener?
    ): PinsBLEResult<PinsBLEResponseResult, PinsBLEError> {
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电日志指令出错：当前充电器未连接")
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        // Built per call like in GetDeviceInfo, so no state carries over between log queries.
        val intermediateController = PinsBLER803CommandFactory(controller, ipgCommService.parserHandle)
        //生成指令
        val result = intermediateController.getChargeLog(data)
        // getChargeLog can fail while building commands from data; that error is returned without
        // sending.
        if (!result.isSuccess) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电日志指令出错：${PinsBLEErrorDescription(result.error)}")
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = result.error)
        }
        // A null command list is treated like an empty one and rejected with commandSourceEmpty.
        val commandDatas = result.resultInfo ?: ArrayList<PinsBLECommand>()
        if (commandDatas.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取充电日志指令失败-序列为空")
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // proportionListener is forwarded to sendCommands for progress callbacks; null means none.
        return sendControllerCommand(
            commands = commandDatas,
            communicationType = PatientProgrammerCommuType.PPMBLE,
            operatorType = PinsBLECommandOperatorType.charge,
            mIProportionListener = proportionListener
        )
    }

    /**
     *
     * 发送充电器指令，按charge类型解析响应数据
     *
     * @param commands 指令数组
     * @param communicationType 蓝牙通信类型，默认ppmBle
     * @param operatorType 指令操作数据包包装类型
     * @param mIProportionListener 监听查询有效数据总数、当前查询进度回调
     * @return PinsBLEResult<PinsBLEResponseResult, PinsBLEError> 设备响应返回的字节数组数据
     */
    suspend fun sendControllerCommand(
        commands: List<PinsBLECommand>,
        communicationType: PatientProgrammerCommuType? = PatientProgrammerCommuType.PPMBLE,
        operatorType: PinsBLECommandOperatorType,
        mIProportionListener: IProportionListener? = null
    ): PinsBLEResult<PinsBLEResponseResult, PinsBLEError> {

        // commands and operatorType are passed on as given. communicationType
        // defaults to PPMBLE.
        val result =
            PinsBLE.shared.sendCommands(
                commands,
                operatorType,
                communicationType,
                mIProportionListener = mIProportionListener
            )
        // resList collects the raw bytes of every response in the order they appear in
        // responseData.
        val resList = mutableListOf<ByteArray>()
        // Missing data is checked before the success flag, so a failed send without response data
        // reports responseError instead of the send's own error.
        if (result.resultInfo == null || result.resultInfo?.responseData == null) {
            LogUtils.log("sendParamResponse-返回数据为空")
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(
                resultInfo = null,
                error = PinsBLEProgramError.responseError
            )
        }
        // Both nullable parts were checked just above, so the !! operators cannot throw here.
        val responseData: List<PinsBLEResponseInfo> = result.resultInfo!!.responseData!!
        // An empty response list is also reported as responseError, with no result info.
        if (responseData.isEmpty()) {
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(
                resultInfo = null,
                error = PinsBLEProgramError.responseError
            )
        }
        // Every response contributes its bytes, including those of a failed exchange.
        for (respInfo in responseData) {
            resList.add(respInfo.responseData)
        }
        // On failure the raw bytes are still returned together with the result's own response when
        // present, so callers can inspect partial replies next to result.error.
        if (!result.isSuccess) {
            val failData = PinsBLEResponseResult(
                listOfNotNull(result.resultInfo?.response),
                resList
            )

            val failResult = PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(
                failData,
                result.error
            )
            // The error is serialized with JsonTools only for the log line.
            LogUtils.log("sendParamResponse-返回数据错误：${JsonTools.toString(failResult.error)}")
            return failResult
        }

        // If no programmer is connected when the exchange returns, deviceNotConnect is returned
        // and the collected bytes are dropped.
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null) {
            return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        }
        // All collected responses are opened together using the charge operator type, whatever
        // operatorType was used for sending.
        val response =
            PinsBLECommandResponseOpener.openBLEResponse(PinsBLECommandOperatorType.charge, resList).response
        // The opened response becomes a one-element list, an empty byte array when opening gave
        // null; e.g. two replies produce a result with one opened response and two raw arrays.
        val responseResult = PinsBLEResponseResult(
            listOf(response ?: byteArrayOf()),
            resList
        )
        return PinsBLEResult<PinsBLEResponseResult, PinsBLEError>().success(responseResult)
    }

    /**
     * 设置蓝牙安全认证
     *
     *
     * @param on Boolean 是否开启
     * @return PinsBLEResult<BluetoothSecurityStatus, PinsBLEError>
     *
     */
     override suspend fun patientProgrammerBluetoothSecuritySetting(on: Boolean): PinsBLEResult<BluetoothSecurityStatus, PinsBLEError> {
        // Here the connection is checked before the factory, the reverse of the other setters.
        val controller = PinsBLE.shared.patientProgrammer
        if (controller == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置充电器安全认证开关失败：当前充电器未连接")
            return PinsBLEResult<BluetoothSecurityStatus, PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
        } else {
            // supportRecharge only chooses the wording of the log messages: charger when the type
            // supports recharging, programmer otherwise.
            val msg = if (controller.deviceType.supportRecharge()) "充电器" else "程控仪"
            val intermediateController =
                patientProgrammerCommService.commandFactory
            // A missing factory fails with factoryNotInit; the log text uses the wording chosen
            // above.
            if (intermediateController == null){
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "设置${msg}安全认证开关失败：当前充电器指令工厂为null")
                return PinsBLEResult<BluetoothSecurityStatus, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
            }
            //设置认证
            val intermediateCommand =
                intermediateController.setBlueSecurity(on, on)
            //重新打包合并
            val intermediateSingleCommands =
                listOf(intermediateCommand)
            // The single setBlueSecurity command, built with the flag in both arguments, is
            // reformed with the charge operator type, which is also used for sending below.
            val commands2 =
                PinsBLECommandReformer.reformCommandsForLocalInstruction(
                    intermediateSingleCommands,
                    operatorType = PinsBLECommandOperatorType.charge
                )
            // openCommand is given positionally as the fourth argument; no progress listener is
            // used.
            val result2 = PinsBLE.shared.sendCommands(
                commands = commands2,
                operatorType = PinsBLECommandOperatorType.charge,
                communicationType = PatientProgrammerCommuType.PPMBLE,
                PinsBLECommandOpenType.openCommand,
                mIProportionListener = null
            )
            // On success the returned status mirrors the requested flag; it is not read back from
            // the device.
            return if (result2.isSuccess) {
                val secrity = if (on) BluetoothSecurityStatus.on else BluetoothSecurityStatus.off
                PinsBLEResult<BluetoothSecurityStatus, PinsBLEError>().success(secrity)
            } else {
                PinsBLELogUtils.share.PinsBLELogError(
                    msg = "${if (on) "开启" else "关闭"}$msg" + "安全认证失败,${PinsBLEErrorDescription(result2.error)}"
                )
                PinsBLEResult<BluetoothSecurityStatus, PinsBLEError>().failure(error = result2.error)
            }
        }
    }

}
