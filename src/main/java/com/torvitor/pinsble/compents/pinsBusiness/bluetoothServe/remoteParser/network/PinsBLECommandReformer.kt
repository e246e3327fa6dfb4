/*
 * Converts parser command info, or local command groups, into the flat list of PinsBLECommand that
 * is sent to a device. The reformer picks a builder by the device's agreement. OK100 and OK200
 * split each instruction into one command per body. OK300 emits one command per instruction. In
 * both builders, each handshake operator type becomes a single pre-handshake command instead. Each
 * command's sleepBeforeSend is carried from the step before it, so the order of params sets the
 * timing.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandInfoForParserServe
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandTag
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.preHandshake
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.PinsBLE
import com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.main.getCurrentDevice

class PinsBLECommandReformer {
    companion object{
         //重构解析出来的指令程序
        fun reformCommandsForParserServer(info: PinsBLECommandInfoForParserServe, device: PinsBLEDevice, type: PinsBLECommandType = PinsBLECommandType.paserSevice):List<PinsBLECommand>{
            // OK100 and OK200 share one builder, which then tells them apart by step length. OK300
            // uses the default step length of 20. Any other agreement yields an empty list.
            when (device.deviceAgreement){
                PinsBLEAgreement.OK100 ->{
                    return commandsForParserServerWhen200(info,device,type)
                }
                PinsBLEAgreement.OK200 ->{
                    return commandsForParserServerWhen200(info,device,type)
                }
                PinsBLEAgreement.OK300 ->{
                    return commandsForParserServerWhen300(info,device,type= type)
                }
                else ->{
                    return emptyList()
                }
            }
        }

        /**
         * Returns nothing when no current device exists for the active communication type. Setting
         * is300Agereement forces the OK300 baler whatever the device's own agreement. The baler
         * flattens the command groups into one list.
         */
        fun reformCommandsForLocalInstruction(commands:List<List<PinsBLECommand>>,
                                              is300Agereement:Boolean = false, operatorType: PinsBLECommandOperatorType):List<PinsBLECommand>{
            val device = PinsBLE.shared.getCurrentDevice(
                communicationType =PinsBLE.shared.communicationType,
                operatorType = operatorType) ?: return emptyList()
            val agereement = when(is300Agereement) {
                true->PinsBLEAgreement.OK300
                false->device.deviceAgreement
            }
            return agereement.createCommandBaler(operatorType.commandIdentify()).reform(commands)
        }

        /**
         * The three handshake types give the same single labelled pre-handshake command. Only
         * other program types read info.params.
         */
        fun commandsForParserServerWhen200(info: PinsBLECommandInfoForParserServe, device: PinsBLEDevice, type: PinsBLECommandType = PinsBLECommandType.paserSevice):List<PinsBLECommand>{
            val commands = arrayListOf<PinsBLECommand>()
            when (info.programType){
                PinsBLECommandOperatorType.pcHandShake->{
                    val command1 = preHandshake()
                    command1.label="shake-hand-for-fetch-simutlator-type"
                    commands.addAll(arrayListOf(command1))
                }
                PinsBLECommandOperatorType.preHandshake->{
                    val command1 = preHandshake()
                    command1.label="shake-hand-for-fetch-simutlator-type"
                    commands.addAll(arrayListOf(command1))
                }
                PinsBLECommandOperatorType.handshakes->{
                    val command1 = preHandshake()
                    command1.label="shake-hand-for-fetch-simutlator-type"
                    commands.addAll(arrayListOf(command1))
                }
                else ->{
                    // IPG devices use the configured step length, falling back to 20. Other
                    // devices use 20 on OK200 and 1 otherwise, which here means OK100.
                    val stepLength = if(device.deviceType.isIpg())  PinsBLE.shared.ipgInfo?.stepLength?:20 else if(device.deviceAgreement != PinsBLEAgreement.OK200) 1 else 20

                    // Each command waits for the delay left by the command before it. The very
                    // first command waits 0.
                    var delayValue = 0
                    for ((instructionIndex,ins) in info.params.withIndex()){
                        val t = arrayListOf<PinsBLECommand>()

                        for ((ins_body_index,insBody) in ins.insBody.withIndex()){
                            // A command is built for every body, and all bodies of one instruction
                            // share that instruction's one-based index. The timeout adds 5000 to
                            // the body's receive timeout.
                            val c = PinsBLECommand(value = insBody.content,stepLength = stepLength,
                                                   timeout = insBody.receiveTimeout + 5000,
                                                   sleepBeforeSend = delayValue,
                                                   responseLength = insBody.receiveLength,
                                                   type = type,
                                                   retryCnt = insBody.retryCount ,
                                                   label = "${type.name}_${device.deviceAgreement.rawValue}",
                                                   shouldValidAnswerCode = info.programType.shouldValidAnswerCode(),
                                                   index = instructionIndex + 1)
                            t.add(c)
                            // After an instruction's last body, that instruction's insDelay is
                            // added to the carried delay. For example, instruction A with body
                            // delays 10 and 20 and insDelay 100 gives A's bodies sleeps 0 and 10,
                            // and the next instruction's first body sleeps 120.
                            delayValue = if(ins_body_index == ins.insBody.size-1) insBody.delay + ins.insDelay else insBody.delay
                        }

                        commands.addAll(t)
                    }
                }
            }

            return commands
        }

        /**
         * The handshake command is passed through the device agreement's baler. If the baler
         * returns null, nothing is added and the list stays empty.
         */
        fun commandsForParserServerWhen300(info: PinsBLECommandInfoForParserServe, device: PinsBLEDevice, stepLength:Int =20, type: PinsBLECommandType = PinsBLECommandType.paserSevice):List<PinsBLECommand>{
            val commands = arrayListOf<PinsBLECommand>()
            var delayValue = 0
            when (info.programType){
                PinsBLECommandOperatorType.pcHandShake->{
                    val command1 = preHandshake()
                    command1.label="shake-hand-for-fetch-simutlator-type"

                    device.deviceAgreement.createCommandBaler().reform(arrayListOf(arrayListOf(command1)))?.let {
                        commands.addAll(it)
                    }
                }
                PinsBLECommandOperatorType.preHandshake->{
                    val command1 = preHandshake()
                    command1.label="shake-hand-for-fetch-simutlator-type"

                    device.deviceAgreement.createCommandBaler().reform(arrayListOf(arrayListOf(command1)))?.let {
                        commands.addAll(it)
                    }
                }
                PinsBLECommandOperatorType.handshakes->{
                    val command1 = preHandshake()
                    command1.label="shake-hand-for-fetch-simutlator-type"

                    device.deviceAgreement.createCommandBaler().reform(arrayListOf(arrayListOf(command1)))?.let {
                        commands.addAll(it)
                    }
                }
                else ->{
                    // One command per instruction carries the whole insArray, with retryCnt fixed
                    // at 1. The label uses the zero-based position and the index uses the
                    // one-based position.
                    for (i in 0 until info.params.size){
                        val ins = info.params[i]
                        commands.add(PinsBLECommand(
                            value = ins.insArray,
                            stepLength = device.deviceType.stepLength(stepLength),
                            timeout = ins.insTotalTimeout+5000,
                            sleepBeforeSend = delayValue,
                            responseLength = ins.insReveiveLength,
                            retryCnt = 1,
                            type = type,
                            label = "v4_que_$i",shouldValidAnswerCode = info.programType.shouldValidAnswerCode(),
                            index = i + 1
                        ))
                        // Only the previous instruction's insDelay carries forward. For example,
                        // insDelay values 50 and 80 give sleeps of 0, 50 and 80 for three
                        // instructions.
                        delayValue = ins.insDelay
                    }
                }
            }

            return commands
        }
    }
}
