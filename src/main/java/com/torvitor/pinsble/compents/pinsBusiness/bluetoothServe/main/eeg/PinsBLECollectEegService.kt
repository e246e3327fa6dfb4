/*
 * Gives PinsBLE two extension functions for collecting data from the connected device over BLE.
 * onObserveCollectData subscribes to a collect characteristic through ipgCommService and hands
 * each received byte array to the caller. sendCommandForEegCollect runs a fixed chain: check
 * bindDevice, connect, check bluetoothIpg and its electrode support, raise the MTU, parse paramStr
 * into commands, send them and judge the replies. Each step returns a failed PinsBLEResult as soon
 * as it fails, so later steps only run once earlier ones succeed. Every failure except a missing
 * bindDevice also logs a warning.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.eeg

import com.torvitor.pinsble.PinsBLEConfig
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseInfo
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDeviceType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEService
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLECommandOperatorError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.onOberserveValueForCharictristic
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.ipgCommunication.PatientProgrammerCommuType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.commandsForParseParameter
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.connect
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.sendCommands
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer.PinsBLECommandResponseOpener
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEErrorDescription
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

suspend fun PinsBLE.onObserveCollectData(completion: (ByteArray) -> Unit) {
    // When ipgInfo is null the device is treated as PINS for this choice, which decides whether
    // the G108R or the ff20 service key picks the characteristic.
    if ((PinsBLE.shared.ipgInfo?.ipgType ?: PinsBLEDeviceType.PINS).isMetaInfoIpg()) {
        // toString on the map lookup turns a missing entry into the text "null" rather than
        // throwing.
        ipgCommService.onOberserveValueForCharictristic(PinsBLEService.collectCharacteristicMap[PinsBLEService.G108RCollectService].toString(), bluetoothIpg) { completion(it) }
    } else {
        ipgCommService.onOberserveValueForCharictristic(PinsBLEService.collectCharacteristicMap[PinsBLEService.ff20ServiceUUID].toString(), bluetoothIpg) { completion(it) }
    }
}

/**
 * Returns success only when the reply passes the check for the chosen commandType; collectIns is
 * used when no type is given.
 */
