/*
 * Adds a lateinit telemetry string to the base fields; it must be assigned before use.
 */
package com.torvitor.pinsble.compents.pinBusiness

class ParserServiceInstructionTeleExtParamsModel : ParserServiceInstructionParamsBaseModel() {
    /**
     * 遥测结果
     */
    lateinit var telemetryResult: String
}
