/*
 * Parses the 43-byte reply to the Bluetooth switch command: three whitelist entries of a type byte
 * and six-byte MAC, whitelist and pairing switches with a six-byte password, the device MAC,
 * broadcast and disconnect timing, a work mode and a two-byte CRC.
 */
package com.torvitor.gardaza.support.command.device.g106;

import com.torvitor.gardaza.support.command.parse.struct.PStruct;
import com.torvitor.gardaza.support.command.parse.struct.field.PByte;
import com.torvitor.gardaza.support.command.parse.struct.field.PInt;
import com.torvitor.gardaza.support.command.parse.struct.field.PString;

public class BluetoothSwithG106R extends PStruct {
    public PInt ok = Int(1);
    public PInt whitelistType1 = Int(1);
    public PString whitelistMac1 = Str(6);
    public PInt whitelistType2 = Int(1);
    public PString whitelistMac2 = Str(6);
    public PInt whitelistType3 = Int(1);
    public PString whitelistMac3 = Str(6);
    public PInt whitelistSwitch = Int(1);
    public PInt matchSwitch = Int(1);
    public PString matchPass = Str(6);
    /**
     * G106Pulser.openBluetooth reads these six bytes one at a time and reverses them to build its
     * MAC string.
     */
    public PByte[] mac = array(Byte(1), 6);
    public PInt broadcastInterval = Int(1);
    public PInt disconnectTime = Int(1);
    public PInt broadcastContinue = Int(1);
    public PInt workMode = Int(1);
    public PInt slowBroadcastInterval = Int(1);
    public PByte crc = Byte(2);
}
