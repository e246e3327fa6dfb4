package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEIpgInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult
import com.torvitor.pinsble.utils.toHexStringWithFormat

/**
 * Builds IPG telemetry commands in four steps: device and handshake checks, request parameters
 * from commandsParamsReformer, the local parser service, then reformCommandBaler. If
 * commandsParamsReformer is null, no commands are ever produced.
 */
class PinsBLEParserServiceCommandFactory : PinsBLEIPGCommandFactory{

    private var ipgInfo: PinsBLEIpgInfo? = null

    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    override suspend fun telemetry(): PinsBLEResult<List<PinsBLECommand>, PinsBLEError> {
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令-指令工厂组装指令", summaryState = SummaryState.USE_SUMMARY)
        // The connection is checked first, so every later step can assume a connected target
        // device.
        val targetConnectedDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.telemetry)
        if (targetConnectedDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令失败-当前设备未连接", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEConnectionError.deviceNotConnect)
        }
         val handShakeResule = getIpgInfo().handShakeResule
        // Without handshake data the parser service cannot be called, so this is reported as a
        // handshake response error.
        if (handShakeResule.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令失败-设备型号: ${targetConnectedDevice.deviceType} 握手数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.shakeHandResponseError)
        }
         // The protocol type is 1 when PinsBLE.shared.bluetoothIpg is set, otherwise 2. The same
         // rule is applied in telemetryPlus.
         val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
         val model = getIpgInfo().ipgType.rawValue.toInt()
        val baseParams = ParserServiceInstructionParamsBaseModel().apply {
             this.handshakeResult = handShakeResule
             this.model = model
             this.protocolType = protocolType
             this.metaData = getIpgInfo().getProtocolMetaInfo() // 需要获取当前设备的协议元信息
             // The serial number is fixed at 1 for every request built here.
             this.sn = 1
        }
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "开始获取遥测指令-设备型号: ${targetConnectedDevice.deviceType},通信协议类型ProtocolType：${targetConnectedDevice.deviceAgreement.protocolType}，握手数据:${handShakeResule.toHexStringWithFormat()}", summaryState = SummaryState.USE_SUMMARY)
         val telemetryParamsResult = commandsParamsReformer?.telemetryParamsReformer(baseParams)

          // A missing reformer and a failed reformer both abort. A missing reformer has no error
          // of its own, so commandSourceEmpty is reported.
          if (telemetryParamsResult == null || !telemetryParamsResult.isSuccess) {
              PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析服务入参拼接失败，error ${telemetryParamsResult?.error}")
             return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(),telemetryParamsResult?.error ?: PinsBLEProgramError.commandSourceEmpty)
          }

        val telemetryParams = telemetryParamsResult.resultInfo
        if (telemetryParams.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析服务入参为空")
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
        }
         val processorFactory = PinsBLE.shared.ipgCommService.commandsFactory
         // The IPG type is read through the service's current commandsFactory, not this instance.
         // With no factory or no IPG info it falls back to false, giving plain TELEMETRY.
         val supportPatientTelemetry = processorFactory?.getIpgInfo()?.ipgType?.supportPatientTelemetry() ?: false
         // Patient telemetry only when both the app and the connected IPG support it
         val insType = if (PinsBLE.shared.appType.supportPatientTelemetry() && supportPatientTelemetry) PinsBLEIPGInsType.PATIENT_TELEMETRY else PinsBLEIPGInsType.TELEMETRY
         val serviceParams = ParserServiceParams(insType,telemetryParams)

         val serviceParamResult = getLocalInstructionParameters(serviceParams)
          val serviceParamsData = serviceParamResult.resultInfo

         if (!serviceParamResult.isSuccess || serviceParamsData.isNullOrEmpty()) {
             PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析服务返回数据异常-error ${serviceParamResult.error}", summaryState = SummaryState.USE_SUMMARY)
              return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), serviceParamResult.error)
         }

          val result = reformCommandBaler(
             model,
             targetConnectedDevice,
             serviceParamsData
          )
          if (!result.isSuccess) {
              PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析指令异常-error ${result.error}", summaryState = SummaryState.USE_SUMMARY)
              return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), result.error)
          }

        val commands = result.resultInfo

        // A successful reform that yields no commands is still reported as a failure, so callers
        // never receive an empty success.
        if (commands.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取遥测指令异常-设备型号: ${targetConnectedDevice.deviceType}-解析指令为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().failure(emptyList(), PinsBLEProgramError.commandSourceEmpty)
        }
          return PinsBLEResult<List<PinsBLECommand>, PinsBLEError>().success(commands)
    }

    /**
     * Unlike telemetry(), no error is reported here: every failure is only logged and returns an
     * empty list. On success the commands come back as one inner list.
     */
    override suspend fun <T> telemetryPlus(groupIndexArray: T): List<List<PinsBLECommand>> {
         val targetConnectedDevice = getTargetConnectedDevice(PinsBLE.shared.ipgCommService, PinsBLECommandOperatorType.telemetry)

        if (targetConnectedDevice == null) {
            LogUtils.log("获取遥测补充指令-当前设备未连接")
            return emptyList()
        }
         val handShakeResule = getIpgInfo().handShakeResule
        if (handShakeResule.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType} 握手数据为空")
            return emptyList()
        }
         val protocolType = if (PinsBLE.shared.bluetoothIpg != null) 1 else 2
         val model = getIpgInfo().ipgType.rawValue.toInt()
        // Only ByteArray or an Iterable is accepted. Any other type yields an empty string, so the
        // method returns an empty list without calling the parser service.
        val telemetryResult = when (groupIndexArray) {
            is ByteArray -> JsonTools.toString(groupIndexArray) ?: ""
            is Iterable<*> -> {
                 // Non-ByteArray elements are dropped silently. A collection with none left is
                 // treated like a failed conversion.
                 val byteArrayCollection = groupIndexArray.filterIsInstance<ByteArray>() // 使用filterIsInstance提取ByteArray集合，自动过滤其他类型
                if (byteArrayCollection.isNotEmpty()) {
                     // Only the Iterable path stores the raw responses for the response reformer,
                     // and it does so before any later check. A later failure still leaves them
                     // stored, and a single ByteArray never stores anything.
                     PinsBLEParserServiceTelemetryResponseReformer.setTelemetryResult(byteArrayCollection)
                    // 直接转换为JSON字符串
                    JsonTools.toString(byteArrayCollection) ?: ""
                } else {
                    ""
                }
            }
            else -> ""
        }
        // This covers both an unsupported input and a null result from JsonTools.
        if (telemetryResult.isEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType} 遥测返回数据转换异常")
            return emptyList()
        }
        val baseParams = ParserServiceInstructionTeleExtParamsModel().apply {
             this.handshakeResult = handShakeResule
             this.model = model
             this.protocolType = protocolType
             this.metaData = getIpgInfo().getProtocolMetaInfo() // 需要获取当前设备的协议元信息
             this.sn = 1
             this.telemetryResult = telemetryResult
        }
         val telemetryPlusResult = commandsParamsReformer?.telemetryPlusParamsReformer(baseParams)
         if (telemetryPlusResult == null || !telemetryPlusResult.isSuccess) {
             LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-error ${telemetryPlusResult?.error}")
             return emptyList()
         }

         val serviceParams = telemetryPlusResult.resultInfo
        if (serviceParams.isNullOrEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-入参为空")
            return emptyList()
        }
        // The extension request always uses TELEMETRYEXT, whatever patient-telemetry support the
        // app or IPG has.
        val serviceParamsBase = ParserServiceParams(PinsBLEIPGInsType.TELEMETRYEXT,serviceParams)

         val serviceResult = getLocalInstructionParameters(serviceParamsBase)
         val serviceParamsData = serviceResult.resultInfo
         if (!serviceResult.isSuccess || serviceParamsData.isNullOrEmpty()) {
             LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-解析服务返回数据异常-error ${serviceResult.error}")
             return emptyList()
         }
          val result = reformCommandBaler(
             model,
             targetConnectedDevice,
             serviceParamsData
          )
          if (!result.isSuccess) {
              LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-解析指令异常-error ${result.error}")
              return emptyList()
          }

        val commands = result.resultInfo
        if (commands.isNullOrEmpty()) {
            LogUtils.log("获取遥测补充指令-设备型号: ${targetConnectedDevice.deviceType}-解析指令为空")
            return emptyList()
        }
          return listOf(commands)
    }

}
