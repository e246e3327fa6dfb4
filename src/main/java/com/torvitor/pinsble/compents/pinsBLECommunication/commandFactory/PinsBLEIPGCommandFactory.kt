/*
 * Declares the stimulator (IPG) command builders on top of PinsBLECommandFactory. Almost every
 * builder has a default body that produces nothing to send: an empty list, null, or a failure
 * result carrying a PinsBLEProgramError. Any implementation can therefore be asked for any command
 * without throwing, and callers must check for empty, null or failure before sending. A top-level
 * extension on the factory companion picks a command reformer by the device's agreement. It then
 * wraps the commands in a PinsBLECommandOperator, or returns null when there is nothing to send.
 */
package com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory

import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinBusiness.PLSChargePodsExtModel
import com.torvitor.pinsble.compents.pinBusiness.PLSPatientInfoModel
import com.torvitor.pinsble.compents.pinBusiness.PLSprogramOnOffModel
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEMonitorDataType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.ParserInfo
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLEIPGResReformerKey
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

import java.util.Date
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperator
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer

/**
 * Implementers override only the builders their stimulator supports. Every other builder keeps its
 * default, which yields no commands.
 */
interface PinsBLEIPGCommandFactory : PinsBLECommandFactory {

    /**
     * Redeclared as an abstract var, so every implementer must supply storage for it. None of the
     * default bodies here read it.
     */
    override var ipgInfo: PinsBLEIpgInfo

    /**
     * Has no default, so every implementer must provide it. No member shown in this interface
     * reads or writes it.
     */
    var safeCode: ByteArray

    /**
     * Delegates to the parent's default, so an implementer that does not override it behaves
     * exactly like a plain PinsBLECommandFactory.
     */
    override fun shakeHands(): PinsBLECommand {
        return super.shakeHands()
    }

    /**
     * Also delegates to the parent, keeping the nullable return. A null here means the parent
     * produced no command for the given needSecurity flag.
     */
    override fun openBLEForIpg(needSecurity: Boolean): PinsBLECommand? {
        return super.openBLEForIpg(needSecurity)
    }

    /**
     * 经单位换算的
     *
     * @param params
     * @return
     */
    suspend fun patientInfoSet(params: PLSPatientInfoModel) : List<PinsBLECommand> {
        // The default ignores params and returns an empty list, so a caller that sends the result
        // transmits nothing.
        return listOf()
    }

    /// 厂家连接BLE应答的指令包：用于IPG端解析成功 获取状态
    /// - Returns: 厂家命令
    suspend fun openIpgBLE(needSecurity: Boolean) : List<PinsBLECommand> {
        return listOf()
    }

    suspend fun modifyProgramStatus(params: PLSprogramOnOffModel) : List<PinsBLECommand> {
        return listOf()
    }

    /// 与家用APP通用   开关家属程控模块

    suspend fun switchFamilyModule(params: PLSprogramOnOffModel) : List<PinsBLECommand> {
        return listOf()
    }

    suspend fun specialFunction() : List<PinsBLECommand> {
        return listOf()
    }

    /**
     * Setter overload; Kotlin picks it over the one-argument getter below by arity. Both default
     * to an empty list.
     */
    suspend fun programGroup(groupId: Int, value: Int) : List<PinsBLECommand> {
        return listOf()
    }

    //  get state
    suspend fun programGroup(groupId: Int) : List<PinsBLECommand> {
        return listOf()
    }

    ///  evaluation value，（0：关闭，1：开启) ，数据源来自 stim_setting_evaluation_sts
    ///
    suspend fun programGroupEvaluation(groupId: Int, value: Int) : List<PinsBLECommand> {
        // groupId and value are ignored by default. The 0/1 meaning of value applies only to
        // implementations that build the frame.
        return listOf()
    }

    /// 应用评估 ，取什么来源的参数？regulate还是Status
    fun programBasic(
        groupId: Int,
        programId: Int,
        freq: Int,
        amp: Double,
        pw: Double,
        telemetryPlusInfo : Map<PinsBLEIPGResReformerKey, ParserInfo>
    ) : List<PinsBLECommand> {
        // Unlike most neighbours this is not suspend, so it can be called outside a coroutine. The
        // default discards all six arguments, including the telemetry map.
        return listOf()
    }


    /// 刺激器日循环程控 ：0 不执行， 1 执行
    /// - Parameter on: 0关闭 1开启
    /// - Returns: 编号列表
    suspend fun programDayCycle(on: Boolean) : List<PinsBLECommand> {
        return listOf()
    }

    suspend fun programPatientBasic(params: PLSBasicParameterModel) : List<PinsBLECommand> {
        return listOf()
    }


    /// 刺激器时钟程控
    /// - Parameter date: 日期：yyyy-MM-dd hh:mm:ss
    /// - Returns: 编号列表
    suspend fun programClock(date: Date) : List<PinsBLECommand> {
        return listOf()
    }


    /// 刺激器特殊功能性自诊断
    /// - Returns: 编号列表
    suspend fun ipgFunctionSelfDiagnosis() : List<PinsBLECommand> {
        return listOf()
    }

