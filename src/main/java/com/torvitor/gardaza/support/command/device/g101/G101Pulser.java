/*
 * G101 handler that keeps the last raw status in a Telemeter and replays its stored settings to
 * the device. loadData parses bytes into the telemeter, and getModel and runParamRecovery then
 * read from it, so loadData must come first. setCommandService must also be called before
 * runParamRecovery, since both program steps run through commandService.
 */
package com.torvitor.gardaza.support.command.device.g101;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g101.struct.Telemeter;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;

public class G101Pulser extends BasePulser {
    public Telemeter telemeter = new Telemeter();

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    /**
     * Only the first argument is handed to the telemeter through setSource; later field reads come
     * from those bytes.
     */
    public void loadData(byte[] data, byte[] cacheData) {
        telemeter.setSource(data);
    }


    @Override
    public Command runParamRecovery() {
        Command cmd = baseProgram();
        if (cmd.doneError()) {
            return cmd;
        }
        cmd = specProgram();
        return cmd;
    }

    /**
     * After CMD_BASEPRO come amplitude, frequency, pulseWidth, bitValue(6) of
     * shellAndSoftstartTime, polarity, then the six top/bottom limits. The value returned by
     * commandService.execute is passed back.
     */
    private Command baseProgram() {
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(G101ConstData.CMD_BASEPRO);
        builder.addParamInfo(telemeter.amplitude.intValue());
        builder.addParamInfo(telemeter.frequency.intValue());
        builder.addParamInfo(telemeter.pulseWidth.intValue());
        builder.addParamInfo(telemeter.shellAndSoftstartTime.bitValue(6));
        builder.addParamInfo(telemeter.electorPolarity.intValue());
        builder.addParamInfo(telemeter.amplitudeTop.intValue());
        builder.addParamInfo(telemeter.amplitudeBottom.intValue());
        builder.addParamInfo(telemeter.frequencyTop.intValue());
        builder.addParamInfo(telemeter.frequencyBottom.intValue());
        builder.addParamInfo(telemeter.pulseWidthTop.intValue());
        builder.addParamInfo(telemeter.pulseWidthBottom.intValue());
        Command cmd = builder.build(3);
        return commandService.execute(cmd);
    }

    /**
     * Unlike baseProgram, this returns cmd itself rather than the value returned by execute.
     */
    private Command specProgram() {
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(G101ConstData.CMD_SPECPRO);
        // flag and clock are passed with a second argument of 2, matching their size in Telemeter.
        builder.addParamInfo(telemeter.flag.intValue(), 2);
        builder.addParamInfo(telemeter.loopOpenTime.intValue());
        builder.addParamInfo(telemeter.loopIntervalTime.intValue());
        builder.addParamInfo(telemeter.autoStartTime.intValue());
        builder.addParamInfo(telemeter.autoStopTime.intValue());

        // Only the low four bits are sent, so a stored 0x5A yields 10.
        int week = telemeter.shellAndSoftstartTime.intValue();
        builder.addParamInfo(week & 15);
        builder.addParamInfo(telemeter.clock.intValue(), 2);

        builder.addParamInfo(telemeter.amplitudeTop.intValue());
        builder.addParamInfo(telemeter.amplitudeBottom.intValue());
        builder.addParamInfo(telemeter.frequencyTop.intValue());
        builder.addParamInfo(telemeter.frequencyBottom.intValue());
        builder.addParamInfo(telemeter.pulseWidthTop.intValue());
        builder.addParamInfo(telemeter.pulseWidthBottom.intValue());

        Command cmd = builder.build(3);
        commandService.execute(cmd);
        return cmd;
    }

    @Override
    public int getAckLength() {
        return G101ConstData.ACK_LENGTH;
    }


}
