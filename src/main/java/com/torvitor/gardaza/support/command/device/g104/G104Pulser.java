/*
 * Holds the parsed state of a G104 device and builds its parameter recovery command. loadData
 * fills telemeter first, then one ProgramGroupInfo for each group flagged in telemeter.groupSet,
 * then supplementTelemeter, slicing each from params at a running offset. getModel reads from
 * telemeter, so it reflects the last load.
 */
package com.torvitor.gardaza.support.command.device.g104;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g104.struct.ProgramGroupInfo;
import com.torvitor.gardaza.support.command.device.g104.struct.SupplementTelemeter;
import com.torvitor.gardaza.support.command.device.g104.struct.Telemeter;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class G104Pulser extends BasePulser {
    public Telemeter telemeter = new Telemeter();
    public List<ProgramGroupInfo> programGroupInfos = new ArrayList <>(16);
    public SupplementTelemeter supplementTelemeter = new SupplementTelemeter();

    {
        // Fills 16 null slots in advance so that loadData can call set(i) by index; calling set on
        // an empty list would throw.
        for (int i = 0; i < 16; i++) {
            programGroupInfos.add(null);
        }
    }

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] params, byte[] flag) {
        int offset = 0;
        telemeter.setSource(Arrays.copyOfRange(params, offset, offset + telemeter.length()));
        offset += telemeter.length();
        for (int i = 0; i < 16; ++i) {
            // Absent groups consume no bytes, so the offset only advances for present ones; with
            // groups 0 and 3 present, supplementTelemeter starts at telemeter.length() + 2 *
            // pgi.length().
            if (telemeter.groupSet.isBitValue0(i)) {
                programGroupInfos.set(i, null);
            } else {
                ProgramGroupInfo pgi = new ProgramGroupInfo();
                pgi.setSource(Arrays.copyOfRange(params, offset, offset + pgi.length()));
                offset += pgi.length();
                programGroupInfos.set(i, pgi);
            }
        }
        supplementTelemeter.setSource(Arrays.copyOfRange(params, offset, offset + supplementTelemeter.length()));
    }

    @Override
    public Command runParamRecovery() {
        CommandBuilder commandBuilder = new CommandBuilder();
        // The first byte equals G104ConstData.CMD_PARAMRECOVER.
        commandBuilder.addParamInfo(0x56);
        commandBuilder.addParamInfo(0x03);
        commandBuilder.addParamInfo(0x02);
        commandBuilder.addParamInfo(0x00);
        commandBuilder.addParamInfo(0x00);
        Command command = commandBuilder.build(22);
        // Sends the command through the inherited commandService before returning it.
        commandService.execute(command);
        return command;
    }

    @Override
    public int getAckLength() {
        return 26;
    }
}