    /// 侧面程控日循环统计
    suspend fun anotherSchthyValue(schLogType: Int) : List<PinsBLECommand> {
        return listOf()
    }

    /// 刺激器程控保存
    /// - Parameter groupId: 0 压力组， 1 刺激组
    /// - Returns: 编号列表
    suspend fun programSave(groupId: Int) : List<PinsBLECommand> {
        // Per the existing doc, groupId 0 or 1 selects the group. The default does not check the
        // range and returns an empty list for any value.
        return listOf()
    }

    /// 刺激器电池充电
    /// - Parameter position: 0 远离充电线圈， 1靠近充电线圈
    /// - Returns: 编号列表
    suspend fun chargePos(position: Int) : List<PinsBLECommand> {
        return listOf()
    }

    suspend fun chargePosExt(params: PLSChargePodsExtModel) : List<PinsBLECommand> {
        return listOf()
    }

    /// 获取异常事件
    /// - Returns: 编号列表
    suspend fun getExceptionEvent() : List<PinsBLECommand> {
        return listOf()
    }


    /// 清除异常事件
    /// - Returns: 编号列表
    suspend fun clearExceptionEvent() : List<PinsBLECommand> {
        return listOf()
    }


    /// 刺激器磁兼容
    /// - Parameter on: true 开启 false 关闭
    /// - Returns: 编号列表
    suspend fun mriCtrl(on: Boolean) : List<PinsBLECommand> {
        return listOf()
    }


    /// 刺激开关 兼容外设
    /// - Parameter on: on   123 改变today_score总分  45不改变today_score 总分
    /// - Returns: 编号列表
    suspend fun stimulationOnoff(on: Int) : List<PinsBLECommand> {
        return listOf()
    }

    /**
     * Boolean overload, separate from the Int one above. The default does not map true/false onto
     * the Int codes; both return an empty list.
     */
    suspend fun stimulationOnoff(on: Boolean) : List<PinsBLECommand> {
        return listOf()
    }


    /// 事件记录
    suspend fun eventMonitoringPowerSpectrumSingleTrigger(eventId: Int) : List<PinsBLECommand> {
        return listOf()
    }

    ///  获取分组    0: group a ,    1: group b
    /// - Returns: 编号列表
    suspend fun getGroup(groupId: Int, responseLength: Int) : List<PinsBLECommand> {
        // responseLength is accepted but unused by the default.
        return listOf()
    }

    /**
     * Non-suspend overload without responseLength. It is not routed to the suspend version, so
     * overriding one does not change the other.
     */
    fun getGroup(groupId: Int) : List<PinsBLECommand> {
        return listOf()
    }


    /// 工作记录
    suspend fun getWordRecord() : List<PinsBLECommand> {
        return listOf()
    }


    /// 打开电机 兼容外设
    /// - Parameter on: 0 关闭， 1 打开
    /// - Returns: 编号列表
    suspend fun loopOnoff(on: Int) : List<PinsBLECommand> {
        return listOf()
    }

