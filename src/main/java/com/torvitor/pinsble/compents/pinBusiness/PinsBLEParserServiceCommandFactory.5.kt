package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLELogUtils

/**
 * Builds IPG command lists through the parser service. Every step that fails logs a warning and
 * returns an empty list, so callers test for emptiness instead of catching errors.
 */
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory {
    /// 指令参数重组器，为空时不生成指令
    override var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

   /**
    * Builds the self-diagnosis telemetry commands for the connected device. The result is empty
    * when the device, handshake, reformer or parser step is unavailable.
    */
   override suspend fun ipgFunctionSelfDiagnosis(): List<PinsBLECommand> {
       // 获取当前设备信息
       val targetDevice: PinsBLEDevice? = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.telemetry)
       if (targetDevice == null) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令-当前设备未连接")
           return listOf<PinsBLECommand>()
       }

       // 获取设备握手数据
       val ipgInfo = getIpgInfo()
       val handShakeResule = ipgInfo.handShakeResule
       // Without handshake data no command parameters are built.
       if (handShakeResule.isEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
           return listOf<PinsBLECommand>()
       }

       // 获取IPG 通信协议
       val ipgPermissionData = targetDevice.deviceAgreement
       val ipgProtocolType = ipgPermissionData.protocolType

       // 获取IPG类型
       val targetModelType = getIpgInfo().ipgType.rawValue.toInt()

       // 组装生成指令参数
       val params = ParserServiceInstructionParamsBaseModel().apply {
           this.model = targetModelType
           this.handshakeResult = handShakeResule
           this.protocolType = ipgProtocolType
           this.sn = 0
       }

       // 获取完整入参数据
       val formerResult = this.commandsParamsReformer?.ipgSelfDiagnosisParamsReformer(params)
       // A missing reformer and a failed reform both end here. Without a reformer, this method
       // therefore always returns an empty list.
       if (formerResult == null || formerResult?.isSuccess == false) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-error ${formerResult?.error}")
           return listOf<PinsBLECommand>()
       }
       // Only a Map result is accepted. The cast checks the map type but not its key or value
       // types, and any other result counts as empty parameters.
       val instructionParams = formerResult?.resultInfo as? Map<String, Any?>
       if (instructionParams == null || instructionParams.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-入参为空")
           return listOf<PinsBLECommand>()
       }

       // 获取本地解析指令
       val params2 = ParserServiceParams(PinsBLEIPGInsType.TELEMETRY, instructionParams)
       val result = getLocalInstructionParameters(params2)
       if (!result.isSuccess || result.resultInfo.isNullOrEmpty()){
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${result.error}");
           return listOf<PinsBLECommand>()
       }
       // toMutableMap gives a separate copy, so replacing instruction_body below leaves
       // result.resultInfo unchanged.
       val instructionResult = result.resultInfo?.toMutableMap()
       if (instructionResult.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${result.error}");
           return listOf<PinsBLECommand>()
       }
       // 解析接口返回的指令，只保留第一条
       val bodyString = instructionResult["instruction_body"] as? String
       // Only the first entry of the instruction_body array is kept. When none is found,
       // instruction_body stays exactly as the parser service returned it.
       val bodyCommand = JSONObject.parseArray(bodyString ?: "")?.firstOrNull()
       // 替换原指令
       if (bodyCommand != null) {
           // The kept entry is wrapped back into a one-element JSON array, so reformCommandBaler
           // still receives an array. For example, a body of three commands becomes a body of one.
           val commandBaler = JSONObject.toJSONString(listOf(bodyCommand))
           instructionResult["instruction_body"] = commandBaler
       }
        PinsBLELogUtils.share.PinsBLELogWaring(message = "${targetDevice.deviceType} 设备处理后遥测数据${instructionResult}")

        // 解析成指令平
       val commandBalerResult = reformCommandBaler(targetModelType, targetDevice, instructionResult);
       if (!commandBalerResult.isSuccess){
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${commandBalerResult.error}");
           return listOf<PinsBLECommand>()
       }
       val _commands = commandBalerResult.resultInfo
       if (_commands.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取遥测指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空");
           return listOf<PinsBLECommand>()
       }
       PinsBLELogUtils.share.PinsBLELogWaring(message = "${targetDevice.deviceType} 遥测指令 ${commandBalerResult.resultInfo}")
       return _commands
   }

   /// 调用监测Result指令
   ///
   /// - Parameters:
   ///  - telemetryResult: 监测Result数据
   override suspend fun monitorDataIndexRead(telemetryResult: ByteArray): List<PinsBLECommand> {
       // insName is used only in log messages.
       var insName = "闭环监测记录索引读取"
       // 获取当前设备信息
       val targetDevice: PinsBLEDevice? = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.telemetry)
       if (targetDevice == null) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取${"【$insName】指令-当前设备未连接"}");
           return listOf<PinsBLECommand>()
       }

       // 获取设备握手数据
       val ipgInfo = getIpgInfo()
       val handShakeResule = ipgInfo.handShakeResule
       if (handShakeResule.isEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令-设备型号: ${targetDevice.deviceType} 握手数据为空")
           return listOf<PinsBLECommand>()
       }
       // 获取IPG 通信协议
       val ipgPermissionData = targetDevice.deviceAgreement
       val ipgProtocolType = ipgPermissionData.protocolType;
       // 获取IPG类型
       val targetModelType = getIpgInfo().ipgType.rawValue.toInt();
       // 组装生成指令参数
       val params = ParserServiceInstructionTeleExtParamsModel().apply {
           this.model = targetModelType
           this.handshakeResult = handShakeResule
           this.protocolType = ipgProtocolType
           this.sn = 0;
       }
       params.telemetryResult =  JsonTools.toString(telemetryResult)
       // Meta data is sent only for meta-info IPG types. Other types leave metaData at the model's
       // default.
       if (getIpgInfo().ipgType.isMetaInfoIpg) {
           params.metaData =  getIpgInfo().protocolMetaInfo
       }
       // 获取完整入参数据
       val formertResult = commandsParamsReformer?.monitorDataIndexReadParamsReformer(params)
       if (formertResult == null||formertResult?.isSuccess == false) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-error ${formertResult?.error}");
           return listOf<PinsBLECommand>()
       }
       val instructionParams = formertResult?.resultInfo as? Map<String, Any?>
       if (instructionParams == null || instructionParams.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-入参为空");
           return listOf<PinsBLECommand>()
       }
       // 获取本地解析指令
       val params2 = ParserServiceParams(PinsBLEIPGInsType.MONITOR_INDEX_READ,instructionParams)
       val result = getLocalInstructionParameters(params2)
       if (!result.isSuccess || result.resultInfo.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-解析服务返回数据异常-error ${result.error}")
           return listOf<PinsBLECommand>()
       }
       // The check above already rejected a null or empty resultInfo, so this cannot be null.
       val instructionResult = result.resultInfo!!
       // 解析成指令平
       val commandBalerResult = reformCommandBaler(targetModelType, targetDevice, instructionResult, PinsBLECommandOperatorType.monitorDataIndex);
       if (!commandBalerResult.isSuccess) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-解析指令异常-error ${commandBalerResult.error}");
           return listOf<PinsBLECommand>()
       }

       val _commands = commandBalerResult.resultInfo;
       if (_commands.isNullOrEmpty()) {
           PinsBLELogUtils.share.PinsBLELogWaring(message = "获取【$insName】指令异常-设备型号: ${targetDevice.deviceType}-解析指令为空");
           return listOf<PinsBLECommand>()
       }
       PinsBLELogUtils.share.PinsBLELogWaring(message = "${targetDevice.deviceType} ${insName}指令 ${commandBalerResult.resultInfo}");
       return _commands
   }

    }
