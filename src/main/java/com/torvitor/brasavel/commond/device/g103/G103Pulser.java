/*
 * Holds the parsed state of a G103 pulser: a main Telemeter, sixteen program-group slots and a
 * SupplementTelemeter, all filled from one byte buffer by loadData. The buffer is read strictly in
 * sequence: the telemeter comes first, then one ProgramGroupInfo for each index where
 * telemeter.groupSet.isBitValue0(i) is false, then the supplement. The groupSet must be parsed
 * before the groups are sliced, because it decides how many bytes they take. getModel reads from
 * the telemeter, so it reflects the last loadData. runParamRecovery builds a recovery command and
 * sends it through the inherited commandService.
 */
package com.torvitor.brasavel.commond.device.g103;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g103.struct.ProgramGroupInfo;
import com.torvitor.brasavel.commond.device.g103.struct.SupplementTelemeter;
import com.torvitor.brasavel.commond.device.g103.struct.Telemeter;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class G103Pulser extends BasePulser {

    public Telemeter telemeter = new Telemeter();
    public SupplementTelemeter supplementTelemeter = new SupplementTelemeter();
    public List<ProgramGroupInfo> programGroupInfos = new ArrayList<>(16);

    {
        for (int i = 0; i < 16; i++) {
            programGroupInfos.add(null);
        }
    }

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] bytes0, byte[] bytes1) {
        int start = 0;
        int offset = start + telemeter.length();
        // Arrays.copyOfRange pads with zeros when bytes0 is shorter than the range and throws if
        // start is past the array's end.
        byte[] bytes = Arrays.copyOfRange(bytes0, start, offset);
        telemeter.setSource(bytes);

        start = offset;
        for (int i = 0; i < 16; i++) {
            if (telemeter.groupSet.isBitValue0(i)) {
                // Absent groups are set back to null so a group from an earlier load does not
                // linger.
                programGroupInfos.set(i, null);
                continue;
            }
            ProgramGroupInfo programGroupInfo = new ProgramGroupInfo();
            // Each present group advances start by its own length, so the offset of group i
            // depends on how many earlier groups are present.
            offset = start + programGroupInfo.length();
            byte[] pst = Arrays.copyOfRange(bytes0, start, offset);
            programGroupInfo.setSource(pst);
            start = offset;
            programGroupInfos.set(i, programGroupInfo);
        }

        // The supplement begins right after the last present group; e.g. with only groups 0 and 3
        // present it starts at telemeter.length() plus two ProgramGroupInfo lengths.
        byte[] stm = Arrays.copyOfRange(bytes0, start, start + supplementTelemeter.length());
        supplementTelemeter.setSource(stm);
    }

    @Override
    public Command runParamRecovery() {
        // The payload is the CMD_PARAMRECOVER code followed by 3, 2, 0 and 0, added in that order.
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(G103ConstData.CMD_PARAMRECOVER);
        builder.addParamInfo(3);
        builder.addParamInfo(2);
        builder.addParamInfo(0);
        builder.addParamInfo(0);
        Command command = builder.build(13);
        commandService.execute(command);
        // Returns the same Command that was just executed.
        return command;
    }

    @Override
    public int getAckLength() {
        return 26;
    }

}
