package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.MonitorDataReadListener
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEMonitorDataType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * G108R implementation of I_IPGCommunication. Both reads send open commands over PinsBLE.shared
 * and expect two-dimensional response data.
 */
internal class PinsBLEG108RCommunicationImp: I_IPGCommunication {
    /**
     * Reads the monitor data index. The returned packets are meant to be passed as indexReadResult
     * to monitorDataRead.
     */
    override suspend fun monitorIndexRead(
        communicationType: PatientProgrammerCommuType,
        monitorDataType: List<PinsBLEMonitorDataType>
    ): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        // 1、获取指令集
        val commandsResult = getIpgCommService().commandsFactory?.getMonitorDataIndexReadCommands(monitorDataType)?:return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        // The factory's own error is only logged. Callers always see commandSourceEmpty.
        if (!commandsResult.isSuccess){
            LogUtils.log("获取监测日志索引指令序列为空, error: ${commandsResult.error}")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // A successful result with null resultInfo is treated like an empty command list.
        val commands = commandsResult.resultInfo ?: listOf()
        if (commands.isEmpty()) {
            LogUtils.log("获取监测日志索引化指令序列为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 2、发送指令
        val result = sendCommands(
            communicationInfo = PinsBLE.shared,
            commands = commands,
            operatorType = PinsBLECommandOperatorType.monitorDataIndex,
            commuType = communicationType,
            openType = PinsBLECommandOpenType.openCommand,
            dataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            immediatelyResultListener = null
        )

        // 3、结果处理
        if (!result.isSuccess){
            // The send error is passed through unchanged, unlike the factory errors above.
            val error = result.error
            val errResult = PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = error)

            val errLog = "【监测记录上传】：读取监测记录索引指令通信失败-返回数据错误：${JsonTools.toString(errResult.error)}"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = errLog)
            LogStorePrinter.getInstance().putEvent(errLog, 3, "EEGDataCollect")
            return errResult
        }
        // responseData must be non-null even though only responseList is returned. A response with
        // a list but no data is still a failure.
        if (result.resultInfo?.responseData == null){
            val errLog = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = errLog, summaryState = SummaryState.USE_SUMMARY)
            LogStorePrinter.getInstance().putEvent(errLog, 3, "EEGDataCollect")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }
        // Both null and empty fail. Only this branch guarantees that the list returned below is
        // non-null and has at least one entry.
        if (result.resultInfo?.responseList.isNullOrEmpty()){
            val errLog = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空"
            PinsBLELogUtils.share.PinsBLELogWaring(msg = errLog, summaryState = SummaryState.USE_SUMMARY)
            LogUtils.log(errLog)
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(result.resultInfo?.responseList)
    }

    /**
     * Builds read commands from the index packets, sends them, and parses the responses into a
     * key/value map. readDataListener is not used here.
     */
    override suspend fun monitorDataRead(
        communicationType: PatientProgrammerCommuType,
        indexReadResult: List<ByteArray>,
        readDataListener: MonitorDataReadListener
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // 1、获取指令集
        val factory = getIpgCommService().commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)
        // The factory is held in a local so that the same instance that built the commands also
        // parses their response.
        val commandsResult = factory.getMonitorDataReadCommands(indexReadResult)

        // The factory's own error is only logged. Callers always see commandSourceEmpty.
        if (!commandsResult.isSuccess){
            LogUtils.log("获取监测日志读取指令序列为空, error: ${commandsResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val commands = commandsResult.resultInfo ?: listOf()
        if (commands.isEmpty()) {
            LogUtils.log("获取监测日志读取指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 2、发送指令
        val result = sendCommands(
            communicationInfo = PinsBLE.shared,
            commands = commands,
            operatorType = PinsBLECommandOperatorType.monitorDataRead,
            commuType = communicationType,
            openType = PinsBLECommandOpenType.openCommand,
            dataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            immediatelyResultListener = null,
        )

        // 3、结果处理
        if (!result.isSuccess){
            LogUtils.log("监测日志读取指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = result.error)
        }
        if (result.resultInfo?.responseData == null){
            LogUtils.log("监测日志读取指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }
        // 将结果转为列表，没有列表时用一个空数据包代替
        val list = result.resultInfo!!.responseList ?: listOf(ByteArray(0))
        // responseList is null-defaulted to one empty packet, so a null list gets past this check
        // and reaches the parser. Only an explicitly empty list fails here. The index read instead
        // rejects both null and empty.
        if (list.isEmpty()){
            LogUtils.log("监测日志读取指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        // 4、数据解析
        val params = TelectrlInsresultParamsModel(
            responseData = list,
            insType = PinsBLEIPGInsType.MONITOR_DATA_READ
        )
        // Parsing is keyed by MONITOR_DATA_READ, so the response list must come from the read
        // commands built above, not from the index commands.
        val reformResult = factory.reformResponse(params)
        if (!reformResult.isSuccess){
            LogUtils.log("监测日志读取指令数据解析异常 ${reformResult.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = reformResult.error)
        }
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(reformResult.resultInfo)
    }

}
