package com.torvitor.pinsble.compents.pinBusiness

/**
 * Instruction params for a patient's basic program: group, program and its parameter value.
 */
class ParserServiceInstructionProgramPatientParamsModel : ParserServiceInstructionParamsBaseModel() {
    var groupId: Int = 0
    var programId: Int = 0
    var programIdx: Int? = null
    var promsType: Int = 0

    /**
     * 所选参数的值
     */
    var data: Int = 0
    var pCtrlOpCode: Int? = null
    var autoStimCtrl: Int? = null
    var programName: String? = null
}
