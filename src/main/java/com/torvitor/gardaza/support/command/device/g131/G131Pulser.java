/*
 * Models a G131 device whose loadData splits one response buffer into a Telemeter header, up to
 * sixteen packed GxParam blocks and a trailing Telemeter2. The header's group field decides which
 * blocks are present, and getModel reads the header, so it reflects the last loadData call.
 * runParamRecovery builds a fixed parameter-recovery command and runs it through the inherited
 * command service.
 */
package com.torvitor.gardaza.support.command.device.g131;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g131.struct.Telemeter;
import com.torvitor.gardaza.support.command.device.g131.struct.Telemeter2;
import com.torvitor.gardaza.support.command.device.g131.struct.programGroup.GxParam;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class G131Pulser extends BasePulser {
    public Telemeter telemeter = new Telemeter();
    public List<GxParam> gxParams = new ArrayList<>(16);
    public Telemeter2 telemeter2 = new Telemeter2();

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] data, byte[] programList) {
        // telemeter
        int telemeterLength = telemeter.length();
        // copyOfRange pads with zeros past the end of data, so a short buffer yields zeroed
        // fields, but a start offset beyond its length throws.
        byte[] telemeterData = Arrays.copyOfRange(data, 0, 0 + telemeterLength);
        telemeter.setSource(telemeterData);
        int gxParamStart = 0 + telemeter.length();
        // gxparams
        gxParams.clear();
        // The list always ends with 16 entries, index i matching bit i of group; only set bits
        // consume bytes, so with bits 0 and 2 set two blocks sit back to back.
        for (int i = 0; i < 16; i++) {
            if (telemeter.group.isBitValue0(i)) {
                // 空
                gxParams.add(null);
            } else {
                // 有组
                GxParam gxParam = new GxParam();
                byte[] gxData = Arrays.copyOfRange(data, gxParamStart, gxParamStart + gxParam.length());
                gxParam.setSource(gxData);
                gxParamStart += gxParam.length();
                gxParams.add(gxParam);
            }
        }
        // telemeter2
        byte[] telemeter2Data = Arrays.copyOfRange(data, gxParamStart, gxParamStart + telemeter2.length());
        telemeter2.setSource(telemeter2Data);
    }

    @Override
    public Command runParamRecovery() {
        // 创建命令
        CommandBuilder commandBuilder = new CommandBuilder();
        // 00
        commandBuilder.addParamInfo(G131ConstData.CMD_PARAMRECOV);
        // 01
        commandBuilder.addParamInfo(1);
        // 02
        commandBuilder.addParamInfo(2);
        // 03
        commandBuilder.addParamInfo(0);
        // 04
        commandBuilder.addParamInfo(0);
        Command command = commandBuilder.build(6);
        return commandService.execute(command);
    }
    @Override
    public int getAckLength() {
        return G131ConstData.ACK_LENGTH;
    }
}
