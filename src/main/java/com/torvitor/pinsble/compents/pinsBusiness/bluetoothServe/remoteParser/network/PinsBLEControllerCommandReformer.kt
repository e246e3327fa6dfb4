/*
 * Turns a parser-service instruction description into an ordered list of BLE commands to send to a
 * device. The public extension on the reformer's companion always delegates to the 200 builder.
 * Each builder handles a handshake program type by emitting one labelled handshake command.
 * Otherwise it walks info.params in order, casts each entry to an instruction pack, and emits
 * commands whose sleepBeforeSend is the delay carried over from the command before. The 300
 * builder emits one command per pack and passes its handshake through the agreement's command
 * baler, while the 200 builder expands each pack into its sub-commands.
 */
package com.torvitor.pinsble.compents.pinsBusiness.bluetoothServe.remoteParser.network

import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLECommandInfoForParserServe
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEComunication200Info
import com.torvitor.pinsble.compents.pinsBLECommunication.commandFactory.PinsBLEComunicationInfo
import com.torvitor.pinsble.compents.pinsBLECommunication.commandOperator.PinsBLECommandOperatorType
import com.torvitor.pinsble.compents.pinsBLECommunication.responseCheck.PinsBLEAgreement
import com.torvitor.pinsble.compents.pinsBLEconnection.peripheral.PinsBLEDevice
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommand
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.PinsBLECommandType
import com.torvitor.pinsble.compents.pinsBLEconnection.writeRead.preHandshake

/**
 * Public entry point: the device goes only to the 200 builder, which uses its agreement for the
 * command label.
 */
fun PinsBLECommandReformer.Companion.reformCommandsForChargeLogParserServe(
    info: PinsBLECommandInfoForParserServe,
    device: PinsBLEDevice,
    type: PinsBLECommandType = PinsBLECommandType.paserSevice
): List<PinsBLECommand> {
    return commandsForControllerParserServerWhen200(info, device, type)
}

//WHEN300
internal fun commandsForControllerParserServerWhen300(
    info: PinsBLECommandInfoForParserServe,
    deviceAgreement: PinsBLEAgreement,
    stepLength: Int = 20,
    type: PinsBLECommandType = PinsBLECommandType.paserSevice
): List<PinsBLECommand> {
    val cmds = mutableListOf<PinsBLECommand>()
    when (info.programType) {
        //pc握手
        PinsBLECommandOperatorType.preHandshake -> {
            val shakeHandCommand = preHandshake()
                .apply { label = "shake-hand-for-fetch-simutlator-type" }
            // The baler may return null, and then the handshake branch returns an empty list.
            deviceAgreement.createCommandBaler().reform(
                listOf(listOf(shakeHandCommand))
            )?.let { cmds.addAll(it) }
        }

        else -> {
            // Each command sleeps for the insDelay of the pack before it, so with delays 100 and
            // 200 the two commands sleep 0 and then 100; the last pack's delay is never used.
            var activeTime = 0
            info.params.forEachIndexed { index, it ->
                val insPack = it as PinsBLEComunicationInfo
                cmds.add(
                    PinsBLECommand(
                        value = insPack.insArray,
                        type = type,
                        sleepBeforeSend = activeTime,
                        responseLength = insPack.insReveiveLength,
                        crcValidateType = insPack.insCRC,
                        timeout = insPack.insTotalTimeout + 5_000,
                        retryCnt = 1,
                        label = "v4_que_${index}",
                        index = index + 1)
                )
                //判断打包时间
                activeTime = insPack.insDelay
            }
        }
    }
    return cmds
}

//WHEN200
internal fun commandsForControllerParserServerWhen200(
    info: PinsBLECommandInfoForParserServe,
    device: PinsBLEDevice,
    type: PinsBLECommandType = PinsBLECommandType.paserSevice
): List<PinsBLECommand> {
    val cmds = mutableListOf<PinsBLECommand>()
    when (info.programType) {
        //pc握手
        PinsBLECommandOperatorType.pcHandShake -> {
            val shakeHandCommand = preHandshake()
                .apply { label = "shake-hand-for-fetch-simutlator-type" }
            cmds.addAll(listOf(shakeHandCommand))
        }

        else -> {
            // activeTime carries across pack boundaries as well as sub-commands, so the first
            // sub-command of a pack waits for the last delay of the previous pack.
            var activeTime = 0
            info.params.forEachIndexed { index, it ->
                val insPack = it as PinsBLEComunicationInfo
                // A pack with an empty insBody adds no commands and leaves activeTime unchanged,
                // so its insDelay is dropped.
                val commands = mutableListOf<PinsBLECommand>()
                insPack.insBody.forEachIndexed { subIndex, subPack ->
                    val subCmd = subPack as PinsBLEComunication200Info
                    // the last sub command also waits for the delay of the whole instruction
                    val delay = if (subIndex == insPack.insBody.size - 1) {
                        // With sub delays 10 and 20 and insDelay 100, the sub-commands set delays
                        // of 10 and 120, so the next commands sleep 10 and then 120.
                        subCmd.delay + insPack.insDelay
                    } else {
                        subCmd.delay
                    };
                    commands.add(
                        PinsBLECommand(
                            value = subCmd.content,
                            type = type,
                            label = type.name + "_" + device.deviceAgreement.rawValue,
                            sleepBeforeSend = activeTime,
                            retryCnt = subCmd.retryCount,
                            crcValidateType = subCmd.CRCCheck,
                            responseLength = subCmd.receiveLength,
                            timeout = subCmd.receiveTimeout + 5_000,
                            index = index + 1
                        )
                    )
                    activeTime = delay
                }
                cmds.addAll(commands)
            }
        }
    }
    return cmds
}
