package com.torvitor.pinsble.compents.pinBusiness

/**
 * Instruction params for switching one program of a group on or off.
 */
class ParserServiceInstructionProgramOnOffParamsModel : ParserServiceInstructionParamsBaseModel() {
    var groupId: Int = 0
    var programId: Int = 0
    var data: Int = 0

    /**
     * 操作类型
     */
    var operatorType: Int = 0
}
