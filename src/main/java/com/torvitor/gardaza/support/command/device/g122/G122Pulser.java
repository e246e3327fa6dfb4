/*
 * Parses one device data block into telemetry, per-slot program group records and a model-specific
 * supplement. It also answers Bluetooth-capability and parameter-recovery requests through the
 * inherited commandService. loadData reads a Telemeter first, then one ProgramGroupInfo for each
 * set bit of its groupSet, then a SupplementTelemeter or SupplementTelemeterR chosen by the device
 * model. It stores the results in public fields. runParamRecovery reads telemeter.groupActID, so
 * it uses whatever the most recent loadData parsed.
 */
package com.torvitor.gardaza.support.command.device.g122;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.bluetooth.ProtocolEvent;
import com.torvitor.gardaza.support.bluetooth.ProtocolException;
import com.torvitor.gardaza.support.command.device.IPulser;
import com.torvitor.gardaza.support.command.device.g122.struct.ProgramGroupInfo;
import com.torvitor.gardaza.support.command.device.g122.struct.Reply;
import com.torvitor.gardaza.support.command.device.g122.struct.SupplementTelemeter;
import com.torvitor.gardaza.support.command.device.g122.struct.SupplementTelemeterR;
import com.torvitor.gardaza.support.command.device.g122.struct.Telemeter;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;
import com.torvitor.gardaza.support.command.parse.StructHelper;

import java.util.ArrayList;
import java.util.List;

public class G122Pulser extends BaseBlePulser implements IPulser {
    /**
     * hasBluetooth parses into its own local Reply, so this field is not updated by it.
     */
    public Reply reply = new Reply();
    public Telemeter telemeter = new Telemeter();
    public SupplementTelemeter supplementTelemeter = new SupplementTelemeter();
    public SupplementTelemeterR supplementTelemeterR = new SupplementTelemeterR();
    /**
     * One slot per bit of the 16-bit groupSet; slots for absent groups stay null.
     */
    public List<ProgramGroupInfo> programGroupInfos = new ArrayList<>(16);
    public StructHelper structHelper;
    public G122Pulser() {
        structHelper = new StructHelper();
        // Keys 0x1A and 0x21 share supplementTelemeter, while 0x1B and 0x20 share
        // supplementTelemeterR. These are the same model values that loadData tests.
        structHelper.addStruct(0x1A, supplementTelemeter);
        structHelper.addStruct(0x1B, supplementTelemeterR);
        structHelper.addStruct(0x21, supplementTelemeter);
        structHelper.addStruct(0x20, supplementTelemeterR);

        // Pre-filling 16 nulls lets loadData call set(i); set on an empty ArrayList would throw
        // IndexOutOfBoundsException.
        for (int i = 0;i < 16;i++) {
            programGroupInfos.add(null);
        }
    }

    @Override
    public boolean hasBluetooth() {
        // Reads the last acknowledgement in the Reply layout; bit 12 of indicate aborts with a
        // ProtocolException, and otherwise the result is true.
        byte[] data = commandService.getAckData();
        Reply reply = new Reply();
        reply.setSource(data);
        if(reply.indicate.isBitValue1(12)) {
            throw new ProtocolException(ProtocolEvent.MSG_PULSER_BLUETOOTH_ERROR);
        }
        return true;
    }

    @Override
    public Command runParamRecovery() {
        CommandBuilder commandBuilder = new CommandBuilder();
        // -79 is 0xB1 as a signed byte, the value of CMD_PARAMRECOVER.
        commandBuilder.addParamInfo(-79);
        commandBuilder.addParamInfo(3);
        commandBuilder.addParamInfo(119);
        // Taken from the last parsed telemeter, so this command is only meaningful after loadData.
        commandBuilder.addParamInfo(telemeter.groupActID.intValue());
        Command command = commandBuilder.build(21);
        commandService.execute(command);
        return command;
    }

    @Override
    public void loadData(byte[] data, byte[] poseLogData) {
        // index walks data sequentially, and each struct's length() advances it to the start of
        // the next block.
        int index = 0;
        telemeter.setSource(data, index);
        index += telemeter.length();
        for (int i = 0;i < 16;i++) {
            // Bits are read in slot order, so records must appear in data in that order; for
            // example, groupSet 0x0005 reads two consecutive records into slots 0 and 2.
            if (telemeter.groupSet.isBitValue0(i)) {
                programGroupInfos.set(i, null);
            } else {
                ProgramGroupInfo programGroupInfo = new ProgramGroupInfo();
                programGroupInfo.setSource(data, index);
                index += programGroupInfo.length();
                programGroupInfos.set(i, programGroupInfo);
            }
        }

        // New instances replace the public fields and are re-registered so structHelper points at
        // them; references obtained before this call keep the previous data.
        supplementTelemeter = new SupplementTelemeter();
        supplementTelemeterR = new SupplementTelemeterR();
        structHelper.addStruct(0x1A, supplementTelemeter);
        structHelper.addStruct(0x1B, supplementTelemeterR);
        structHelper.addStruct(0x21, supplementTelemeter);
        structHelper.addStruct(0x20, supplementTelemeterR);
        // Models outside these four parse no supplement, leaving both fresh structs unfilled.
        if(commandService.getModel() == 0x1A || commandService.getModel() == 0x21) {
            supplementTelemeter.setSource(data, index);
            index += supplementTelemeter.length();
        } else if(commandService.getModel() == 0x1B || commandService.getModel() == 0x20) {
            supplementTelemeterR.setSource(data, index);
            index += supplementTelemeterR.length();
        }
        telemeter.writeToSource();
    }

    @Override
    public int getAckLength() {
        // Same value as ACK_LENGTH.
        return 35;
    }

}
