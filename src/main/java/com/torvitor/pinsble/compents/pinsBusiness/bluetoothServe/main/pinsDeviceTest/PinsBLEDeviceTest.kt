/*
 * Extension functions on PinsBLE that check the patient programmer, clear shared connection state,
 * relay phone Bluetooth adapter changes and stop the stimulator. startCheck needs a connected
 * patientProgrammer, gets an operator from reformCheckOperator, stores it as currentOperator,
 * fires it and wraps the response bytes into a PinsBLEOperatorResult. reformCheckOperator depends
 * on ipgCommService.commandsFactory, which reset sets to null along with the devices and operator.
 * ipgDiagnosisStop wraps the suspend stop() in a blocking call.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.pinsDeviceTest

import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperator
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLEResponseType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.central.PinsBLEConnectionManager
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEConnectionError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.stop
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult
import com.torvitor.pinsble.utils.PinsBLEResult

import kotlinx.coroutines.runBlocking

/**
 *  检查模拟器指令
 *
 *
 */
suspend fun PinsBLE.startCheck(): PinsBLEResult<PinsBLEOperatorResult,PinsBLEError> {
    // 1.获取程控仪连接状态
    val device = this.patientProgrammer
    // Fails fast with deviceNotConnect when no programmer is set or it was never connected, so
    // nothing is built or sent.
    if(device == null || !(device.hasBeenConnected)){
        return PinsBLEResult.init().failure(null, PinsBLEConnectionError.deviceNotConnect)
    }
    // 2.生成对应的指令的操作实例
    val commandsOperatorResult = this.reformCheckOperator(device)
    // The factory error is passed on unchanged as this call's error.
    if(commandsOperatorResult.isSuccess == false){
        return PinsBLEResult.init().failure(null, commandsOperatorResult.error)
    }
    val operator = commandsOperatorResult.resultInfo
    // Stored on PinsBLE before firing, so shared state holds the in-flight operator; reset clears
    // it again.
    this.currentOperator = operator // 生成当前指令。
    // 3.发送指令集
    val commandResultResponse = operator?.fire(device, PinsBLEResponseType.all)
    // A null operator, null response or null responseData all fall through to the responseError
    // failure at the end.
    if(commandResultResponse != null){
        val responseData = commandResultResponse.resultInfo?.responseData
        if(responseData != null){
            // !. 转基础数据
            val baseData: MutableList<ByteArray?> = mutableListOf()
            // Unwraps each response entry to its raw bytes, keeping order and null entries.
            for(data in responseData){
                baseData.add(data.responseData)
            }
            var parseData: List<ByteArray?>? = baseData
            val opener = device.deviceAgreement.createCommandResponseBaleOpener()
            // ?. 解析数据
            if (device.deviceAgreement == PinsBLEAgreement.OK300 && responseData.isNotEmpty()) {
                // Only for OK300 is the last packet opened, and its pieces replace the raw list;
                // e.g. responses A, B, C give parseData = open(C), and response is the last
                // element of that.
                parseData = opener.open(responseData.last().responseData)
            }
            // !. 组装PinsBLEOperatorResult
            val checkResult = PinsBLEOperatorResult(response = parseData?.lastOrNull(), responseData = responseData)

            // On failure the partial result is still returned, so callers can inspect the packets
            // received.
            if(commandResultResponse.isSuccess) {
                return PinsBLEResult.init().success(resultInfo = checkResult)
            }
            else {
                return PinsBLEResult.init().failure(checkResult, commandResultResponse.error)
            }
        }
    }
    // Reached when there is no response or no response data.
    return  PinsBLEResult.init().failure(null, PinsBLEProgramError.responseError)
}


/**
 * 重构指令发送工厂 实例化操作指令
 *  @param device 当前程控仪
 *  @return PinsBLEResult<PinsBLECommandOperator,PinsBLEError>
 *
 */
internal fun PinsBLE.reformCheckOperator(device: PinsBLEDevice): PinsBLEResult<PinsBLECommandOperator,PinsBLEError> {

    // 1.获取当前设备的指令生成工厂
    val commands = this.ipgCommService.commandsFactory
    // The factory is null until the comm service sets it, and again after reset.
    if(commands == null){
        return PinsBLEResult.init().failure(null, PinsBLEProgramError.factoryNotInit)
    }

    // 2.获取当前程控仪的查询信息指令、握手指令
    val patientInfoCmd = commands.patientInfoParse()
    // A null patient info command marks a stimulator this factory cannot query.
    if(patientInfoCmd == null){
        return  PinsBLEResult.init().failure(null, PinsBLEProgramError.notSupportStimulator)
    }

    // *. 组建需要发送的指令集
    val command = listOf(
        listOf(
            commands.shakeHands(), patientInfoCmd
        )
    )

    // *. 生成操作
    val baleData = device.deviceAgreement.createCommandBaler().reform(command)
    // The source is one group, handshake then patient info, reshaped by the agreement's baler.
    val operator = PinsBLECommandOperator(commandSource = baleData, operatorType = PinsBLECommandOperatorType.patientInfoProgram)
    return PinsBLEResult.init().success(operator)
}




/**
 *  重置模拟器
 *
 */
internal fun PinsBLE.reset(){
    // After this, startCheck fails with deviceNotConnect and reformCheckOperator with
    // factoryNotInit.
    this.patientProgrammer = null
    this.currentOperator = null
    this.ipgCommService.commandsFactory = null
    this.ipgCommService.preHandshakeResult = null
    this.bluetoothIpg = null
    this.currentDevice = null
}



/**
 *  监听手机蓝牙状态
 *  @param className 类或当前堆栈的备注名，用于过滤掉同类
 *  @param BLEStateListener 蓝牙状态发生变化
 *
 */
fun PinsBLE.onBluetoothAdapterStateChange(className: Any,BLEStateListener: (Boolean) -> Unit){
    val manager = PinsBLEConnectionManager.instance
    // The listener is registered under className, so offBluetoothAdapterStateChange with the same
    // key removes it.
    manager.onBluetoothAdapterStateChange(className = className, BLEStateListener = { bluetoothState->

        if (!bluetoothState) {

            // Only the off transition is handled: both devices are marked disconnected before the
            // listener gets false, and Bluetooth turning on is never forwarded.
            PinsBLELogUtils.share.PinsBLELogWaring(message = "监听到手机蓝牙开关关闭，将设备连接状态刷新为未连接")

            // 1.断开程控仪
            this.patientProgrammer?.didDisconnect()

            // 2.断开模拟器
            this.bluetoothIpg?.didDisconnect()

            // 3.进行回调
            BLEStateListener(false)
        }
    })
}


/**
 *  停止手机蓝牙状态的监听
 *  @param className 类或当前堆栈的备注名，用于过滤掉同类
 *
 */
fun PinsBLE.offBluetoothAdapterStateChange(className: Any){
    val manager = PinsBLEConnectionManager.instance
    manager.offBluetoothAdapterStateChange(className = className)
}


/**
 *  Ipg停止刺激
 *  @return diagnosisSuccess 停止结果
 *
 */
fun PinsBLE.ipgDiagnosisStop(): Boolean {
    var diagnosisSuccess = false
    // runBlocking blocks the calling thread until the suspend stop() returns.
    runBlocking {
        diagnosisSuccess = stop()
    }
    return diagnosisSuccess
}
