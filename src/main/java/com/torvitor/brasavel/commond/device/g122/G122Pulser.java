/*
 * Keeps the parsed state of a g122 device and fills it from telemetry bytes. The constructor
 * registers the two supplement structs with a StructHelper under the G122 and G122R model keys and
 * pre-fills sixteen program-group slots. loadData parses Telemeter at offset 0, then one
 * ProgramGroupInfo per set bit in groupSet, then the supplement struct for the current model, each
 * starting where the previous one ended. runParamRecovery reads groupActID from that Telemeter, so
 * it reflects the last loadData call. hasBluetooth parses its own Reply from the ack bytes instead
 * of using the reply field.
 */
package com.torvitor.brasavel.commond.device.g122;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.bluetooth.ProtocolEvent;
import com.torvitor.brasavel.bluetooth.ProtocolException;
import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.commond.device.IPulser;
import com.torvitor.brasavel.commond.device.g122.struct.ProgramGroupInfo;
import com.torvitor.brasavel.commond.device.g122.struct.Reply;
import com.torvitor.brasavel.commond.device.g122.struct.SupplementTelemeter;
import com.torvitor.brasavel.commond.device.g122.struct.SupplementTelemeterR;
import com.torvitor.brasavel.commond.device.g122.struct.Telemeter;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;
import com.torvitor.brasavel.commond.parse.parse.StructHelper;

import java.util.ArrayList;
import java.util.List;

public class G122Pulser extends BaseBlePulser
            implements IPulser{

    /**
     * 所有的附加的远程参数集合
     * */
    public SupplementTelemeter supplementTelemeter;
    public SupplementTelemeterR supplementTelemeterR;


    public Reply reply = new Reply();//快速应答结构
    public Telemeter telemeter = new Telemeter();//主远程参数结构

    public List<ProgramGroupInfo> programGroupInfos = new ArrayList<>(16);//组合程控参数集合

    public StructHelper structHelper;

    public G122Pulser(){

        supplementTelemeter = new SupplementTelemeter();
        supplementTelemeterR = new SupplementTelemeterR();

        structHelper = new StructHelper();
        structHelper.addStruct(StimulatorConst.MODEL_G122,supplementTelemeter);
        structHelper.addStruct(StimulatorConst.MODEL_G122R,supplementTelemeterR);

        // ArrayList(16) only sets capacity, so the sixteen nulls are what make set(i) in loadData
        // valid for i from 0 to 15. Without them it would throw IndexOutOfBoundsException.
        for (int i=0;i<16;i++){
            programGroupInfos.add(null);
        }

    }

    @Override
    public boolean hasBluetooth() {
        byte[] data=commandService.getAckData();
        Reply ackReply = new Reply();
        ackReply.setSource(data);
        // When bit 12 of indicate is 1 the method throws, so it never returns false.
        if (ackReply.indicate.isBitValue1(12)) {
            throw new ProtocolException(ProtocolEvent.MSG_PULSER_BLUETOOTH_ERROR);
        }
        return true;
    }

    @Override
    public Command queryAuthorInfo() {
        return null;
    }

    @Override
    public Command runParamRecovery() {
        CommandBuilder cb = new CommandBuilder();
        cb.addParamInfo(G122ConstData.CMD_PARAMRECOVER);
        cb.addParamInfo(0x3);
        cb.addParamInfo(0x77);

        cb.addParamInfo(telemeter.groupActID.intValue());//此组进行恢复
        Command command = cb.build(21);
        commandService.execute(command);
        return command;
    }


    @Override
    public void loadData(byte[] telemetreDstBuffer, byte[] dstBuffer) {

        //主参数
        int maxSize=16;
        telemeter.setSource(telemetreDstBuffer, 0);

        int begin = telemeter.length();
        for (int i=0;i<maxSize;i++){
            // A clear bit leaves the slot null and consumes no bytes. With only bits 0 and 2 set,
            // group 0 starts at telemeter.length(), group 2 starts directly after group 0, and
            // slot 1 stays null.
            if (telemeter.groupSet.isBitValue0(i)) {
                programGroupInfos.set(i,null);
                continue;
            }
            ProgramGroupInfo g=new ProgramGroupInfo();
            g.setSource(telemetreDstBuffer,begin);
            begin += g.length();
            programGroupInfos.set(i,g);
        }

        // Each call creates fresh instances and registers them again under the same model keys.
        // Only the struct matching the current model is parsed below, so the other keeps its newly
        // constructed content.
        supplementTelemeter=new SupplementTelemeter();
        supplementTelemeterR = new SupplementTelemeterR();

        structHelper.addStruct(StimulatorConst.MODEL_G122,supplementTelemeter);
        structHelper.addStruct(StimulatorConst.MODEL_G122R,supplementTelemeterR);

        // A model other than G122 or G122R parses no supplement block at all.
        if (commandService.getModel()==StimulatorConst.MODEL_G122){
            supplementTelemeter.setSource(telemetreDstBuffer,begin);
            begin += supplementTelemeter.length();
        } else if (commandService.getModel()==StimulatorConst.MODEL_G122R) {
            supplementTelemeterR.setSource(telemetreDstBuffer,begin);
            begin += supplementTelemeterR.length();
        }

        telemeter.writeToSource();

    }

    @Override
    public int getAckLength() {
        return G122ConstData.ACK_LENGTH;
    }
}
