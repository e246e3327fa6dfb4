/*
 * Adds lateinit index read results to the shared base model fields.
 */
package com.torvitor.pinsble.compents.pinBusiness

class ParserServiceInstructionMonitorDataParamsModel : ParserServiceInstructionParamsBaseModel() {
    /**
     * 索引读取结果
     */
    lateinit var indexReadResult: List<ByteArray>
}
