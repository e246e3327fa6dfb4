package com.torvitor.pinsble.compents.pinBusiness

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.ParserServiceParams
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.getTargetConnectedDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.deepCopy

/**
 * Builds BLE command lists for IPG reads. Every failure path logs a warning and returns an empty
 * list instead of throwing.
 */
class PinsBLEParserServiceCommandFactory: PinsBLEIPGCommandFactory {
    /**
     * While this is null, both methods return an empty list, because the params step has no
     * result.
     */
    private var commandsParamsReformer: I_ParserServiceInstructionParamsReformer? = null

    /**
     * 处理闭环监测数据
     *
     * @return List<Pair<Int, List<PinsBLECommand>>>
     */
    override suspend fun monitorDataRead(
        telemetryResult: ByteArray,
        indexResult: List<ByteArray>
    ): List<Pair<Int, List<PinsBLECommand>>> {
        val warningDes = "闭环监测记录读取"
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry) ?: run {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令-当前设备未连接")
            return mutableListOf()
        }
        val handShakeResult = getIpgInfo().handShakeResule
        if (handShakeResult.isEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令-设备型号: ${device.deviceType} 握手数据为空")
            return mutableListOf()
        }
        val defaultProtocolType = device.deviceAgreement.protocolType
        val model = getIpgInfo().ipgType.rawValue.toInt()
        val params = ParserServiceInstructionMonitorDataReadParamsModel().apply {
            this.model = model
            this.handshakeResult = handShakeResult
            this.protocolType = defaultProtocolType
            // The serial number is always 0 for this request.
            this.sn = 0
            // The telemetry bytes are passed as a JSON string, while the index results stay as raw
            // byte arrays.
            this.telemetryResult = JsonTools.toString(telemetryResult)
            this.indexReadResult = indexResult
        }
        // Protocol meta info is sent only for types flagged as meta-info IPGs.
        if (getIpgInfo().ipgType.isMetaInfoIpg) {
            params.metaData = getIpgInfo().protocolMetaInfo
        }
        val parassResult = commandsParamsReformer?.monitorDataReadParamsReformer(params)
        // A missing reformer and a failed reform are both logged and give an empty list.
        if (parassResult == null || parassResult.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-设备型号: ${device.deviceType}-error ${parassResult?.error}")
            return mutableListOf()
        }
        val paramsDic = parassResult.resultInfo
        if (paramsDic.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-设备型号: ${device.deviceType}-入参为空")
            return mutableListOf()
        }
        val serviceParams = ParserServiceParams(
            instructionId = PinsBLEIPGInsType.MONITOR_DATA_READ,
            params = paramsDic
        )

        val instructionResult = getLocalInstructionParameters(serviceParams)
        if (instructionResult.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${instructionResult.error}")
            return mutableListOf()
        }
        val result = instructionResult.resultInfo?.toMutableMap()
        if (result.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-设备型号: ${device.deviceType}-解析服务返回数据异常-error ${instructionResult.error}")
            return mutableListOf()
        }
        // Group the instruction items by the data_type of their first ins_body entry
        val uniformResult = mutableMapOf<String, MutableList<Any>>()
        // Items with no ins_body array, or whose first entry has no integer tag.data_type, are
        // silently dropped. Keys are the data_type as a string, in order of first appearance.
        result?.get("instruction_body")?.let { instructionBody ->
            (JSONObject.parseArray(instructionBody as? String) as? MutableList<Any>)?.forEach { item ->
                (item as? Map<String,Any>)?.let {
                    it["ins_body"].let { insBody ->
                        (insBody as? JSONArray)?.let {
                            (it.firstOrNull() as? Map<*, *>)?.let {
                                (it["tag"] as? Map<*, *>)?.let {
                                    (it["data_type"] as? Int)?.let { dataType ->
                                        uniformResult.getOrPut(dataType.toString()) { mutableListOf() }.add(item)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (uniformResult.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令数据处理异常-设备型号: ${device.deviceType} info: ${instructionResult.resultInfo}")
            return mutableListOf()
        }

        val resultCommands = mutableListOf<Pair<Int, List<PinsBLECommand>>>()
        // One command batch per data_type. A group whose rebuild fails or yields no commands is
        // skipped, and the remaining groups are still returned.
        uniformResult.forEach { (key, value) ->
            val dataType = key.toInt()
            if (value.isNullOrEmpty()) return@forEach
            // Each group gets its own deep copy of the full service result, with only
            // instruction_body replaced by that group's items. The shared map is never mutated, so
            // later groups still see the original fields.
            val resultInfo = result.deepCopy()
            resultInfo["instruction_body"] = JSONObject.toJSONString(value)
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "TEST DATA: $resultInfo")
            val res = reformCommandBaler(model, device, resultInfo, PinsBLECommandOperatorType.monitorDataRead)
            if (res.isSuccess == false) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "重组【$warningDes】指令异常-设备型号: ${device.deviceType}-dataType: ${dataType} resultInfo: $resultInfo")
                return@forEach
            }
            val commandList = res.resultInfo
            if (commandList.isNullOrEmpty()) {
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "重组【$warningDes】指令异常-解析指令为空-设备型号: ${device.deviceType}-dataType: ${dataType} resultInfo: $resultInfo")
                return@forEach
            }
            resultCommands.add(Pair(dataType, commandList))
        }

        return if (resultCommands.isEmpty()) mutableListOf() else resultCommands
    }

    override suspend fun getWordRecord(): List<PinsBLECommand> {
        val warningDes = "刺激器充电日志读取"
        val device = PinsBLE.shared.ipgCommService.getTargetConnectedDevice(PinsBLECommandOperatorType.telemetry) ?: return emptyList()
        // Only non-IPG types that have pre-handshake data get a charging log request. Otherwise
        // the result is empty with no warning logged.
        if (getIpgInfo().ipgType.isIpg || getIpgInfo().preHandshakeResult.isEmpty()) return emptyList()

        val params = ParserServiceInstructionParamsBaseModel()
        params.model = getIpgInfo().ipgType.rawValue.toInt()
        params.handshakeResult = getIpgInfo().handShakeResule
        params.metaData = getIpgInfo().protocolMetaInfo
        params.protocolType = device.deviceAgreement.protocolType
        params.sn = 0
        val paramsResult = commandsParamsReformer?.getWordRecordParamsReformer(params)
        // Only a null reformer result stops here. Its success flag is not consulted before its
        // params are used.
        val paramsDic = paramsResult?.resultInfo ?: return emptyList()
        val serviceParams = ParserServiceParams(
            instructionId = PinsBLEIPGInsType.GET_WORD_RECORD,
            params = paramsDic
        )

        val instructionResult = getLocalInstructionParameters(serviceParams)
        if (instructionResult.isSuccess == false) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-error ${instructionResult.error}")
            return emptyList()
        }
        val result = instructionResult.resultInfo
        if (result.isNullOrEmpty()) {
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "获取【$warningDes】指令异常-error ${instructionResult.error}")
            return emptyList()
        }

        val model = getIpgInfo().ipgType.rawValue.toInt()
        // A failed rebuild has no result info and so gives an empty list, not an error.
        val commands = reformCommandBaler(model, device, result).resultInfo ?: emptyList()

        return commands
    }
}
