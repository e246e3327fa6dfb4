/*
 * Defines the data returned after an instruction is parsed, plus a function that stores a saved
 * parameter group under groups and then parser in the original data. The function changes that
 * data in place and returns it as a success, or returns a responseError failure.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.ipg.PinsBLEIPGInsType
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.error.PinsBLEProgramError
import com.torvitor.pinsble.utils.PinsBLEError
import com.torvitor.pinsble.utils.PinsBLEResult

/// <summary>
/// 解析指令需要返回的值
/// </summary>
data class ParserServiceInsresultResponseModel(
    // 实例化结果
    var instantiationResult: Map<String, Any>,
    var cmdType: PinsBLEIPGInsType,
    var parserData: Map<String, Any>? = null,
    var newParamsResult: Map<String, Any>? = null,
    var extendData: Map<String, Any>? = null
)

fun updateDataByParamSave(paramSaveResponse: Map<String, Any>, originData: MutableMap<String, Any>, groupName: String): PinsBLEResult<Map<String, Any>, PinsBLEError> {
    /**
     * Fails when originData has no map under the groups key.
     */
    val groups = originData["groups"] as? MutableMap<String, Any> ?: return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
    val parser = groups["parser"] as? MutableMap<String, Any> ?: mutableMapOf()
    /**
     * A missing or empty parser map also fails, as does a blank group name, so a group is only
     * added to a parser map that already has entries.
     */
    if (parser.isEmpty() || groupName.isBlank()) return PinsBLEResult<Map<String, Any>, PinsBLEError>().failure(error = PinsBLEProgramError.responseError)
    /**
     * Adds or replaces the entry for groupName; with parser holding A and groupName B, parser ends
     * up holding A and B.
     */
    parser[groupName] = paramSaveResponse
    groups["parser"] = parser
    originData["groups"] = groups
    /**
     * The success carries the caller's own originData map, now changed, not a copy.
     */
    return PinsBLEResult<Map<String, Any>, PinsBLEError>().success(originData)
}
