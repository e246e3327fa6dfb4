package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType

/** 操作指令结果-方法入参模型
 * @param data 指令操作结果解析数据
 * @param cmdType 操作指令类型
 * @param operationType 操作类型，默认为0
 */
class TelectrlInsresultParamsModel<T>(
    val data: T,
    val cmdType: PinsBLEIPGInsType,
    val operationType: Int = 0) {

    /**
     * Optional extra arguments. It stays null unless set after construction.
     */
    var extendData: Map<String, Any>? = null
}
