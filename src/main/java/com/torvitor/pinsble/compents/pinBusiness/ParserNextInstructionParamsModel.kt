/*
 * Bundles a ParserNextInstruction with an optional device and three command enums. Every field has
 * a default, so an instance can be built empty and filled in afterwards.
 */
package com.torvitor.pinsble.compents.pinBusiness

import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenDataType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOpenType
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice

/**
 * This is a data class with var properties, so equals and hashCode change when a field is
 * reassigned. Avoid mutating an instance while it serves as a key in a hash-based collection.
 * model is a plain Int, so values other than 0 and 1 are not rejected here.
 */
data class ParserNextInstructionParamsModel(
    var instruction: ParserNextInstruction = ParserNextInstruction(),
    var model: Int = 0,// 下一条指令的执行模式，0=进度循环  1=分包循环 ,
    var device: PinsBLEDevice? = null,
    var operatorType: PinsBLECommandOperatorType = PinsBLECommandOperatorType.parserServiceInstructions,
    var openDataType: PinsBLECommandOpenDataType = PinsBLECommandOpenDataType.TWO_DIMENSIONAL,
    var resultType: PinsBLECommandOpenType = PinsBLECommandOpenType.openCommand
)
