/*
 * Bundles a ParserNextInstruction with an optional result string and an integer model and protocol
 * type, which default to 0 and 1.
 */
package com.torvitor.pinsble.compents.pinBusiness

data class ParserNextResultParamsModel(
    var instruction: ParserNextInstruction = ParserNextInstruction(),
    var resultString: String? = null,
    var model: Int = 0,
    var protocolType: Int = 1
)
