/*
 * Drives a G106-family pulse generator over Bluetooth. openBluetooth starts a switch command from
 * a fixed byte template, picks its flags from the device's stored acknowledgement, runs it, and
 * returns the MAC address from the reply as colon-separated hex. The command it builds is kept in
 * a field so responseData can return it later. hasBluetooth and isSupportSafe read the
 * acknowledgement held by commandService, while getModel reads the telemetry that loadData fills.
 */
package com.torvitor.brasavel.commond.device.g106;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.bluetooth.ProtocolEvent;
import com.torvitor.brasavel.bluetooth.ProtocolException;
import com.torvitor.brasavel.commond.StimulatorConst;
import com.torvitor.brasavel.commond.device.IBluetoothAbility;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g111.struct.Telemeter;
import com.torvitor.brasavel.commond.device.g114.struct.Reply;
import com.torvitor.brasavel.utils.UiUtils;
import com.torvitor.base_common.utils.JsonTools;
import com.torvitor.base_common.utils.SpTools;
import com.torvitor.base_log.config.LogConst;
import com.torvitor.base_log.log.LogUtils;
import com.torvitor.base_log.logFile.LogStorePrinter;

import java.security.SecureRandom;

public class G106Pulser extends BasePulser implements IBluetoothAbility {

    /**
     * Null until openBluetooth runs. After that it holds the last switch command, even one that
     * ended in error.
     */
    Command command=null;
    /**
     * Refreshed only for the G106RS model, with the same six digits that go out as the pairing
     * password.
     */
    public byte[] tempRandom=new byte[6];
    /**
     * Initial frame content: openBluetooth loads it with setSource and then overwrites selected
     * fields.
     */
    byte[] bytes={-41, 2, 21, 0, 1, 2, 3, 4, 5, 5, 0, 0
            , 1, 2, 3, 4, 5, 6, 0, 4, 1, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            , 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    public Telemeter telemeter = new Telemeter();

    @Override
    public String openBluetooth() {
        CmdBlueSwithG106RS cmd= new CmdBlueSwithG106RS();
        boolean notNeedAuthentication= SpTools.getBoolean("KEY_NOT_NEED_AUTHENTICATION"+ StimulatorConst.MODEL_NAME.get(StimulatorConst.MODEL_G106RS),false);
        cmd.setSource(bytes);
        G106RSReply reply=new G106RSReply();
        reply.setSource(commandService.getAckData());
        // For any other model the template values are sent unchanged and tempRandom is not
        // refreshed.
        if (commandService.getModel()==StimulatorConst.MODEL_G106RS){
            postLog("组装G106RS激活蓝牙指令");
            if(isSupportSafe(reply)){
                // 支持安全流程
                if (notNeedAuthentication){
                    // When the preference is set, this branch uses the same values as the plain
                    // flow below. Only the secure flow sets both flags to 1.
                    postLog("G106RS使用后门通信");
                    cmd.macType.setInt(5);
                    cmd.operationType.setInt(21);
                    cmd.whiteFlag.setInt(0);
                    cmd.pairFlag.setInt(0);
                }else {
                    postLog("G106RS使用安全认证流程");
                    cmd.macType.setInt(35);
                    cmd.operationType.setInt(29);
                    cmd.whiteFlag.setInt(1);
                    cmd.pairFlag.setInt(1);
                }
            }else {
                postLog("G106RS使用普通流程");
                cmd.whiteFlag.setInt(0);
                cmd.pairFlag.setInt(0);
                cmd.macType.setInt(5);
                cmd.operationType.setInt(21);
            }
            // Each digit is drawn from 0 to 9, so a run might yield 3,0,7,1,9,4. It goes into
            // pairPwd and into tempRandom at the same index.
            for (int i=0;i<6;i++){
                int z= new SecureRandom().nextInt(10);
                cmd.pairPwd[i].setInt(z);
                tempRandom[i]= (byte) z;
            }
            postLog("G10RS激活蓝牙指令中的6位随机数已生成");
        }
        BluetoothSwithG106R reply1=new BluetoothSwithG106R();
        command = Command.newCommand(cmd, reply1);
        commandService.execute(command,false);
        postLog("G10RS激活蓝牙指令:"+JsonTools.toString(command.getCommandData()));
        // On failure null is returned after the sent frame has already been logged.
        if (command.doneError()){
            return null;
        }
        postLog("G10RS激活蓝牙指令返回："+JsonTools.toString(command.getResponseData()));
        byte[] mac=new byte[6];
        // The reply's six address bytes are reversed, so reply bytes 11,22,33,44,55,66 (hex)
        // become mac 66,55,44,33,22,11.
        for (int i=0;i<reply1.mac.length;i++){
            int j= 6-i-1;
            //i是自然发从小到大排序取位 j是为了调转字节数组用的
            mac[j]=reply1.mac[i].byteValue(0);

        }
        StringBuilder m= new StringBuilder(UiUtils.byteArrayToHex(mac));
        // Colons are inserted from the right end back, at 10, 8, 6, 4 and 2, so earlier insert
        // points don't shift. For example, 665544332211 becomes 66:55:44:33:22:11, given two hex
        // characters per byte.
        for (int i=10;i>0;i-=2){
            m.insert(i,':');
        }

        return m.toString();
    }

    @Override
    public Command responseData() {
        return command;
    }

    @Override
    public boolean hasBluetooth() {
        byte[] ackData = commandService.getAckData();
        Reply reply = new Reply();
        reply.setSource(ackData);
        // If bit 12 of the indicate field is set, the method throws ProtocolException and does not
        // return.
        if (reply.indicate.isBitValue1(12)){
            throw new ProtocolException(ProtocolEvent.MSG_PULSER_BLUETOOTH_ERROR);
        }
        // Index 1 matches the model field's place in G106RSReply, right after the one-byte ok
        // field.
        return ackData[1] == StimulatorConst.MODEL_G106RS;
    }

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }
    @Override
    public void loadData(byte[] bytes, byte[] bytes2) {
        telemeter.setSource(bytes);
    }
    @Override
    public Command queryAuthorInfo() {
        CmdEmptyData data=new CmdEmptyData();
        data.cmd.setInt(G106RSTCmd.CMD_AUTHOR_QUERY);

        return Command.newCommand(data,8);
    }
    private void postLog(String msg) {
        LogUtils.log(msg);
        LogStorePrinter.getInstance().putEvent("蓝牙通信:"+msg, LogConst.warning, "V4RemoteProgram");
    }
    public boolean isSupportSafe(G106RSReply reply3){
        // Date parts are weighted 100, 10 and 1, so year 1, month 1, day 0 gives 110. softTime is
        // built the same way.
        int protocolCompileTime=reply3.protocolYear.intValue()*100+
                reply3.protocolMonth.intValue()*10+
                reply3.protocolDay.intValue();
        int softTime=reply3.softVersion[0].intValue()*100+
                reply3.softVersion[1].intValue()*10+
                reply3.softVersion[2].intValue();
        postLog("G106RS通信协议版本："+protocolCompileTime+" , G106RS软件版本："+softTime);
        // 协议年为2时不支持；协议版本大于110、等于103，或等于110但 softTime 不等于 104 时返回 true，否则返回 false
        //按照新的安全机制开发流程
        if (reply3.protocolYear.intValue()==2){
            return false;
        }

        // Worked cases: 103 or 111 returns true, and 110 with softTime 105 returns true. 110 with
        // softTime 104 returns false, and so does 105.
        return protocolCompileTime==103 || protocolCompileTime>110 || (protocolCompileTime == 110 && softTime != 104);
    }

    @Override
    public int getAckLength() {
        return G106RSTCmd.ACK_LENGTH;
    }

    @Override
    public Command runParamRecovery() {
        return null;
    }
}
