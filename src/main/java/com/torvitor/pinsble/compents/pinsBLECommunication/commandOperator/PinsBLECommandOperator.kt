/*
 * Runs a list of BLE commands against one device in order, with per-command retries, jumps back to
 * a restart command, an overall inactivity timeout, progress callbacks and a record of each
 * command's response. fire resets the run state and then calls loop. loop can subscribe a listener
 * to the read characteristic, then builds a read/write config for each command, sends it with a
 * blocking call, stores the response by index and either advances or retries. stopLoop only raises
 * forceStop, which loop checks at the top of each pass. currentIndex, response, forceStop and the
 * counters inside each command object are shared across these methods and are reset by fire.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator

import com.torvitor.pinsble.compents.pinBusiness.CommunicationPointListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandCodes
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.extension.pickService
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.sendBlockCommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLEReadWriteConfig
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.remoteProgram.PinsBLERemoteProgram
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.responseInfoString
import com.torvitor.pinsble.utils.toHexStringWithFormat

import kotlin.jvm.Volatile

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch

// 操作对象
class PinsBLECommandOperator : IPinsBLECommandOperator {
    override var commandSource: MutableList<PinsBLECommand> = mutableListOf()
    override lateinit var operatorType: PinsBLECommandOperatorType
    // 响应数据
    override var response: MutableList<PinsBLEResponseInfo> = mutableListOf()
    // 外部可以设置
    var defaultCommandTotoalTimeout: Long = 20000 // 由操作器管理,这个用于操作的总体超时时间，=20s
    /**
     * Passed to each command's config as writeGapDuration; the second constructor overrides it.
     */
    var writeDuration: Long = 50 // 默认发送包间隔
    /**
     * Volatile because stopLoop writes it from a GlobalScope coroutine while loop reads it on the
     * caller's coroutine.
     */
    @Volatile
    override var forceStop: Boolean = false
    /**
     * Position in commandSource of the command being sent. It moves forward on success, back one
     * step to a handshake, or to a restart target. loop ends once it reaches commandSource.size.
     */
    override var currentIndex = 0
    /**
     * Deadline in epoch milliseconds. It is set when the loop starts and pushed forward after
     * every successful command, so only the time since the last success counts.
     */
    var mTimeOut: Long = 0
    /**
     * True only while fire is inside loop. stopLoop uses it to decide whether it must clear state
     * itself.
     */
    @Volatile
    private var running = false

    // 构造器
    constructor(commandSource: List<PinsBLECommand>, operatorType: PinsBLECommandOperatorType) {
        // The cast does not copy, so the caller's list object is used directly. A list that is not
        // a MutableList at runtime makes this cast throw ClassCastException.
        this.commandSource = commandSource as MutableList<PinsBLECommand>
        this.operatorType = operatorType
    }

    constructor(commandSource: List<PinsBLECommand>, operatorType: PinsBLECommandOperatorType, writeGapDuration: Long) {
        this.commandSource = commandSource as MutableList<PinsBLECommand>
        this.operatorType = operatorType
        // 设置包间隔时间，默认50ms
        writeDuration = writeGapDuration
    }

    // 操作器执行
    override suspend fun fire(device: PinsBLEDevice, resultOption: PinsBLEResponseType,listener: CommunicationPointListener?): PinsBLEResult<OperatorResultInfo, PinsBLEError> {
        // The order matters. cancel() lowers any stop raised before this run, clear() drops the
        // previous run's index and responses, and the counters are zeroed so that reusing the
        // operator starts every command fresh.
        PinsBLELogUtils.share.PinsBLELogDebug(null, "operation:fire")
        cancel()
        clear()
        commandSource.forEach { it.currentRetryCnt = 0; it.currentRestartCnt = 0 }
        // The finally block resets running even when loop throws, for example when the coroutine
        // is cancelled.
        running = true
        try {
            return loop(device, resultOption,listener)
        } finally {
            running = false
        }
    }

    override fun cancel() {
        // Lowers the stop flag rather than raising it. This is why fire can call it to discard a
        // stop requested before the run.
        forceStop = false
        PinsBLELogUtils.share.PinsBLELogDebug(null, "operation:${forceStop}")
    }

    // 停止循环
    fun stopLoop() {
        // The flag is only read at the top of the next loop pass, so a command already inside
        // sendBlockCommand completes before the run ends as commandCancel.
        GlobalScope.launch {
            forceStop = true
            PinsBLELogUtils.share.PinsBLELogDebug(null, "operation:${forceStop}")
            // This cancels the launched coroutine, not the one running loop. clear() still runs
            // because nothing after it suspends; during a run the loop clears on its own stop.
            currentCoroutineContext().cancel()
            if (!running) clear()
        }
    }

    // 清除
    private fun clear() {
        currentIndex = 0
        response.clear()
    }

    // 外部监听指令进度
    var mIProportionListener: IProportionListener? = null // 进度回调
    /**
     * Holds a single slot, so adding a listener replaces the previous one.
     */
    fun addProportionListener(listener: IProportionListener) {
        mIProportionListener = listener
    }

    fun removeProportionListener() {
        mIProportionListener = null
    }

    // 链式调用处理
    private suspend fun loop(device: PinsBLEDevice, resultOption: PinsBLEResponseType,listener: CommunicationPointListener?): PinsBLEResult<OperatorResultInfo, PinsBLEError> {
        // An empty list fails at once, before any subscription or service lookup.
        if(commandSource.isEmpty()){
            return PinsBLEResult<OperatorResultInfo, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }
        // 单独观察数据包个数
        var packageIndex: Int = 0
        // The characteristic whose packages go to the listener, until this run ends.
        var listened: String? = null
        // The listener gets every notification on the chosen characteristic, including ones that
        // are not command responses. It is unsubscribed in the finally block at the end of the
        // run.
        if (listener != null) {
            val readService = device.pickService(operatorType)
            if (readService != null) {
                var s = readService.readCharacteristic
                // For a G1010R pcCommand run made only of monitorDataRead commands, the
                // closed-loop collect characteristic is watched instead of the service's read
                // characteristic. A mixed list keeps the normal one.
                if (device.deviceType == PinsBLEDeviceType.G1010R && operatorType == PinsBLECommandOperatorType.pcCommand && commandSource.all { it -> it.type == PinsBLECommandType.monitorDataRead})	{
                    // G1010R且全部为monitorDataRead指令时，读取闭环采集特征值
                    s = PinsBLEService.closedLoopCollectCharacteristicMap[PinsBLEDeviceType.G1010R].toString()
                }
                listened = s
                device.onCharacteristicValueChange(s) { responseData, errorMessage, responseTimestamp ->
                    if (responseData != null) {
                        // packageIndex is captured by the lambda and reset to zero before each
                        // command. Its count therefore restarts for each command. For example, the
                        // third notification received while command 2 runs reports (2, 3, data).
                        packageIndex += 1
                        if (device.deviceType == PinsBLEDeviceType.G1010R && operatorType == PinsBLECommandOperatorType.pcCommand && commandSource.all { it -> it.type == PinsBLECommandType.monitorDataRead}){
                                PinsBLELogUtils.share.PinsBLELogWaring(null, "G1010R闭环采集包：commandIndex=$currentIndex, packageIndex=$packageIndex, length=${responseData.size}, data=${responseData.toHexStringWithFormat()}")
                        }
                        PinsBLELogUtils.share.PinsBLELog(null, "进度条刷新00000：mIProportionListener，currentIndex+1: ${currentIndex + 1}}, packageIndex: ${packageIndex}")
                        listener?.onUpdateData(currentIndex, packageIndex, responseData)
                    }
                }
            }
        }

        var result = PinsBLEResult<OperatorResultInfo, PinsBLEError>()
        try {
        // Returning here still runs the finally block. That block is a no-op in this case because
        // the same lookup failed above and no subscription was made.
        val service = device.pickService(operatorType) ?: return PinsBLEResult<OperatorResultInfo, PinsBLEError>().failure(null, PinsBLEConnectionError.discoverServiceFail)

        mTimeOut = System.currentTimeMillis() + defaultCommandTotoalTimeout
        while (true) {
            if (currentIndex >= commandSource.size) {
                break
            }
            // Resetting here also covers retries and jumps, so a resent command counts its
            // packages from 1 again.
            packageIndex = 0
            if (forceStop) {
                // The responses are copied with toList() because clear() right after empties the
                // shared response list.
                result = PinsBLEResult<OperatorResultInfo, PinsBLEError>().failure(OperatorResultInfo(device.deviceAgreement, getResponseResultInfo(resultOption).toList()),PinsBLECommandOperatorError.commandCancel) // 主动取消
                clear()
                break
            }

            val command = commandSource[currentIndex]

            // 判断命令是否超过最大重试次数
            if (command.currentRetryCnt > command.retryCnt) {
                // Reached once a command has been sent retryCnt + 1 times without success,
                // counting from zero: retryCnt 2 means three sends. The counter goes up after each
                // send and is set back to zero on success or on a restart jump. The restart target is matched by
                // its index field, then turned into its list position.
                val restartCommand = commandSource.find { it.index == command.restartIndex }
                // A restartIndex that matches no command's index ends the run at once with the
                // stored or retryTimeout error.
                if (restartCommand != null) {
                    val restartIndex = commandSource.indexOf(restartCommand)
                    // Restarts are allowed while the target's currentRestartCnt is below its
                    // restartCnt. The failing command's retry count is set back to zero on the jump.
                    if (restartCommand.restartCnt > restartCommand.currentRestartCnt) {
                        // 跳转命令
                        if (goto_(restartIndex)) {
                            command.currentRetryCnt = 0
                            continue
                        } else { // 跳转失败
                            // An earlier failed send normally left its error in result. That error
                            // is kept and only the response info is refreshed; retryTimeout is
                            // used only when no error was stored.
                            if (result.error != null) {
                                result.resultInfo = getResponseResultOption(resultOption,device)
                                break
                            } else {
                                result = PinsBLEResult<OperatorResultInfo, PinsBLEError>().failure(getResponseResultOption(resultOption,device),PinsBLECommandOperatorError.retryTimeout)
                                break
                            }
                        }
                    } else {
                        if (result.error != null) {
                            result.resultInfo = getResponseResultOption(resultOption,device)
                            break
                        } else {
                            result = PinsBLEResult<OperatorResultInfo, PinsBLEError>().failure(getResponseResultOption(resultOption,device),PinsBLECommandOperatorError.retryTimeout)
                            break
                            // 指令重试次数超过最大次数
                        }
                    }
                } else {
                    if (result.error != null) {
                        result.resultInfo = getResponseResultOption(resultOption,device)
                        break
                    } else {
                        result = PinsBLEResult<OperatorResultInfo, PinsBLEError>().failure(getResponseResultOption(resultOption,device),PinsBLECommandOperatorError.retryTimeout)
                        break
                        // 指令重试次数超过最大次数
                    }
                }
            }

            // 获取当前通讯协议
            val responseCheck = command.type.getResponseCheck(device.deviceAgreement)

            val commandConfig =
                PinsBLEReadWriteConfig.Builder().apply {
                    serviceId = service.serviceId
                    writeCharacteristicId = service.writeCharacteristic
                    // The closed-loop characteristic is used for each monitorDataRead command on a
                    // G1010R pcCommand run, even in a mixed list, where the listener above stays
                    // on the normal read characteristic.
                    readCharacteristicId = if (device.deviceType == PinsBLEDeviceType.G1010R && operatorType == PinsBLECommandOperatorType.pcCommand && command.type == PinsBLECommandType.monitorDataRead) PinsBLEService.closedLoopCollectCharacteristicMap[PinsBLEDeviceType.G1010R].toString() else service.readCharacteristic
                    this.command = command
                    this.responseCheck = responseCheck
                    writeGapDuration = writeDuration
                }.build()

            listener?.beforeFireCommand(command.label,currentIndex)
            // Detailed send and receive logs are kept to lists under 50 commands. Longer batches
            // log only failed sends.
            if(commandSource.size < 50){
                PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "发送指令:"+ "model:${device.deviceType.rawValue}" +",commandValue:${command.value?.toHexStringWithFormat()}"+',' +
                        command.label+",currentIndex:"+currentIndex+",deviceType:"+device.deviceType.name,
                    logInfo = linkedMapOf(
                        "serviceId" to commandConfig.serviceId,
                        "writeCharacteristicId" to commandConfig.writeCharacteristicId,
                        "readCharacteristicId" to commandConfig.readCharacteristicId,
                        "command" to command.toString()
                    )
                )
            }
            // Suspends until the device answers, fails or times out, according to
            // sendBlockCommand. Any retry pacing comes from the loop itself, because a failure is
            // resent on the very next pass.
            var commandResult = device.sendBlockCommand(commandConfig)
            if(commandSource.size < 50){
                PinsBLELogUtils.share.PinsBLELogWaring(object {}.javaClass.enclosingMethod?.name, "读取数据结果："+"model:${device.deviceType.rawValue}" + ", ${commandResult.responseInfoString}"+","+command.label +
                    ",currentIndex:"+currentIndex+",deviceType:"+device.deviceType.name,logInfo = linkedMapOf(
                    "发送数据" to command.value?.toHexStringWithFormat(),
                    "返回数据" to commandResult.responseInfoString))
            }else{
                if(!commandResult.isSuccess){
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "指令执行失败：发送数据：model:${device.deviceType.rawValue}, ${command.value?.toHexStringWithFormat()}" +
                            ",currentIndex:"+currentIndex+",deviceType:"+device.deviceType.name+"，返回数据："+commandResult.responseInfoString)
                }
            }

            // The count is raised on success too, so afterFireCommand always sees at least 1. On
            // success it is zeroed again below.
            commandSource[currentIndex].currentRetryCnt += 1
            listener?.afterFireCommand(commandResult.isSuccess, command.label ,currentIndex,command.currentRetryCnt)

            // 存储每次传输数据
            val responseInfoResultInfo = commandResult.resultInfo
            // A send with no result info stores an empty array. Every send therefore leaves an
            // entry for its index, failed or not.
            val responseInfoResponse = responseInfoResultInfo?.response ?: ByteArray(0)
            // The entry is replaced by index, so a command sent three times keeps only its last
            // response.
            pushResponseData(currentIndex, command, responseInfoResponse)

            // mTimeOut is refreshed only on success, so a run of failures spread over more than 20
            // s stops the loop even if retries remain.
            if (commandResult.isSuccess) {

                // 跑完一条后重置倒计时
                mTimeOut = System.currentTimeMillis() + defaultCommandTotoalTimeout
                // 进度回调的处理类型
                val tag = if (operatorType == PinsBLECommandOperatorType.parserServiceInstructions || operatorType == PinsBLECommandOperatorType.localInstructions) ProcessType.ipg_telemetry else null

                if(commandSource.size < 50){
                    PinsBLELogUtils.share.PinsBLELog(null, "进度条刷新：mIProportionListener，${currentIndex + 1}/${commandSource.size.toFloat()}")
                }
                // 回调当前进度
                mIProportionListener?.onUpdate((currentIndex + 1) / commandSource.size.toFloat(), currentIndex,commandSource.size,tag)
                // 正常命令需要写进遥控程序历史
                if (needAddRemoteHistory(operatorType)) {
                    PinsBLERemoteProgram.share.addRemoteHistory(
                        System.currentTimeMillis(),
                        command.value ?: ByteArray(0),
                        responseInfoResponse,
                        device.deviceAgreement)
                }

                commandSource[currentIndex].currentRetryCnt = 0
                // Success is recorded only when the last command passes. Earlier commands leave
                // result holding whatever failure was last set. It is overwritten here or replaced
                // by a later failure.
                if (currentIndex == commandSource.size - 1) {
                    // OK300 is the fallback when the last response has no agreement. This call
                    // passes the live response list, not a copy, so a later clear() on this
                    // operator also empties it.
                    result = PinsBLEResult<OperatorResultInfo, PinsBLEError>().success(
                        OperatorResultInfo(commandResult.resultInfo?.agreement?:PinsBLEAgreement.OK300, getResponseResultInfo(resultOption), commandResult.resultInfo?.responseList ?: listOf())
                    )
                }
                // After the last command this makes currentIndex equal the size, and the check at
                // the top of the next pass ends the loop.
                currentIndex += 1
            } else {
                // 通信失败：若上一条为握手指令且未超过重试次数，则回退到握手指令
                if(!command.value.contentEquals(PinsBLECommandCodes.kShakeHandsData) && currentIndex > 0){
                    val previousCommand = commandSource[currentIndex - 1]
                    if(previousCommand.value.contentEquals(PinsBLECommandCodes.kShakeHandsData) && previousCommand.currentRetryCnt <= previousCommand.retryCnt){
                        currentIndex -= 1
                    }
                }
                // Each failure replaces result, so the error returned is the one from the latest
                // failed send unless a later step overrides it.
                result = PinsBLEResult<OperatorResultInfo, PinsBLEError>().failure(getResponseResultOption(resultOption, device), commandResult.error)
                // A timeout of zero or below turns this check off. The run then ends only through
                // the retry limit, a stop request or success.
                if (defaultCommandTotoalTimeout > 0) {
                    if (System.currentTimeMillis() > mTimeOut) {
                        // 总体超时，跳出结束
                        break
                    }
                }
            }

        }
        } finally {
            // This runs on every exit path, including the early return and exceptions, so the
            // callback never outlives the run.
            listened?.let { device.offCharacteristicValueChange(it) }
        }
        // With resultOption none the response list is empty, so nothing is written.
        if (!result.isSuccess && needAddRemoteHistory(operatorType)) {
            // 失败时将最后一条响应写进遥控程序历史
            val responseData1 = result.resultInfo?.responseData ?: mutableListOf()
            if (responseData1.isNotEmpty()) {
                val response0 = responseData1.last()
                PinsBLERemoteProgram.share.addRemoteHistory(
                    System.currentTimeMillis(),
                    response0.command.value ?: ByteArray(0),
                    response0.responseData ,
                    device.deviceAgreement)
            }
        }
        return result
    }

    /**
     * Only these seven operator types record commands and responses in the remote program history,
     * both per successful command and once on failure.
     */
    private fun needAddRemoteHistory(type: PinsBLECommandOperatorType): Boolean {
        return type == PinsBLECommandOperatorType.pcCommand || type == PinsBLECommandOperatorType.password || type == PinsBLECommandOperatorType.pcHandShake ||
                type == PinsBLECommandOperatorType.openBLEForIPGResponse || type == PinsBLECommandOperatorType.openBLEForIPG || type == PinsBLECommandOperatorType.handshakes || type == PinsBLECommandOperatorType.preHandshake
    }

    /**
     * The restart count is raised on the target, not on the failing command. It is this count that
     * limits how often the target can be jumped to.
     */
    private fun goto_(restartIndex: Int): Boolean {
        if (currentIndex == restartIndex) {
            return false
        } else {
            currentIndex = restartIndex
            commandSource[currentIndex].currentRestartCnt += 1
            return true
        }
    }


    private fun pushResponseData(index: Int, command: PinsBLECommand, responseData: ByteArray) {
        // 检查是否存在相同的索引
        val responseInfo = PinsBLEResponseInfo(index, command, responseData)
        // The match is on the stored index, which is the list position at send time, not the
        // command's own index field.
        val matchingIndex = response.indexOfFirst { it.index == index }
        if (matchingIndex == -1) {
            // 如果不存在相同的索引，则添加到列表中
            response.add(responseInfo)
        } else {
            // 如果存在相同的索引，则替换现有的 responseInfo
            response[matchingIndex] = responseInfo
        }
    }

    private fun getResponseResultInfo(resultOption: PinsBLEResponseType): MutableList<PinsBLEResponseInfo> {
        val result: MutableList<PinsBLEResponseInfo>
        when (resultOption) {
            PinsBLEResponseType.all -> {
                // This returns the operator's own list, not a copy, so callers see later changes
                // to it, including clear().
                result = response
            }

            PinsBLEResponseType.none -> {
                result = mutableListOf<PinsBLEResponseInfo>()
            }
        }
        return result
    }

    /**
     * Carries only the device's agreement and the responses, with no response list. Every failure
     * result is built this way.
     */
    private fun getResponseResultOption(resultOption: PinsBLEResponseType,pinsBLEDevice: PinsBLEDevice): OperatorResultInfo {
        val result: List<PinsBLEResponseInfo> = getResponseResultInfo(resultOption)
        return OperatorResultInfo(pinsBLEDevice.deviceAgreement,result)
    }

}
