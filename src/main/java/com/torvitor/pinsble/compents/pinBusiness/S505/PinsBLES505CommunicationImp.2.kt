package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pins_android_log.logFile.LogStorePrinter
import com.torvitor.pins_android_log.logFile.SummaryState
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Implements the IPG communication calls: each method builds a command sequence from the shared
 * factory, sends it through PinsBLE and turns the outcome into a PinsBLEResult.
 */
class PinsBLES505CommunicationImp(): I_IPGCommunication {

    /**
     * On success returns the single response byte array; any missing or empty step ends in a
     * failure result instead of an exception.
     */
    override suspend fun ipgFunctionSelfDiagnosisImp(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?
    ): PinsBLEResult<ByteArray,PinsBLEError>{
        // Without a factory no commands can be built, so this fails with factoryNotInit before the
        // handshake is checked.
        val commandsFactory = this.getIpgCommService().commandsFactory?: return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        // 获得握手数据
        val preShakehandData = this.getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult?: byteArrayOf()
        // A null ipgInfo or null handshake result also lands here, since both fall back to an
        // empty array; nothing is sent without a handshake.
        if (preShakehandData.isEmpty()){
            LogUtils.log("【读取监测日志】Imp 握手数据为空")
            return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.shakeHandResponseError)
        }
        val commands = commandsFactory.ipgFunctionSelfDiagnosis()
        // An empty sequence is reported as commandSourceEmpty rather than sent, so no BLE traffic
        // happens.
        if (commands.isEmpty()){
            LogUtils.log("【读取监测日志】获取遥测指令序列为空")
            return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        val result = PinsBLE.shared.sendCommands(commandSource = commands,
            pinsBLECommandOperatorType = PinsBLECommandOperatorType.parserServiceInstructions,
            proportionListener = proportionListener)
        if (result.isSuccess){
            // Both a non-null responseData and a non-empty response are required; either missing
            // yields responseError.
            if (result.resultInfo!=null&&result.resultInfo?.responseData!=null){
                var response = result.resultInfo?.response
                if ((response!=null)&&(response.isNotEmpty())){
                    return PinsBLEResult<ByteArray,PinsBLEError>().success(response)
                }else{
                    PinsBLELogUtils.share.PinsBLELogWaring(message = "【读取监测日志-遥测】指令通信失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
                    LogStorePrinter.getInstance().putEvent("【读取监测日志】Imp 指令通信失败-指令返回数据为空", 3, "EEGDataCollect")
                    return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
                }
            }else{
                PinsBLELogUtils.share.PinsBLELogWaring(message = "【读取监测日志-遥测】指令通信失败-指令返回数据为空", summaryState = SummaryState.USE_SUMMARY)
                LogStorePrinter.getInstance().putEvent("【读取监测日志】Imp 指令通信失败-指令返回数据为空", 3, "EEGDataCollect")
                return PinsBLEResult<ByteArray,PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
            }
        }else{
            // The transport error is passed on unchanged so callers see the original cause.
            val finalError = PinsBLEResult<ByteArray,PinsBLEError>().failure(error = result.error)
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【读取监测日志-遥测】指令通信失败-返回数据错误：${JsonTools.toString(result.error)}")
            LogStorePrinter.getInstance().putEvent("【读取监测日志】Imp 指令通信失败-返回数据错误：${JsonTools.toString(finalError.error)}", 3, "EEGDataCollect")
            return finalError
        }
    }

    override suspend fun monitorDataIndexReadImp(
        communicationType: PatientProgrammerCommuType,
        proportionListener: IProportionListener?,
        telemetryResult: ByteArray?
    ): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        val commandsFactory = this.getIpgCommService().commandsFactory
            ?: return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                error = PinsBLEProgramError.factoryNotInit
            )

        // 获得握手数据
        val preShakehandData =
            this.getIpgCommService().commandsFactory?.ipgInfo?.preHandshakeResult ?: byteArrayOf()
        if (preShakehandData.isEmpty()) {
            LogUtils.log("【读取监测日志】Imp 握手数据为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                error = PinsBLEProgramError.shakeHandResponseError
            )
        }
        // telemetryResult is handed to the factory as is, including null.
        val commands = commandsFactory.monitorDataIndexRead(telemetryResult)
        if (commands.isEmpty()) {
            LogUtils.log("【监测记录上传】：获取监测日志索引指令序列为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                error = PinsBLEProgramError.commandSourceEmpty
            )
        }
        // TWO_DIMENSIONAL asks for the replies to be kept per command, which is why the result is
        // read from responseList below.
        val result = PinsBLE.shared.sendCommands(
            commandSource = commands,
            pinsBLECommandOperatorType = PinsBLECommandOperatorType.monitorDataIndex,
            type = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
            proportionListener = proportionListener
        )

        if (result.isSuccess) {
            // The check is on responseData, but the value returned is responseList; a null or
            // empty list still fails with responseError.
            if (result.resultInfo != null && result.resultInfo?.responseData != null) {
                var responseList = result.resultInfo?.responseList
                if (responseList.isNullOrEmpty()) {
                    PinsBLELogUtils.share.PinsBLELogWaring(
                        message = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空",
                        summaryState = SummaryState.USE_SUMMARY
                    )
                    LogUtils.log("【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空")
                    return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                        error = PinsBLEProgramError.responseError
                    )
                } else {
                    return PinsBLEResult<List<ByteArray>, PinsBLEError>().success(responseList)
                }
            } else {
                PinsBLELogUtils.share.PinsBLELogWaring(
                    message = "【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空",
                    summaryState = SummaryState.USE_SUMMARY
                )
                LogStorePrinter.getInstance().putEvent("【监测记录上传】：读取监测记录索引指令通信失败-指令返回数据为空", 3, "EEGDataCollect")
                return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                    error = PinsBLEProgramError.responseError
                )
            }
        } else {
            val finalError = PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(
                error = result.error
            )
            PinsBLELogUtils.share.PinsBLELogWaring(message = "【监测记录上传】：读取监测记录索引指令通信失败-返回数据错误：${JsonTools.toString(result.error)}")
            LogStorePrinter.getInstance().putEvent("【监测记录上传】：读取监测记录索引指令通信失败-返回数据错误：${JsonTools.toString(finalError.error)}", 3, "EEGDataCollect")
            return finalError
        }
    }



}
