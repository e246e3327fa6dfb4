/*
 * Drives a G107 or G107R stimulator through the inherited command service. loadData splits an
 * acknowledgment buffer into the telemeter, up to 16 group records and a model-specific supplement
 * struct. The Bluetooth methods read the acknowledgment through G107RReply and send switch and
 * authorization commands. runParamRecovery reads the group ID that loadData left in telemeter, so
 * loadData should run first.
 */
package com.torvitor.brasavel.commond.device.G107R;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.bluetooth.ProtocolEvent;
import com.torvitor.brasavel.bluetooth.ProtocolException;
import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.commond.device.IBluetoothAbility;
import com.torvitor.brasavel.commond.device.g106.CmdEmptyData;
import com.torvitor.brasavel.commond.device.g122.BaseBlePulser;
import com.torvitor.brasavel.commond.device.g122.struct.BluetoothSwitch;
import com.torvitor.brasavel.commond.device.g122.struct.CmdBluetoothSwitch;
import com.torvitor.brasavel.commond.device.g122.struct.ProgramGroupInfo;
import com.torvitor.brasavel.commond.device.g122.struct.SupplementTelemeter;
import com.torvitor.brasavel.commond.device.g122.struct.SupplementTelemeterR;
import com.torvitor.brasavel.commond.device.g122.struct.Telemeter;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;
import com.torvitor.brasavel.commond.parse.parse.StructHelper;
import com.torvitor.base_common.utils.SpTools;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class G107RPulser extends BaseBlePulser implements IBluetoothAbility {

    public G107RReply reply = new G107RReply();

    public Telemeter telemeter = new Telemeter();

    public SupplementTelemeter supplementTelemeter = new SupplementTelemeter();

    public SupplementTelemeterR supplementTelemeterR = new SupplementTelemeterR();

    // 分组程控信息
    public List<ProgramGroupInfo> programGroupInfos = new ArrayList<>(16);

    // 补充遥测结构
    public StructHelper structHelper = new StructHelper();

    /**
     * The 16 null slots let loadData call set on any group index; without them List.set would
     * throw IndexOutOfBoundsException.
     */
    public G107RPulser() {
        this.structHelper.addStruct(StimulatorConst.MODEL_G107, supplementTelemeter);
        this.structHelper.addStruct(StimulatorConst.MODEL_G107R, supplementTelemeterR);
        for (int i = 0; i < 16; i++) {
            this.programGroupInfos.add(null);
        }
    }

    @Override
    public boolean hasBluetooth() {
        // Parses into a local reply and leaves the reply field alone; the method never returns
        // false, it either returns true or throws.
        byte[] source = this.commandService.getAckData();
        G107RReply reply = new G107RReply();
        reply.setSource(source);
        // 指示位 12 置位表示蓝牙异常
        boolean isBluetoothError = reply.indicate.isBitValue1(12);
        if (isBluetoothError) {
            throw new ProtocolException(ProtocolEvent.MSG_PULSER_BLUETOOTH_ERROR);
        }
        return true;
    }

    @Override
    public String openBluetooth() {
        // 发送蓝牙命令获取地址
        final String key = "KEY_NOT_NEED_AUTHENTICATION" + StimulatorConst.MODEL_NAME.get(StimulatorConst.MODEL_G107R);

       boolean isnotNeedAuthentication = SpTools.getBoolean(key,false);

        CmdBluetoothSwitch data = new CmdBluetoothSwitch();
        data.cmdType.setByte((byte) 0xB3);
        data.deviceType.setByte((byte) 2);
        BluetoothSwitch reBody = new BluetoothSwitch();
        for (int i = 0; i < 12; i++) {//获取macid
            data.mac[i].setInt(i);
        }
        reply = new G107RReply();
        reply.setSource(this.commandService.getAckData());
        // Only a device that passes isSupportBlueSafeOrDiff and has no saved skip flag gets
        // whitelist and pairing on with macType 0x23; every other case uses 0, 0 and 5.
        boolean ableBLESafe = isSupportBlueSafeOrDiff(reply);//获取是否支持
        if(ableBLESafe){
            if (!isnotNeedAuthentication) {
                //需要确权
                data.whiteFlag.setInt(1);//开启白名单模式
                data.pairFlag.setInt(1);//支持pair
                data.macType.setInt(0x23);//手机MAC是否参与配对和验证
            }else{
                data.whiteFlag.setInt(0);//关闭白名单模式
                data.pairFlag.setInt(0);//非配对模式 建立可通信连接就可以传送数据
                data.macType.setInt(5);//手机MAC是否参与配对和验证
            }
        }else{
            data.whiteFlag.setInt(0);
            data.pairFlag.setInt(0);
            data.macType.setInt(5);
        }
        Random rand = new SecureRandom();
        // Six SecureRandom digits from 0 to 9 go into the pair password and are copied to
        // tempRandom, so the same digits stay readable on the instance.
        for (int i = 0; i < 6; i++) {
            int tp = rand.nextInt(10);
            data.pairPwd[i].setInt(tp);
            tempRandom[i] = (byte) tp;
        }
        data.broadcastInteval.setInt(0);//初始广播间隔
        data.bleKeepTime.setInt(4);//保持连接时间
        // Same three cases as above: only the authenticated case sets operationType to 0001 1101,
        // which differs from 0001 0101 by the bit of value 8.
        if(ableBLESafe){
            if(!isnotNeedAuthentication) {
                data.operationType.setBinary("0001 1101");//本次操作中的动作
            }else{
                data.operationType.setBinary("0001 0101");
            }
        }else{
            data.operationType.setBinary("0001 0101");
        }
        data.broadcastKeepTime.setInt(1);//广播保持时间
        data.bleMode.setInt(0);
        data.broadcastIntevalSlow.setInt(3);//慢速广播间隔
        Command command = Command.newCommand(data, reBody);
        this.commandService.execute(command, false);

        // Both a failed command and a returned MAC string shorter than 12 characters give null.
        if (command.doneError()) {
            return null;
        }

        StringBuilder builder = new StringBuilder(reBody.mac.stringValue());
        if (builder.length() < 12) {
            return null;
        }
        // Colons go in from right to left at 10, 8, 6, 4 and 2 so that earlier offsets do not
        // shift: AABBCCDDEEFF becomes AA:BB:CC:DD:EE:FF.
        for (int i = 10; i > 0; i -= 2) {
            builder.insert(i, ':');
        }

        return builder.toString();
    }

    @Override
    public Command queryAuthorInfo() {
        // Only builds the command; unlike runParamRecovery it does not execute it, so the caller
        // must run it.
        final CmdEmptyData data = new CmdEmptyData();
        data.cmd.setInt(0x8400); // 刺激器端 0084
        return Command.newCommand(data, 8);
    }

    @Override
    public void loadData(byte[] ackData, byte[] maintData) {
        this.telemeter.setSource(ackData, 0);
        int lastOffset = this.telemeter.length();

        // Group records follow the telemeter back to back, one for each set bit of groupSet, and a
        // cleared bit stores null and uses no bytes; with bits 0 and 3 set, group 0 starts at
        // telemeter.length() and group 3 right after it.
        for (int i = 0; i < 16; i++) {
            if (this.telemeter.groupSet.isBitValue0(i)) {
                this.programGroupInfos.set(i, null);
            } else {
                ProgramGroupInfo info = new ProgramGroupInfo();
                info.setSource(ackData, lastOffset);
                lastOffset += info.length();
                this.programGroupInfos.set(i, info);
            }
        }

        // Fresh supplement structs are made and registered on every load; only the one matching
        // commandService.getModel() is parsed after the groups, and for any other model neither is
        // parsed.
        this.supplementTelemeter = new SupplementTelemeter();
        this.supplementTelemeterR = new SupplementTelemeterR();

        structHelper.addStruct(StimulatorConst.MODEL_G107, supplementTelemeter);
        structHelper.addStruct(StimulatorConst.MODEL_G107R, supplementTelemeterR);
        if(commandService.getModel()==StimulatorConst.MODEL_G107){
            this.supplementTelemeter .setSource(ackData, lastOffset);
            this.supplementTelemeter .length();
    }
    else if(commandService.getModel()==StimulatorConst.MODEL_G107R){

            this.supplementTelemeterR.setSource(ackData, lastOffset);
        this.supplementTelemeterR.length();
    }
        this.telemeter.writeToSource();
    }

    @Override
    public int getAckLength() {
        // Matches the 35 given by the size arguments of G107RReply's fields.
        return 35;
    }

    @Override
    public Command runParamRecovery() {
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo((byte) 0xB1);
        builder.addParamInfo(0x03);
        builder.addParamInfo(0x77);
        // Uses the active group ID from the last loadData, and executes the command before
        // returning it.
        builder.addParamInfo(telemeter.groupActID.intValue());
        Command command = builder.build(21);
        commandService.execute(command);
        return command;
    }
    public byte[] tempRandom = new byte[6];
    public static boolean isSupportBlueSafeOrDiff(G107RReply reply) {
        // The protocol version is major times 10 plus minor, so 1 and 1 give 11 and pass while 1
        // and 0 give 10 and fail; memType bit 1 must also be set.
        int version = reply.protocolVersion1.intValue() * 10 + reply.protocolVersion2.intValue();
        return reply.memType.isBitValue1(1) && version >= 11;
    }

}
