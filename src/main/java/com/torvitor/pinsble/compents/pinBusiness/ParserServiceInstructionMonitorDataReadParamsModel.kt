/*
 * Adds lateinit index read results and a telemetry string to the base fields; reading either
 * before it is assigned throws.
 */
package com.torvitor.pinsble.compents.pinBusiness

class ParserServiceInstructionMonitorDataReadParamsModel : ParserServiceInstructionParamsBaseModel() {
    /**
     * 索引读取结果
     */
    lateinit var indexReadResult: List<ByteArray>

    /**
     * 遥测结果
     */
    lateinit var telemetryResult: String
}
