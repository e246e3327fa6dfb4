/*
 * Drives parameter recovery for the G101A pulser from stored telemetry. loadData parses a main and
 * a cached response into two Telemeter structs, and runParamRecovery then rebuilds two commands
 * from the main telemetry fields, sending the base program first and the spectrum program only if
 * the base one did not end in error. The mode byte of the base program comes from
 * G101AParamParser.isVoltageMode, which reads the cached telemetry of the pulser that
 * ProtocolFactory returns for 5.
 */
package com.torvitor.gardaza.support.command.device.g101a;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g101a.struct.Telemeter;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;

public class G101APulser extends BasePulser {

    public Telemeter telemeter = new Telemeter();
    public Telemeter telemeterCache = new Telemeter();

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] telemeterResponse, byte[] telemeterResponseCache) {
        this.telemeter.setSource(telemeterResponse);
        // Without a separate cache both structs parse the same array, so the cached flag matches
        // the main one.
        if (telemeterResponseCache == null) {
            telemeterResponseCache = telemeterResponse;
        }
        this.telemeterCache.setSource(telemeterResponseCache);
    }

    @Override
    public Command runParamRecovery() {

        // The spectrum program is skipped when the base one reports an error; the returned command
        // is the last one executed, so callers see either that failure or the spectrum result.
        Command command = baseProgram();
        if (command.doneError()) {
            return command;
        }

        command = specProgram();

        return command;
    }

    private Command baseProgram() {
        CommandBuilder builder = new CommandBuilder();

        builder.addParamInfo(G101AConstData.CMD_BASEPRO);//cmd
        // Zero in voltage mode, otherwise 0x80 with only bit 7 set.
        builder.addParamInfo(G101AParamParser.isVoltageMode() ? 0 : 0b10000000);//base
        builder.addParamInfo(telemeter.amplitude.intValue());
        builder.addParamInfo(telemeter.frequency.intValue());
        builder.addParamInfo(telemeter.pulseWidth.intValue());
        // Only the value from bitValue(6) of the combined shell and soft-start byte goes here; the
        // spectrum program sends its low four bits instead.
        builder.addParamInfo(telemeter.shellAndSoftstartTime.bitValue(6));
        builder.addParamInfo(telemeter.electorPolarity.intValue());
        builder.addParamInfo(telemeter.amplitudeTop.intValue());
        builder.addParamInfo(telemeter.amplitudeBottom.intValue());
        builder.addParamInfo(telemeter.frequencyTop.intValue());
        builder.addParamInfo(telemeter.frequencyBottom.intValue());
        builder.addParamInfo(telemeter.pulseWidthTop.intValue());
        builder.addParamInfo(telemeter.pulseWidthBottom.intValue());
        Command command = builder.build(3);
        commandService.execute(command);
        return command;
    }

    private Command specProgram() {
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(G101AConstData.CMD_SPECPRO);//cmd
        // flag and clock are the only parameters given a size of 2; every other parameter uses the
        // single-argument form.
        builder.addParamInfo(telemeter.flag.intValue(), 2);
        builder.addParamInfo(telemeter.loopOpenTime.intValue());//开路时间
        //interval
        builder.addParamInfo(telemeter.loopIntervalTime.intValue());
        builder.addParamInfo(telemeter.autoStartTime.intValue());
        builder.addParamInfo(telemeter.autoStopTime.intValue());
        //soft start and shell
        builder.addParamInfo(telemeter.shellAndSoftstartTime.intValue() & 0xF);
        builder.addParamInfo(telemeter.clock.intValue(), 2);
        builder.addParamInfo(telemeter.amplitudeTop.intValue());
        builder.addParamInfo(telemeter.amplitudeBottom.intValue());
        //freq
        builder.addParamInfo(telemeter.frequencyTop.intValue());
        builder.addParamInfo(telemeter.frequencyBottom.intValue());
        //pulse
        builder.addParamInfo(telemeter.pulseWidthTop.intValue());
        builder.addParamInfo(telemeter.pulseWidthBottom.intValue());
        Command command = builder.build(3);
        commandService.execute(command);

        return command;
    }

    @Override
    public int getAckLength() {
        return 21;
    }
}
