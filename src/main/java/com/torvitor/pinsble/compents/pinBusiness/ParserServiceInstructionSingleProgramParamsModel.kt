/*
 * Adds an operator type and a data integer to the base fields, both defaulting to zero.
 */
package com.torvitor.pinsble.compents.pinBusiness

class ParserServiceInstructionSingleProgramParamsModel : ParserServiceInstructionParamsBaseModel() {
    /**
     * 操作类型
     */
    var operatorType: Int = 0

    /**
     * 数据
     */
    var data: Int = 0
}
