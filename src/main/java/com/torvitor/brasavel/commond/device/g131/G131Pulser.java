/*
 * Pulser for the G131 family that holds the parsed telemetry. loadData slices the head array in
 * order: a Telemeter, then up to 16 GxParam blocks chosen by the Telemeter's group bits, then a
 * Telemeter2. getModel reads the model field, so it needs loadData to run first.
 */
package com.torvitor.brasavel.commond.device.g131;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g131.struct.Telemeter;
import com.torvitor.brasavel.commond.device.g131.struct.Telemeter2;
import com.torvitor.brasavel.commond.device.g131.struct.programGroup.GxParam;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class G131Pulser extends BasePulser {

    public Telemeter telemeter = new Telemeter();
    /**
     * Keeps one slot per group, so a group's index is its bit number; absent groups hold null.
     */
    public List<GxParam> gxParams = new ArrayList<>(16);
    public Telemeter2 telemeter2 = new Telemeter2();

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] head, byte[] body) {
        int pos = 0;
        // Java evaluates arguments left to right, so the start is the old pos and pos then moves
        // past this struct; every later slice depends on this offset. Arrays.copyOfRange pads with
        // zeros when head is too short.
        telemeter.setSource(Arrays.copyOfRange(head, pos, pos += telemeter.length()));

        gxParams.clear();
        for (int i = 0; i < 16; i++){
            // A GxParam is read only when isBitValue0(i) is false. Example: if only groups 0 and 3
            // are read, the list holds GxParam objects at indices 0 and 3 and nulls in the other
            // 14 slots.
            if(telemeter.group.isBitValue0(i)) {
                gxParams.add(null);
            } else {
                GxParam p = new GxParam();
                p.setSource(Arrays.copyOfRange(head, pos, pos += p.length()));
                gxParams.add(p);
            }
        }

        // Telemeter2 starts right after the last GxParam that was read, so its offset changes with
        // how many groups are present.
        telemeter2.setSource(Arrays.copyOfRange(head, pos, pos += telemeter2.length()));
    }

    @Override
    public Command runParamRecovery() {
        // The command code and four values are added in order and passed to build(6); the Command
        // comes back from commandService.execute.
        CommandBuilder commandBuilder = new CommandBuilder();
        commandBuilder.addParamInfo(G131ConstData.CMD_PARAMRECOV);
        commandBuilder.addParamInfo(1);
        commandBuilder.addParamInfo(2);
        commandBuilder.addParamInfo(0);
        commandBuilder.addParamInfo(0);
        return commandService.execute(commandBuilder.build(6));
    }

    @Override
    public int getAckLength() {
        return G131ConstData.ACK_LENGTH;
    }
}
