package com.torvitor.pinsble.compents.pinBusiness.S505

import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEIPGCommandFactory
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.IProportionListener
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEResult

class PinsBLES505CommunicationImp: I_IPGCommunication {

    /**
     * Failures are checked in order: factory, handshake, command sequence, transport, response,
     * parse. The first one that fails decides the returned error.
     */
    override suspend fun clearExceptionEvent(communicationType: PatientProgrammerCommuType): PinsBLEResult<Map<String, Any>, PinsBLEError> {

        var _quickResult: PinsBLEResult<Map<String, Any>, PinsBLEError>? = null


        // Without a command factory nothing can be built or parsed, so this fails with
        // factoryNotInit.
        val factory: PinsBLEIPGCommandFactory = getIpgCommService().getCommandsFactory() ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)


        // An empty or missing pre-handshake result aborts before any command is sent, so nothing
        // reaches the device without a prior handshake.
        val shakeHandData = getIpgCommService().getCommandsFactory()?.getIpgInfo()?.getPreHandshakeResult() ?: byteArrayOf()
        if(shakeHandData.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring (content = "【清除异常事件】Imp 握手数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }



        //获取指令序列


        val sourceCodes = factory.clearExceptionEvent()

        if(sourceCodes.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【清除异常事件】指令序列为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val comResult = PinsBLE.shared.sendCommands(sourceCodes, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, proportionListener = null)


        //解析指令结果
        if(!comResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【清除异常事件】指令返回异常 ${comResult.error}")
            // Transport failures keep the error from sendCommands rather than mapping it to a
            // program error.
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, comResult.error)
        }

        // responseData is only checked for null; the bytes actually parsed come from response
        // below.
        val responseData = comResult.resultInfo?.responseData
        if(responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【清除异常事件】返回数据为空")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)
        }
        // A null response becomes an empty array, so null and zero-length both fail as
        // responseError.
        val dataList = comResult.resultInfo?.response ?: byteArrayOf()
        if(dataList.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【清除异常事件】指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)
        }
        // The whole response is passed as a single element, since this command is treated as
        // having one reply.
        val insResult = TelectrlInsresultParamsModel(
            forReformArray = listOf(dataList),
            paramInsType = PinsBLEIPGInsType.CLEAR_EXCEPTION_LOG
        )



        // The cast assumes the factory returns a map-typed result for CLEAR_EXCEPTION_LOG; the
        // result type depends on paramInsType.
        val reformResult = factory.reformResponse(insResult) as PinsBLEResult<Map<String, Any>, PinsBLEError>
        if(!reformResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【清除异常事件】指令数据解析异常 ${reformResult.error}")
            // A parse failure is returned as the factory produced it, so its error and payload
            // reach the caller unchanged.
            return reformResult
        }else{
            _quickResult = PinsBLEResult<Map<String, Any>, PinsBLEError>().success(reformResult.resultInfo)
            return _quickResult
        }

    }

    /**
     * Same steps as clearExceptionEvent, but the caller's progress listener is passed to
     * sendCommands, which matters for a log transfer that may take long.
     */
    override suspend fun getOparatingLogs(communicationType: PatientProgrammerCommuType, proportionListener: IProportionListener?): PinsBLEResult<List<ByteArray>, PinsBLEError> {
        var _quickResult: PinsBLEResult<List<ByteArray>, PinsBLEError>? = null
        val factory: PinsBLEIPGCommandFactory = getIpgCommService().getCommandsFactory() ?: return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.factoryNotInit)

        val shakeHandData = getIpgCommService().getCommandsFactory()?.getIpgInfo()?.getPreHandshakeResult() ?: byteArrayOf()
        if(shakeHandData.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring (content = "【T902运行日志】Imp 握手数据为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.shakeHandResponseError)
        }
        //获取指令序列
        val sourceCodes = factory.getOperationLog()

        if(sourceCodes.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【T902运行日志】指令序列为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.commandSourceEmpty)
        }

        //发送指令
        val comResult = PinsBLE.shared.sendCommands(sourceCodes, PinsBLECommandOperatorType.localInstructions, communicationType, PinsBLECommandOpenType.openCommand, proportionListener = proportionListener)

        //解析指令结果
        if(!comResult.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【T902运行日志】指令返回异常 ${comResult.error}")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, comResult.error)
        }

        val responseData = comResult.resultInfo?.responseData
        if(responseData == null){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【T902运行日志】返回数据为空")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.responseDataEmpty)

        }

        val dataList = comResult.resultInfo?.response ?: byteArrayOf()

        if(dataList.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【T902运行日志】指令返回数据解包异常")
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, PinsBLEProgramError.responseError)

        }


        val insResult = TelectrlInsresultParamsModel(
            forReformArray = listOf<ByteArray>(dataList),
            paramInsType = PinsBLEIPGInsType.GET_OPERATION_LOG
        )

        val reformData = factory.reformResponse(insResult) as PinsBLEResult<List<ByteArray>, PinsBLEError>

        if(!reformData.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(content = "获取【T902运行日志】指令数据解析异常 ${reformData.error}")
            // Unlike clearExceptionEvent, this builds a new failure that carries only the parse
            // error.
            return PinsBLEResult<List<ByteArray>, PinsBLEError>().failure(null, reformData.error)
        }
        else{
            // The parsed result only decides success here; the caller gets the raw unpacked
            // response bytes as a one-element list, not reformData.resultInfo.
            _quickResult = PinsBLEResult<List<ByteArray>, PinsBLEError>().success(listOf<ByteArray>(dataList))
            return _quickResult
        }

    }

}
