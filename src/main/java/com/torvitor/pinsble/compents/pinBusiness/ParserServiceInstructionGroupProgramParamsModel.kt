package com.torvitor.pinsble.compents.pinBusiness

/**
 * Instruction params for one program group: which group, the value sent for it, and the operation
 * type the model uses for group selection.
 */
class ParserServiceInstructionGroupProgramParamsModel : ParserServiceInstructionParamsBaseModel() {
    /**
     * 程序组ID
     */
    var groupId: Int = 0

    /**
     * 数据
     */
    var data: Int = 0

    /**
     * 操作类型
     */
    var operatorType: Int = 0

    /**
     * 波形记录类型
     */
    var bType: String? = null
}
