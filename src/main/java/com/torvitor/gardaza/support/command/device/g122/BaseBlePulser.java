/*
 * Sends one Bluetooth switch command with fixed settings and returns the device's MAC address read
 * from the reply. openBluetooth fills a CmdBluetoothSwitch frame, pairs it with an empty
 * BluetoothSwitch reply struct in a Command, and runs it through the inherited commandService.
 * Subclasses such as G122Pulser inherit this method unchanged.
 */
package com.torvitor.gardaza.support.command.device.g122;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.command.device.IBluetoothAbility;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g122.struct.BluetoothSwitch;
import com.torvitor.gardaza.support.command.device.g122.struct.CmdBluetoothSwitch;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;

public abstract class BaseBlePulser extends BasePulser implements IBluetoothAbility {
    @Override
    public String openBluetooth() {
        CmdBluetoothSwitch cmd = new CmdBluetoothSwitch();
        // 0xB3 is the same value as CMD_BLUETOOTH_SWITCH in G122ConstData.
        cmd.cmdType.setByte((byte) 0xB3);
        cmd.deviceType.setByte((byte) 3);
        cmd.operationType.setBinary("1001 0101");
        // mac is declared as 6*2 entries, so this loop writes every slot, with values 0 to 11.
        for(int i = 0;i < 12;i++)
            cmd.mac[i].setInt(i);
        cmd.macType.setInt(5);
        cmd.whiteFlag.setInt(0);
        cmd.pairFlag.setInt(0);
        // pairPwd has 6 entries, which receive the values 1 to 6.
        for(int i = 0;i < 6;i++)
            cmd.pairPwd[i].setInt(i+1);
        cmd.broadcastInteval.setInt(0);
        cmd.bleKeepTime.setInt(0x04);
        cmd.broadcastKeepTime.setInt(1);
        cmd.bleMode.setInt(0);
        cmd.broadcastIntevalSlow.setInt(3);
        BluetoothSwitch bluetoothSwitch = new BluetoothSwitch();
        Command command = Command.newCommand(cmd,bluetoothSwitch);
        commandService.execute(command,false);
        // A failed command yields null rather than an exception, so callers must check for null.
        if(command.doneError()) return null;
        StringBuilder macStr = new StringBuilder(bluetoothSwitch.mac.stringValue());
        // A reply MAC shorter than 12 characters also yields null; longer strings pass, and any
        // characters past the twelfth keep no separators.
        if(macStr.length() < 12) return null;
        // Format the 12 hex digits as XX:XX:XX:XX:XX:XX
        for(int i = 10;i > 0;i-=2)
        {
            // Inserting from the right keeps earlier indices valid: "A1B2C3D4E5F6" becomes
            // "A1B2C3D4E5:F6" at 10, then gets colons at 8, 6, 4 and 2, ending as
            // "A1:B2:C3:D4:E5:F6".
            macStr.insert(i,':');
        }
        return macStr.toString();
    }
}
