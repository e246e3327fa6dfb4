package com.torvitor.pinsble.compents.pinBusiness.G108R

import com.torvitor.pins_android_log.log.LogUtils
import com.torvitor.pinsble.compents.pinBusiness.I_IPGCommunication
import com.torvitor.pinsble.compents.pinBusiness.PLSBasicParameterModel
import com.torvitor.pinsble.compents.pinBusiness.TelectrlInsresultParamsModel
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/**
 * Implements the G108R patient-programmer communication.
 */
class PinsBLEG108RCommunicationImp: I_IPGCommunication {

    /**
     * Runs a fixed pipeline that stops at the first failure: build commands, send them over BLE,
     * check the reply, then parse it. Every early return logs first; send and parse errors are
     * passed on unchanged.
     */
    override suspend fun programPatientBasic(
        checkDeviceStatus: Boolean,
        params: PLSBasicParameterModel,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {

        // 取工厂，获取指令
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //获取指令序列
        val commandArrs = factory.programPatientBasic(params)
        // An empty command sequence is rejected before anything is sent to the device.
        if (commandArrs.isEmpty()){

            LogUtils.log("获取患者控制编程指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }
        // 执行指令
        val result = PinsBLE.shared.sendCommands(commandArrs,
            PinsBLECommandOperatorType.localInstructions,
            communicationType, openType = PinsBLECommandOpenType.openCommand, dataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        if (result.isSuccess == false){
            LogUtils.log("患者控制编程指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = result.error)
        }

        // 获取 指令执行结果
        if (result.resultInfo?.responseData == null ){
            LogUtils.log("患者控制编程指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        // Only responseData was null-checked above, but the parser is given responseList. A null
        // list becomes one empty byte array, so the check below fails only when the list is
        // present and empty.
        val responseDataC = result.resultInfo?.responseList ?: listOf(byteArrayOf())
        if (responseDataC.isEmpty()) {
            LogUtils.log("患者控制编程指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        //组装解析model
        val programIdVal = params.promsType ?: 1

        val extendData = mutableMapOf<String, Any>()
        // When promsType is null, op_type defaults to 1. The same value is passed to the parsing
        // model below, so the two always agree.
        extendData["op_type"] = programIdVal

        // group_id and prom_id are added only when they are set, so the map never holds null
        // values.
        if (params.groupId != null){
            extendData["group_id"] = params.groupId!!
        }
        if (params.programId != null){
            extendData["prom_id"] = params.programId!!
        }

        // The third argument repeats op_type so the parser has it alongside the extend data.
        val parsingModel = TelectrlInsresultParamsModel(resultData = responseDataC, instruction = PinsBLEIPGInsType.PATIENT_PROM, programIdVal)
        parsingModel.setExtendData(extendData)

        //解析数据
        val resultD = factory.reformResponse(parsingModel)

        if (resultD.isSuccess == false){

            LogUtils.log("患者控制编程指令数据解析异常 ${resultD.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = resultD.error)
        }

        // On success the parser's resultInfo is returned as it is.
        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(resultD.resultInfo)
    }

    /**
     * Uses the same command sequence and send path as programPatientBasic. Only the parsing input
     * differs: just op_type, with no group or program ids.
     */
    override suspend fun therapyParamSetting(
        params: PLSBasicParameterModel,
        communicationType: PatientProgrammerCommuType
    ): PinsBLEResult<Map<String, Any?>, PinsBLEError> {
        // 取工厂，获取指令
        val factory = ipgCommService.commandsFactory ?: return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.factoryNotInit)

        //获取指令序列
        val commandArrs = factory.programPatientBasic(params)

        if (commandArrs.isEmpty()){

            LogUtils.log("获取患者控制编程指令序列为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.commandSourceEmpty)
        }

        // 执行指令
        val result = PinsBLE.shared.sendCommands(commandArrs,
            PinsBLECommandOperatorType.localInstructions,
            communicationType, openType = PinsBLECommandOpenType.openCommand, dataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL, null)

        if (result.isSuccess == false){
            LogUtils.log("患者控制编程指令返回异常 ${result.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = result.error)
        }

        // 获取 指令执行结果
        if (result.resultInfo?.responseData == null ){
            LogUtils.log("患者控制编程指令返回数据为空")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseDataEmpty)
        }

        val responseData = result.resultInfo?.responseList
        val responseDataC = responseData ?: listOf(byteArrayOf())
        if (responseDataC.isEmpty()) {
            LogUtils.log("患者控制编程指令返回数据解包异常")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
        }

        //组装解析model
        val parsingModel = TelectrlInsresultParamsModel(resultData = responseDataC, instruction = PinsBLEIPGInsType.PATIENT_PROM)
        // Here op_type appears only in the extend data and is not passed to the constructor.
        parsingModel.setExtendData(mapOf("op_type" to (params.promsType ?: 1)))

        //解析数据
        val resultD = factory.reformResponse(parsingModel)

        if (resultD.isSuccess == false){

            LogUtils.log("患者控制编程指令数据解析异常 ${resultD.error}")
            return PinsBLEResult<Map<String, Any?>, PinsBLEError>().failure(error = resultD.error)
        }

        return PinsBLEResult<Map<String, Any?>, PinsBLEError>().success(resultD.resultInfo)
    }

}
