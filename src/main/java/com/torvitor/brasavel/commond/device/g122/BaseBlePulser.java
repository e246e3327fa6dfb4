/*
 * Adds Bluetooth switching to BasePulser. openBluetooth fills a CmdBluetoothSwitch with fixed
 * settings and pairs it with an empty BluetoothSwitch in a Command. It runs that through the
 * inherited commandService and returns the reply's MAC text with colons added. The command stays
 * in a shared field, so responseData returns the one from the latest openBluetooth call, or null
 * before any call.
 */
package com.torvitor.brasavel.commond.device.g122;

import com.torvitor.brasavel.bluetooth.Command;
import com.torvitor.brasavel.commond.device.IBluetoothAbility;
import com.torvitor.brasavel.commond.device.base.BasePulser;
import com.torvitor.brasavel.commond.device.g122.struct.BluetoothSwitch;
import com.torvitor.brasavel.commond.device.g122.struct.CmdBluetoothSwitch;

public abstract class BaseBlePulser extends BasePulser implements IBluetoothAbility {

    Command command = null;

    @Override
    public String openBluetooth() {
        CmdBluetoothSwitch cmd = new CmdBluetoothSwitch();
        cmd.cmdType.setByte(G122ConstData.CMD_BLUETOOTH_SWITCH);
        cmd.deviceType.setByte((byte) 3);

        cmd.operationType.setBinary("1001 0101");

        // Index-based fillers: mac entries get 0 to 11, and pairPwd entries below get 1 to 6.
        for (int i = 0; i < 12; i++) {
            cmd.mac[i].setInt(i);
        }
        cmd.macType.setInt(5);
        cmd.whiteFlag.setInt(0);
        cmd.pairFlag.setInt(0);
        for (int i = 0; i < 6; i++) {
            cmd.pairPwd[i].setInt(i + 1);
        }
        cmd.broadcastInteval.setInt(0);
        cmd.bleKeepTime.setInt(4);
        cmd.broadcastKeepTime.setInt(1);
        cmd.bleMode.setInt(0);
        cmd.broadcastIntevalSlow.setInt(3);

        BluetoothSwitch bluetoothSwitch =  new BluetoothSwitch();

         command = Command.newCommand(cmd, bluetoothSwitch);
        commandService.execute(command, false);
        if (command.doneError()){
            return null;
        }
        StringBuilder sb = new StringBuilder(bluetoothSwitch.mac.stringValue());
        // A string shorter than 12 characters can't form six pairs, so the result is null, the
        // same as when the command fails.
        if (sb.length() < 12) return null;
        int step = 2;
        // 只在前 12 位之间插入冒号
        for (int i = 10; i > 0; i -= step) {
            // Inserting from index 10 down to 2 keeps earlier positions fixed, so A1B2C3D4E5F6
            // becomes A1:B2:C3:D4:E5:F6, and any characters past the twelfth stay attached to the
            // last pair.
            sb.insert(i, ':');
        }
        return sb.toString();
    }
    @Override
    public Command responseData() {
        return command;
    }
}
