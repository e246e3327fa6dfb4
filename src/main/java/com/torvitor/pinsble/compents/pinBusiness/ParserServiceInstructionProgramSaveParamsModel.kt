/*
 * Adds group, operator type and program type integers to the base fields, each defaulting to zero.
 */
package com.torvitor.pinsble.compents.pinBusiness

class ParserServiceInstructionProgramSaveParamsModel : ParserServiceInstructionParamsBaseModel() {
    /**
     * 操作的计划
     */
    var groupId: Int = 0

    /**
     * 操作类型
     */
    var operatorType: Int = 0

    /**
     * 程序类型
     */
    var promsType: Int = 0
}
