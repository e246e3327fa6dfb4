/*
 * Adds a lateinit list of monitor data types to the base fields; reading it before assignment
 * throws.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLEMonitorDataType

class ParserServiceInstructionMonitorIndexParamsModel : ParserServiceInstructionParamsBaseModel() {
    /**
     * 数据的类型
     */
    lateinit var dataType: List<PinsBLEMonitorDataType>
}