suspend fun PinsBLE.sendCommandForEegCollect(paramStr :String,commandType : CollectCommandType = CollectCommandType.collectIns ) : PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>{
    // 检测是否已连接
    if (bindDevice == null) {
        // Fails before any connection attempt, so nothing is sent to a device that was never
        // bound.
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error = PinsBLEConnectionError.deviceNotConnect)
    }
    // 连接ipg
    val connectRes = connect(options = setOf(), operatorType = PinsBLECommandOperatorType.lfpRead, communicationType = PatientProgrammerCommuType.PPMBLE, timeout = 20000L)
    // connect uses the lfpRead operator over PPMBLE with a 20000 ms timeout, and its error is
    // passed straight back.
    if (!connectRes.isSuccess){
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错：${PinsBLEErrorDescription(connectRes.error)}")
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error = connectRes.error)
    }
    //开始指令中转
    val device = bluetoothIpg
    if (device == null){
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错,deviceType:" + null + "," + PinsBLEErrorDescription(PinsBLEProgramError.deviceNotConnect))
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error =  PinsBLEProgramError.deviceNotConnect)
    }
    // Devices whose type does not support electrodes are refused with notSupportStimulator.
    if (!device.deviceType.supportedElectrode()){
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错,deviceType:" + device.deviceType + ","+ PinsBLEErrorDescription(PinsBLEProgramError.notSupportStimulator))
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error =  PinsBLEProgramError.notSupportStimulator)
    }
    //修改mtu长度
    if (device.mtu == 20){
        var res = device.setBLEMTU(PinsBLEConfig.DEVICE_MAX_MTU)
        if (!res.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错,deviceType:" + device.deviceType + ","+ PinsBLEErrorDescription(res.error))
            return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error =  res.error)
        }
    }
    // Parsing always uses lfpRead and the device type's raw value as the model, whatever
    // commandType is.
    val parserRes = commandsForParseParameter(resetInsBody = paramStr, model = device.deviceType.rawValue.toInt(), operationType = PinsBLECommandOperatorType.lfpRead)
    if (!parserRes.isSuccess){
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错,deviceType:" + device.deviceType + ","+ PinsBLEErrorDescription(parserRes.error))
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error =  parserRes.error)
    }
    val opCommands = parserRes.resultInfo
    // A parse that reports success but gives no commands is still treated as a parserError.
    if (opCommands == null){
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错,解析服务获取指令组装成指令序列出错,deviceType:${device.deviceType}," + PinsBLEErrorDescription(PinsBLEProgramError.parserError))
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error =  PinsBLEProgramError.parserError)
    }
    // transportIns sends as pcCommand and collectIns as lfpRead; both ask for opened replies.
    val sendRes = PinsBLE.shared.sendCommands(commands =  opCommands,
        operatorType = if (commandType == CollectCommandType.transportIns) PinsBLECommandOperatorType.pcCommand else PinsBLECommandOperatorType.lfpRead,
        communicationType = PatientProgrammerCommuType.PPMBLE,
        resultType = PinsBLECommandOpenType.openCommand)
    //发送指令 && 接受结果
    var responseData = mutableListOf<ByteArray>()
    // Falls back to retryTimeout when the send reported no error, so the reply-shape failures
    // below always carry an error.
    var sendError = sendRes.error ?: PinsBLECommandOperatorError.retryTimeout
    // Both the result and its responseData must be present; otherwise the else branch fails with
    // sendError.
    if (sendRes.resultInfo != null && sendRes.resultInfo?.responseData != null){
        val responseInfos = sendRes.resultInfo?.responseData as List<PinsBLEResponseInfo>
        // An empty reply list fails here, before isSuccess is checked, and keeps the send's
        // resultInfo.
        if (responseInfos.isEmpty()){
            PinsBLELogUtils.share.PinsBLELogWaring(msg ="脑电实时采出错,deviceType:${device.deviceType},${PinsBLEErrorDescription(sendError)}")
            return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(resultInfo =  sendRes.resultInfo, error = sendError)
        }
        // Raw reply bytes are gathered in order, so responseData has one entry per response info.
        for (info in responseInfos) {
            responseData.add(info.responseData)
        }
        val resultResponseInfos = sendRes.resultInfo?.responseData as List<PinsBLEResponseInfo>
        // A failed send still returns the gathered responses with its own error.
        if (!sendRes.isSuccess){
            PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错,deviceType:${device.deviceType},${PinsBLEErrorDescription(sendRes.error)}")
            return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(resultInfo =  PinsBLEOperatorResult(response = sendRes.resultInfo?.response, responseData = resultResponseInfos as MutableList<PinsBLEResponseInfo>), error = sendRes.error )
        }
        // transportIns opens all packets together as an lfpRead reply, using an empty array when
        // nothing opens, and succeeds without checking the content.
        if (commandType == CollectCommandType.transportIns) {
            val collectResponse = PinsBLECommandResponseOpener.openBLEResponse(PinsBLECommandOperatorType.lfpRead, responseData)
            return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().success(resultInfo = PinsBLEOperatorResult(response = collectResponse.response ?: byteArrayOf(), responseData = resultResponseInfos as MutableList<PinsBLEResponseInfo>))
        }
        else {
            // Only the last packet is judged; the empty check above means last() always has an
            // element.
            val lastPackage = responseData.last()
            // A packet shorter than two bytes cannot hold the status pair and fails with
            // sendError.
            if (lastPackage.size < 2){
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错,deviceType:${device.deviceType},${PinsBLEErrorDescription(sendError)}")
                return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error = sendError )
            }
            val openRes = PinsBLEOperatorResult(response = lastPackage , responseData = resultResponseInfos as MutableList<PinsBLEResponseInfo>)
            // The first two bytes must both be 0x00, so [0x00, 0x00, 0x05] succeeds while [0x00,
            // 0x01] fails with responseError and keeps openRes.
            if (lastPackage[0] == 0x00.toByte() && lastPackage[1] == 0x00.toByte()){
                //成功
                return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().success(resultInfo =  openRes)
            }else{
                PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错,deviceType:${device.deviceType},${PinsBLEProgramError.responseError}")
                return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(resultInfo =  openRes, error = PinsBLEProgramError.responseError )
            }
        }

    }else{
        // Reached when the send gave no result or no responseData.
        PinsBLELogUtils.share.PinsBLELogWaring(msg = "脑电实时采出错,deviceType:${device.deviceType},${PinsBLEErrorDescription(sendError)}")
        return PinsBLEResult<PinsBLEOperatorResult,PinsBLEError>().failure(error = sendError)
    }
}
