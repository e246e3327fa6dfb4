package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.PinsBLECommandReformer
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network.dataCenter.PinsBLEParserPackagingInstructionsUnit
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.deepCopy

class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {
    /**
     * Local params are reformed, then sent to the parser service, then its reply is turned into
     * commands. Any failed stage returns commandSourceEmpty; only the log line tells the stages
     * apart.
     */
    override suspend fun getMonitorDataReadCommands(indexReadResult: List<ByteArray>): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        val logTitle = "获取监测日志读取"
        val connectedDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.parserServiceInstructions)
            ?: run {
                PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令-当前设备未连接")
                return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
            }
        val handShakeResule = getIpgInfo().handShakeResule
        // The handshake result is required input; without it no command can be built.
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令-设备型号: ${connectedDevice.deviceType} 握手数据为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }
        //连接协议方式
        val connectedType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
        val ipgtype = getIpgInfo().ipgType.rawValue.toInt()
        val ftp = ParserServiceInstructionMonitorDataParamsModel()
        ftp.model = ipgtype
        ftp.handshakeResult = handShakeResule
        ftp.protocolType = connectedType
        // A missing serial number is sent as 0.
        ftp.sn = getIpgInfo().snInt ?: 0
        ftp.parserServiceTeleproData = deepCopy(getIpgInfo().parserInfo)
        ftp.indexReadResult = indexReadResult
        //本地重组指令-
        val localResult = commandsParamsReformer?.monitorDataReadCommandsParamsReformer(ftp)
        if (localResult == null || !localResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-error ${localResult?.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }
        @Suppress("UNCHECKED_CAST")
        val infos = localResult.resultInfo as? Map<String, Any>
        if (infos.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }

        val localModels = ParserServiceParams(PinsBLEIPGInsType.MONITOR_DATA_READ,infos)
        //获取入参
        val parserResult = getLocalInstructionParameters(localModels)
        if (!parserResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }

        @Suppress("UNCHECKED_CAST")
        val commandsParams = parserResult.resultInfo as? Map<String, Any>
        if (commandsParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-解析服务返回数据异常-error ${parserResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }

        //服务返回数据重组
        val reformBalerResult = reformCommandBaler(ipgtype,connectedDevice,commandsParams, PinsBLECommandOperatorType.monitorDataRead)
        if (!reformBalerResult.isSuccess()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-解析指令异常-error ${reformBalerResult.error}")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }

        val balerCommands = reformBalerResult.resultInfo
        if (balerCommands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取【${logTitle}】指令异常-设备型号: ${connectedDevice.deviceType}-解析指令为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.commandSourceEmpty)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(balerCommands)
    }

    /**
     * 重组解析服务返回的数据为标准的call写入指令
     */
    fun reformCommandBaler(
        model:Int,
        device: PinsBLEDevice,
        instructionResult:Map<String, Any?>,
        type: PinsBLECommandOperatorType  = PinsBLECommandOperatorType.pcCommand
    ): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        //根据不同的指令，分别做组装
        val commandList = instructionResult["instruction_body"] as? String
        // A missing or non-string instruction_body counts as empty and fails with
        // responseDataEmpty.
        if (commandList.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取指令异常-设备型号:${device.deviceType},解析服务回指令序列为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.responseDataEmpty)
        }

        //参数是否需要更改
        val parasString = instructionResult["new_parameters"] as? String ?: ""
        // A missing, non-string or empty new_parameters leaves the local parameters untouched.
        if (parasString.isNotEmpty()) {
            // 解析 JSON 为 Map
            val json = JSONObject.parse(parasString)
            if (json is Map<*, *>) {
                // 更新本地参数
                getIpgInfo().tempParserInfo = json
            }
        }

        //解析服务返回数据转指令
        val commandInfo = PinsBLEParserPackagingInstructionsUnit.commandInfoForParserServeReforming(commandList,model,type)
        // A null here means the instruction body could not be packed for this model and type.
        if (commandInfo == null) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取指令异常-设备型号:${device.deviceType}，数组重组失败")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.parserError)
        }

        var commandType = PinsBLECommandType.paserSevice
        // Only monitorDataRead gets its own command type; every other operator type, including the
        // default pcCommand, is tagged paserSevice.
        if (type == PinsBLECommandOperatorType.monitorDataRead) {
            commandType = PinsBLECommandType.monitorDataRead
        }
        val commands =PinsBLECommandReformer.reformCommandsForParserServer(commandInfo, device,commandType)
        // An empty command list is a failure, so callers always get at least one command on
        // success.
        if (commands.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring("获取指令异常-设备型号:${device.deviceType}，解析指令commands为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(PinsBLEProgramError.responseError)
        }
        return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(commands)
    }
    // 通用参数
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null
    private var snInt: Int? = null
}