    /// 特殊功能 组合
    suspend fun telemetry() : PinsBLEResult<List<PinsBLECommand>, PinsBLEError>  {
        // Reports failure with commandSourceEmpty instead of an empty list. Callers must therefore
        // unwrap a PinsBLEResult to tell "no commands" apart.
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.commandSourceEmpty)
    }


    /// 特殊功能 分解  非阻塞
    /// - Returns: 发送的指令列表
    suspend fun telemetryExtra() : List<PinsBLECommand> {
        return listOf()
    }

    /// 获取指定分组
    /// - Returns: 发送的指令列表
    suspend fun <T>telemetryPlus(groupIndexArray: T) : List<List<PinsBLECommand>> {
        // T is unconstrained, so any value can be passed as groupIndexArray. The default returns
        // an empty outer list, meaning no batches at all.
        return listOf()
    }

    /// 上传程控时 使用metainfo 替换 metadatainfo
    suspend fun getProtocalMetaInfo() : PinsBLECommand? {
        return null
    }

    /// 医生APP 更新metadata时间
    suspend fun getProtocalMetaInfoForDoctor() : PinsBLECommand? {
        return null
    }

    /// 根据数据类型接触读取状态
    suspend fun getMonitorDataIndexReadCommands(
        monitorDataType: List<PinsBLEMonitorDataType>
    ): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // The monitor-data methods and reformResponse fail with notSupportStimulator. The
        // self-diagnosis and telemetry methods below use commandSourceEmpty instead, so the error
        // tells which family declined.
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /// 读取监测数据
    /// - Parameter indexReadResult: 每次解析后属性名称数组
    /// - Returns: 具体的指令
    suspend fun getMonitorDataReadCommands(
        indexReadResult: List<ByteArray>
    ): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // indexReadResult is not inspected; even a non-empty list yields the notSupportStimulator
        // failure.
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /// 特殊功能 使用厂家刺激器模块实现脉电监测（无状态）
    suspend fun <T>reformResponse(
        data: TelectrlInsresultParamsModel<T>?
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {
        // data may be null. The default ignores it either way and never builds a map.
        return PinsBLEResult<Map<String, Any>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.notSupportStimulator)
    }

    /// 救助 分解  非阻塞
    /// - Returns: 发送的指令列表
    suspend fun ipgSelfDiagnosis() : PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        // Fails with commandSourceEmpty, matching telemetry and the other ipgSelf* result methods.
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.commandSourceEmpty)
    }

    /// 程控值更新
    /// - Returns: 发送的指令列表
    suspend fun <T>ipgSelfGetPrograms(groupIndexArray: T) : PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.commandSourceEmpty)
    }


    /// 遥测值更新
    /// - Returns: 发送的指令列表
    suspend fun ipgSelfTelemetry() : PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.commandSourceEmpty)
    }

    /// 蓝牙开关
    /// - Returns: 发送的指令列表
    suspend fun ipgBlueSwitch() : List<PinsBLECommand> {
        return listOf()
    }

    /// 程控值更新
    /// - Returns: 发送的指令列表
    suspend fun <T>ipgSelfTelemetryExt(groupIndexArray: T) : PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>()
            .failure(error = PinsBLEProgramError.commandSourceEmpty)
    }

    /// 位置自适应 开关
    /// - Returns: 发送的指令列表
    suspend fun positionAdaptCommands(on: Boolean) : List<PinsBLECommand> {
        return listOf()
    }

    /// 位置检测 开关
    /// - Returns: 发送的指令列表
    suspend fun positionCheckCommands(on: Boolean) : List<PinsBLECommand> {
        return listOf()
    }

    /// 波形数据录制
    suspend fun waveformRecordCommands(
        groupId: Int,
        on: Boolean, bType: String
    ) : List<PinsBLECommand> {
        return listOf()
    }

    /// 恢复出厂设置
    suspend fun recoveryFactorySetting(): PinsBLECommand? {
        // Nullable single command; null means no reset command is available from this
        // implementation.
        return null
    }

    ///  获取日志头
    suspend fun monitorDataIndexRead(telemetryResult: ByteArray): List<PinsBLECommand> {
        return listOf()
    }

    suspend fun monitorDataClear(telemetryResult: ByteArray): List<PinsBLECommand> {
        return listOf()
    }

    ///  获取日志句柄
    suspend fun monitorDataRead(
        telemetryResult: ByteArray,
        indexResult: List<ByteArray>
    ): List<Pair<Int, List<PinsBLECommand>>> {
        // Each Pair couples an Int with a command batch. The default returns an empty list, so
        // there are no pairs to iterate.
        return mutableListOf()
    }

    suspend fun programSchthy(
        on: Boolean,
        telemetryPlusInfo: Map<PinsBLEIPGResReformerKey, ParserInfo>
    ) : List<PinsBLECommand> {
        // Takes the same telemetry map type as programBasic but, unlike it, is suspend. The
        // default ignores both arguments.
        return listOf()
    }

    suspend fun programSchthyType(schthy_type: Int) : List<PinsBLECommand> {
        return listOf()
    }

    suspend fun shakeHandForOpenBle(checkCtrl: Boolean) : List<PinsBLECommand> {
        return listOf()
    }

    suspend fun deviceStatusInfoUpdate() : List<PinsBLECommand> {
        return listOf()
    }

    suspend fun echo() : List<PinsBLECommand> {
        return listOf()
    }

    suspend fun telePeroidCtrl() : List<PinsBLECommand> {
        return listOf()
    }

    suspend fun getOperationLog() : List<PinsBLECommand> {
        return listOf()
    }
}

/**
 * Builds an operator for parser-server commands by choosing a reformer from
 * device.deviceAgreement. It returns null when the agreement is OKBOOT, when no branch matches, or
 * when the chosen reformer yields no commands.
 */
fun PinsBLECommandFactory.Companion.reformCommandOperatorForParserServer(
    info: PinsBLECommandInfoForParserServe,
    device: PinsBLEDevice
): PinsBLECommandOperator? {
    // programType is read up front and handed unchanged to the operator together with the
    // commands.
    val programType = info.programType
    // Starts empty so that any agreement not listed falls through the else branch and ends in the
    // null return below.
    var commands: List<PinsBLECommand> = emptyList()

    when (device.deviceAgreement) {
        // OK100 and OK200 share the 200 reformer. An OK100 device gets exactly the same commands
        // as an OK200 one.
        PinsBLEAgreement.OK100, PinsBLEAgreement.OK200 ->
            commands = PinsBLECommandReformer
                .commandsForParserServerWhen200(info, device)

        PinsBLEAgreement.OK300 ->
            commands = PinsBLECommandReformer
                .commandsForParserServerWhen300(info, device)

        // Returns immediately, so no reformer is called for a device in OKBOOT.
        PinsBLEAgreement.OKBOOT -> return null
        else -> {}
    }

    // Example: an OK300 device whose reformer returns an empty list gets null rather than an
    // operator with nothing to run. An operator is built only when at least one command exists.
    if (commands.isEmpty()) {
        return null
    } else {
        return PinsBLECommandOperator(commands, programType)
    }
}
