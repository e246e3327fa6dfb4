/*
 * Drives a G114 pulse generator through commandService. hasBluetooth parses the stored ack with
 * Reply and checks one indicator bit. openBluetooth builds and sends a bluetooth switch command,
 * then turns the returned MAC into colon form. runParamRecovery sends a recovery command carrying
 * the group ID held in telemeter. loadData is the only shown code that fills telemeter, so
 * getModel and runParamRecovery read whatever the last loadData parsed.
 */
package com.torvitor.gardaza.support.command.device.g114;

import com.torvitor.pins_android_log.logFile.LogStorePrinter;
import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.bluetooth.ProtocolEvent;
import com.torvitor.gardaza.support.bluetooth.ProtocolException;
import com.torvitor.gardaza.support.command.device.IBluetoothAbility;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g114.struct.Reply;
import com.torvitor.gardaza.support.command.device.g114.struct.Telemeter;
import com.torvitor.gardaza.support.command.device.g122.struct.BluetoothSwitch;
import com.torvitor.gardaza.support.command.device.g122.struct.CmdBluetoothSwitch;
import com.torvitor.gardaza.support.command.parse.CommandBuilder;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.utils.JsonTools;

public class G114Pulser extends BasePulser implements IBluetoothAbility {
    /**
     * Shared state read by getModel and runParamRecovery; until loadData runs it is a freshly
     * built, unparsed Telemeter.
     */
    public Telemeter telemeter = new Telemeter();

    @Override
    public int getAckLength() {
        return G114ConstData.ACK_LENGTH;
    }

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public boolean hasBluetooth() {
        // Parses the ack currently held by commandService, not telemeter, so it reflects the
        // latest reply even before loadData.
        byte[] ack = commandService.getAckData();
        Reply replay = new Reply();
        replay.setSource(ack);

        // If bit 10 of the two-size indicate field is set, this throws; otherwise it returns true,
        // so the method never returns false.
        if (replay.indicate.isBitValue1(10)) {
            throw new ProtocolException(ProtocolEvent.MSG_PULSER_BLUETOOTH_ERROR);
        }
        return true;
    }

    @Override
    public String openBluetooth() {
        CmdBluetoothSwitch cmdBluetooth = new CmdBluetoothSwitch();
        cmdBluetooth.cmdType.setByte(G114ConstData.CMD_BLUETOOTH_SWITCH); // 0x71
        cmdBluetooth.deviceType.setByte((byte) 3); //设备类型 3-脉冲发生器
        cmdBluetooth.operationType.setBinary("1001 0101"); //操作类型

        // Fills the 12 MAC entries with their own indexes 0 to 11.
        for (int i = 0; i < 12; i++) {
            //输一个mac的byte
            cmdBluetooth.mac[i].setInt(i);
        }
        cmdBluetooth.macType.setInt(5);
        cmdBluetooth.whiteFlag.setInt(0);
        cmdBluetooth.pairFlag.setInt(0);

        // Sets the six pairing password entries to 1 through 6.
        for (int i = 0; i < 6; i++) {
            PInt pwd = cmdBluetooth.pairPwd[i];
            pwd.setInt(i + 1);
        }

        cmdBluetooth.broadcastInteval.setInt(0); //广播间隙时间
        cmdBluetooth.bleKeepTime.setInt(4);
        cmdBluetooth.broadcastKeepTime.setInt(1); //广播保持时间
        cmdBluetooth.bleMode.setInt(0);
        //广播慢间隙
        cmdBluetooth.broadcastIntevalSlow.setInt(3);

        //用来接收返回
        BluetoothSwitch bluetoothSwitch = new BluetoothSwitch();
        // Pairs the request with bluetoothSwitch, whose mac field is read after execute to build
        // the result.
        Command command = Command.newCommand(cmdBluetooth, bluetoothSwitch);
        postLog("激活蓝牙指令：" + JsonTools.toString(command.getCommandData()));
        commandService.execute(command, false);
        // On failure, this logs the raw response and returns null, so callers must handle null.
        if (command.doneError()) {
            postLog("激活蓝牙失败：" + JsonTools.toString(command.getResponseData()));
            return null;
        }

        //返回值处理
        StringBuilder mac = new StringBuilder(bluetoothSwitch.mac.stringValue());
        // A MAC string shorter than 12 characters yields null instead of a partial address.
        if (mac.length() < 12) {
            return null;
        }
        //插入冒号
        for (int i = 10; i > 0; i -= 2) {
            mac.insert(i, ':');
        }
        return mac.toString();
    }

    @Override
    public Command runParamRecovery() {
        CommandBuilder builder = new CommandBuilder();
        // The command code comes first, then the fixed values 0x03 and 0x09, then the active group
        // ID from the last loadData.
        builder.addParamInfo(G114ConstData.CMD_PARAMRECOVER);
        builder.addParamInfo(0x03);
        builder.addParamInfo(0x09);
        builder.addParamInfo(telemeter.groupActID.intValue());
        // The command is returned after execute so the caller can inspect its outcome.
        Command command = builder.build(30);
        commandService.execute(command);
        return command;
    }

    @Override
    public void loadData(byte[] ack, byte[] data) {
        // Only the ack is parsed; the data argument is ignored.
        telemeter.setSource(ack);
    }

    private void postLog(String msg) {
        LogStorePrinter.getInstance().putEvent("脉冲发生器检查-" + msg, 3, "IpgDiagnostics");
    }
}
