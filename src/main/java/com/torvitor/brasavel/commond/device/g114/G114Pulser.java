/*
 * Pulser for the G114 board, with Bluetooth support. loadData fills the telemeter, which getModel
 * and runParamRecovery read from. openBluetooth sends a Bluetooth-switch command and formats the
 * MAC returned in its reply. That command is stored so responseData can hand it out later.
 * hasBluetooth inspects the last acknowledgement held by the command service rather than sending
 * anything itself.
 */
package com.torvitor.brasavel.commond.device.g114;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.bluetooth.ProtocolEvent;
import com.torvitor.brasavel.bluetooth.ProtocolException;
import com.torvitor.brasavel.commond.device.IBluetoothAbility;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g114.struct.Reply;
import com.torvitor.brasavel.commond.device.g114.struct.Telemeter;
import com.torvitor.brasavel.commond.device.g122.struct.BluetoothSwitch;
import com.torvitor.brasavel.commond.device.g122.struct.CmdBluetoothSwitch;
import com.torvitor.brasavel.commond.parse.parse.CommandBuilder;
import com.torvitor.brasavel.commond.parse.parse.struct.field.PInt;

/**
 * <p>
 * 主板类G114<br>
 */
public class G114Pulser extends BasePulser implements IBluetoothAbility {
    public Telemeter telemeter = new Telemeter();
    /**
     * Null until openBluetooth runs; responseData returns whatever the last openBluetooth call
     * stored.
     */
    Command command = null;

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public boolean hasBluetooth() {
        // Parses the acknowledgement the command service already holds, so a prior exchange must
        // have filled it.
        byte[] ack = commandService.getAckData();
        Reply reply = new Reply();
        reply.setSource(ack);
        // A set error bit throws instead of returning false, so this method either throws or
        // returns true.
        if (reply.indicate.isBitValue1(10)) {// 蓝牙错误标记
            throw new ProtocolException(ProtocolEvent.MSG_PULSER_BLUETOOTH_ERROR);
        }
        return true;
    }

    @Override
    public String openBluetooth() {
        CmdBluetoothSwitch cmd = new CmdBluetoothSwitch();
        cmd.cmdType.setByte(G114ConstData.CMD_BLUETOOTH_SWITCH);
        cmd.deviceType.setByte((byte) 0x3);
        cmd.operationType.setBinary("1001 0101");
        for (int i = 0; i < 12; i++) {
            // The twelve MAC fields are filled with 0 through 11 in index order.
            cmd.mac[i].setInt(i);
        }

        cmd.macType.setInt(5);
        cmd.whiteFlag.setInt(0);
        cmd.pairFlag.setInt(0);
        for (int i = 0; i < 6; i++) {
            PInt pwd = cmd.pairPwd[i];
            // The six pairing-password fields get 1 through 6.
            pwd.setInt(i + 1);
        }
        cmd.broadcastInteval.setInt(0);
        cmd.bleKeepTime.setInt(4);
        cmd.broadcastKeepTime.setInt(1);
        cmd.bleMode.setInt(0);
        cmd.broadcastIntevalSlow.setInt(3);

        BluetoothSwitch ack = new BluetoothSwitch();
        command = Command.newCommand(cmd, ack);
        commandService.execute(command, false);
        if (command.doneError()) {
            // A failed command yields null, as does a reply MAC shorter than 12 characters.
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder(ack.mac.stringValue());
        if (stringBuilder.length() < 12) {
            return null;
        }
        // 每两位插入冒号,格式化为mac地址
        for (int i = 10; i > 0; i -= 2) {
            stringBuilder.insert(i, ':');
        }
        return stringBuilder.toString();
    }

    @Override
    public Command responseData() {
        return command;
    }

    @Override
    public Command queryAuthorInfo() {
        return null;
    }

    @Override
    public Command runParamRecovery() {
        CommandBuilder builder = new CommandBuilder();
        builder.addParamInfo(G114ConstData.CMD_PARAMRECOVER);
        builder.addParamInfo(3);// 程式
        builder.addParamInfo(9);// 恢复出厂
        // The group ID is read from the telemeter, so loadData must have run first or the stale or
        // default value is sent.
        builder.addParamInfo(telemeter.groupActID.intValue());
        Command cmd = builder.build(30);
        commandService.execute(cmd);
        return cmd;
    }

    @Override
    public void loadData(byte[] tele, byte[] other) {
        // Only the telemetry bytes are used; the second array is ignored.
        telemeter.setSource(tele);
    }

    @Override
    public int getAckLength() {
        return G114ConstData.ACK_LENGTH;
    }
}
