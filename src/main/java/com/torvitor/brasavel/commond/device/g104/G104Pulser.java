/*
 * Holds the last parsed G104 state: one Telemeter frame, sixteen program-group slots and one
 * SupplementTelemeter, all filled by loadData from a single byte array. getModel reads the parsed
 * frame, so it reflects whatever loadData last stored. runParamRecovery builds a recovery command
 * and sends it through the inherited commandService.
 */
package com.torvitor.brasavel.commond.device.g104;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g104.struct.ProgramGroupInfo;
import com.torvitor.brasavel.commond.device.g104.struct.SupplementTelemeter;
import com.torvitor.brasavel.commond.device.g104.struct.Telemeter;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class G104Pulser extends BasePulser {
    public Telemeter telemeter = new Telemeter();
    public List<ProgramGroupInfo> programGroupInfos = new ArrayList<>(16);
    public SupplementTelemeter supplementTelemeter = new SupplementTelemeter();

    {
        // Pre-fills all 16 slots with null so loadData can call set(i, ...); set on an empty list
        // would throw IndexOutOfBoundsException.
        for (int i = 0; i < 16; i++) {
            programGroupInfos.add(null);
        }
    }

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] source, byte[] ack) {
        int offset = 0;
        byte[] temp;
        temp = Arrays.copyOfRange(source, offset, offset + telemeter.length());
        telemeter.setSource(temp);
        offset += telemeter.length();

        for (int i = 0; i < 16; i++) {
            // A group's record is present in source only when its groupSet bit is not 0. Active
            // groups are packed back to back in slot order, and skipped groups take no bytes.
            if (telemeter.groupSet.isBitValue0(i)) {
                programGroupInfos.set(i, null);
            } else {
                ProgramGroupInfo info = new ProgramGroupInfo();
                temp = Arrays.copyOfRange(source, offset, offset + info.length());
                info.setSource(temp);
                offset += info.length();
                programGroupInfos.set(i, info);
            }
        }

        // If source ends early, copyOfRange pads the tail with zero bytes rather than failing,
        // unless offset is already past the end.
        temp = Arrays.copyOfRange(source, offset, offset + supplementTelemeter.length());
        supplementTelemeter.setSource(temp);
    }


    @Override
    public int getAckLength() {
        return 26;
    }

    @Override
    public Command runParamRecovery() {
        CommandBuilder builder = new CommandBuilder();
        //对复位和恢复发送命令
        builder.addParamInfo(86);
        builder.addParamInfo(3);
        builder.addParamInfo(2);
        builder.addParamInfo(0);
        builder.addParamInfo(0);
        Command command = builder.build(22);
        commandService.execute(command);
        return command;
    }

}
