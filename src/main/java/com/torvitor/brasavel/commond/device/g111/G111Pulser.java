/*
 * Pulser for the G111 board. loadData fills the telemeter from a raw telemetry frame, and getModel
 * and the recovery commands read their values from it. Parameter recovery sends two
 * base-programming frames in sequence: normal mode, then magnet mode. Each frame is built from the
 * current telemeter values and executed on the shared command service.
 */
package com.torvitor.brasavel.commond.device.g111;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g111.struct.Telemeter;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;

public class G111Pulser extends BasePulser {
    public Telemeter telemeter = new Telemeter();

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public int getAckLength() {
        return G111ConstData.ACK_LENGTH;
    }

    @Override
    public void loadData(byte[] tele, byte[] other) {
        // Only the telemetry bytes are used; the second array is ignored.
        telemeter.setSource(tele);
    }

    @Override
    public Command runParamRecovery() {
        // The magnet frame is sent only if the normal frame finished without error. A failure is
        // returned at once, so callers see whichever command stopped the sequence.
        Command cmd = baseProgram(G111ConstData.BASEPRO_NORMAL);
        if (cmd.doneError()) {
            return cmd;
        }
        return baseProgram(G111ConstData.BASEPRO_MAGNET);
    }

    /**
     * 基本程式化
     */
    private Command baseProgram(int type) {
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(G111ConstData.CMD_BASEPRO);
        builder.addParamInfo(type);
        if (type == G111ConstData.BASEPRO_NORMAL) {
            // 普通
            builder.addParamInfo(telemeter.normalAmplitude.intValue());
            builder.addParamInfo(telemeter.normalFrequency.intValue());
            builder.addParamInfo(telemeter.normalPulseWidth.intValue());
            builder.addParamInfo(telemeter.normalStimulateTime.intValue());
            builder.addParamInfo(telemeter.normalIntervalTime.intValue());
        } else {
            // 强磁
            builder.addParamInfo(telemeter.magnetAmplitude.intValue());
            builder.addParamInfo(telemeter.magnetFrequency.intValue());
            builder.addParamInfo(telemeter.magnetPulseWidth.intValue());
            builder.addParamInfo(telemeter.magnetStimulateTime.intValue());
            // The magnet set has no interval time, so 0 fills that slot and both frames keep the
            // same field positions.
            builder.addParamInfo(0);
        }

        // The flag is written with width 2, matching its two-wide Int(2) field in Telemeter.
        builder.addParamInfo(telemeter.flag.intValue(), 2);
        builder.addParamInfo(telemeter.softstartTime.intValue());

        Command cmd = builder.build(3);
        // The executed command is returned so the caller can check doneError.
        commandService.execute(cmd);
        return cmd;
    }
}
