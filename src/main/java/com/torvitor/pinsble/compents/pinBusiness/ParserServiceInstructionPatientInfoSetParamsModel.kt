package com.torvitor.pinsble.compents.pinBusiness

/**
 * Instruction params for writing the patient's information to the stimulator.
 */
class ParserServiceInstructionPatientInfoSetParamsModel : ParserServiceInstructionParamsBaseModel() {
    var data: PLSPatientInfoModel? = null
}
