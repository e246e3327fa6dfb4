/*
 * Unpacks raw BLE response packets for the current device. Both methods look up that device in the
 * shared PinsBLE state by communication type and operator type. They then run every packet through
 * a new opener from the device's agreement and skip any null result. openBLEResponse also joins
 * the opened chunks into one byte array, with the way chosen by device type. openBleResponseList
 * returns the opened chunks without merging them.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.responseReformer

import com.torvitor.base_common.utils.JsonTools
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice
import com.torvitor.pinsble.utils.PinsBLELogUtils
import com.torvitor.pinsble.utils.PinsBLEOperatorResult

object PinsBLECommandResponseOpener {
    /// 打开蓝牙返回数据
    /// - Parameter operatorType: operatorType
    /// - Parameter responseData: 原始返回数据列表
    /// - Returns: 解包结果
    fun openBLEResponse(operatorType: PinsBLECommandOperatorType, responseData: List<ByteArray>): PinsBLEOperatorResult {
        // Without a current device there is no agreement to open packets with, so an empty result
        // is returned after a warning.
        val currentDevice = PinsBLE.shared.getCurrentDevice(PinsBLE.shared.communicationType,operatorType)
        if (currentDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "调用解包方法，获取当前设备为null")
            return PinsBLEOperatorResult(ByteArray(0),null, listOf())
        }
        var buffer = mutableListOf<ByteArray>()
        for (data in responseData){
            // A new opener is created for each packet, and one packet may yield several chunks,
            // which are appended in order.
            val openerResult = currentDevice.deviceAgreement.createCommandResponseBaleOpener().open(data)
            openerResult?.let{
                buffer.addAll(it)
            }
        }

        val bussinessConfig = PinsBLE.shared.ipgInfo
        // The type from the shared ipgInfo wins when it is set, and the connected device's own
        // type is only the fallback.
        val dType = bussinessConfig?.ipgType ?: currentDevice.deviceType

        // 指定类型Ipg无需拼接数据，均为完整数据
        if (dType.updateSessionId() || dType.isMetaInfoIpg()) {
            var returnData = ByteArray(0)
            for (item in buffer) {
                returnData += item
            }
            // 返回解包后数据
            return PinsBLEOperatorResult(returnData,null, buffer)
        }else{
            // A single chunk is taken as the whole body and returned as it is.
            if(buffer.size==1){
                var returnData = ByteArray(0)
                returnData += buffer.last()
                PinsBLELogUtils.share.PinsBLELogWaring(null, "解包后数据:" + JsonTools.toString(returnData))
                return PinsBLEOperatorResult(returnData,null, buffer)
            }else{
                var returnData = ByteArray(0)
                val bodyDatas = mutableListOf<ByteArray>()
                // Chunks alternate header, then body. With four chunks, indexes 0 and 2 go to
                // updatePreHandByteArray, and 1 and 3 are joined into the result. An empty buffer
                // also lands here and yields an empty array.
                for ((index, item) in buffer.withIndex()) {
                    if (index % 2 == 1){
                        returnData +=item
                        bodyDatas.add(item)
                    }else{
                        PinsBLE.shared.ipgCommService.commandsFactory?.ipgInfo?.updatePreHandByteArray(item)
                    }
                }
                PinsBLELogUtils.share.PinsBLELogWaring(null, "解包后的数据：" + JsonTools.toString(returnData))
                return PinsBLEOperatorResult(returnData,null, bodyDatas)
            }
        }
    }

    /**
     * Does the same device lookup and packet opening as openBLEResponse, but without merging by
     * type. Returns an empty list when no device is found.
     */
    fun openBleResponseList(operatorType: PinsBLECommandOperatorType,response:List<ByteArray>):List<ByteArray>{
        val currentDevice = PinsBLE.shared.getCurrentDevice(PinsBLE.shared.communicationType,operatorType)
        if (currentDevice == null) {
            PinsBLELogUtils.share.PinsBLELogWaring(null, "调用解包方法，获取当前设备为null")
            return listOf()
        }
        var dataList = mutableListOf<ByteArray>()
        for (item in response){
            val commandList = currentDevice.deviceAgreement.createCommandResponseBaleOpener().open(item)
            commandList?.let{
                dataList.addAll(it)
            }
        }
        return dataList
    }

}
