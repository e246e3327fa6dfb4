/*
 * Drives a G111 device from its loaded telemetry: loadData fills the Telemeter and getModel reads
 * it. runParamRecovery writes the base program back by sending the telemetry's normal and magnet
 * parameter sets as two CMD_BASEPRO commands. The second command goes out only when the first
 * succeeds.
 */
package com.torvitor.gardaza.support.command.device.g111;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g111.struct.Telemeter;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;

public class G111Pulser extends BasePulser {

    /**
     * Every value baseProgram sends comes from here, so recovery resends whatever loadData last
     * stored.
     */
    public Telemeter telemeter = new Telemeter();

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] telemeterData, byte[] programData) {
        telemeter.setSource(telemeterData);
    }

    @Override
    public Command runParamRecovery() {
        // Normal set first; if it fails, that command is returned and the magnet set is never
        // sent.
        Command command = baseProgram(G111ConstData.BASEPRO_NORMAL);
        if (command.doneError()){
            return command;
        }
        // On this path the returned command reflects only the magnet step.
        return baseProgram(G111ConstData.BASEPRO_MAGNET);
    }
    /**
     * Builds a frame of command code, style, five parameter values, flag and soft-start time,
     * executes it and returns it so callers can check doneError.
     */
    private Command baseProgram(int style){
        CommandBuilder commandBuilder = new CommandBuilder();
        commandBuilder.addParamInfo(G111ConstData.CMD_BASEPRO);
        commandBuilder.addParamInfo(style);
        if(style==G111ConstData.BASEPRO_NORMAL){
            commandBuilder.addParamInfo(telemeter.normalAmplitude.intValue());
            commandBuilder.addParamInfo(telemeter.normalFrequency.intValue());
            commandBuilder.addParamInfo(telemeter.normalPulseWidth.intValue());
            commandBuilder.addParamInfo(telemeter.normalStimulateTime.intValue());
            commandBuilder.addParamInfo(telemeter.normalIntervalTime.intValue());
        }else {
            commandBuilder.addParamInfo(telemeter.magnetAmplitude.intValue());
            commandBuilder.addParamInfo(telemeter.magnetFrequency.intValue());
            commandBuilder.addParamInfo(telemeter.magnetPulseWidth.intValue());
            commandBuilder.addParamInfo(telemeter.magnetStimulateTime.intValue());
            // The magnet set has no interval, so a zero fills that slot and both frames keep the
            // same layout.
            commandBuilder.addParamInfo(0);
        }
        // Flag and soft-start time follow both branches, so they sit at the same place in either
        // frame.
        commandBuilder.addParamInfo(telemeter.flag.intValue(),2);
        commandBuilder.addParamInfo(telemeter.softstartTime.intValue());

        Command command = commandBuilder.build(3);
        commandService.execute(command);
        return command;
    }



    @Override
    public int getAckLength() {
        return G111ConstData.ACK_LENGTH;
    }
}
