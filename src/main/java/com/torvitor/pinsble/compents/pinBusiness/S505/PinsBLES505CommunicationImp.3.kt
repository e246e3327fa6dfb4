package com.torvitor.pinsble.compents.pinBusiness.S505

import com.alibaba.fastjson.JSON
import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.CommunicationPointListener
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * S505 implementation of IPG communication. Each call needs an initialised command factory and a
 * completed handshake, and returns a failure result at the first step that fails.
 */
class PinsBLES505CommunicationImp : I_IPGCommunication {
    override suspend fun monitorDataReadImp(
        communicationType:PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        telemetryResult: ByteArray?,
        monitorDataIndexResult: List<ByteArray>?,
        listener: MonitorDataReadListener?
    ): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        // Without a factory no commands can be built, so this fails before anything is sent.
        val factory = getIpgCommService().commandsFactory ?: run {
            return PinsBLEResult().failure(programError = PinsBLEProgramError.factoryNotInit)
        }

        // Commands are only built after a handshake; a missing handshake result counts the same as
        // an empty one.
        val handShakeData = getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        if (handShakeData.isEmpty()){
            LogUtils.log("【读取监测日志】Imp 握手数据为空")
            return PinsBLEResult().failure(programError = PinsBLEProgramError.shakeHandResponseError)
        }

        // Each entry pairs a key with one group of commands; the groups are sent in order.
        val cmds = factory.monitorDataRead(telemetryResult, monitorDataIndexResult)
        if (cmds.isEmpty()) {
            // 指令序列为空
            LogUtils.log("【读取监测日志】获取【监测日志读取】指令序列为空")
            return PinsBLEResult().failure(programError = PinsBLEProgramError.commandSourceEmpty)
        }

