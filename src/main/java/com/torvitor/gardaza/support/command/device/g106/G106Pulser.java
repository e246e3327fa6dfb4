/*
 * Drives a G106 device: loadData fills a Telemeter from telemetry bytes and getModel reads the
 * model from it. hasBluetooth inspects the last acknowledgement from commandService, and
 * openBluetooth sends a preset switch request and turns the reply's MAC bytes into a
 * colon-separated hex string. Parameter recovery is not offered and returns null.
 */
package com.torvitor.gardaza.support.command.device.g106;

import com.torvitor.gardaza.support.bluetooth.Command;
import com.torvitor.gardaza.support.bluetooth.ProtocolEvent;
import com.torvitor.gardaza.support.bluetooth.ProtocolException;
import com.torvitor.gardaza.support.command.device.IBluetoothAbility;
import com.torvitor.gardaza.support.command.device.base.BasePulser;
import com.torvitor.gardaza.support.command.device.g111.struct.Telemeter;
import com.torvitor.gardaza.support.command.device.g114.struct.Reply;
import com.torvitor.gardaza.utils.UiUtils;

/**
 * g106 仪器
 */
public class G106Pulser extends BasePulser implements IBluetoothAbility {

    // Bluetooth switch request, laid out as CmdBlueSwithG106RS (58 bytes)
    byte[] bytes = {(byte) 0xD7, 0x02, 0x15, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x05, 0x00, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x00, 0x04, 0x01, 0x00, 0x03, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * getModel reads its model field as loadData last set it.
     */
    public Telemeter telemeter = new Telemeter();


    @Override
    public String openBluetooth() {

        CmdBlueSwithG106RS cmdBlueSwithG106Rs = new CmdBlueSwithG106RS();
        cmdBlueSwithG106Rs.setSource(bytes);

        BluetoothSwithG106R bluetoothSwithG106R = new BluetoothSwithG106R();
        Command command = Command.newCommand(cmdBlueSwithG106Rs, bluetoothSwithG106R);
        // After execution doneError reports failure, in which case null is returned and no MAC is
        // read from the reply.
        commandService.execute(command, false );
        if (command.doneError()) {
            return null;
        }

        // MAC bytes arrive in reverse order
        byte[] macData = new byte[6];
        for (int i = 0; i < bluetoothSwithG106R.mac.length; i++) {
            // Index i lands at 5 - i, so reply bytes 11 22 33 44 55 66 become 66 55 44 33 22 11.
            macData[macData.length - i - 1] = bluetoothSwithG106R.mac[i].byteValue(0);
        }

        StringBuilder macChain = new StringBuilder(UiUtils.byteArrayToHex(macData));

        // Inserting from offset 10 down to 2 keeps the earlier offsets valid: a 12-character hex
        // string AABBCCDDEEFF gains colons at 10, 8, 6, 4 and 2, giving AA:BB:CC:DD:EE:FF.
        for (int i = 10; i > 0; i -= 2) {
            macChain.insert(i, ':');
        }

        return macChain.toString();
    }

    @Override
    public boolean hasBluetooth() {
        byte[] cmdData = commandService.getAckData();

        Reply reply = new Reply();
        reply.setSource(cmdData);

        // A set bit 12 in the reply's indicate field is reported as a ProtocolException instead of
        // a false result.
        if (reply.indicate.isBitValue1(12)) {
            throw new ProtocolException(ProtocolEvent.MSG_PULSER_BLUETOOTH_ERROR);
        }

        // Otherwise support depends only on the acknowledgement's second byte being 0x1D.
        return cmdData[1] == 0x1D;
    }

    @Override
    public int getModel() {
        return telemeter.model.intValue();
    }

    @Override
    public void loadData(byte[] telemeterData, byte[] programData) {
        // Program data is ignored; only telemetry is kept.
        telemeter.setSource(telemeterData);
    }

    @Override
    public int getAckLength() {
        return G106ConstData.ACK_LENGTH;
    }

    @Override
    public Command runParamRecovery() {
        return null;
    }
}