        for (cmd in cmds) {
            // A group with no commands is skipped; dividing by its size for progress would
            // otherwise give NaN.
            if (cmd.second.isEmpty()) {
                continue
            }

            // Counters are per command group, so progress restarts at zero for each group; with
            // four commands in a group, three successes report 0.75.
            var successCount = 0
            var errorCount = 0

            val monitorDataReadCommandResult = object : CommunicationPointListener {
                override fun onSuccess(response: Map<String, Any>?) {
                    successCount++
                    listener?.onMDRProgress(successCount / cmd.second.size.toFloat())
                }

                override fun onFail(code: String?) {
                    errorCount++
                }
            }

            val sendCmdResult =
                PinsBLE.shared.sendCommands(
                    commands = cmd.second,
                    sendType = PinsBLECommandOperatorType.monitorDataRead,
                    openDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
                    proportionListener = proportionListener,
                    listener = monitorDataReadCommandResult
                )

            // The first group that fails ends the whole read; later groups are not sent.
            if (!sendCmdResult.isSuccess) {
                // 发送指令失败
                val errorResult = PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(programError = sendCmdResult.error)
                PinsBLELogUtils.share.PinsBLELogWaring(null, "【监测记录上传】：读取监测记录指令通信失败-返回数据错误：${JsonTools.toString(sendCmdResult.error)}")
                LogStorePrinter.getInstance().putEvent("【监测记录上传】：读取监测记录指令通信失败-返回数据错误：${JsonTools.toString(sendCmdResult.error)}", 3, "EEGDataCollect")
                return errorResult
            } else {
                val info = sendCmdResult.resultInfo as PinsBLEOperatorResult?
                info?.responseData ?: run {
                    PinsBLELogUtils.share.PinsBLELogWaring(null, "【监测记录上传】：读取监测记录指令通信失败 返回数据为空", summaryState = SummaryState.USE_SUMMARY)
                    LogStorePrinter.getInstance().putEvent("【监测记录上传】：读取监测记录指令通信失败-返回数据为空", 3, "EEGDataCollect")
                    return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
                }
            }
        }
        // Success carries no list; progress is reported only through the listener.
        return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(null)

    }

    override suspend fun ipgSelfDiagnosis(
        communicationType: PatientProgrammerCommuType,
        proportionListener:IProportionListener?,
        extendData: Map<String, Any?>?
    ): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        val factory = getIpgCommService().commandsFactory ?: run {
            return PinsBLEResult().failure(programError = PinsBLEProgramError.factoryNotInit)
        }
    
        val handShakeData = getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        if (handShakeData.isEmpty()){
            LogUtils.log("握手数据为空")
            return PinsBLEResult().failure(programError = PinsBLEProgramError.shakeHandResponseError)
        }
    
        val cmdResult = factory.ipgSelfDiagnosis()
        if (!cmdResult.isSuccess) {
            LogUtils.log("获取【自检】指令序列失败,${PinsBLEErrorDescription(cmdResult.error)}")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = cmdResult.error)
        }
        // A null command list from a successful factory call is treated as empty and fails with
        // commandSourceEmpty.
        val cmds = cmdResult.resultInfo as List<ByteArray>? ?: listOf()
        if (cmds.isEmpty()) {
            LogUtils.log("获取遥测指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = PinsBLEProgramError.commandSourceEmpty)
        }

        val sendCmdResult = PinsBLE.shared.sendCommands(
            commands = cmds,
            sendType = PinsBLECommandOperatorType.parserServiceInstructions,
            proportionListener = proportionListener,
        )
    
        if (!sendCmdResult.isSuccess) {
            val errorResult = PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = sendCmdResult.error)
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取遥测指令失败-返回数据错误：${JsonTools.toString(errorResult.error)}")
            return errorResult
        }
    
        val responseResult = sendCmdResult.resultInfo as PinsBLEOperatorResult?
        if (responseResult?.responseData == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "获取遥测指令失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
        }

        // The raw response bytes, not responseData, feed the parser; missing or empty bytes also
        // count as responseError.
        val originResponseData =  responseResult?.response ?: byteArrayOf()

        if (originResponseData.isEmpty()) {
            LogUtils.log("遥测返回数据解包异常")
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().failure(programError = PinsBLEProgramError.responseError)
        }

        val params = TelectrlInsresultParamsModel(originResponseData,PinsBLEIPGInsType.IPG_DIAGNOSIS)
        val parserResult = factory.reformResponse(params)
        if (!parserResult.isSuccess){
            // A parse failure is returned unchanged, keeping the factory's error.
            return parserResult as PinsBLEResult<Map<String, Any>, PinsBLEError>
        }
        var parseResultMap = parserResult.resultInfo as Map<String,Any>
        parseResultMap.let {
            // 解析上传上位机的数据。
            val tele_model = (it["sn"] as? Map<*, *>) ?: mapOf<String,String>()
            val tele_stimid = (tele_model["origin"] as? Int) ?: 0
            val tele_parser = (tele_model["parser"] as? String) ?: ""
            val tele_model_505 = factory.ipgInfo.ipgType.rawValue.toInt()

            // tele_result keeps the raw response as JSON and tele_parser the whole parsed map, so
            // both forms reach the upper computer.
            val rawDataString = JsonTools.toString(originResponseData)

            val resultDataString = JSON.toJSONString(parseResultMap)

            // Keys are the field names of the self-diagnosis upload.
            val achieveData = mutableMapOf(
                "tele_stimid" to tele_stimid,
                "serial" to tele_parser,
                "tele_model" to tele_model_505,
                "tele_result" to rawDataString,
                "tele_parser" to resultDataString
            )
            return PinsBLEResult<Map<String,Any>,PinsBLEError>().success(info = achieveData)
        }

    }

    /**
     * The S505 does not support a device status refresh, so this always fails with
     * notSupportStimulator.
     */
    override suspend fun updateDeviceStatusInfo(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {
       return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(programError = PinsBLEProgramError.notSupportStimulator)
    }
}
